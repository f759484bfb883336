/*
 * Static fields shared across the whole process. Nothing here copies, clears or recycles them, so
 * whoever sets a field decides how long its bitmap stays referenced.
 */
package galrato.com.eraser.effects;

import android.graphics.Bitmap;

/**
 * Bitmaps handed between a screen and its tools: firstBitmap is the photo being edited, a tool
 * puts its result in secondBitmap (the splash tool in bitmap) and the screen takes it from there.
 */
public class BitmapStore {

    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap bitmap;
}
