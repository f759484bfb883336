/*
 * Base for self-painting views: each onDraw refreshes width, height and bounds from the view's
 * current size, then passes the canvas to the subclass's drawContent. All three constructors share
 * one paint setup, and prebuilt Porter-Duff modes wait for subclasses to set on the shared paint.
 */
package galrato.com.eraser.custom.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View {

    protected Paint paint = new Paint();
    /**
     * Built once per view so drawing code can swap modes onto paint without allocating each frame.
     */
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    /**
     * Zero until the first onDraw runs.
     */
    protected int width = 0;
    protected int height = 0;
    protected Rect bounds = new Rect();

    public ReDrawView(Context context) {
        super(context);
        setupPaint();
    }

    private void setupPaint() {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears the will-not-draw flag so the framework calls onDraw, and thus drawContent.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = this.getWidth();
        height = this.getHeight();
        // Covers the whole view in local coordinates, e.g. a 200x100 view gives (0, 0, 200, 100).
        bounds.set(0, 0, width, height);
        drawContent(canvas);
    }

    /** Draws the view's content; width, height and bounds are updated before each call. */
    public abstract void drawContent(Canvas canvas);

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPaint();
    }

}
