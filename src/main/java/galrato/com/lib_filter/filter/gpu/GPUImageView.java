/*
 * GPUImage's view with getFilter narrowed to the app's BaseFilter, so callers reach setIntensity
 * and the subclasses without casting.
 */
package galrato.com.lib_filter.filter.gpu;

import android.content.Context;
import android.util.AttributeSet;

import galrato.com.lib_filter.filter.gpu.base.BaseFilter;

/**
 * GPUImage's view, showing a bitmap through the app's filters.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseFilter getFilter() {
        // Only BaseFilter instances may be set on this view, since this cast throws
        // ClassCastException for any other filter.
        return (BaseFilter) super.getFilter();
    }
}
