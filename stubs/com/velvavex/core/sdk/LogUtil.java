/*
 * Stand-in for the locker app's SDK (the host's code, not to be had here): its debug log.
 */
package com.velvavex.core.sdk;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
