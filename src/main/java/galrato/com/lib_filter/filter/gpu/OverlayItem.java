/*
 * An entry of an overlay list that names an asset image and decodes it on demand. setContext and
 * setPath must both be called before getBitmap or decode. The thumbnail is decoded once and
 * cached, while subclasses call decode for other sizes.
 */
package galrato.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An entry of an overlay list: an image in the assets, shown by its thumbnail.
 */
public class OverlayItem {

    protected Context context;
    protected String path;
    private Bitmap thumbnail;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The thumbnail, decoded once at a quarter of the image's size.
     */
    public Bitmap getBitmap() {
        // A failed decode leaves the thumbnail null, so the next call tries to decode it again.
        if (thumbnail == null) {
            // A sample size of 4 keeps every fourth pixel in each direction, so a 2000x1600 asset
            // becomes 500x400.
            thumbnail = decode(4);
        }
        return thumbnail;
    }

    /**
     * Returns null when the asset cannot be opened or cannot be decoded. try-with-resources closes
     * the stream on both outcomes.
     */
    protected Bitmap decode(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
