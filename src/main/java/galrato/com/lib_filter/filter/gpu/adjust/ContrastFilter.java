/*
 * Wraps GPUImage's contrast filter and keeps it adjustable after construction.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Contrast from 0 to 4; 1 leaves the image as it is.
 */
public class ContrastFilter extends BaseFilter {

    public ContrastFilter(float contrast) {
        super(new GPUImageContrastFilter(contrast));
    }

    /**
     * The new value goes straight to the wrapped filter.
     */
    public void setContrast(float contrast) {
        ((GPUImageContrastFilter) target).setContrast(contrast);
    }
}
