/*
 * Events an AdUnit reports to the listener given through setListener.
 */
package com.velvavex.ads;

public interface AdUnitListener {
    void onLoaded();

    void onError(int errorCode);

    void onOpened();

    void onClosed();
}
