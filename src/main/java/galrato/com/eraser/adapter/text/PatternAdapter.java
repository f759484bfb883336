/*
 * Shows pattern thumbnails from assets in a RecyclerView, loading each through Glide from an asset
 * file URI, and hands the matching pattern path to the listener on a tap. The two lists are
 * parallel, and getItemCount follows patterns, so thumbs must be at least as long. setListener
 * returns the adapter for chaining.
 */
package galrato.com.eraser.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.TextColorListener;

/**
 * Text pattern thumbnails from assets; a tap reports the pattern's asset path through
 * TextColorListener.onTextEntered.
 */
public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.ViewHolder> {

    private final Context context;
    private final List<String> patterns;
    private final List<String> thumbs;
    private TextColorListener listener;

    /** thumbs.get(i) is the thumbnail of patterns.get(i). */
    public PatternAdapter(Context context, List<String> patterns, List<String> thumbs) {
        this.context = context;
        this.patterns = patterns;
        this.thumbs = thumbs;
    }

    public PatternAdapter setListener(TextColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Glide.with(context).load("file:///android_asset/" + thumbs.get(position)).into(holder.thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onTextEntered(patterns.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_swatch);
        }
    }
}
