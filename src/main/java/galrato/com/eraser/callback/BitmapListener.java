package galrato.com.eraser.callback;

import android.graphics.Bitmap;

/**
 * Listener para recibir un bitmap.
 */
public interface BitmapListener {

    /**
     * Receives the finished bitmap through a single callback, usable as a lambda.
     */
    void onBitmapReady(Bitmap bitmap);
}
