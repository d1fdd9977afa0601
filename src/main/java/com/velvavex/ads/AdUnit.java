package com.velvavex.ads;

/**
 * An ad for one placement that can be loaded ahead and shown later.
 */
public interface AdUnit {
    void setListener(AdUnitListener listener);

    void load();

    boolean isLoaded();

    void show();
}
