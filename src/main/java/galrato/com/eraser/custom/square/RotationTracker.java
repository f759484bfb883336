package galrato.com.eraser.custom.square;

import android.view.MotionEvent;

/**
 * Two-finger rotation detector. The angle is in degrees, in (-180, 180]: how far the line
 * between the first two pointers has turned since the second one went down, positive when it
 * turns counter-clockwise on screen. It is cumulative over the gesture, reported on every move,
 * and restarts when a second pointer goes down again.
 */
public class RotationTracker {

    private static final int INVALID_POINTER = -1;

    private final OnRotationListener listener;
    private int firstId = INVALID_POINTER;
    private int secondId = INVALID_POINTER;
    private float startAngle;
    private float angle;

    public RotationTracker(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = INVALID_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (secondId == INVALID_POINTER && event.findPointerIndex(firstId) >= 0) {
                    secondId = event.getPointerId(event.getActionIndex());
                    startAngle = lineAngle(event);
                    angle = 0.0F;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (secondId != INVALID_POINTER) {
                    angle = startAngle - lineAngle(event);
                    if (angle <= -180.0F) {
                        angle += 360.0F;
                    } else if (angle > 180.0F) {
                        angle -= 360.0F;
                    }
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upId = event.getPointerId(event.getActionIndex());
                if (upId == firstId) {
                    firstId = secondId;
                    secondId = INVALID_POINTER;
                } else if (upId == secondId) {
                    secondId = INVALID_POINTER;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = secondId = INVALID_POINTER;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Screen angle in degrees of the line from the second pointer to the first; y grows downwards,
     * so a clockwise turn makes it grow.
     */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(first) - event.getY(second),
                event.getX(first) - event.getX(second)));
    }

    public interface OnRotationListener {
        void onRotation(RotationTracker tracker);
    }
}
