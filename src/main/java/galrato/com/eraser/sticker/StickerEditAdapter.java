/*
 * Shows a fixed row of eight sticker editing buttons and turns each tap into a call on
 * OnEditActionListener. Each row's icon comes from icons at its position, and the click handler
 * switches on that same position to pick the action, so the array order and the switch cases must
 * stay in step. The row count is the array length, so an icon added without a matching case gives
 * a button that does nothing.
 */
package galrato.com.eraser.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;

public class StickerEditAdapter extends RecyclerView.Adapter<StickerEditAdapter.ViewHolder> {
    private Context context;
    /**
     * Index order is fixed: 0 rotate right, 1 rotate left, 2 up, 3 down, 4 left, 5 right, 6 zoom
     * in, 7 zoom out, matching the cases in onBindViewHolder.
     */
    private final int[] icons = new int[]{
            R.drawable.ic_sticker_rotate_right, R.drawable.ic_sticker_rotate_left,
            R.drawable.ic_sticker_up, R.drawable.ic_sticker_down, R.drawable.ic_sticker_left,
            R.drawable.ic_sticker_right, R.drawable.ic_sticker_zoom_in, R.drawable.ic_sticker_zoom_out
    };
    /**
     * Optional; taps made before setListener is called are dropped.
     */
    private OnEditActionListener listener;

    public StickerEditAdapter(Context context) {
        this.context = context;
    }

    public StickerEditAdapter setListener(OnEditActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.image.setImageResource(icons[position]);
        // The tap is taken by the whole button layout rather than just the icon, so the area
        // around the image also responds.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, position 3 shows ic_sticker_down and calls onMoveDown; a position
                // beyond 7 matches no case and does nothing.
                switch (position) {
                    case 0:
                        if (listener != null) {
                            listener.onRotateRight();
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onRotateLeft();
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onMoveUp();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onMoveDown();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onMoveLeft();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onMoveRight();
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onZoomIn();
                        }
                        break;
                    case 7:
                        if (listener != null) {
                            listener.onZoomOut();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.editer_sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return icons.length;
    }

    /**
     * The action callbacks carry no amount, so how far to move, turn or zoom is left to the
     * implementer.
     */
    public interface OnEditActionListener {
        void onRotateRight();

        void onRotateLeft();

        void onMoveUp();

        void onMoveDown();

        void onMoveLeft();

        void onMoveRight();

        void onZoomIn();

        void onZoomOut();

        /**
         * This adapter never calls onStickerOpacityChanged, but implementers must still provide it.
         */
        void onStickerOpacityChanged(int opacity);
    }

    /**
     * Holds the icon view and the clickable layout around it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private LinearLayoutCompat button;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.editer_sticker);
            button = itemView.findViewById(R.id.btn_editer_icon);
        }
    }
}
