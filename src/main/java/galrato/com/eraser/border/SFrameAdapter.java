/*
 * Lists frame images from the assets folder, each drawn over the same background bitmap, with one
 * frame bordered as the current pick. The initial pick comes from the constructor. A tap stores
 * the new position, tells OnSFrameClickListener, and rebinds the old and new rows so
 * onBindViewHolder moves the border. Glide loads each frame image, while the background bitmap is
 * set directly on every row.
 */
package galrato.com.eraser.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.border.BorderImageView;

public class SFrameAdapter extends RecyclerView.Adapter<SFrameAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    private OnSFrameClickListener listener;
    private int borderColor = Color.rgb(0, 235, 232);
    /**
     * Replaced by the constructor argument; a value outside 0 to size minus 1 leaves every row
     * without a border.
     */
    private int selectedPosition = 0;
    /**
     * One bitmap shared by every row as the layer behind the frame; the adapter keeps the
     * reference rather than a copy.
     */
    private Bitmap bitmap;

    public SFrameAdapter(Context context, ArrayList<String> items, Bitmap bitmap, int selected) {
        this.context = context;
        this.items = items;
        this.bitmap = bitmap;
        this.selectedPosition = selected;
    }

    public SFrameAdapter setListener(OnSFrameClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String url = "file:///android_asset/" + items.get(position);
        Glide.with(context)
                .asDrawable()
                .load(url)
                .into(holder.image);
        Bitmap resourceIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selectedPosition;
                selectedPosition = position;
                // For example, when opened with selected 0, a tap on row 4 rebinds rows 0 and 4,
                // so the border moves from 0 to 4. With no listener, only the stored position
                // changes.
                if (listener != null) {
                    listener.onSFrameSelected(position);
                    notifyItemChanged(previous);
                    notifyItemChanged(selectedPosition);
                }
            }
        });
        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1.0F);
            holder.image.setBorderBitmap(true, resourceIcon);
        } else {
            // Turning the border off is needed because a recycled view may still show it from an
            // earlier bind.
            holder.image.setShowBorder(false);
        }
        holder.bgImage.setImageBitmap(bitmap);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sframe, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnSFrameClickListener {
        void onSFrameSelected(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private BorderImageView image;
        private ImageView bgImage;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_sframe);
            bgImage = itemView.findViewById(R.id.img_bg);
        }
    }
}
