/*
 * Adds no behaviour; its constructor hands bitmap, matrix and paint straight to TextData.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/** TextData under the name LibraryFragment uses. */
public class TextInfo extends TextData {

    public TextInfo(Bitmap bitmap, Matrix matrix, Paint paint) {
        super(bitmap, matrix, paint);
    }
}
