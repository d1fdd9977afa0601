/*
 * Stand-in for the locker app's SDK (the host's code, not to be had here): the object through
 * which a lockscreen tells the locker it was unlocked. The locker overrides onUnlock.
 */
package com.velvavex.core.sdk;

public class LockscreenCallback {
    public void onUnlock() {
    }
}
