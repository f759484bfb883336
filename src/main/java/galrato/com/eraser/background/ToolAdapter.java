/*
 * Shows a fixed row of nine sticker-tool icons from iconResIds. A tap dispatches on the raw
 * position 0 to 8 to one MenuActionListener method. The array order must match the case numbers in
 * the switch. Click handlers are attached only while binding when a listener is set, so
 * setListener must come before the rows are bound.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.MenuActionListener;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {
    private MenuActionListener listener;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently
     * inflated row.
     */
    private View itemView;
    private final Context context;

    /**
     * Index order is the action order: opacity, rotate right, rotate left, then up, down, left,
     * right, zoom in and zoom out.
     */
    private int[] iconResIds = new int[]{
            R.drawable.ic_opacity,
            R.drawable.ic_forward_5_24dp,
            R.drawable.ic_replay_5_24dp,
            R.drawable.ic_arrow_upward_white_24px,
            R.drawable.ic_arrow_down_white_24px,
            R.drawable.ic_arrow_left_white_24px,
            R.drawable.ic_arrow_right_white_24px,
            R.drawable.ic_zoom_in_24px,
            R.drawable.ic_zoom_out_24px
    };

    public ToolAdapter(Context context) {
        this.context = context;
    }


    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, final int position) {
        holder.iconView.setImageResource(this.iconResIds[position]);
        if (this.listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions outside 0 to 8 fall to default and do nothing.
                    switch (position) {
                        case 0:
                            ToolAdapter.this.listener.onStickerOpacity();
                            return;
                        case 1:
                            // The forward-5 icon at index 1 rotates right, and the replay-5 icon
                            // at index 2 rotates left.
                            ToolAdapter.this.listener.onStickerRotateRight();
                            return;
                        case 2:
                            ToolAdapter.this.listener.onStickerRotateLeft();
                            return;
                        case 3:
                            ToolAdapter.this.listener.onStickerMoveUp();
                            return;
                        case 4:
                            ToolAdapter.this.listener.onStickerMoveDown();
                            return;
                        case 5:
                            ToolAdapter.this.listener.onStickerMoveLeft();
                            return;
                        case 6:
                            ToolAdapter.this.listener.onStickerMoveRight();
                            return;
                        case 7:
                            ToolAdapter.this.listener.onStickerZoomIn();
                            return;
                        case 8:
                            ToolAdapter.this.listener.onStickerZoomOut();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the root's XML layout_ attributes are not applied.
        this.itemView = LayoutInflater.from(this.context).inflate(R.layout.item_editor_layout, null, false);
        return new ToolViewHolder(this.itemView);
    }

    @Override
    public int getItemCount() {
        return this.iconResIds.length;
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;

        public ToolViewHolder(View view) {
            super(view);
            this.iconView = (AppCompatImageView) view.findViewById(R.id.ivItemEditor);
        }
    }
}
