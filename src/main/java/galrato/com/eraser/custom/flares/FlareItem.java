package galrato.com.eraser.custom.flares;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * One element of a lens flare: a glow that fades to its rim, placed on the line from the light
 * source through the view centre (position 0 at the source, 1 at the centre, 2 opposite).
 */
public class FlareItem {

    private final float position;
    /** Radius as a fraction of the view's shorter side. */
    private final float size;
    private final int color;

    public FlareItem(float position, float size, int color) {
        this.position = position;
        this.size = size;
        this.color = color;
    }

    /** alpha 0..255 scales the element's own alpha. */
    void draw(Canvas canvas, float lightX, float lightY, float centreX, float centreY, float side,
              int alpha, Paint paint) {
        float x = lightX + position * (centreX - lightX);
        float y = lightY + position * (centreY - lightY);
        float r = size * side;
        int c = Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color),
                Color.blue(color));
        paint.setShader(new RadialGradient(x, y, r, c, c & 0x00FFFFFF, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, y, r, paint);
    }
}
