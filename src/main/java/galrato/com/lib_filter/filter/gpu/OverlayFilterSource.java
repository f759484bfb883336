/*
 * Lists the asset files of one overlay folder and turns each index into a new BlendFilterItem
 * pointing at that file. The folder's file names are read once in the constructor. getItem builds
 * a new item on every call, so each returned item decodes and caches its own thumbnail.
 */
package galrato.com.lib_filter.filter.gpu;

import android.content.Context;

import java.io.IOException;

/**
 * The overlay images of one group (id 5 textures, 6 noise), blended with BLEND_SCREEN: every file
 * in the group's assets folder, in name order.
 */
public class OverlayFilterSource implements FilterSource {

    private final Context context;
    private final String folder;
    private String[] files;

    public OverlayFilterSource(Context context, int id) {
        this.context = context;
        // Only id 6 selects the noise folder, and every other id falls back to the texture folder.
        folder = id == 6 ? "overlay/noise" : "overlay/texture";
        try {
            files = context.getAssets().list(folder);
        } catch (IOException e) {
            // An unreadable folder becomes an empty list, so getCount returns 0 and the list shows
            // no entries.
            files = new String[0];
        }
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public FilterItem getItem(int index) {
        BlendFilterItem item = new BlendFilterItem();
        item.setContext(context);
        // The path is relative to the assets root, in the form that decode passes to
        // AssetManager.open.
        item.setPath(folder + "/" + files[index]);
        item.setFilterType(GpuFilterType.BLEND_SCREEN);
        return item;
    }
}
