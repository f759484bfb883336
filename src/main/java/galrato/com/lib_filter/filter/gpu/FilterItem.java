/*
 * Adds the filter type to an overlay entry, so that the list screen can tell which filter to build
 * for the entry.
 */
package galrato.com.lib_filter.filter.gpu;

/**
 * An overlay entry with the filter that applies it.
 */
public class FilterItem extends OverlayItem {

    /**
     * NOFILTER until a source sets it, so an entry that never gets a type leaves the image
     * unchanged.
     */
    private GpuFilterType filterType = GpuFilterType.NOFILTER;

    public GpuFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }
}
