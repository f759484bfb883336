/*
 * Implementers get one call per pick, either a colour int or a bitmap.
 */
package galrato.com.eraser.ui.border.item;

import android.graphics.Bitmap;

/**
 * Receiver of the square editor's background: a plain colour or a bitmap tiled behind the photo.
 */
public interface SquareBgItem {

    void onBackgroundColorSelected(int color);

    void onBackgroundBitmapSelected(Bitmap bitmap);
}
