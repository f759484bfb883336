/*
 * Keeps the bitmap, matrix and alpha handed to the constructor as they are and only returns them.
 * StickerInfo and StickerModel extend it without adding anything.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker as it is drawn into a saved image: its bitmap, its matrix at the output's scale and
 * its alpha.
 */
public class StickerData {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final int alpha;

    public StickerData(Bitmap bitmap, Matrix matrix, int alpha) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.alpha = alpha;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }
}
