/*
 * Copies the bag icon names into its own list when built. Each entry is loaded as an asset image
 * from the AdLoader.basePath directory with Universal Image Loader. A tap logs the name and passes
 * it to PatternListener.onPatternSelected. setListener returns the adapter so it can be chained
 * after construction.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.lib.collageview.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.collage.CustomRoundImage;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.StickerBagIcons;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {
    private static final String TAG = "e";
    private Context context = null;
    private List<String> paths;
    private PatternListener listener;

    public interface PatternListener {
        void onPatternSelected(String path);
    }

    public PatternAdapter(Context context) {
        super();
        // Takes a copy, so later changes to StickerBagIcons.bagIconNames do not change this
        // adapter's rows.
        this.paths = new ArrayList();
        this.context = context;
        this.paths.clear();
        this.paths.addAll(StickerBagIcons.bagIconNames);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, final int position) {
        // The names come from StickerBagIcons, but the directory is AdLoader.basePath, not
        // StickerBagIcons.baseDir.
        ImageLoader.getInstance().displayImage("assets://" + Uri.parse(AdLoader.basePath + this.paths.get(position)), holder.patternImage);
        holder.patternImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PatternAdapter.this.listener != null) {
                    // Logs and then reports the bare name; without a listener the tap is ignored.
                    LogUtils.log(PatternAdapter.TAG, "onBindViewHolder: " + ((String) PatternAdapter.this.paths.get(position)));
                    PatternAdapter.this.listener.onPatternSelected((String) PatternAdapter.this.paths.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Uses the same row layout and image id as BackgroundAdapter, inflated with a null parent.
        return new PatternViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background_pattern, null, false));
    }

    public PatternAdapter setListener(PatternListener listener) {
        this.listener = listener;
        return this;
    }

    public class PatternViewHolder extends RecyclerView.ViewHolder {
        private CustomRoundImage patternImage;

        public PatternViewHolder(View view) {
            super(view);
            patternImage = (CustomRoundImage) view.findViewById(R.id.iv_hybrid_bg);
        }
    }
}
