/*
 * Turns a border group's alphabetical file list into the eight frame pieces BorderDrawer expects,
 * skipping the icon at place 1.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A border group: "b.png", "icon.png", "l.png", "l-b.png", "l-t.png", "r.png", "r-b.png",
 * "r-t.png", "t.png", the icon and the eight pieces of a frame.
 */
public class BorderRes extends BaseRes {

    /**
     * Places of the pieces in the group, clockwise from the top-left corner.
     */
    private static final int[] PIECES = {4, 8, 7, 5, 6, 0, 3, 2};

    public BorderRes(Context context, List<String> paths) {
        super(context, paths);
    }

    /**
     * The pieces clockwise from the top-left corner: corner, top, corner, right, corner, bottom,
     * corner, left.
     */
    public Bitmap[] loadPieces() {
        Bitmap[] pieces = new Bitmap[PIECES.length];
        for (int i = 0; i < PIECES.length; i++) {
            // For example, the first slot takes place 4, "l-t.png", the top-left corner, and the
            // sixth takes place 0, "b.png", the bottom side.
            pieces[i] = load(PIECES[i]);
        }
        return pieces;
    }
}
