/*
 * Holds a context and the ordered asset paths of one group, and gives subclasses load(index) so
 * each can name its files by their place.
 */
package galrato.com.lib_scrapbook.customview.layout;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import galrato.com.eraser.image.BitmapLoader;

/**
 * A canvas resource made of the asset files of one group of the asset store, in the store's
 * order.
 */
public class BaseRes {

    protected final Context context;
    protected final List<String> paths;

    public BaseRes(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /**
     * Decodes the asset at the given place of the group.
     */
    protected Bitmap load(int index) {
        // An index past the end of the group throws IndexOutOfBoundsException from List.get.
        return BitmapLoader.loadBitmap(context.getResources(), paths.get(index));
    }
}
