/*
 * Converts a dimension resource to whole pixels for the current display density through Resources.
 */
package galrato.com.eraser.image;

import android.content.Context;

/**
 * Pixel sizes of dimension resources.
 */
public class DpUtil {

    /** The size of the dimension resource dimenId (such as R.dimen._48sdp) in whole pixels. */
    public static int dpToPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
