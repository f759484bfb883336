/*
 * Draws a bitmap centred on the origin, so the base matrix places and turns it, and reports the
 * bitmap's pixel size as the sticker's box.
 */
package com.lib.collageview.sticker.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lib.collageview.CollageView;
import com.lib.collageview.sticker.BaseSticker;

/**
 * A picture sticker.
 */
public class ImageSticker extends BaseSticker {

    private Bitmap bitmap;

    public ImageSticker(CollageView collageView) {
        super(collageView);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        collageView.invalidate();
    }

    @Override
    public float getWidth() {
        // setBitmap must come before any size query, hit test or draw, because these read bitmap
        // without a null check.
        return bitmap.getWidth();
    }

    @Override
    public float getHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, -getWidth() / 2, -getHeight() / 2, null);
    }
}
