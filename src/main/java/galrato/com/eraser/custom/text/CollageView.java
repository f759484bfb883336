/*
 * Keeps an ordered list of CollageItems, draws them, and draws a frame and delete handle around
 * the selected one. onTouchEvent passes every event to a GestureDetector for long presses. It then
 * sends ACTION_DOWN to touchDown, which chooses between delete, select and deselect. Later move
 * events change the selected item's matrix, using either lastX/lastY or the last distance and
 * angle between the two fingers. changed records whether anything moved between down and up, so
 * ACTION_UP reports onItemUpdated only then. Listeners are optional and are checked for null
 * before each callback.
 */
package galrato.com.eraser.custom.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import galrato.android.eraser.R;

/**
 * A transparent view over the photo holding movable sticker and text items, drawn in the order
 * they were added. A touch on an item selects it, one finger drags it, two fingers scale and
 * rotate it, a long press on a text item asks to edit it, and the round handle at the selected
 * item's top left corner deletes it. A touch beside every item clears the selection and falls
 * through to the views below. The item's listener hears each of these.
 */
public class CollageView extends View {

    /**
     * Draw order is list order, and hit-testing walks the list backwards. The last item added is
     * therefore drawn on top and is also the first one a touch finds.
     */
    private final ArrayList<CollageItem> items = new ArrayList<>();
    /**
     * The selected item, or null. Only this item gets a frame and receives drags.
     */
    private CollageItem currentItem;
    /** Set while a text menu styles the current text item: its frame is drawn in the accent colour. */
    private boolean textEditing;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp. Sets the size of the drawn delete handle and is also the hit radius touchDown tests
     * against.
     */
    private final float handleRadius;
    private final GestureDetector gestureDetector;
    /**
     * Touch state carried from one event to the next: the last single-finger position, and the
     * distance and angle in degrees between pointers 0 and 1.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    /**
     * Set by any move after ACTION_DOWN and cleared by the next ACTION_DOWN.
     */
    private boolean changed;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStrokeWidth(2 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Reacts only to the selected text item, and only when the press lies inside it. A
                // long press on a sticker or on empty space does nothing.
                if (currentItem instanceof TextItem && currentItem.listener != null
                        && currentItem.contains(e.getX(), e.getY())) {
                    currentItem.listener.onItemEdit(currentItem);
                }
            }
        });
    }

    /**
     * Adds the item in the middle of the view; a sticker is shrunk to a third of the view's width.
     */
    public void addItem(CollageItem item) {
        // Before layout the width is 0, so the item is added without being centred or shrunk, and
        // keeps whatever matrix it already has.
        if (getWidth() > 0) {
            float w = item.bitmap.getWidth(), h = item.bitmap.getHeight();
            // Example: on a 900-pixel-wide view, a 600-pixel sticker gets scale min(1, 300/600) =
            // 0.5. A sticker already narrower than 300 keeps scale 1, so it is not enlarged.
            float scale = item instanceof StickerItem ? Math.min(1f, getWidth() / 3f / w) : 1f;
            item.matrix.postScale(scale, scale);
            // Centres the scaled size. At scale 0.5, a 600 x 400 bitmap on a 900 x 1200 view is
            // offset by (300, 500).
            item.matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        }
        items.add(item);
        invalidate();
    }

    public CollageItem getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns the live list itself, so changes made through it reach the view but need an
     * invalidate to show.
     */
    public ArrayList<CollageItem> getListItem() {
        return items;
    }

    /** Selects the newest item without telling its listener: the caller opens its menu itself. */
    public void selectLastItem() {
        if (!items.isEmpty()) {
            currentItem = items.get(items.size() - 1);
            invalidate();
        }
    }

    /** Clears the selection without telling the listener: the caller closes its menus itself. */
    public void deselectAll() {
        currentItem = null;
        invalidate();
    }

    public void showEditBorder() {
        textEditing = true;
        invalidate();
    }

    public void resetState() {
        textEditing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CollageItem item : items) {
            // One Paint is shared by all items, so its alpha is set again before each item is
            // drawn.
            itemPaint.setAlpha(item.opacity);
            canvas.drawBitmap(item.bitmap, item.matrix, itemPaint);
        }
        if (currentItem == null) {
            return;
        }
        float[] p = currentItem.corners();
        // The corners are mapped through the matrix, so the frame follows a rotated or scaled
        // item.
        framePaint.setColor(textEditing && currentItem instanceof TextItem
                ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // Joins each corner to the next one. The % 8 wraps the last side from corner 3 back to
            // corner 0.
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
        }
        framePaint.setColor(Color.RED);
        // The handle sits on the mapped top-left corner of the bitmap, which is the point
        // touchDown measures from.
        canvas.drawCircle(p[0], p[1], handleRadius, framePaint);
        framePaint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, framePaint);
        canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first and its result is ignored, so detecting a long press does not stop the
        // handling below.
        gestureDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The result for ACTION_DOWN decides the whole gesture: false means this view gets
                // none of its later events.
                return touchDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Measured again whenever another finger lands, so the first two-finger move
                // compares against that moment and not against old values.
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) {
                    break;
                }
                if (event.getPointerCount() > 1) {
                    float distance = distance(event), angle = angle(event);
                    // Uses the ratio of the current spread to the last one: fingers going from 100
                    // to 150 pixels apart scale by 1.5. Only pointers 0 and 1 are read, so a third
                    // finger has no effect.
                    currentItem.scale(distance / lastDistance);
                    currentItem.rotate(angle - lastAngle);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // With one finger, the drag is the offset since the previous event.
                    currentItem.matrix.postTranslate(x - lastX, y - lastY);
                }
                // Kept up to date during pinches too, from pointer 0, so the stored position stays
                // current.
                lastX = x;
                lastY = y;
                changed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
                if (currentItem != null && currentItem.listener != null) {
                    currentItem.listener.onItemTouched(currentItem);
                    if (changed) {
                        currentItem.listener.onItemUpdated(currentItem);
                    }
                }
                break;
        }
        // Every later event of a gesture that began on an item or on the handle is consumed.
        return true;
    }

    private boolean touchDown(float x, float y) {
        lastX = x;
        lastY = y;
        changed = false;
        // The delete handle is tested before any item, so it wins even where it overlaps another
        // item or lies outside the selected one.
        if (currentItem != null) {
            float[] p = currentItem.corners();
            if (Math.hypot(x - p[0], y - p[1]) <= handleRadius) {
                CollageItem deleted = currentItem;
                items.remove(deleted);
                // The item is removed and deselected before the listener runs, so the callback
                // sees it already gone.
                deselectAll();
                if (deleted.listener != null) {
                    deleted.listener.onItemDeleted(deleted);
                }
                // Returning true keeps the gesture, but with nothing selected the following moves
                // and the up event do nothing.
                return true;
            }
        }
        CollageItem hit = null;
        // Checks from the top down and stops at the first item, counting from the end of the list,
        // that contains the point.
        for (int i = items.size() - 1; i >= 0 && hit == null; i--) {
            if (items.get(i).contains(x, y)) {
                hit = items.get(i);
            }
        }
        if (hit == null) {
            CollageItem old = currentItem;
            deselectAll();
            // Reported only when something was selected. A tap on empty space with no selection
            // calls no listener.
            if (old != null && old.listener != null) {
                old.listener.onItemDeselected(old);
            }
            return false;
        }
        // True when the user touches the already selected item again, for example to start
        // dragging it.
        boolean reselected = hit == currentItem;
        currentItem = hit;
        invalidate();
        if (hit.listener != null) {
            hit.listener.onItemSelected(hit, reselected);
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle of the vector from pointer 0 to pointer 1, in degrees. The screen's y axis
        // points down, so turning the fingers clockwise on screen increases it.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
