/*
 * Keeps two matrices: baseMatrix fits the drawable centred in the view, and userMatrix gathers
 * pinch zoom and one-finger pan on top of it in view coordinates. Every change rebuilds the shown
 * matrix as base followed by user. A new bitmap resets the user part, while a new layout refits
 * only the base.
 */
package galrato.com.lib_blender.custom.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import galrato.com.lib_blender.custom.zoom.graphics.ZoomBitmapDrawable;

/**
 * Image view that fits its bitmap in the middle of the view, then zooms it with two fingers and
 * pans it with one. While touch is locked it leaves every touch to the views below.
 */
public class ImageViewTouch extends AppCompatImageView {

    /** Fits the bitmap in the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix userMatrix = new Matrix();
    /**
     * Reused by every getImageViewMatrix call, so callers receive the same object, which later
     * calls overwrite.
     */
    private final Matrix displayMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean lockTouch;
    private float lastX, lastY;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scales around the pinch centre: factor 1.1 at focus (100, 200) leaves that point
                // fixed and moves view point (200, 200) to (210, 200).
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(getImageViewMatrix());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new ZoomBitmapDrawable(bitmap));
        // Cleared so each new picture starts fitted, with no earlier zoom or pan.
        userMatrix.reset();
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // There is nothing to fit without a drawable or before the first layout; onLayout calls
        // fit again once the view has a size.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 to 1000x500 and moves down
        // 250 to be centred.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(getImageViewMatrix());
    }

    /** Maps the bitmap onto the view as it is shown now. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    public void setLockTouch(boolean lockTouch) {
        this.lockTouch = lockTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockTouch || getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only one-finger moves pan; with two fingers down, a move only feeds the zoom.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(getImageViewMatrix());
        }
        // After a finger comes or goes, the pan goes on from the first finger left down.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Stored on every event, down included, so the next move measures from the latest finger
        // point.
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }
}
