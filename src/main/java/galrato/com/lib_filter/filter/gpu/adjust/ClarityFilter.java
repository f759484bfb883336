/*
 * Maps a clarity slider onto GPUImage's sharpness by subtracting 1.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Clarity from 0 to 2 as GPUImage's sharpening: 1 leaves the image as it is, more sharpens the
 * edges, less softens them.
 */
public class ClarityFilter extends BaseFilter {

    public ClarityFilter(float clarity) {
        // Clarity 1.5 becomes sharpness 0.5 and clarity 0 becomes -1, so the neutral point of 1
        // maps to 0.
        super(new GPUImageSharpenFilter(clarity - 1f));
    }

    public void setClarity(float clarity) {
        ((GPUImageSharpenFilter) target).setSharpness(clarity - 1f);
    }
}
