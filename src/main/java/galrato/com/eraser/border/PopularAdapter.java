/*
 * Shows asset images by name and keeps one bordered as the current pick, starting with none. A tap
 * stores its position in selectedPosition, passes the position to OnPopularClickListener, and
 * rebinds the previous and new rows. onBindViewHolder draws the border only on the row that
 * matches selectedPosition, so that rebinding moves the highlight. The item list is the caller's
 * own, used without copying.
 */
package galrato.com.eraser.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.border.BorderImageView;

public class PopularAdapter extends RecyclerView.Adapter<PopularAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    private int borderColor = Color.rgb(0, 235, 232);
    private OnPopularClickListener listener;
    /**
     * -1 matches no row, so nothing is bordered before the first tap.
     */
    private int selectedPosition = -1;

    public PopularAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public PopularAdapter setListener(OnPopularClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ImageLoader.getInstance().displayImage("assets://" + items.get(position), holder.image);
        Bitmap resourceIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_border_layout);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = selectedPosition;
                selectedPosition = position;
                // Without a listener the stored position still changes, but no row is rebound, so
                // the border stays where it was until rows are bound again.
                if (listener != null) {
                    listener.onItemSelected(position);
                    notifyItemChanged(previous);
                    notifyItemChanged(selectedPosition);
                }
            }
        });
        // For example, with selectedPosition at 3, row 3 gets a width-1 border in borderColor plus
        // the ic_border_layout icon. Every other row has its border turned off, which is needed
        // because a recycled view keeps the state of its last bind.
        if (position == selectedPosition) {
            holder.image.setBorderColor(borderColor);
            holder.image.setShowBorder(true);
            holder.image.setBorderWidth(1.0F);
            holder.image.setBorderBitmap(true, resourceIcon);
        } else {
            holder.image.setShowBorder(false);
        }
    }

    @Override
    public PopularAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_popular, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private BorderImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (BorderImageView) itemView.findViewById(R.id.img_popular);
        }
    }

    public interface OnPopularClickListener {
        void onItemSelected(int position);
    }
}
