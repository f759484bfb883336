/*
 * Thin static wrappers over Android debug-level logging, using either the shared fixed tag or a
 * tag the caller supplies.
 */
package galrato.com.eraser.image;

import android.util.Log;

public final class AppLog {

    public static final String TAG = "DemoLogTag";
    private final static boolean DEBUG = true;


    public static void log(String content) {
        Log.d(TAG, content);
    }

    public static void logWithTag(String tag, String content) {
        Log.d(tag, content);
    }
}
