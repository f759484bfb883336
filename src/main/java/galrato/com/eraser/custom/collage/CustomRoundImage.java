package galrato.com.eraser.custom.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with rounded corners, for pattern thumbnails.
 */
public class CustomRoundImage extends AppCompatImageView {

    public CustomRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(RoundedCornerLayout.roundRect(this));
        super.onDraw(canvas);
    }
}
