/*
 * Lists asset images by name and lets the user pick one, in one of two modes chosen at
 * construction. In border mode a tap only reports its position to OnBorderClickListener, and no
 * row is highlighted. In background mode a tap reports the item's name to
 * OnBackgroundSelectedListener and moves a bordered highlight to the tapped row. The highlight
 * lives in selectedPosition, which onBindViewHolder reads each time a row is bound, so a tap must
 * rebind the old and new rows for the change to show.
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

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> items = new ArrayList<>();
    private int borderColor = Color.rgb(0, 235, 232);
    private OnBorderClickListener listener;
    private OnBackgroundSelectedListener bgListener;
    private boolean useBorderListener;
    /**
     * -1 matches no row, so every row is bound without a border until the first tap.
     */
    private int selectedPosition = -1;

    public BackgroundAdapter(Context context, ArrayList<String> items, boolean useBorderListener) {
        this.context = context;
        // The caller's list is kept, not copied, so any later change to it must be followed by a
        // notify call on this adapter.
        this.items = items;
        this.useBorderListener = useBorderListener;
    }

    public BackgroundAdapter setListeners(OnBorderClickListener listener, OnBackgroundSelectedListener bgListener) {
        this.listener = listener;
        this.bgListener = bgListener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bg, parent, false);
        return new ViewHolder(view);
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
                if (useBorderListener) {
                    if (listener != null) {
                        listener.onBorderClick(position);
                    }
                } else {
                    // Without a background listener, selectedPosition still changes but no row is
                    // rebound, so the highlight stays put until rows are bound again.
                    if (bgListener != null) {
                        bgListener.onBackgroundPicked(items.get(selectedPosition));
                        // Rebinding both rows lets the bind step move the highlight. For example,
                        // with row 2 highlighted, a tap on row 5 sets previous to 2 and
                        // selectedPosition to 5, reports items.get(5), then clears row 2's border
                        // and draws row 5's.
                        notifyItemChanged(previous);
                        notifyItemChanged(selectedPosition);
                    }
                }
            }
        });
        // the selection border is only drawn in background mode
        if (!useBorderListener) {
            if (position == selectedPosition) {
                holder.image.setBorderColor(borderColor);
                holder.image.setShowBorder(true);
                holder.image.setBorderWidth(1.0F);
                holder.image.setBorderBitmap(true, resourceIcon);
            } else {
                holder.image.setShowBorder(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnBorderClickListener {
        void onBorderClick(int borderPos);
    }

    public interface OnBackgroundSelectedListener {
        void onBackgroundPicked(String name);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private BorderImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (BorderImageView) itemView.findViewById(R.id.img_bg);
        }
    }
}
