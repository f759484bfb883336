package galrato.com.eraser.image;

import galrato.com.lib_blender.custom.zoom.c.ScreenUtils;

/**
 * ScreenUtils under the name the blur, splash and square screens use.
 */
public class LayoutUtil extends ScreenUtils {
}
