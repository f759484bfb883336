/*
 * Configured through chained setters before execute(bitmap). doInBackground copies the input,
 * blurs the copy in place once per pass, and onPostExecute delivers it on the main thread. The
 * input bitmap is never modified, and the Context argument is not kept.
 */
package galrato.com.eraser.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.image.BitmapBlur;
import galrato.com.eraser.callback.BitmapListener;

/**
 * Blurs a copy of a bitmap off the main thread, a stack blur of the radius once per pass, and
 * hands the result to a BitmapListener.
 */
public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

    /**
     * With the defaults, an unconfigured task makes one pass of radius 1.
     */
    private int radius = 1;
    private int passes = 1;
    private BitmapListener listener;

    public BlurTask(Context context) {
    }

    public BlurTask setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public BlurTask setPasses(int passes) {
        this.passes = passes;
        return this;
    }

    public BlurTask setListener(BitmapListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        // The copy is mutable ARGB_8888, so the blur can write into it.
        Bitmap result = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        // passes of 0 or less returns the unblurred copy.
        for (int i = 0; i < passes; i++) {
            BitmapBlur.stackBlur(result, radius, true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // setListener must be called before execute; a null listener throws here.
        listener.onBitmapReady(bitmap);
    }
}
