/*
 * Lists overlays held as OverlayItem objects. Position 0 is reserved for a "none" entry drawn from
 * a drawable instead of an overlay bitmap. Thumbnails go through Glide with centre crop and
 * rounded corners. The selected row's BorderImageView shows an accent border plus a border bitmap.
 * A tap updates selectedPosition, and only when a listener is set does it report the old and new
 * positions and redraw both rows so the border moves. The starting selection comes from the
 * constructor.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.border.BorderImageView;
import galrato.com.lib_filter.filter.gpu.OverlayItem;

public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

    private Context context;
    private ArrayList<OverlayItem> overlays = new ArrayList<>();
    private OverlaySelectListener listener = null;
    private int   accentColor = Color.rgb(0, 235, 232);
    /**
     * Overwritten by the constructor argument, so the caller chooses which row starts with the
     * border.
     */
    private int selectedPosition = 0;

    public OverlayAdapter(Context context, ArrayList<OverlayItem> overlays,int selectedPosition) {
        this.context = context;
        this.overlays = overlays;
        this.selectedPosition = selectedPosition;
    }

    public OverlayAdapter setOnOverlaySelectedListener(OverlaySelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.overlay_item, parent, false);

        return new OverlayViewHolder(view);

    }

    @Override
    public void onBindViewHolder(OverlayViewHolder holder, final int position) {

        // Row 0 never reads its OverlayItem and shows the "none" icon instead. The list still
        // needs an entry at index 0, because getItemCount counts the list itself.
        if(position == 0){
            Glide.with(context)
                    .asDrawable()
                    .load(R.drawable.ic_none_overlay)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(holder.overlayImage);
        }else{
            // Glide is given the Bitmap object itself, so nothing is decoded from a file for these
            // rows.
            Bitmap overlay = overlays.get(position).getBitmap();

            Glide.with(context)
                    .asDrawable()
                    .load(overlay)
                    .transform(new CenterCrop(), new RoundedCorners(8))
                    .into(holder.overlayImage);
        }

        // Decoded on every bind, even for rows that will not show the border.
        Bitmap myBitMap=BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_border_layout);

        holder.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // selectedPosition changes even when no listener is set. The rows are redrawn only
                // inside the listener check, so without a listener the border stays where it was
                // until the next rebind.
                int pre = selectedPosition;
                selectedPosition = position;

                if (listener != null) {
                    listener.onOverlaySelected(pre,position);

                    // Redrawing only these two rows moves the border. If pre equals position, the
                    // same row is simply rebound twice.
                    notifyItemChanged(pre);
                    notifyItemChanged(position);
                }
            }
        });

        // Both branches set the border state, because a recycled holder may still carry a border
        // from an earlier bind.
        if (position == selectedPosition) {

            holder.overlayImage.setBorderColor(accentColor);
            holder.overlayImage.setShowBorder(true);
            holder.overlayImage.setBorderWidth(1);
            holder.overlayImage.setBorderBitmap(true,myBitMap);

        } else {

            holder.overlayImage.setShowBorder(false);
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

    public interface OverlaySelectListener {
        void onOverlaySelected(int previousSelected,int currentSelected);
    }

    public class OverlayViewHolder extends RecyclerView.ViewHolder {

        private BorderImageView overlayImage;
        private LinearLayout overlayButton;

        public OverlayViewHolder(View itemView) {
            super(itemView);

            overlayImage = (BorderImageView) itemView.findViewById(R.id.img_overlay);
             overlayButton = (LinearLayout) itemView.findViewById(R.id.btn_item_overlay);
        }

    }
}
