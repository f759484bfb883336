/*
 * Forwards panel log messages to LogUtils, under the caller's tag or, in the one-argument form,
 * LogUtils' shared tag.
 */
package com.lib.collageview.util;

/**
 * Debug logging of the collage panels, written through LogUtils.
 */
public final class CollageLog {

    private CollageLog() {
    }

    public static void log(String tag, String message) {
        LogUtils.log(tag, message);
    }

    public static void log(String message) {
        LogUtils.logMessage(message);
    }
}
