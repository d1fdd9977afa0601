/*
 * Stand-in for the locker app's SDK (the host's code, not to be had here): the wallpaper that
 * the user chose in the locker, read from the given context's default preferences.
 */
package com.velvavex.core.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

public class LockscreenWallpaperManager {

    private final Context context;

    public LockscreenWallpaperManager(Context context) {
        this.context = context;
    }

    /**
     * 1 is the theme's own wallpaper; another value means the user's picture.
     */
    public int getWallpaperType() {
        return preferences().getInt("wallpaper_type", 1);
    }

    /**
     * The user's picture, decoded from the file that the locker's setting names; null when there
     * is none.
     */
    public Drawable getWallpaper() {
        String path = preferences().getString("wallpaper_path", null);
        if (path == null) {
            return null;
        }
        BitmapDrawable wallpaper = new BitmapDrawable(context.getResources(), path);
        return wallpaper.getBitmap() == null ? null : wallpaper;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
