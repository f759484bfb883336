/*
 * Shows sticker icons loaded with Glide from the assets folder and reports the name of the tapped
 * icon to OnIconClickListener. The name list is the caller's own, kept without copying, and each
 * entry is used as a path relative to the assets root.
 */
package galrato.com.eraser.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import galrato.android.eraser.R;

public class StickerIconAdapter extends RecyclerView.Adapter<StickerIconAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();

    private OnIconClickListener listener;

    public StickerIconAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public StickerIconAdapter setListener(OnIconClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured at bind time so the click handler, which runs later, reports the name this row
        // was bound with.
        final String iconName = items.get(position);

        String url = "file:///android_asset/" + items.get(position);
        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(url)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored; setListener returns the adapter so it
                // can be chained after the constructor.
                if (listener != null) {
                    listener.onIconPicked(iconName);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.icon_sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnIconClickListener {
        void onIconPicked(String name);
    }

    /**
     * Holds the single image view that both shows the icon and takes the tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_icon);
        }
    }
}
