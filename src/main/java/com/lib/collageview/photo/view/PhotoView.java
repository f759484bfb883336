/*
 * Holds one slot's polygon, the Path and bounds built from it, a photo, the Matrix that places the
 * photo, and a border paint. setPoints and setBitmap both call fit, so the photo is re-centred to
 * cover the slot whenever the outline or the picture changes, which discards earlier transforms.
 * transform then edits that same matrix. draw fills the path through a bitmap shader that uses the
 * matrix, or grey when there is no photo, and strokes the border with the same corner effect.
 */
package com.lib.collageview.photo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * One photo slot of the collage: its outline in view pixels, the photo with its placement in the
 * slot, and its border. CollageView lays it out and draws it.
 */
public class PhotoView {

    private static final int EMPTY_COLOR = 0xFFD0D0D0;
    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setPoints, so contains returns false before layout.
     */
    private float[] points = new float[0];
    private Bitmap bitmap;
    private boolean edited;

    public PhotoView() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        // The border stays invisible until setBorderColor or setBorderPattern gives it paint.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    /**
     * Sets the slot's polygon (x0,y0,x1,y1,... in view pixels) and fits the photo to it again.
     */
    public void setPoints(float[] points) {
        // Needs at least one x,y pair; the array is kept by reference and read later by contains.
        this.points = points;
        path.reset();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
        path.computeBounds(bounds, true);
        fit();
    }

    /** Even-odd ray test against the slot's polygon. */
    public boolean contains(float x, float y) {
        boolean inside = false;
        // j trails i by one vertex and starts at the last one, so each pass tests one edge,
        // including the closing edge.
        for (int i = 0, j = points.length - 2; i < points.length; j = i, i += 2) {
            // An edge counts only if it straddles the line at y, which also keeps its y difference
            // non-zero; a crossing to the right of x flips the result. For the square
            // (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the right edge crosses, at x
            // 10, so inside ends true.
            if ((points[i + 1] > y) != (points[j + 1] > y) && x < (points[j] - points[i])
                    * (y - points[i + 1]) / (points[j + 1] - points[i + 1]) + points[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Scales the photo to cover the slot, centred. */
    private void fit() {
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        // The larger ratio makes the photo cover the slot: a 200 x 100 photo in a 100 x 100 slot
        // gets scale 1 and overflows by 50 px on each side.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - scale * bitmap.getWidth() / 2,
                bounds.centerY() - scale * bitmap.getHeight() / 2);
    }

    /** Draws the photo clipped to the slot, with corners rounded by round pixels, and its border. */
    public void draw(Canvas canvas, float round) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setPathEffect(round > 0 ? new CornerPathEffect(round) : null);
        if (bitmap == null) {
            paint.setColor(EMPTY_COLOR);
        } else {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        canvas.drawPath(path, paint);
        // Sharing the fill's corner effect keeps the border's corners matched to the fill.
        borderPaint.setPathEffect(paint.getPathEffect());
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Moves, scales or turns the photo inside its slot; scale and turn go round the slot's centre
     * (a scale of -1 mirrors).
     */
    public void transform(float dx, float dy, float scaleX, float scaleY, float degrees) {
        matrix.postTranslate(dx, dy);
        // These are posted after the translation, so scale and rotation pivot on the slot centre,
        // not on the photo's own centre.
        matrix.postScale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
    }

    public Path getPath() {
        return path;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public void clearBitmap() {
        bitmap = null;
    }

    public void setBorderColor(int color) {
        borderPaint.setShader(null);
        borderPaint.setColor(color);
    }

    public void setBorderPattern(Bitmap pattern) {
        borderPaint.setColor(Color.BLACK);
        borderPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
