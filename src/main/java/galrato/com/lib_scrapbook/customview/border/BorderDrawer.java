/*
 * Paints a frame from eight bitmaps loaded once from a BorderRes: draw lays the pieces into eight
 * rectangles in the same clockwise order loadPieces returns them, so piece i always lands in place
 * i.
 */
package galrato.com.lib_scrapbook.customview.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import galrato.com.lib_scrapbook.customview.layout.BorderRes;

/**
 * Draws a border's eight pieces inside the edge of a w x h rectangle: the corners in place, the
 * sides stretched between them, all a twelfth of the shorter side thick.
 */
public class BorderDrawer {

    private final Bitmap[] pieces;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BorderDrawer(BorderRes res) {
        pieces = res.loadPieces();
    }

    public void draw(Canvas canvas, float w, float h) {
        // Example: a 120 x 60 photo gives t = 5, so the top strip spans x 5 to 115 and each corner
        // is 5 x 5.
        float t = Math.min(w, h) / 12f;
        RectF[] places = {
                new RectF(0, 0, t, t), new RectF(t, 0, w - t, t),
                new RectF(w - t, 0, w, t), new RectF(w - t, t, w, h - t),
                new RectF(w - t, h - t, w, h), new RectF(t, h - t, w - t, h),
                new RectF(0, h - t, t, h), new RectF(0, t, t, h - t)};
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] != null) canvas.drawBitmap(pieces[i], null, places[i], paint);
        }
    }
}
