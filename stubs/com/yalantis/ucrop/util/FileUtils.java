package com.yalantis.ucrop.util;

import android.content.Context;
import android.net.Uri;

import app.util.BitmapFileWriter;

/**
 * Part of the uCrop stand-in: its FileUtils. The path of a Uri is the app's own job
 * (BitmapFileWriter), so it hands on to that.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        return BitmapFileWriter.getPathFromUri(context, uri);
    }
}
