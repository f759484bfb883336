/*
 * Indexed access to the entries of a filter list.
 */
package galrato.com.lib_filter.filter.gpu;

/**
 * A list of filter entries.
 */
public interface FilterSource {

    int getCount();

    /**
     * Callers keep index in the range from 0 to getCount() - 1.
     */
    FilterItem getItem(int index);
}
