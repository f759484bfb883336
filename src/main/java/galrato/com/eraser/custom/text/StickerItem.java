/*
 * The sticker form of CollageItem. Its bitmap is supplied from outside through setBitmap, and it
 * exposes the opacity that CollageView draws it with.
 */
package galrato.com.eraser.custom.text;

import android.graphics.Bitmap;

/**
 * An image sticker on a CollageView, with its own opacity.
 */
public class StickerItem extends CollageItem {

    public StickerItem(CollageView view) {
        super(view);
    }

    @Override
    public ItemType getType() {
        return ItemType.STICKER;
    }

    public void setBitmap(Bitmap bitmap) {
        replaceBitmap(bitmap);
    }

    /**
     * Moves the sticker by dx, dy. direction names the move the callers make (1 up, 2 down,
     * 3 left, 4 right); the offsets already carry it.
     */
    public void move(int direction, float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Stored without a range check. CollageView passes it straight to Paint.setAlpha, which works
     * in 0..255.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
