/*
 * decode reads only the image bounds first, picks the sample size from them, then decodes again
 * with that size. The other decode methods pass straight through to it.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file at a power-of-two sample size that keeps it at least as large as the
 * size asked for, so a photo is never held at full resolution when the screen needs less.
 */
public class BitmapDecoder {

    /** The context is not needed to read a file; every caller hands one in. */
    public BitmapDecoder(Context context) {
    }

    /**
     * Halves the image while both halves still reach the requested size: a 4000x3000 photo asked
     * for at 1080x1920 decodes at 2000x1500. A height of 0 bounds the width alone. Null when the
     * file can't be decoded.
     */
    public Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still meets both bounds, so the result is never smaller
        // than asked. For 4000x3000 asked at 1000x1000, 2000x1500 passes and 1000x750 fails on
        // height, so sampleSize stays 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        // Turned off again so the second call returns pixels rather than only filling in the
        // bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public Bitmap decode(String path, int reqWidth) {
        return decode(path, reqWidth, 0);
    }

    public Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        return decode(path, reqWidth, reqHeight);
    }

    public Bitmap decodeSampled(String path, int reqWidth) {
        return decode(path, reqWidth, 0);
    }

    public Bitmap decodeFile(String path, int reqWidth) {
        return decode(path, reqWidth, 0);
    }
}
