/*
 * Stand-in for the locker app's SDK (the host's code, not to be had here): the locker's sound
 * settings, read from the given context's default preferences, and its billing answer.
 */
package com.velvavex.core.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class GlobalSettings {

    private static boolean adFree;

    public static boolean isSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound_enabled", true);
    }

    public static boolean isUnlockSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("unlock_sound_enabled", true);
    }

    public static int getStreamType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("sound_stream_type", AudioManager.STREAM_SYSTEM);
    }

    public static float getSoundVolume(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("sound_volume", 1f);
    }

    /**
     * Billing: whether the user bought the ad-free upgrade. No purchase can be made here, so it
     * answers unpaid unless a test's own call set it.
     */
    public static boolean isAdFree(Context context) {
        return adFree;
    }

    /**
     * Only tests call this, to play a user who paid.
     */
    public static void setAdFree(boolean paid) {
        adFree = paid;
    }
}
