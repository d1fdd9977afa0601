/*
 * Hears an unlock; the listener BaseLockscreen binds tells the locker, then calls
 * mRootView.unlock().
 */
package com.lansavia.xperia.common;

public interface UnlockListener {
    void onUnlock();
}
