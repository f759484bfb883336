/*
 * Feeds a RecyclerView of frame color swatches from a caller-supplied int array and reports the
 * tapped color to an OnColorSelectedListener. onCreateViewHolder inflates item_frame_color, and
 * the holder keeps its btn_color and btn_inside views. onBindViewHolder paints the swatch and
 * attaches a click handler for that position. The list shows one item per array entry.
 */
package galrato.com.eraser.fragment.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.collage.RoundedCornerLayout;

public class FrameColorAdapter extends RecyclerView.Adapter<FrameColorAdapter.ColorViewHolder> {
    private Context context = null;
    private int[] colors = null;

    public FrameColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Positions 0 and 1 ignore the array when drawing: 0 is plain white and 1 uses the
     * item_color_white drawable, while positions 2 and up show colors[position]. A tap always
     * reports colors[position], so tapping position 0 reports whatever colors[0] holds.
     */
    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        if (position == 0) {
            holder.colorButton.setBackgroundColor(Color.WHITE);
        } else if (position == 1) {
            holder.colorButton.setBackgroundResource(R.drawable.item_color_white);
        } else {
            holder.colorButton.setBackgroundColor(colors[position]);
        }
        // The inner layer is reset to white on every bind, because holders are reused across
        // positions.
        holder.insideButton.setBackgroundColor(Color.WHITE);
        // Each bind replaces the click handler with one that captures this position and reads
        // listener at tap time, so a listener set later still takes effect.
        holder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorSelected(colors[position]);
                }
            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.item_frame_color, null, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private RoundedCornerLayout colorButton, insideButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = (RoundedCornerLayout) itemView.findViewById(R.id.btn_color);
            insideButton = (RoundedCornerLayout) itemView.findViewById(R.id.btn_inside);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int colorCode);
    }

    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnColorSelectedListener listener;

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
