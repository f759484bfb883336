/*
 * Wraps GPUImage's brightness filter and keeps it adjustable after construction.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * Brightness from -1 to 1; 0 leaves the image as it is.
 */
public class BrightnessFilter extends BaseFilter {

    public BrightnessFilter(float brightness) {
        super(new GPUImageBrightnessFilter(brightness));
    }

    /**
     * The new value goes straight to the wrapped filter and is drawn from the next frame on.
     */
    public void setBrightness(float brightness) {
        ((GPUImageBrightnessFilter) target).setBrightness(brightness);
    }
}
