package galrato.com.eraser.custom.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The eraser's brush, drawn over the photo. The circle sits offset px above the finger at
 * (centerX, centerY), joined to it by a line, so the finger doesn't hide what it erases. The
 * mode picks the look: 0 pan (nothing), 1 erase/restore (circle), 2 auto (crosshair), 3 lasso
 * (circle and the drawn path). The auto crosshair sits autoOffset px above the finger instead,
 * where the auto fill seeds.
 */
public class BrushView extends View {

    public float offset;
    public float autoOffset;
    public float centerX;
    public float centerY;
    public float radius;
    public Path lassoPath = new Path();

    private int mode = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The lasso follows the brush circle, so it starts offset px above the finger. */
    public void startLasso(float x, float y) {
        lassoPath.reset();
        lassoPath.moveTo(x, y - offset);
    }

    public void extendLasso(float x, float y) {
        lassoPath.lineTo(x, y - offset);
    }

    /** The height of the circle or crosshair on screen. */
    public float brushY() {
        return centerY - (mode == 2 ? autoOffset : offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float brushY = brushY();
        if (mode == 1 || mode == 3) {
            canvas.drawCircle(centerX, brushY, radius, paint);
            canvas.drawLine(centerX, brushY + radius, centerX, centerY, paint);
        } else if (mode == 2) {
            canvas.drawLine(centerX - radius, brushY, centerX + radius, brushY, paint);
            canvas.drawLine(centerX, brushY - radius, centerX, brushY + radius, paint);
            canvas.drawLine(centerX, brushY + radius, centerX, centerY, paint);
        }
        if (mode == 3) {
            canvas.drawPath(lassoPath, paint);
        }
    }
}
