package com.lansavia.xperia.common;

import android.view.MotionEvent;

/**
 * Unlocks once a gesture has moved the configured distance from its down point.
 */
public class UnlockStrategy {

    private final UnlockConfig config;
    private boolean down;
    private float downX;
    private float downY;

    public UnlockStrategy(UnlockConfig config) {
        this.config = config;
    }

    public boolean shouldUnlock(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down = true;
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        return down && Math.hypot(event.getX() - downX, event.getY() - downY) >= config.getUnlockDistance();
    }

    /**
     * Forgets the gesture, so the next one starts from its own down.
     */
    public void reset() {
        down = false;
    }
}
