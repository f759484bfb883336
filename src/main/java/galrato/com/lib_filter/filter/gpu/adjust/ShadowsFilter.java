/*
 * Wraps GPUImage's highlight and shadow filter with the highlights fixed at 1, so that only the
 * shadows can change.
 */
package galrato.com.lib_filter.filter.gpu.adjust;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * Lifts (above 0) or deepens (below 0) the shadows; the highlights stay as they are.
 */
public class ShadowsFilter extends BaseFilter {

    public ShadowsFilter(float shadows) {
        super(new GPUImageHighlightShadowFilter(shadows, 1f));
    }

    /**
     * Only the shadows are passed on, so the highlights stay at the 1 set in the constructor.
     */
    public void setShadows(float shadows) {
        ((GPUImageHighlightShadowFilter) target).setShadows(shadows);
    }
}
