/*
 * Decodes bitmaps from the app's assets and returns null when the file cannot be opened.
 */
package com.lib.collageview.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps for the collage: decoded from assets.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The asset at path, or null when it cannot be read. */
    public static Bitmap loadFromAssets(Context context, String path) {
        // try-with-resources closes the stream on both paths; decodeStream can itself return null
        // for data it cannot decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
