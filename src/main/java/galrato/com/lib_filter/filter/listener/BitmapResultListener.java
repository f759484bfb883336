/*
 * Callback that receives a bitmap rendered with a filter.
 */
package galrato.com.lib_filter.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives a bitmap rendered with a filter.
 */
public interface BitmapResultListener {
    /**
     * Called once per rendered filter, on the thread that ran the rendering.
     */
    void onResult(Bitmap bitmap);
}
