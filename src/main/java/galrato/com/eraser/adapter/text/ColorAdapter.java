/*
 * Fills a RecyclerView with one swatch per entry of a colour array, each inflated from the shared
 * swatch layout with its background set to that colour. A tap passes the colour to whichever
 * listener is set at the moment of the tap. setListener returns the adapter, so it can be chained
 * after the constructor.
 */
package galrato.com.eraser.adapter.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.TextColorListener;

/**
 * One swatch per colour; a tap reports the colour to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference; getItemCount and the click handler both read it, so changing its entries
     * changes what later binds and taps use.
     */
    private final int[] colors;
    private TextColorListener listener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public ColorAdapter setListener(TextColorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_swatch, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        // The handler captures the bound position, and each rebind of a recycled view replaces it.
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChanged(colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView swatch;

        public ViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.img_swatch);
        }
    }
}
