/*
 * Adds nothing to StickerData; its constructor passes all three values straight to the parent.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** StickerData under the name LibraryFragment uses. */
public class StickerInfo extends StickerData {

    public StickerInfo(Bitmap bitmap, Matrix matrix, int alpha) {
        super(bitmap, matrix, alpha);
    }
}
