/*
 * Holds the state shared by sticker and text items: a bitmap, a Matrix that places it on the
 * CollageView, an optional listener and an opacity. CollageView reads the bitmap and matrix to
 * draw, hit-test and frame the item, and it edits the matrix directly while dragging. scale and
 * rotate pivot about the bitmap's centre as mapped onto the view. replaceBitmap keeps that centre
 * fixed when a subclass swaps the bitmap. A bitmap must be set before corners, contains or center
 * are used, since all three read its size.
 */
package galrato.com.eraser.custom.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One movable item of a CollageView: a bitmap drawn on the view through a matrix. The item's
 * listener hears what the user does to it there.
 */
public abstract class CollageItem {

    public enum ItemType {
        STICKER, TEXT
    }

    public interface Listener {
        /**
         * Called on a touch on the item. reselected is true when the item was already the
         * selected one.
         */
        void onItemSelected(CollageItem item, boolean reselected);

        /** The finger left the item. */
        void onItemTouched(CollageItem item);

        /** The item was moved, scaled or rotated by the finger that just left it. */
        void onItemUpdated(CollageItem item);

        /** A tap beside every item cleared the selection. */
        void onItemDeselected(CollageItem item);

        /** The delete handle removed the item from the view. */
        void onItemDeleted(CollageItem item);

        /** A long press on a text item asks to edit its text. */
        void onItemEdit(CollageItem item);
    }

    protected final CollageView view;
    protected Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates. Every change is post-concatenated, so each new move,
     * scale or rotation applies after the earlier ones, in view space.
     */
    protected final Matrix matrix = new Matrix();
    protected Listener listener;
    /** Alpha the view draws the bitmap with. */
    protected int opacity = 255;

    protected CollageItem(CollageView view) {
        this.view = view;
    }

    public abstract ItemType getType();

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Example: factor 2 about a mapped centre of (100, 100) doubles the item while that point
     * stays put.
     */
    public void scale(float factor) {
        float[] c = center();
        matrix.postScale(factor, factor, c[0], c[1]);
    }

    public void rotate(float degrees) {
        float[] c = center();
        matrix.postRotate(degrees, c[0], c[1]);
    }

    /**
     * Replaces the bitmap and keeps the item's centre where it was on the view.
     */
    protected void replaceBitmap(Bitmap newBitmap) {
        // The first bitmap has no earlier centre to keep, so the matrix is left as it is.
        if (bitmap == null) {
            bitmap = newBitmap;
            return;
        }
        float[] before = center();
        bitmap = newBitmap;
        float[] after = center();
        // Only the matrix moves. Under an identity matrix, a new bitmap 100 pixels wider moves the
        // centre 50 to the right, and this translates it back by -50.
        matrix.postTranslate(before[0] - after[0], before[1] - after[1]);
    }

    /** The bitmap's corners on the view, clockwise from the top left. */
    float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        // The touch point is mapped back into bitmap pixels, so rotation and scale need no extra
        // handling. If invert returns false, inverse stays the identity it was created as.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Points on the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    private float[] center() {
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }
}
