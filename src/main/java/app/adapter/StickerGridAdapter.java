/*
 * A StickerAdapter with nothing highlighted at first that reports a tapped cell by its asset path
 * to a StickerClickListener. The path is read from the same list the cell was drawn from.
 */
package app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The stickers of one group, for a grid; reports the picked sticker's asset path.
 */
public class StickerGridAdapter extends StickerAdapter {

    private StickerClickListener clickListener;

    public StickerGridAdapter(Context context, List<String> items) {
        super(context, items, -1);
    }

    public StickerGridAdapter setListener(StickerClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * A tap still highlights the cell through the base class before this runs.
     */
    @Override
    protected void onPicked(int position) {
        if (clickListener != null) clickListener.onImageSelected(items.get(position));
    }

    public interface StickerClickListener {
        void onImageSelected(String path);
    }
}
