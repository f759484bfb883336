/*
 * Caps a requested size at ScreenUtils.getMaxSize(). With a cap of 4096, a request of 5000 gives
 * 4096 and 1000 stays 1000.
 */
package galrato.com.eraser.image;

import galrato.com.lib_blender.custom.zoom.utils.ScreenUtils;

/**
 * Output sizes that fit in memory.
 */
public class SizeUtil {

    /** size, or ScreenUtils.getMaxSize() when that is smaller. */
    public static float scaleSize(float size) {
        return Math.min(size, ScreenUtils.getMaxSize());
    }
}
