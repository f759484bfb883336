/*
 * Names the files of a background group by their place in the asset store's order, so the
 * background layers sit at places 0 and 1 and the foreground layers at 2 and 3.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A background group: "b11.png", "b54.png", "f11.png", "f54.png", "icon.png", a background and a
 * foreground layer for each canvas ratio (index 0 for 1:1, 1 for 4:5).
 */
public class BackgroundRes extends BaseRes {

    public BackgroundRes(Context context, List<String> paths) {
        super(context, paths);
    }

    public String getBackgroundPath() {
        return paths.get(0);
    }

    public String getForegroundPath() {
        return paths.get(2);
    }

    public Bitmap loadBackground(int ratioIndex) {
        return load(ratioIndex);
    }

    public Bitmap loadForeground(int ratioIndex) {
        // Example: ratio index 1 (4:5) loads place 3, "f54.png".
        return load(2 + ratioIndex);
    }
}
