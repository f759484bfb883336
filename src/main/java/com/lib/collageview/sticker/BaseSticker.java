/*
 * Base for overlay items. Subclasses report a size and draw centred on the origin, while this
 * class applies opacity and the placement matrix and tests hits through the inverse matrix. It
 * also invalidates the collage view after every move, transform or opacity change.
 */
package com.lib.collageview.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lib.collageview.CollageView;

/**
 * An item laid over the collage. Its content is drawn centred on the origin and placed by its
 * matrix; each change redraws the collage view.
 */
public abstract class BaseSticker {

    protected final CollageView collageView;
    private final Matrix matrix = new Matrix();
    private int opacity = 255;

    protected BaseSticker(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract float getWidth();

    public abstract float getHeight();

    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        // An off-screen layer at the opacity alpha fades the content as one image; the final
        // restore pops both this layer and the concat.
        canvas.saveLayerAlpha(null, opacity);
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    /** Whether the view point (x, y) falls on the sticker's box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Back in content space the box spans plus or minus width/2 and height/2: a 100 x 40
        // sticker translated by (200, 200) contains (240, 210), which maps to (40, 10).
        return Math.abs(point[0]) <= getWidth() / 2 && Math.abs(point[1]) <= getHeight() / 2;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void moveBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        collageView.invalidate();
    }

    /** Scales by factor and turns by degrees, both round the sticker's centre. */
    public void transform(float factor, float degrees) {
        float[] centre = {0, 0};
        matrix.mapPoints(centre);
        matrix.postScale(factor, factor, centre[0], centre[1]);
        matrix.postRotate(degrees, centre[0], centre[1]);
        collageView.invalidate();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        collageView.invalidate();
    }
}
