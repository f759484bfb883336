/*
 * Wraps GPUImage's vignette so that its start distance can be set as an amount.
 */
package galrato.com.lib_filter.filter.gpu.effect;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A black vignette around the centre, fading in from the distance given by the amount to 0.75.
 * An amount of 0.75 shows none; 0.3 is GPUImage's own default vignette.
 */
public class VignetteFilter extends BaseFilter {

    public VignetteFilter() {
        super(new GPUImageVignetteFilter());
    }

    /**
     * Only the start changes, and the end stays at the wrapped filter's own value.
     */
    public void setAmount(float amount) {
        ((GPUImageVignetteFilter) target).setVignetteStart(amount);
    }
}
