/*
 * Lists flare images loaded from the assets folder, each shown in a BorderImageView. The selected
 * row is framed with an accent-coloured border and a border bitmap. A tap on a row's button stores
 * the new selection and hands the previous and new positions to the listener. No row is redrawn
 * here, so the border moves only when the owner notifies the adapter about those two positions.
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

public class FlareAdapter  extends RecyclerView.Adapter<FlareAdapter.FlareViewHolder> {
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();
    private FlareSelectListener listener;
    /**
     * Colour of the border drawn around the selected item.
     */
    private int   accentColor = Color.rgb(0, 235, 232);
    /**
     * Starts on the first item and is changed by taps.
     */
    private int selectedPosition = 0;

    public FlareAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public FlareAdapter setOnFlareSelectedListener(FlareSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public FlareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.flares_item, parent, false);

        return new FlareViewHolder(view);

    }

    @Override
    public void onBindViewHolder(FlareViewHolder holder, final int position) {


        String uri = "file:///android_asset/"+paths.get(position);

        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(uri)
                .into(holder.flareImage);

        // Decoded on every bind, even for rows that end up without a border.
        Bitmap myBitMap=BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_border_layout);
        holder.flareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old index is kept so the listener can redraw the row that loses the border.
                int pre = selectedPosition;
                // Updated even when no listener is set, but without a redraw the rows keep showing
                // the old border.
                selectedPosition = position;

                if (listener != null) {
                    listener.onFlareSelected(pre,position);
                }
            }
        });

        // Both branches set the border state, because a recycled holder may still carry the border
        // of an earlier selected row.
        if (position == selectedPosition) {

            holder.flareImage.setBorderColor(accentColor);
            holder.flareImage.setShowBorder(true);
            holder.flareImage.setBorderWidth(1);
            holder.flareImage.setBorderBitmap(true,myBitMap);

        } else {

            holder.flareImage.setShowBorder(false);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class FlareViewHolder extends RecyclerView.ViewHolder {

        private BorderImageView flareImage;
        private LinearLayout flareButton;

        public FlareViewHolder(View itemView) {
            super(itemView);

            flareImage = (BorderImageView) itemView.findViewById(R.id.img_flares);
            flareButton = (LinearLayout) itemView.findViewById(R.id.btn_item_flare);
        }
    }

    public interface FlareSelectListener {
        void onFlareSelected(int previous,int current);
    }
}
