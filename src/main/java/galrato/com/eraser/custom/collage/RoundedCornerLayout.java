package galrato.com.eraser.custom.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that clips itself and its children to a rounded rectangle, for colour swatches.
 */
public class RoundedCornerLayout extends FrameLayout {

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's bounds with corners rounded by a fifth of its shorter side. */
    static Path roundRect(View view) {
        float radius = Math.min(view.getWidth(), view.getHeight()) / 5f;
        Path path = new Path();
        path.addRoundRect(0, 0, view.getWidth(), view.getHeight(), radius, radius, Path.Direction.CW);
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.clipPath(roundRect(this));
        super.draw(canvas);
    }
}
