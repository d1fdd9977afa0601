package com.velvavex.support;

import com.velvavex.core.sdk.GlobalSettings;

/**
 * The theme's launcher screen: ThemeMainActivity, which also knows whether the user is ad-free.
 */
public class LockscreenListener extends ThemeMainActivity {
    public boolean isAdFree() {
        return GlobalSettings.isAdFree(this);
    }
}
