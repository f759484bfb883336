/*
 * Keeps the bitmap, matrix and paint given to the constructor and only returns them. TextInfo and
 * TextModel extend it unchanged, so code can hold any of the three as TextData.
 */
package galrato.com.eraser.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text item as it is drawn into a saved image: its rendered bitmap, its matrix at the output's
 * scale and the paint whose colour, typeface and shader it was drawn with.
 */
public class TextData {

    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Paint paint;

    public TextData(Bitmap bitmap, Matrix matrix, Paint paint) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.paint = paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
