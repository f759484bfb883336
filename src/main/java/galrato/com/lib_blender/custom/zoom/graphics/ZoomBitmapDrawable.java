/*
 * Draws one bitmap at its own pixel size, shifted by an offset, and reports that size as its
 * intrinsic and minimum size. The drawing state lives in the bitmap, its cached width and height,
 * the bounds rectangle and the offset. The constructor and setBitmap fill in the first three, and
 * setOffset sets the offset. Each draw call combines them into the destination rectangle. Alpha
 * and colour filter changes go to the shared Paint, so every later draw uses them.
 */
package galrato.com.lib_blender.custom.zoom.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ZoomBitmapDrawable extends Drawable implements BitmapProvider {

    protected Bitmap bitmap;
    protected Paint paint;
    /**
     * Cached from the bitmap, or 0 when there is none, so the size getters stay valid for a null
     * bitmap.
     */
    protected int bitmapWidth;
    protected int bitmapHeight;

    protected Rect bounds;
    /**
     * Scratch destination rectangle, rebuilt from bounds on every draw, so it need not be kept in
     * step elsewhere.
     */
    protected RectF boundsF;
    protected PorterDuffXfermode xferMode;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public ZoomBitmapDrawable(final Bitmap bitmap) {
        this.xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        this.bitmap = bitmap;

        if(this.bitmap != null) {
            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
        } else {
            this.bitmapWidth = this.bitmapHeight = 0;
        }

        this.paint = new Paint();
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        // These bounds span the whole bitmap: the source in draw, and, moved by the offset, the
        // destination, so the bitmap is drawn unscaled.
        this.bounds = new Rect(0, 0, this.bitmapWidth, this.bitmapHeight);
        this.boundsF = new RectF(this.bounds);
    }

    /**
     * Null is accepted and leaves a 0x0 size. draw then skips drawing until a bitmap is set.
     */
    public void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        this.bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        this.bounds.set(0, 0, this.bitmapWidth, this.bitmapHeight);
    }

    public Paint getPaint() {
        return this.paint;
    }

    @Override
    public void draw(final Canvas canvas) {
        if (this.bitmap == null) {
            return;
        }
        // Copying bounds first keeps the offset from piling up across draws. For example, a
        // 200x100 bitmap with offset (10, 5) is drawn into (10, 5, 210, 105), with the same size
        // as its source.
        this.boundsF.set(this.bounds);
        this.boundsF.offset(this.offsetX, this.offsetY);
        canvas.drawBitmap(this.bitmap, this.bounds, this.boundsF, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return (this.bitmapHeight);
    }

    @Override
    public int getIntrinsicWidth() {
        return (this.bitmapWidth);
    }

    @Override
    public int getMinimumHeight() {
        return (this.bitmapHeight);
    }

    @Override
    public int getMinimumWidth() {
        return (this.bitmapWidth);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, so the framework never assumes the
        // drawable covers what lies under it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setAntiAlias(boolean aa){
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Decodes the stream in full and hands the result to the main constructor. A stream that
     * cannot be decoded gives a drawable with no bitmap.
     */
    public ZoomBitmapDrawable(final Resources res, final InputStream is) {
        this(BitmapFactory.decodeStream(is));
    }
}
