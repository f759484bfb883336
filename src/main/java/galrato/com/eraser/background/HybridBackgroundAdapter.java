/*
 * Shows an asset image for each name in StickerBagIcons.bagIconNames except the first, and reports
 * the tapped name to a NameListener. The constructor copies the names into its own list, so
 * removing the first one leaves the shared source list untouched. onBindViewHolder loads each
 * image with Glide and adds a click handler that forwards the row's name. Attach the listener with
 * setListener, which returns the adapter for chaining; taps made before that are ignored.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.NameListener;
import galrato.com.eraser.custom.collage.CustomRoundImage;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.StickerBagIcons;

public class HybridBackgroundAdapter extends RecyclerView.Adapter<HybridBackgroundAdapter.HybridViewHolder> {
    private Context context = null;
    private List<String> items = new ArrayList<>();

    private NameListener listener = null;

    public HybridBackgroundAdapter(Context context) {
        this.context = context;
        items.clear();
        // bagIconNames must hold at least one entry, because the removal below throws
        // IndexOutOfBoundsException on an empty list.
        items.addAll(StickerBagIcons.bagIconNames);
        // the first entry is not shown in this list
        items.remove(0);
    }

    public HybridBackgroundAdapter setListener(NameListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(HybridViewHolder holder, final int position) {
        // The image is read from the app's assets folder, under AdLoader.basePath, using the row's
        // name as the file name.
        String url = "file:///android_asset/" + AdLoader.basePath + items.get(position);
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Log.i("onBindViewHolderHybrid", "onBindViewHolder: " + items.get(position));
                    listener.onNameSelected(items.get(position));
                }
            }
        });
    }

    @Override
    public HybridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_background_pattern, null, false);
        return new HybridViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the round image view that both shows the picture and takes the tap.
     */
    public class HybridViewHolder extends RecyclerView.ViewHolder {
        private CustomRoundImage image;

        public HybridViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_hybrid_bg);
        }
    }
}
