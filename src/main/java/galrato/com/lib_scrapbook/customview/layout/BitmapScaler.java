/*
 * Resizes a bitmap to the largest size that fits a box, for backgrounds drawn onto a canvas.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;

/**
 * Scaled copies of bitmaps.
 */
public class BitmapScaler {

    /**
     * Returns a new mutable bitmap that fits src into maxW x maxH, keeping its aspect ratio. The
     * source is never returned, so the caller may change the result in place.
     */
    public static Bitmap scale(Bitmap src, int maxW, int maxH) {
        // Example: 800 x 600 into 400 x 400 gives ratio min(0.5, 0.667) = 0.5, so 400 x 300; the
        // floor of 1 keeps a very thin source from rounding to zero.
        float ratio = Math.min(maxW / (float) src.getWidth(), maxH / (float) src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * ratio));
        int h = Math.max(1, Math.round(src.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        // createScaledBitmap hands back src itself when the size is unchanged, which is why a copy
        // is made.
        return scaled == src || !scaled.isMutable() ? scaled.copy(Bitmap.Config.ARGB_8888, true) : scaled;
    }
}
