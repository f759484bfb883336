/*
 * Declares only the result callback. The index lets a listener match each result to the photo it
 * requested.
 */
package galrato.com.eraser.image;

import android.graphics.Bitmap;

/**
 * The loading of a gallery photo as a collage background; only its result callback is used.
 */
public class BitmapLoadTask {

    public interface ImageLoadListener {
        /** The photo at index loaded, or did not fit in memory (bitmap then null). */
        void onImageLoaded(int index, Bitmap bitmap, boolean isOutOfMemory);
    }
}
