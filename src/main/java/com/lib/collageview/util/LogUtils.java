/*
 * Writes debug-level Android log entries under the caller's tag or a fixed shared tag; CollageLog
 * and Logger route through it.
 */
package com.lib.collageview.util;

import android.util.Log;

/**
 * Debug logging for the collage code and the helpers that share it.
 */
public final class LogUtils {

    private static final String TAG = "CollageView";

    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }
}
