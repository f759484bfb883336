/*
 * Lists the names in StickerBagIcons.bagIconNames as round images loaded from app assets with
 * Universal Image Loader. A tap reports the bare name of that row to the PathListener.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.PathListener;
import galrato.com.eraser.custom.collage.CustomRoundImage;
import galrato.com.eraser.image.StickerBagIcons;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private Context context = null;

    private List<String> paths;
    private PathListener listener;

    public BackgroundAdapter(Context context) {
        super();
        this.context = context;
        // Points at the static list itself, so the row count follows whatever that list holds when
        // the adapter is refreshed.
        this.paths = StickerBagIcons.bagIconNames;
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + Uri.parse(StickerBagIcons.baseDir + this.paths.get(position)), holder.backgroundImage);

        holder.backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BackgroundAdapter.this.listener != null) {
                    // Passes the bare icon name, not the full asset URI, and only when a listener
                    // has been set.
                    BackgroundAdapter.this.listener.onPathSelected((String) BackgroundAdapter.this.paths.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent the root's layout_ attributes from XML are not applied, and the
        // layout manager supplies default params.
        return new BackgroundViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_background_pattern, null, false));
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private CustomRoundImage backgroundImage;

        public BackgroundViewHolder(View view) {
            super(view);
            backgroundImage = (CustomRoundImage) view.findViewById(R.id.iv_hybrid_bg);
        }
    }
}
