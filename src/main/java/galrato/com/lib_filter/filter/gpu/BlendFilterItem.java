/*
 * Full-size texture access for overlay entries that are blended over the photo rather than only
 * shown as thumbnails.
 */
package galrato.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

/**
 * An overlay entry whose image is blended over the photo as a texture.
 */
public class BlendFilterItem extends FilterItem {

    /**
     * The texture at full size, decoded on each call.
     */
    public Bitmap getTextureBitmap() {
        // Sample size 1 keeps every pixel, and unlike the thumbnail the result is not cached, so
        // each call reads the asset again and may return null.
        return decode(1);
    }
}
