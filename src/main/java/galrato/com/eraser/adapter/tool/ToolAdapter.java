package galrato.com.eraser.adapter.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;

/**
 * Font list of the text menus: one sample per typeface, a tap reports it to the listener.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ViewHolder> {

    private static final Typeface[] FONTS = {
            Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF, Typeface.MONOSPACE,
            Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC),
            Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC)
    };
    private final Context context;
    private final Listener listener;

    public ToolAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_text_font, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.font.setTypeface(FONTS[position]);
        holder.font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFontSelected(FONTS[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return FONTS.length;
    }

    public interface Listener {
        void onFontSelected(Typeface typeface);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView font;

        public ViewHolder(View itemView) {
            super(itemView);
            font = itemView.findViewById(R.id.txt_font);
        }
    }
}
