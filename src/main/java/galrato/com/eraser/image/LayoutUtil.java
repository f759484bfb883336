package galrato.com.eraser.image;

import galrato.com.lib_blender.custom.zoom.utils.ScreenUtils;

/**
 * ScreenUtils under the name the blur, splash and square screens use.
 */
public class LayoutUtil extends ScreenUtils {
}
