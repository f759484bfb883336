/*
 * saveFromUri streams the content behind a Uri into one fixed cache file, so each call overwrites
 * the last copy. getPathFromUri returns a path without copying, taken from the Uri itself or from
 * MediaStore. handleSavedUri feeds that path to MediaScanHelper.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import galrato.com.eraser.effects.MediaScanHelper;

/**
 * Turns a Uri into a file path: by copying what it points at, or by looking up the file behind it.
 */
public class BitmapFileWriter {

    /**
     * Copies the image at uri to "crop_image" in the cache folder and returns that file's path,
     * or null when it can't be read or written.
     */
    public static String saveFromUri(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "crop_image");
        // Both streams close when the block ends, on success or failure.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path of a file Uri, or the file that MediaStore records for a content Uri; null when it
     * records none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Has the gallery pick up the image just written to uri.
     */
    public static void handleSavedUri(Context context, Uri uri) {
        MediaScanHelper.scanFile(context, getPathFromUri(context, uri));
    }
}
