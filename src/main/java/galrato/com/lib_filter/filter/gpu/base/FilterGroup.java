/*
 * Chains several app filters through one GPUImageFilterGroup while keeping the app-typed list for
 * callers. Each filter in the chain renders into the next one's input, in list order.
 */
package galrato.com.lib_filter.filter.gpu.base;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Filters applied one after another, drawn by a GPUImageFilterGroup.
 */
public class FilterGroup extends BaseFilter {

    private final List<BaseFilter> filters;

    public FilterGroup(List<BaseFilter> filters) {
        // The group gets its own copy of the list, while the caller's list is kept as it is, so
        // both lists must be changed together, as addFilter does.
        super(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)));
        this.filters = filters;
    }

    /**
     * This is the same list object that was passed to the constructor, so changing it directly
     * does not reach the drawing group.
     */
    public List<BaseFilter> getFilters() {
        return filters;
    }

    /**
     * Appends a filter. It is drawn once the group is set on a view again, which initialises it.
     */
    public void addFilter(BaseFilter filter) {
        // Both lists are updated, so that the app-side list and the drawn chain stay in the same
        // order.
        filters.add(filter);
        ((GPUImageFilterGroup) target).addFilter(filter);
    }
}
