/*
 * Exposes a bitmap to callers without tying them to the class that holds it.
 */
package galrato.com.lib_blender.custom.zoom.graphics;

import android.graphics.Bitmap;

public interface BitmapProvider {
	public Bitmap getBitmap();
}
