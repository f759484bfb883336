/*
 * Lists sticker images from assets, loaded with Universal Image Loader. The selected row's
 * background is set to the app background colour and every other row to the menu colour. When a
 * listener is set, a tap on a row's button reports the index first, then moves the selection and
 * redraws the new and previous rows. The selection starts at the first item.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import galrato.android.eraser.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();
    private StickerAdapter.StickerSelectListener listener;
    private int selectedPosition;
    /**
     * Written just before the redraw so the row that lost the selection gets the menu colour
     * again.
     */
    private int previousPosition = 0;

    public StickerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.selectedPosition = 0;
    }

    public StickerAdapter setOnStickerSelectedListener(StickerSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false);

        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("assets://" + paths.get(position), holder.stickerImage);

        holder.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before selectedPosition changes, so during the callback
                    // the adapter still holds the old selection. Without a listener, a tap changes
                    // nothing.
                    listener.onStickerSelected(position);

                    previousPosition = selectedPosition;
                    selectedPosition = position;

                    // If the selected row is tapped again, both calls rebind that one row.
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(previousPosition);
                }
            }
        });
        // Both branches set the colour, so a recycled view never keeps the selected background.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_app));

        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_menu_app));
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public interface StickerSelectListener {
        void onStickerSelected(int index);
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView stickerImage;
        private LinearLayoutCompat iconButton;

        public StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = itemView.findViewById(R.id.img_sticker);
            iconButton = itemView.findViewById(R.id.btn_icon_sticker);
        }
    }
}
