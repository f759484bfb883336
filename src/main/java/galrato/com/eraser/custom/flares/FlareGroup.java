package galrato.com.eraser.custom.flares;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

/**
 * The elements of one lens flare, drawn together from one light source.
 */
public class FlareGroup {

    private final List<FlareItem> items;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlareGroup(FlareItem... items) {
        this.items = Arrays.asList(items);
    }

    /** Draws every element for a light at (lightX, lightY) in a view of width x height. */
    public void draw(Canvas canvas, float lightX, float lightY, int width, int height, int alpha) {
        for (FlareItem item : items) {
            item.draw(canvas, lightX, lightY, width / 2f, height / 2f, Math.min(width, height), alpha, paint);
        }
    }
}
