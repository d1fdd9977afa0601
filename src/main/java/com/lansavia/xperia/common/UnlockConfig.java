package com.lansavia.xperia.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * How far a swipe must go to unlock: a third of the display's shorter side.
 */
public class UnlockConfig {

    private final float unlockDistance;

    public UnlockConfig(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        unlockDistance = Math.min(metrics.widthPixels, metrics.heightPixels) / 3f;
    }

    public float getUnlockDistance() {
        return unlockDistance;
    }
}
