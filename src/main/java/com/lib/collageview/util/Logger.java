/*
 * Passes tagged text editor messages straight to LogUtils at debug level.
 */
package com.lib.collageview.util;

/**
 * Debug logging of the text editor, written through LogUtils.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        LogUtils.log(tag, message);
    }
}
