/*
 * Keeps an image view from failing when the bitmap it shows is recycled elsewhere, leaving the
 * frame blank until a live drawable is set.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that skips drawing, instead of throwing, while its bitmap has been recycled.
 */
public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable exposes its bitmap for this check; other drawables always draw.
        if (getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }
}
