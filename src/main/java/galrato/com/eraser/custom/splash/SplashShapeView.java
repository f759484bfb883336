package galrato.com.eraser.custom.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.BitmapLoader;

/**
 * Colour splash: the photo in a style (black and white, mosaic or polka dots) with its own colours
 * kept inside a shape that one finger drags and two fingers scale and turn. The shape is the
 * opaque part of the chosen splash thumbnail (AdLoader.splashPaths).
 */
public class SplashShapeView extends ReDrawView {

    public enum SplashStyle {
        B_W, MOSAIC, POLKA_DOT
    }

    private Bitmap sourceBitmap;
    private Bitmap styledBitmap;
    private Bitmap maskBitmap;
    private SplashStyle style = SplashStyle.B_W;
    /** Source pixels to view pixels. */
    private float scale = 1;
    /** Places the mask over the source, in source pixels. */
    private Matrix shapeMatrix = new Matrix();
    /** 0 waits for the next move to anchor, 1 drags, 2 pinches. */
    private int touchMode;
    private float lastX, lastY, lastDistance, lastAngle;

    public SplashShapeView(Context context) {
        super(context);
    }

    /**
     * Takes shape number 1..n (list position + 1) and centres it over the photo, as wide as half
     * the photo's shorter side.
     */
    public void setShape(int shape) {
        if (maskBitmap != null) maskBitmap.recycle();
        maskBitmap = BitmapLoader.load(getResources(), AdLoader.splashPaths.get(shape - 1));
        fitShape();
        invalidate();
    }

    public void setBitmap(Bitmap bitmap, float scale) {
        sourceBitmap = bitmap;
        this.scale = scale;
        buildStyled();
        fitShape();
        invalidate();
    }

    public void setStyleMode(SplashStyle style) {
        this.style = style;
        buildStyled();
        invalidate();
    }

    /** Drops the styled copy and the shape; the source belongs to the caller. */
    public void clear() {
        if (styledBitmap != null) styledBitmap.recycle();
        if (maskBitmap != null) maskBitmap.recycle();
        styledBitmap = maskBitmap = sourceBitmap = null;
    }

    private void fitShape() {
        shapeMatrix.reset();
        if (sourceBitmap == null || maskBitmap == null) return;
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
        float s = Math.min(w, h) / 2f / Math.max(maskBitmap.getWidth(), maskBitmap.getHeight());
        shapeMatrix.postScale(s, s);
        shapeMatrix.postTranslate((w - maskBitmap.getWidth() * s) / 2f, (h - maskBitmap.getHeight() * s) / 2f);
    }

    /**
     * Builds the styled copy pixel by pixel. B_W keeps the luma; MOSAIC fills square cells of 1/40
     * of the longer side with the colour at their centre; POLKA_DOT draws that colour as a dot in
     * each cell on white.
     */
    private void buildStyled() {
        if (styledBitmap != null) styledBitmap.recycle();
        styledBitmap = null;
        if (sourceBitmap == null) return;
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
        int[] px = new int[w * h];
        int[] out = new int[w * h];
        sourceBitmap.getPixels(px, 0, w, 0, 0, w, h);
        int cell = Math.max(2, Math.max(w, h) / 40);
        float dot = cell * 0.4f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                if (style == SplashStyle.B_W) {
                    int l = (int) (0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c));
                    out[y * w + x] = Color.argb(Color.alpha(c), l, l, l);
                    continue;
                }
                int cx = x / cell * cell + cell / 2, cy = y / cell * cell + cell / 2;
                int centre = px[Math.min(cy, h - 1) * w + Math.min(cx, w - 1)];
                boolean inDot = (x - cx) * (x - cx) + (y - cy) * (y - cy) <= dot * dot;
                out[y * w + x] = style == SplashStyle.MOSAIC || inDot ? centre : Color.WHITE;
            }
        }
        styledBitmap = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void drawContent(Canvas canvas) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        compose(canvas, matrix);
    }

    /** Draws at the source's own size, for saving. */
    public void drawTo(Canvas canvas) {
        compose(canvas, new Matrix());
    }

    /** The styled photo, then the source kept only where the shape's mask is opaque. */
    private void compose(Canvas canvas, Matrix matrix) {
        if (styledBitmap == null) return;
        canvas.drawBitmap(styledBitmap, matrix, paint);
        if (maskBitmap == null) return;
        Matrix maskMatrix = new Matrix(shapeMatrix);
        maskMatrix.postConcat(matrix);
        int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(maskBitmap, maskMatrix, paint);
        paint.setXfermode(srcInMode);
        canvas.drawBitmap(sourceBitmap, matrix, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean pinch = event.getPointerCount() > 1;
        float x = event.getX(0), y = event.getY(0);
        float dx = pinch ? x - event.getX(1) : 0, dy = pinch ? y - event.getY(1) : 0;
        float distance = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        int mode = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ? 0 : pinch ? 2 : 1;
        // A move only acts when the finger count is the one the last event anchored, so a finger
        // going down or up never makes the shape jump.
        if (action == MotionEvent.ACTION_MOVE && mode == touchMode) {
            if (pinch) {
                float px = (x + event.getX(1)) / 2 / scale, py = (y + event.getY(1)) / 2 / scale;
                shapeMatrix.postScale(distance / lastDistance, distance / lastDistance, px, py);
                shapeMatrix.postRotate(angle - lastAngle, px, py);
            } else {
                shapeMatrix.postTranslate((x - lastX) / scale, (y - lastY) / scale);
            }
            invalidate();
        }
        touchMode = mode;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
