/*
 * Shows the StickerBagIcons.bagIconNames entries as round asset images loaded with Universal Image
 * Loader into each row's border image. A tap sends that row's bare name to
 * MessageListener.onMessageReceived.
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

import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.MessageListener;
import galrato.com.eraser.custom.collage.CustomRoundImage;
import galrato.com.eraser.image.StickerBagIcons;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    private Context context = null;

    private List<String> paths;
    private MessageListener listener;
    private int iconSize;

    public FrameAdapter(Context context) {
        super();
        this.context = context;
        this.paths = StickerBagIcons.bagIconNames;
        // getDimension returns pixels as a float; the cast truncates it.
        this.iconSize = (int) this.context.getResources().getDimension(R.dimen.icon_size_standard);
        LogUtils.logMessage("onTabSelectedEditor len " + this.iconSize);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage(String.valueOf(Uri.parse("assets://" + StickerBagIcons.baseDir + this.paths.get(position))), holder.borderImage);
        holder.borderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FrameAdapter.this.listener != null) {
                    // Sends the bare name only, and nothing happens while no listener is set.
                    FrameAdapter.this.listener.onMessageReceived((String) FrameAdapter.this.paths.get(position));
                }
            }
        });
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the root's XML layout_ attributes are not applied.
        return new FrameViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_frame_pattern, null, false));
    }


    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    /**
     * Finds both the border and the inner image; only the border image is loaded and made
     * clickable.
     */
    public class FrameViewHolder extends RecyclerView.ViewHolder {
        private CustomRoundImage borderImage;
        private CustomRoundImage insideImage;

        public FrameViewHolder(View view) {
            super(view);
            this.borderImage = (CustomRoundImage) view.findViewById(R.id.iv_border_editor);
            this.insideImage = (CustomRoundImage) view.findViewById(R.id.iv_inside);
        }
    }
}
