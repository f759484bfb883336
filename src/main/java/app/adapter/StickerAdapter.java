/*
 * Binds asset paths to icon ImageViews in a RecyclerView and keeps one selected position. A tap
 * stores the tapped position, rebinds every row so that only this row is marked selected, then
 * calls onPicked. Subclasses override onPicked to send the position, or the path at it, to their
 * own listener; the base class sends it to StickerAdapterListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import galrato.android.eraser.R;

/**
 * A row of asset icons, one highlighted; a tap highlights it and reports its position. An empty
 * path is the "none" slot.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    protected final Context context;
    protected final List<String> items;
    /**
     * The row position drawn as selected; -1 matches no row, so nothing is marked.
     */
    private int selected;
    private StickerAdapterListener listener;

    /**
     * selected is the position highlighted first, -1 for none.
     */
    public StickerAdapter(Context context, List<String> items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public StickerAdapter setListener(StickerAdapterListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reports a tap; each subclass hands it to its own listener.
     */
    protected void onPicked(int position) {
        if (listener != null) listener.onBackgroundSelected(position);
    }

    /**
     * Shows an asset path, or the "none" mark for an empty one.
     */
    static void loadIcon(Context context, String path, ImageView image) {
        if ("".equals(path)) {
            image.setImageResource(R.drawable.free_ic_none);
        } else {
            Glide.with(context).load("file:///android_asset/" + path).into(image);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.free_item_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        loadIcon(context, items.get(position), holder.image);
        holder.image.setSelected(position == selected);
        holder.image.setOnClickListener(v -> {
            // Uses the holder's current adapter position rather than the bound one, which may be
            // stale if rows moved since binding. The new value is stored before
            // notifyDataSetChanged so the rebinding marks the right row.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            onPicked(selected);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface StickerAdapterListener {
        void onBackgroundSelected(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
}
