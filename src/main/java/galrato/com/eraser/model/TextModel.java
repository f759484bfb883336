/*
 * Declares nothing of its own; bitmap, matrix and paint go straight to the TextData constructor.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/** TextData under the name SquareFragment uses. */
public class TextModel extends TextData {

    public TextModel(Bitmap bitmap, Matrix matrix, Paint paint) {
        super(bitmap, matrix, paint);
    }
}
