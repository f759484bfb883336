/*
 * Builds every background resource eagerly at construction, one per group numbered from 1, and
 * hands the same list to every caller.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.data.StickerRepository;

/**
 * The canvas backgrounds: groups "bg_1" to "bg_<count>" of the asset store.
 */
public class BackgroundManager {

    private final List<BaseRes> resList = new ArrayList<>();

    public BackgroundManager(Context context, int count) {
        for (int i = 1; i <= count; i++) {
            resList.add(new BackgroundRes(context, StickerRepository.get("bg_" + i)));
        }
    }

    public List<BaseRes> getResList() {
        // Returns the live list, not a copy; a count of zero leaves it empty.
        return resList;
    }
}
