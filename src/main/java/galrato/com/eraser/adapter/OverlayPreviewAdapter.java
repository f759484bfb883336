/*
 * Lists overlay bitmaps from OverlayItem objects. Every row, including the first, shows its own
 * bitmap, which is set directly on a BorderImageView without Glide. The selected row gets an
 * accent border and a border bitmap. A tap moves the selection, and with a listener set, it
 * reports the old and new positions and redraws those two rows. The selection always starts at the
 * first item.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.border.BorderImageView;
import galrato.com.lib_filter.filter.gpu.OverlayItem;

public class OverlayPreviewAdapter extends RecyclerView.Adapter<OverlayPreviewAdapter.OverlayPreviewViewHolder> {

    private Context context;
    private ArrayList<OverlayItem> overlays = new ArrayList<>();
    private OverlayPreviewSelectListener listener = null;
    private int   accentColor = Color.rgb(0, 235, 232);
    /**
     * No constructor argument or setter changes this, so the selection starts at 0 and only taps
     * move it.
     */
    private int selectedPosition = 0;

    public OverlayPreviewAdapter(Context context, ArrayList<OverlayItem> overlays) {
        this.context = context;
        this.overlays = overlays;
    }

    public OverlayPreviewAdapter setOnOverlayPreviewSelectedListener(OverlayPreviewSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public OverlayPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.overlay_item, parent, false);

        return new OverlayPreviewViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OverlayPreviewViewHolder holder, final int position) {



            // The bitmap is set as it is, with no crop or rounding transform, so it is drawn
            // according to the view's own scale type.
            Bitmap overlay = overlays.get(position).getBitmap();

            holder.overlayPreviewImage.setImageBitmap(overlay);

        // Decoded on every bind, even for rows that will not show the border.
        Bitmap myBitMap=BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_border_layout);

        holder.overlayPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field changes even without a listener, but the redraw below happens only
                // when one is set.
                int pre = selectedPosition;
                selectedPosition = position;

                if (listener != null) {
                    listener.onOverlaySelected(pre,position);

                    // Rebinding the old and new rows moves the border. If the same row is tapped
                    // twice, it is rebound twice.
                    notifyItemChanged(pre);
                    notifyItemChanged(position);
                }
            }
        });

        // Both branches set the border state so that recycled holders lose an earlier border.
        if (position == selectedPosition) {

            holder.overlayPreviewImage.setBorderColor(accentColor);
            holder.overlayPreviewImage.setShowBorder(true);
            holder.overlayPreviewImage.setBorderWidth(1);
            holder.overlayPreviewImage.setBorderBitmap(true,myBitMap);

        } else {

            holder.overlayPreviewImage.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return overlays.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base class, which returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    public interface OverlayPreviewSelectListener {
        /**
         * A separate interface from the other overlay listener, even though its method has the
         * same name and parameters.
         */
        void onOverlaySelected(int previousSelected,int currentSelected);
    }

    public class OverlayPreviewViewHolder extends RecyclerView.ViewHolder {

        private BorderImageView overlayPreviewImage;
        private LinearLayout overlayPreviewButton;

        public OverlayPreviewViewHolder(View itemView) {
            super(itemView);

            overlayPreviewImage = (BorderImageView) itemView.findViewById(R.id.img_overlay);
            overlayPreviewButton = (LinearLayout) itemView.findViewById(R.id.btn_item_overlay);
        }

    }

}
