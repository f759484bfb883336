package com.isseiaoki.simplecropview.h;

import android.util.Log;

/**
 * Stand-in for SimpleCropView's util.Logger (not served), under its obfuscated name.
 */
public final class a {

    private a() {
    }

    /** Logger.i(String) */
    public static void b(String message) {
        Log.i("SimpleCropView", message);
    }
}
