/*
 * Shows aspect-ratio choices as text boxes shaped like each ratio, with one highlighted as
 * selected. Binding sizes each box from its pair and raises itemSize to the tallest box seen. A
 * tap sets the host RecyclerView's height from itemSize, records the new selection and tells
 * RatioListener. It then rebinds the new and old rows so the highlight moves.
 */
package galrato.com.eraser.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private Context context = null;
    /**
     * Each row is a {width, height} pair; a first value of 0 means "Default" and 100 means a
     * circle.
     */
    private int[][] ratios;
    private RatioListener listener;

    public interface RatioListener {
        void onRatioSelected(int position);
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public RatioViewHolder(View view) {
            super(view);
            this.mTextView = (TextView) view.findViewById(R.id.txt_mirror);
        }
    }


    /**
     * Starts at the _40sdp size in pixels and is raised during binding to the tallest box height
     * bound so far; taps use it to size the list.
     */
    private int itemSize = 0;
    private RecyclerView recyclerView;
    private int selectedIndex = 0;


    /**
     * Holds the row that was selected before the latest tap, so it can be rebound without its
     * highlight.
     */
    private int previousIndex = 0;

    public RatioAdapter(Context context, int[][] ratioArray, RecyclerView recyclerView, int selectedIndex) {
        super();
        this.itemSize = 0;
        this.selectedIndex = 0;
        this.previousIndex = 0;
        this.context = context;
        this.ratios = ratioArray;
        this.recyclerView = recyclerView;
        this.itemSize = (int) this.context.getResources().getDimension(R.dimen._40sdp);
        // selectedIndex is the row highlighted before any tap.
        this.selectedIndex = selectedIndex;
    }

    public RatioAdapter setListener(RatioListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(final RatioViewHolder holder, final int position) {
        String text;
        // Label choice: 0 gives "Default", 100 gives the circle string, and anything else the
        // pair, e.g. {4, 3} gives "4:3".
        if (this.ratios[position][0] == 0) {
            text = "Default";
        } else if (this.ratios[position][0] == 100) {
            text = this.context.getString(R.string.circle);
        } else {
            text = this.ratios[position][0] + ":" + this.ratios[position][1];
        }
        holder.mTextView.setText(text);
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams layoutParams = RatioAdapter.this.recyclerView.getLayoutParams();
                // The list becomes the tallest box plus twice _5sdp; e.g. if itemSize is 120 px
                // and _5sdp is 15 px, the height is 150 px.
                layoutParams.height = (int) (((float) RatioAdapter.this.itemSize) + (RatioAdapter.this.context.getResources().getDimension(R.dimen._5sdp) * 2.0f));
                RatioAdapter.this.recyclerView.setLayoutParams(layoutParams);
                RatioAdapter.this.recyclerView.requestLayout();
                // The old index is saved before being overwritten so both rows can be rebound
                // below.
                RatioAdapter.this.previousIndex = RatioAdapter.this.selectedIndex;
                RatioAdapter.this.selectedIndex = position;
                if (RatioAdapter.this.listener != null) {
                    RatioAdapter.this.listener.onRatioSelected(RatioAdapter.this.selectedIndex);
                }
                RatioAdapter.this.notifyItemChanged(RatioAdapter.this.selectedIndex);
                RatioAdapter.this.notifyItemChanged(RatioAdapter.this.previousIndex);
            }
        });
        if (this.selectedIndex == position) {
            holder.mTextView.setBackgroundResource(R.drawable.stroke_item_ratio_select);
        } else {
            holder.mTextView.setBackgroundResource(R.drawable.stroke_item_ratio_default);
        }
        float setHeight = 0.0f;
        float setWidth = 0.0f;
        // The shorter side is fixed at _40sdp and the other is scaled. With _40sdp = 100 px, {16,
        // 9} gives height 100 and width 16*100/9 ≈ 177.8, stored as 177. For a first value of 0
        // the else branch divides a float by 0, which gives Infinity or NaN rather than an
        // exception; the block below then replaces those values.
        if (this.ratios[position][0] > this.ratios[position][1]) {
            setHeight = this.context.getResources().getDimension(R.dimen._40sdp);
            setWidth = (float) ((this.ratios[position][0] * setHeight) / this.ratios[position][1]);
        } else {
            setWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            setHeight = (float) ((this.ratios[position][1] * setWidth) / this.ratios[position][0]);
        }
        // These overrides win over the scaled sizes: the circle is a _40sdp square, and Default is
        // _40sdp wide and twice that tall.
        if (this.ratios[position][0] != 0) {
            if (this.ratios[position][0] == 100) {
                setHeight = this.context.getResources().getDimension(R.dimen._40sdp);
                setWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            }
        } else {
            setWidth = this.context.getResources().getDimension(R.dimen._40sdp);
            setHeight = 2.0f * setWidth / 1.0f;
        }
        ViewGroup.LayoutParams layoutParams = holder.mTextView.getLayoutParams();
        layoutParams.height = (int) setHeight;
        layoutParams.width = (int) setWidth;
        holder.mTextView.setLayoutParams(layoutParams);
        holder.mTextView.requestLayout();
        // Compares the float height but stores the truncated int, so itemSize only ever grows.
        if (setHeight > ((float) this.itemSize)) {
            this.itemSize = layoutParams.height;
        }
    }

    @Override
    public int getItemCount() {
        return this.ratios.length;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates against the parent without attaching, so the XML layout params exist before
        // they are resized above.
        return new RatioViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ratio_new, viewGroup, false));
    }
}
