/*
 * A StickerAdapter whose taps go to a FrameAdapterListener as the tapped row position, not to the
 * base listener. The position given to the constructor is highlighted first.
 */
package app.adapter;

import android.content.Context;

import java.util.List;

/**
 * The row of border icons; reports the picked border's position.
 */
public class FrameAdapter extends StickerAdapter {

    private FrameAdapterListener frameListener;

    public FrameAdapter(Context context, List<String> items, int selected) {
        super(context, items, selected);
    }

    public FrameAdapter setListener(FrameAdapterListener listener) {
        frameListener = listener;
        return this;
    }

    /**
     * Replaces the base report, so a listener set through StickerAdapter.setListener is never told
     * of taps here.
     */
    @Override
    protected void onPicked(int position) {
        if (frameListener != null) frameListener.onBorderSelected(position);
    }

    public interface FrameAdapterListener {
        void onBorderSelected(int position);
    }
}
