package com.velvavex.support;

import android.app.Activity;

/**
 * The theme's settings screen, which the locker app opens. This theme has no setting of its own.
 */
public class ThemeSettingsActivity extends Activity {
}
