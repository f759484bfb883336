package galrato.com.eraser.custom.flares;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that tells where its picture is drawn inside it.
 */
public class TagImageView extends AppCompatImageView {

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drawable's bounds mapped through the image matrix, in view pixels; empty without one. */
    public RectF getDrawImageRect() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        return rect;
    }
}
