/*
 * Builds a static in-memory sticker catalog of nine categories numbered 0 to 8. Each category gets
 * a list of Sticker entries named "0.png" up to its count minus one, tagged with the category
 * number, and the lists are kept in stickerGroups in category order. stickers gets one cover entry
 * per category. loadStickers rebuilds both lists on every call, and clearStickers empties and
 * nulls them; loadStickers recreates null lists, so the two may be called in either order.
 */
package galrato.com.eraser.image;

import java.util.ArrayList;
import java.util.List;

import com.lib.collageview.util.LogUtils;

import galrato.com.eraser.model.Sticker;

public class StickerCatalog {
    public static final int STICKER_TYPE_1 = 1;
    public static final int STICKER_TYPE_2 = 2;
    public static final int STICKER_TYPE_3 = 3;
    public static final int STICKER_TYPE_4 = 4;
    public static final int STICKER_TYPE_5 = 5;
    public static final int STICKER_TYPE_6 = 6;
    public static final int STICKER_TYPE_7 = 7;
    public static final int STICKER_TYPE_8 = 8;
    public static final int STICKER_TYPE_0 = 0;
    public static final int TOTAL_STICKERS = 35;
    private static final String TAG = "p";
    /**
     * After loadStickers, one cover per category in category order; null after clearStickers.
     */
    public static ArrayList<Sticker> stickers = new ArrayList<>();
    /**
     * After loadStickers, index i holds the stickers of category i.
     */
    public static ArrayList<List<Sticker>> stickerGroups = new ArrayList<>();
    public static String stickerDirectory = "stickers/";

    // Builds one group per sticker category; the first image of each category is kept as its cover.
    public static void loadStickers() {
        if (stickers == null) {
            stickers = new ArrayList<Sticker>();
        }
        if (stickerGroups == null) {
            stickerGroups = new ArrayList<List<Sticker>>();
        }
        // Removing a list from itself empties it; the cover list is refilled in place, so existing
        // references to it see the new entries.
        stickers.removeAll(stickers);
        stickerGroups.removeAll(stickerGroups);
        ArrayList<List<Sticker>> foundStickers = new ArrayList<>();
        // The branches differ only in count: categories 0 to 8 get 7, 7, 7, 6, 7, 5, 7, 6 and 7
        // stickers, 59 in all; category 3, for example, gets 0.png to 5.png.
        for (int i = 0; i < 9; i++) {
            ArrayList<Sticker> groupStickers = new ArrayList<>();
            if (i == STICKER_TYPE_0) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_1) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_2) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_3) {
                for (int j = 0; j < 6; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_4) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_5) {
                for (int j = 0; j < 5; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_6) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_7) {
                for (int j = 0; j < 6; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            } else if (i == STICKER_TYPE_8) {
                for (int j = 0; j < 7; j++) {
                    groupStickers.add(new Sticker(j + ".png", i));
                }
                foundStickers.add(groupStickers);
            }
            // Added for every category regardless of branch, so stickers ends with nine entries.
            stickers.add(new Sticker("0.png", i));
        }
        // stickerGroups is replaced by a new list rather than refilled, so references to the old
        // list keep seeing it emptied.
        stickerGroups = foundStickers;

        LogUtils.log(TAG,
                "getListSticker: " + foundStickers.get(0).size() + " " + foundStickers.get(1).size());
    }

    public static void clearStickers() {
        // Clearing before nulling leaves any caller still holding either list with an empty list
        // rather than stale entries.
        if (stickers != null) {
            stickers.clear();
            stickers = null;
        }
        if (stickerGroups != null) {
            stickerGroups.clear();
            stickerGroups = null;
        }
    }


}
