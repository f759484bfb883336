/*
 * Holds the geometry for one mirror mode: source, frame, guide and clip rectangles, the matrices,
 * and a flags value. Bounds keeps an integer copy of source, rounded coordinate by coordinate, and
 * setSource and updateBounds keep the two in step. The shorter constructor leaves previewRect,
 * previewBounds, matrixA and matrixB null.
 */
package galrato.com.eraser.mirror;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class MirrorTransform {

    private static final String TAG = "MirrorMode";
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;


    public RectF clip;
    public RectF previewBounds;
    public int flags;
    public RectF guide;
    public RectF frame;
    public RectF source;
    public Rect bounds;
    public int mode;
    public Matrix matrix;
    public Matrix matrixA;
    public Matrix matrixB;
    public RectF previewRect;



    public MirrorTransform(int mode, RectF source, RectF frame, RectF guide, RectF previewRect, RectF previewBounds,  Matrix matrix,
                           Matrix matrixA, Matrix matrixB, int flags, RectF clip) {

        this.mode = mode;
        this.source = source;
        this.bounds = new Rect();
        // Rect.round rounds each edge to the nearest integer, for example a left of 10.4 becomes
        // 10 and a right of 20.6 becomes 21.
        this.source.round(bounds);
        this.frame = frame;
        this.guide = guide;
        this.previewRect = previewRect;
        this.previewBounds = previewBounds;
        this.matrix = matrix;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.flags = flags;
        this.clip = clip;
    }


    public MirrorTransform(int mode, RectF source, RectF frame, RectF guide,  Matrix matrix, int flags, RectF clip){
        this.mode = mode;
        this.source = source;
        this.bounds = new Rect();
        this.source.round(bounds);
        this.frame = frame;
        this.guide = guide;
        this.matrix = matrix;
        this.flags = flags;
        this.clip = clip;

    }


    public void setSource(RectF source){
        // Copies values into the existing RectF, so holders of getSource() see the change. Bounds
        // is then re-rounded.
        this.source.set(source);
        updateBounds();
    }

    public RectF getSource() {
        return source;
    }

    /**
     * Must be called after anyone changes source directly, otherwise bounds stays stale.
     */
    public void updateBounds(){
        this.source.round(bounds);
    }

    public Rect getBounds(){
        return bounds;
    }
}
