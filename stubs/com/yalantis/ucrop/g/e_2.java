package com.yalantis.ucrop.g;

import android.content.Context;
import android.net.Uri;

import app.util.BitmapFileWriter;

/**
 * Part of the uCrop stand-in: its FileUtils, under the name the app calls. The path of a Uri is
 * the app's own job (BitmapFileWriter), so it hands on to that.
 */
public final class e_2 {

    private e_2() {
    }

    /** getPath(Context, Uri) */
    public static String a(Context context, Uri uri) {
        return BitmapFileWriter.getPathFromUri(context, uri);
    }
}
