package com.isseiaoki.simplecropview.util;

import android.util.Log;

/**
 * Stand-in for SimpleCropView's Logger (not served).
 */
public final class Logger {

    private Logger() {
    }

    public static void i(String message) {
        Log.i("SimpleCropView", message);
    }
}
