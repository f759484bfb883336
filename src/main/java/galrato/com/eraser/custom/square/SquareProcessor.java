/*
 * Builds the blurred backdrop for the square editor. createSquare records the caller's type, fits
 * the source into a 400-pixel box through SquareUtil.resize, and blurs the result with BitmapBlur.
 * cropBitmap is a separate static helper for cutting out a region.
 */
package galrato.com.eraser.custom.square;

import android.graphics.Bitmap;

import app.image.BitmapBlur;

/**
 * Builds the blurred background that the square editor draws behind the photo: the source is
 * scaled down to fit WORK_SIZE and stack-blurred with the given radius.
 */
public class SquareProcessor {

    /**
     * Used for both sides of the fit box, so the longer side of the result ends up at 400 pixels.
     */
    private static final int WORK_SIZE = 400;

    private int type;

    /**
     * type is kept as given and reported back by getType, so the editor can rebuild the same
     * square later (cascade mode passes it back). A radius below 1 leaves the copy unblurred; a
     * null source gives null.
     */
    public Bitmap createSquare(Bitmap source, int type, int blur) {
        this.type = type;
        if (source == null) {
            return null;
        }
        Bitmap square = SquareUtil.resize(source, WORK_SIZE, WORK_SIZE);
        // createScaledBitmap can return the very same object when the size already matches.
        // Copying to a mutable ARGB_8888 bitmap keeps the caller's object from being returned or
        // blurred.
        if (square == source) {
            square = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return blur < 1 ? square : BitmapBlur.stackBlur(square, blur, true);
    }

    public int getType() {
        return type;
    }

    /**
     * Cuts the given region out of the bitmap, smoothing only when filter is set.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean filter) {
        return Bitmap.createBitmap(bitmap, x, y, width, height, null, filter);
    }
}
