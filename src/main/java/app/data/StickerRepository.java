/*
 * Keeps one static map from key to asset path list for the whole process. The four public fields
 * are the same map object, so a list registered through any name is seen through all of them.
 */
package app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one store of asset path lists, keyed as FunctionActivity registers them: "sticker1",
 * "pattern8", "layout_2", "border_4", "bg_9", "square_frame". Readers name the same map groups,
 * stickers, folderFiles or assetLists.
 */
public class StickerRepository {

    public static final Map<String, ArrayList<String>> groups = new HashMap<>();
    public static final Map<String, ArrayList<String>> stickers = groups;
    public static final Map<String, ArrayList<String>> folderFiles = groups;
    public static final Map<String, ArrayList<String>> assetLists = groups;

    /**
     * Adds every list of the map, replacing a list already held under the same key.
     */
    public static void register(Map<String, ArrayList<String>> lists) {
        // A key registered twice keeps only the last list; keys absent from the argument stay as
        // they were.
        groups.putAll(lists);
    }

    /**
     * The list registered under key, or null when none is.
     */
    public static ArrayList<String> get(String key) {
        return groups.get(key);
    }
}
