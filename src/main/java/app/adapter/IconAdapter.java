/*
 * Feeds a GridView one ImageView per asset path, reusing recycled views, and reports a tap as the
 * path at that position. StickerAdapter.loadIcon draws each icon, so an empty path shows the none
 * mark here too.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import galrato.android.eraser.R;

/**
 * Asset icons for a GridView; reports the tapped icon's asset path.
 */
public class IconAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;
    private IconAdapterListener listener;

    public IconAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public IconAdapter setListener(IconAdapterListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout's root must be an ImageView for this cast; a recycled view is reused
        // as it is.
        ImageView image = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.free_item_icon, parent, false));
        StickerAdapter.loadIcon(context, items.get(position), image);
        // The listener is set again on every call, so a recycled view reports the path of the
        // position it now shows, not the one it was first made for.
        image.setOnClickListener(v -> {
            if (listener != null) listener.onImageSelected(items.get(position));
        });
        return image;
    }

    public interface IconAdapterListener {
        void onImageSelected(String path);
    }
}
