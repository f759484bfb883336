/*
 * Binds a list of asset-relative image paths to rows, and each row loads its image through Glide
 * from the app's asset folder. The row at selectedPosition gets a highlight background. A tap only
 * reports its position to the listener. The highlight moves when the owner calls
 * setSelectedPosition, which redraws every row.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import galrato.android.eraser.R;

public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {
    private ArrayList<String> paths = new ArrayList<>();
    private Context context;
    private BlurClickListener listener = null;
    /**
     * Index of the highlighted row. It starts at the first item and changes only through
     * setSelectedPosition, never on a tap.
     */
    private int selectedPosition = 0;

    public interface BlurClickListener {
        void onBlurClick(int position);
    }


    public class BlurViewHolder extends RecyclerView.ViewHolder {
        private ImageView blurImage;

        public BlurViewHolder(View itemView) {
            super(itemView);

            blurImage = (ImageView) itemView.findViewById(R.id.img_blur);
        }
    }

    public BlurAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }


    public BlurAdapter setOnBlurClickListener(BlurClickListener listener) {
        this.listener = listener;
        return this;
    }



    @Override
    public BlurAdapter.BlurViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.blur_item, parent, false);

        return new BlurAdapter.BlurViewHolder(view);
    }



    @Override
    public void onBindViewHolder(BlurViewHolder holder, int position) {

        String uri = "file:///android_asset/" + paths.get(position);

        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(uri)
                .into(holder.blurImage);
        // Resource 0 clears the background, so a recycled holder that was highlighted before loses
        // the highlight.
        holder.blurImage.setBackgroundResource(position == selectedPosition ? R.drawable.bg_press_item_filter : 0);

        holder.blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured at bind time is reported. The highlight is not moved
                    // here, so the listener must call setSelectedPosition for it to follow the
                    // tap.
                    listener.onBlurClick(position);
                }
            }
        });
    }

    /**
     * Moves the highlight to the frame at position.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row instead of only the old and new ones, so no previous index has to be
        // tracked.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


}
