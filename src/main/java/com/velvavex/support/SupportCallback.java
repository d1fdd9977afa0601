/*
 * LockscreenCallback subclass that keeps the LockscreenListener given at construction in a final
 * field.
 */
package com.velvavex.support;

import com.velvavex.core.sdk.LockscreenCallback;

public class SupportCallback extends LockscreenCallback {
    private final LockscreenListener listener;

    public SupportCallback(LockscreenListener listener) {
        this.listener = listener;
    }

}
