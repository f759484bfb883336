/*
 * Holds the single static scaling helper that SquareProcessor uses to fit a bitmap inside a box.
 */
package galrato.com.eraser.custom.square;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the square editor.
 */
public class SquareUtil {

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio. Example: 2000 x
     * 1000 into 400 x 400 gives 400 x 200. A bitmap that already has that size comes back as is.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // The smaller of the two ratios wins, so both sides fit, and small sources grow: a 100 x
        // 50 bitmap becomes 400 x 200. Math.max(1, ...) covers extreme shapes. For 4000 x 2 into
        // 400 x 400 the scale is 0.1, and the height of 0.2 would round to 0, so it becomes 1.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
