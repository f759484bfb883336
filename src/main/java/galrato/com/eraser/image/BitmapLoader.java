/*
 * Has two routes. The instance method loadScaled needs a Context for BitmapDecoder and fits photo
 * files to bounds. The static asset methods need only Resources and all delegate to
 * getBitmapFromAsset, so they behave the same. recycle is a guard for bitmaps from either route.
 */
package galrato.com.eraser.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import app.util.BitmapDecoder;

/**
 * Decodes images: asset files by path (stickers, frames, patterns, blur masks) through the static
 * methods, which callers name getBitmapFromAsset, decodeAsset, loadBitmap or load, and photo files
 * to fit the screen through loadScaled.
 */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Decodes the file sampled, then shrinks it to fit inside maxWidth x maxHeight keeping its
     * shape: 2000x1500 into 1080x1920 gives 1080x810. A smaller image stays as it is.
     */
    public Bitmap loadScaled(String path, int maxWidth, int maxHeight) {
        // The decoder's output may still exceed the bounds; the steps below fit it exactly.
        Bitmap bitmap = new BitmapDecoder(context).decode(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits both sides: 2000x1500 into 1080x1920 gives min(0.54, 1.28) =
        // 0.54.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A scale of 1 or more means the image already fits; it is never enlarged, and the decoded
        // bitmap itself is returned.
        if (scale >= 1) {
            return bitmap;
        }
        // 2000 × 0.54 rounds to 1080 and 1500 × 0.54 to 810; filter true smooths the downscale.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // The source is freed once the scaled copy exists, so only one full bitmap stays in
        // memory.
        bitmap.recycle();
        return scaled;
    }

    /**
     * The asset at path (relative to assets/), or null when it is missing or no image.
     */
    public static Bitmap getBitmapFromAsset(Resources resources, String path) {
        // try-with-resources closes the asset stream whether decoding succeeds or fails.
        try (InputStream in = resources.getAssets().open(path)) {
            // decodeStream returns null for data it cannot decode; that gives the null for a file
            // that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // open throws IOException for a missing path, which becomes null here.
            return null;
        }
    }

    public static Bitmap decodeAsset(Resources resources, String path) {
        return getBitmapFromAsset(resources, path);
    }

    public static Bitmap loadBitmap(Resources resources, String path) {
        return getBitmapFromAsset(resources, path);
    }

    public static Bitmap load(Resources resources, String path) {
        return getBitmapFromAsset(resources, path);
    }

    /** Recycles bitmap unless it is null or already recycled. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
