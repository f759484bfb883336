/*
 * Keeps the collage in one ordered item list whose matrices map each bitmap onto the view, and
 * redraws everything from that list and a few layer fields on each invalidate. The host passes
 * photos to setBitmapList, then calls resetItems to make them items and layoutItems to place them;
 * addSticker appends stickers. Touches pick one item as selected and edit only its matrix, while
 * setFilter and delete act on that selection and keep bitmapList in step. createBitmap reuses the
 * normal draw path to export the result.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galrato.com.lib_scrapbook.customview.border.BorderDrawer;

/**
 * The free-style collage canvas. Each photo of the bitmap list is an item placed by the compose
 * layout; stickers are items added over the photos. A touch selects the top item under it: one
 * finger moves it, two fingers scale and rotate it, and the cross at its first corner deletes it.
 * Under the photos lie the view's background colour, the blur background and the background's
 * two layers.
 */
public class FreeView extends View {

    /**
     * Number of photos on the canvas.
     */
    public int bitmapCount;
    /**
     * Source of the photo items: resetItems rebuilds from it, and setFilter and delete update it
     * so a later reset shows the current photos.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Photos and stickers, drawn photos first, each kind in list order.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * The item that gestures, the selection marks, getBitmapFilter and setFilter act on; null when
     * nothing is selected.
     */
    private Item selected;
    /**
     * Chooses the arrangement in layoutItems; any value other than 1 to 5 falls to the plain grid.
     */
    private int composeIndex;
    private BorderDrawer border;
    private Bitmap background;
    private Bitmap foreground;
    private BitmapDrawable blurDrawable;
    /**
     * Read only for its size, to crop blurDrawable in onDraw, so it must be set whenever
     * blurDrawable is.
     */
    private Bitmap blurBitmap;
    private OnDeleteItemListener deleteListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the delete cross, in pixels.
     */
    private final float crossRadius;
    /**
     * Gesture state carried between touch events: the last one-finger point, and the last
     * two-finger spread and angle in degrees.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve density-independent pixels: at density 2 the radius is 24 px and the stroke 4.8
        // px.
        crossRadius = 12 * getResources().getDisplayMetrics().density;
        markPaint.setStrokeWidth(crossRadius / 5);
    }

    /**
     * Told when an item has been deleted, as the photo count may have changed.
     */
    public interface OnDeleteItemListener {
        void onBottomBarBack();
    }

    public void setonDeleteItem(OnDeleteItemListener listener) {
        deleteListener = listener;
    }

    /**
     * The photos, copied; resetItems makes them items.
     */
    public void setBitmapList(List<Bitmap> bitmaps) {
        bitmapList = new ArrayList<>(bitmaps);
    }

    public int getCountBitmapFromList() {
        return bitmapList.size();
    }

    /**
     * Number of photo items on the canvas.
     */
    public int getStickerFreeCount() {
        int count = 0;
        for (Item item : items) {
            if (item.photo) count++;
        }
        return count;
    }

    /**
     * Makes new photo items from the bitmap list, in place of the old ones; stickers stay.
     */
    public void resetItems() {
        // Photos are dropped first and reinserted at the front in bitmapList order, so stickers
        // keep their places after them.
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().photo) iterator.remove();
        }
        for (int i = 0; i < bitmapList.size(); i++) {
            items.add(i, new Item(bitmapList.get(i), true));
        }
        // The old selection may have been a removed photo, so it is cleared; the new items keep
        // identity matrices until layoutItems runs.
        selected = null;
    }

    public void setComposeIndex(int index) {
        composeIndex = index;
    }

    public int getComposeIndex() {
        return composeIndex;
    }

    /**
     * Places the photos on a w x h canvas by the compose index, each fitted into its cell: 0 a
     * grid, 1 the grid tilted left and right in turn, 2 a diagonal cascade, 3 one row, 4 one
     * column, 5 a ring.
     */
    public void layoutItems(int w, int h) {
        int n = getStickerFreeCount();
        // For n = 3 this gives cols = 2 and rows = 2; for n = 0, cols is 0, the max guard keeps it
        // out of the divisor, and no photo is placed.
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + cols - 1) / Math.max(cols, 1);
        int i = 0;
        for (Item item : items) {
            if (!item.photo) continue;
            float cx, cy, size, angle = 0;
            switch (composeIndex) {
                // Cascade: n = 3 on a 400 x 400 canvas puts centres at 100, 200 and 300 on the
                // diagonal, each 240 px across and tilted -5, 5, -5 degrees.
                case 2:
                    cx = w * (i + 1f) / (n + 1);
                    cy = h * (i + 1f) / (n + 1);
                    size = Math.min(w, h) * (n > 1 ? 0.6f : 0.8f);
                    angle = (i % 2 == 0) ? -5 : 5;
                    break;
                case 3:
                    // Row: n = 3 and w = 400 put centres at x 66.7, 200 and 333.3, each fitted
                    // into a 133.3 px cell.
                    cx = w * (i + 0.5f) / n;
                    cy = h / 2f;
                    size = Math.min(w / (float) n, h);
                    break;
                case 4:
                    cx = w / 2f;
                    cy = h * (i + 0.5f) / n;
                    size = Math.min(w, h / (float) n);
                    break;
                case 5:
                    // Ring: photo 0 sits straight above the centre and the rest follow clockwise,
                    // since x adds sin and y subtracts cos; a single photo gets radius 0 and sits
                    // in the middle.
                    double a = 2 * Math.PI * i / n;
                    float r = n > 1 ? Math.min(w, h) * 0.28f : 0;
                    cx = (float) (w / 2f + r * Math.sin(a));
                    cy = (float) (h / 2f - r * Math.cos(a));
                    size = Math.min(w, h) * (n > 1 ? 0.4f : 0.7f);
                    break;
                default:
                    // Grid in reading order: n = 3 on 400 x 400 gives 200 px cells with centres
                    // (100, 100), (300, 100) and (100, 300) and size 180; layout 1 adds
                    // alternating tilts.
                    cx = w * (i % cols + 0.5f) / cols;
                    cy = h * (i / cols + 0.5f) / rows;
                    size = Math.min(w / (float) cols, h / (float) rows) * 0.9f;
                    if (composeIndex == 1) angle = (i % 2 == 0) ? -8 : 8;
            }
            Bitmap bitmap = item.bitmap;
            // The longer side sets the scale, so either orientation fits: an 80 x 60 photo with
            // size 180 scales by 2.25 to 180 x 135.
            float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The bitmap is centred on the origin so that scaling and rotation turn it about its
            // own middle; only then is it moved to the cell's centre.
            item.matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            item.matrix.postScale(scale, scale);
            item.matrix.postRotate(angle);
            item.matrix.postTranslate(cx, cy);
            i++;
        }
        invalidate();
    }

    /**
     * Adds a sticker in the middle of the canvas, a third of its shorter side large, and selects
     * it.
     */
    public void addSticker(Bitmap bitmap) {
        Item item = new Item(bitmap, false);
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        item.matrix.setScale(scale, scale);
        item.matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        items.add(item);
        selected = item;
        invalidate();
    }

    /**
     * The photo border: each photo gets res's frame, or none when res is null.
     */
    public void setStickerBorderRes(BorderRes res) {
        setBorder(res == null ? null : new BorderDrawer(res));
    }

    public void setBorder(BorderDrawer drawer) {
        border = drawer;
        invalidate();
    }

    public BorderDrawer getBorder() {
        return border;
    }

    /**
     * Shows res's foreground layer for the ratio index (0 for 1:1, 1 for 4:5), or none.
     */
    public void setBackgroundRes(BackgroundRes res, int ratioIndex) {
        foreground = res == null ? null : res.loadForeground(ratioIndex);
        invalidate();
    }

    /**
     * Shows res's background layer for the ratio index, scaled to w x h, in place of the blur
     * background. A null res removes both layers of the background, leaving the blur.
     */
    public void applyBackgroundRes(BackgroundRes res, int w, int h, int ratioIndex) {
        if (res == null) {
            background = null;
            foreground = null;
        } else {
            blurDrawable = null;
            background = BitmapScaler.scale(res.loadBackground(ratioIndex), w, h);
        }
        invalidate();
    }

    /**
     * The blur background, drawn to cover the canvas; bitmap is the drawable's.
     */
    public void setBlurBackground(BitmapDrawable drawable, Bitmap bitmap) {
        blurDrawable = drawable;
        blurBitmap = bitmap;
        invalidate();
    }

    /**
     * Removes the background layers and the blur, leaving the view's background colour.
     */
    public void clearBackground() {
        background = null;
        foreground = null;
        blurDrawable = null;
        invalidate();
    }

    /**
     * The selected item's bitmap, for the filter screen, or null when nothing is selected.
     */
    public Bitmap getBitmapFilter() {
        return selected == null ? null : selected.bitmap;
    }

    /**
     * Puts the filtered bitmap in place of the selected item's, at the same size on the canvas.
     */
    public void setFilter(Bitmap bitmap) {
        Bitmap old = selected.bitmap;
        // Keeps the on-canvas size: replacing an 80 x 60 bitmap with a 40 x 30 one pre-scales by 2
        // on both axes, so the corners stay put. Call only with an item selected.
        selected.matrix.preScale(old.getWidth() / (float) bitmap.getWidth(), old.getHeight() / (float) bitmap.getHeight());
        // Swaps the photo in bitmapList too, so a resetItems after a layout change keeps the
        // filtered version.
        if (selected.photo) bitmapList.set(bitmapList.indexOf(old), bitmap);
        selected.bitmap = bitmap;
        invalidate();
    }

    /**
     * Renders the canvas without the selection marks into a new w x h bitmap.
     */
    public Bitmap createBitmap(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps view-sized drawing onto the output: a 400 px view rendered at 1080 px scales by
        // 2.7.
        canvas.scale(w / (float) getWidth(), h / (float) getHeight());
        // Clearing the selection around draw keeps the outline and cross out of the export;
        // restoring it leaves the on-screen selection as it was.
        Item keep = selected;
        selected = null;
        draw(canvas);
        selected = keep;
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (blurDrawable != null) {
            // Covers the canvas like centre-crop, keeping the blur's aspect ratio.
            float scale = Math.max(getWidth() / (float) blurBitmap.getWidth(), getHeight() / (float) blurBitmap.getHeight());
            // Example: a 400 x 300 blur on a 400 x 400 view scales by 1.333 to 533 x 400, and dx =
            // (int)(400 - 533.3) / 2 = -66, so the bounds run from -66 to 466.
            int dx = (int) (getWidth() - blurBitmap.getWidth() * scale) / 2;
            int dy = (int) (getHeight() - blurBitmap.getHeight() * scale) / 2;
            blurDrawable.setBounds(dx, dy, getWidth() - dx, getHeight() - dy);
            blurDrawable.draw(canvas);
        }
        // Layers from bottom to top: view background, blur, background, foreground, photos with
        // frames, all stickers, then the selection marks.
        if (background != null) canvas.drawBitmap(background, null, bounds, paint);
        if (foreground != null) canvas.drawBitmap(foreground, null, bounds, paint);
        for (Item item : items) {
            if (!item.photo) continue;
            canvas.drawBitmap(item.bitmap, item.matrix, paint);
            if (border != null) {
                canvas.save();
                // Concatenating the photo's matrix draws the frame in bitmap coordinates, so it
                // scales and rotates with the photo; save and restore keep that matrix from
                // reaching the next item.
                canvas.concat(item.matrix);
                border.draw(canvas, item.bitmap.getWidth(), item.bitmap.getHeight());
                canvas.restore();
            }
        }
        for (Item item : items) {
            if (!item.photo) canvas.drawBitmap(item.bitmap, item.matrix, paint);
        }
        if (selected != null) drawSelection(canvas);
    }

    /**
     * Outlines the selected item and draws the delete cross on its first corner.
     */
    private void drawSelection(Canvas canvas) {
        float[] c = selected.corners();
        markPaint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // The modulo wraps the fourth edge from the last corner back to the first, closing the
            // outline.
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], markPaint);
        }
        markPaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], crossRadius, markPaint);
        markPaint.setColor(Color.WHITE);
        float d = crossRadius / 2;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, markPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY();
                if (selected != null) {
                    float[] c = selected.corners();
                    // The hit area is 1.5 times the drawn radius, 36 px for a 24 px cross, and it
                    // is checked before any reselection.
                    if (Math.hypot(x - c[0], y - c[1]) <= crossRadius * 1.5f) {
                        delete(selected);
                        return true;
                    }
                }
                // Stickers are searched first from the list's end because they are drawn above
                // photos; the second pass takes the topmost photo, and a miss deselects.
                selected = null;
                for (int i = items.size() - 1; i >= 0 && selected == null; i--) {
                    if (!items.get(i).photo && items.get(i).contains(x, y)) selected = items.get(i);
                }
                for (int i = items.size() - 1; i >= 0 && selected == null; i--) {
                    if (items.get(i).contains(x, y)) selected = items.get(i);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down becomes the one that moves the item.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next one-finger move would jump by the distance between the
                // two fingers.
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) break;
                if (event.getPointerCount() > 1) {
                    float distance = distance(event), angle = angle(event);
                    // The pivot is the fingers' midpoint; fingers 20 px apart across that end 40
                    // px apart upright scale the item by 2 and turn it 90 degrees.
                    float px = (event.getX(0) + event.getX(1)) / 2, py = (event.getY(0) + event.getY(1)) / 2;
                    selected.matrix.postScale(distance / lastDistance, distance / lastDistance, px, py);
                    selected.matrix.postRotate(angle - lastAngle, px, py);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        invalidate();
        return true;
    }

    /**
     * Removes the item, and a photo's bitmap from the list, then tells the listener.
     */
    private void delete(Item item) {
        items.remove(item);
        if (item.photo) {
            // Dropping the bitmap from the list keeps resetItems from bringing the photo back, and
            // bitmapCount follows the list.
            bitmapList.remove(item.bitmap);
            bitmapCount = bitmapList.size();
        }
        selected = null;
        if (deleteListener != null) deleteListener.onBottomBarBack();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /**
     * A photo or sticker; its matrix maps the bitmap onto the canvas.
     */
    private static class Item {
        Bitmap bitmap;
        final boolean photo;
        final Matrix matrix = new Matrix();

        Item(Bitmap bitmap, boolean photo) {
            this.bitmap = bitmap;
            this.photo = photo;
        }

        /**
         * The bitmap's corners on the canvas, clockwise from its top-left, as x, y pairs.
         */
        float[] corners() {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float[] points = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(points);
            return points;
        }

        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            // Mapping the touch back into bitmap coordinates tests the real rotated and scaled
            // shape, not a box around it.
            matrix.invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
        }
    }
}
