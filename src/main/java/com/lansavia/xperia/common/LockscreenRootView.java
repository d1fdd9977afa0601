package com.lansavia.xperia.common;

import com.lansavia.xperia.common.topslider.HorizontalWidgetSlider;

/**
 * The lockscreen's top view, which hears the locker's lifecycle and does the unlock.
 */
public interface LockscreenRootView {
    void onStart();

    void onShow();

    void onHide();

    void onPause();

    void onStop();

    void onReset();

    /**
     * Called after the locker heard of the unlock, to make ready for the next time.
     */
    void unlock();

    void bindSlider(UnlockListener unlockListener, HorizontalWidgetSlider widgetSlider);
}
