/*
 * Maps a 0-based frame index to its asset group, building a new BorderRes on each call instead of
 * caching one.
 */
package galrato.com.lib_scrapbook.customview.border;

import android.content.Context;

import app.data.StickerRepository;
import galrato.com.lib_scrapbook.customview.layout.BaseRes;
import galrato.com.lib_scrapbook.customview.layout.BorderRes;

/**
 * The photo borders: groups "border_1" to "border_<count>" of the asset store.
 */
public class BorderManager {

    private final Context context;
    private final int count;

    public BorderManager(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    /**
     * Border index (0-based), or null past the last one.
     */
    public BaseRes getRes(int index) {
        // Index 0 reads group border_1 and index count - 1 the last group; from count on, the
        // result is null.
        return index < count ? new BorderRes(context, StickerRepository.get("border_" + (index + 1))) : null;
    }
}
