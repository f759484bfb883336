/*
 * A StickerAdapter that starts with no icon highlighted (-1). It hands each tap to a
 * LayoutAdapterListener as the row position, through onEffectSelected.
 */
package app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The row of compose layout icons, none highlighted at first; reports the picked layout's
 * position.
 */
public class LayoutAdapter extends StickerAdapter {

    private LayoutAdapterListener layoutListener;

    public LayoutAdapter(Context context, List<String> items) {
        super(context, items, -1);
    }

    public LayoutAdapter setListener(LayoutAdapterListener listener) {
        layoutListener = listener;
        return this;
    }

    /**
     * Overrides the base report, so only layoutListener hears taps.
     */
    @Override
    protected void onPicked(int position) {
        if (layoutListener != null) layoutListener.onEffectSelected(position);
    }

    public interface LayoutAdapterListener {
        void onEffectSelected(int position);
    }
}
