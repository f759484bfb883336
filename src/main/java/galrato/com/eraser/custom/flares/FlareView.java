package galrato.com.eraser.custom.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a lens flare over the picture; a touch moves its light source. getFlareBitmap gives the
 * flare alone, to be stretched over the photo.
 */
public class FlareView extends View {

    public interface SizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private SizeChangedListener sizeChangedListener;
    private FlareGroup flareGroup;
    /** 0..100. */
    private int groupAlpha = 100;
    private float lightX, lightY;

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setFlareGroup(FlareGroup flareGroup) {
        this.flareGroup = flareGroup;
        invalidate();
    }

    public void setGroupAlpha(int alpha) {
        groupAlpha = alpha;
        invalidate();
    }

    /** A new size puts the light back at the upper left quarter point. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lightX = w / 4f;
        lightY = h / 4f;
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (flareGroup != null) {
            flareGroup.draw(canvas, lightX, lightY, getWidth(), getHeight(), groupAlpha * 255 / 100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lightX = event.getX();
        lightY = event.getY();
        invalidate();
        return true;
    }

    /** The flare on a transparent bitmap of the view's size, or null before the view has one. */
    public Bitmap getFlareBitmap() {
        if (getWidth() == 0 || getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));
        return bitmap;
    }
}
