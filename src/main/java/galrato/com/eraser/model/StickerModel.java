/*
 * Adds no fields or behaviour; the constructor forwards bitmap, matrix and alpha to StickerData.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** StickerData under the name SquareFragment uses. */
public class StickerModel extends StickerData {

    public StickerModel(Bitmap bitmap, Matrix matrix, int alpha) {
        super(bitmap, matrix, alpha);
    }
}
