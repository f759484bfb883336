/*
 * Shows aspect-ratio choices as boxes sized from each RatioItem's width and height, with a name
 * and, for some types, a logo icon. The longer side of a box is fixed at the _40sdp dimension and
 * the shorter side is scaled to match the ratio. Three special width values replace that size with
 * fixed shapes. A tap stores the previous and new selection, tells the listener the new position,
 * and redraws both rows, whether or not a listener is set.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.model.RatioItem;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {


    private Context context;
    private List<RatioItem> ratios;
    private RatioSelectListener listener;
    private int selectedPosition = 0;
    /**
     * Written by the click handler just before the two redraws, so the row that lost the selection
     * gets its default stroke again.
     */
    private int previousPosition = 0;
    private RecyclerView recyclerView;

    public RatioAdapter(Context context, List<RatioItem> ratios, RecyclerView recyclerView,int selectedPos) {
        this.context = context;
        this.ratios = ratios;
        this.recyclerView = recyclerView;
        this.selectedPosition = selectedPos;
    }

    public RatioAdapter setOnRatioSelectedListener(RatioSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ratio_crop_new, viewGroup, false);

        return new RatioViewHolder(view);


    }

    @Override
    public void onBindViewHolder(RatioViewHolder viewHolder, final int i) {

        viewHolder.nameText.setText(ratios.get(i).getName());

        // Types are matched by substring in this order, so a type containing more than one keyword
        // gets the first matching logo. Any other type hides the icon, so a recycled row never
        // keeps a stale logo.
        if(ratios.get(i).getType().contains("Ins")){
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.iconImage.setImageResource(R.drawable.ic_instagram_logo);
        }else if(ratios.get(i).getType().contains("Fb")){
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.iconImage.setImageResource(R.drawable.ic_facebook_logo);
        }else if(ratios.get(i).getType().contains("Youtube")){
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.iconImage.setImageResource(R.drawable.ic_youtube_logo);
        }else if(ratios.get(i).getType().contains("Twitter")){
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.iconImage.setImageResource(R.drawable.ic_twitter_logo);
        }else{
            viewHolder.iconImage.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old index is saved before it is overwritten, because it is needed for the
                // second redraw.
                previousPosition = selectedPosition;
                selectedPosition = i;

                if (listener != null) {
                    listener.onRatioSelected(selectedPosition);
                }

                // Rebinding both rows moves the select stroke. Tapping the selected row again
                // rebinds it twice.
                notifyItemChanged(selectedPosition);
                notifyItemChanged(previousPosition);
            }
        });

        // Both branches set the stroke so that recycled rows lose an old selection.
        if (selectedPosition == i) {

            viewHolder.cropLayout.setBackgroundResource(R.drawable.stroke_item_ratio_select);

        } else {
            viewHolder.cropLayout.setBackgroundResource(R.drawable.stroke_item_ratio_default);

        }

        float width = 0;
        float height = 0;
        // With D as the _40sdp dimension, a 16:9 item gives height D and width D*16/9, about
        // 1.78D. A 4:5 item gives width D and height D*5/4, which is 1.25D. Equal sides go to the
        // else branch and give D by D.
        if (ratios.get(i).getRatioWidth() > ratios.get(i).getRatioHeight()) {
            height = context.getResources().getDimension(R.dimen._40sdp);
            width = (height * ratios.get(i).getRatioWidth()) / ratios.get(i).getRatioHeight();
        } else {
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = (width * ratios.get(i).getRatioHeight()) / ratios.get(i).getRatioWidth();
        }

        // special ratio values get fixed item sizes
        if(ratios.get(i).getRatioWidth() == 0){
            // A ratio width of 0 would divide by zero in the else branch above, and this result
            // replaces that. The box becomes D wide and 2D tall.
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = (width * 2) / 1;
        }else if(ratios.get(i).getRatioWidth() == 100){
            // A ratio width of 100 gives a square box of D by D, whatever the ratio height is.
            height = context.getResources().getDimension(R.dimen._40sdp);
            width = context.getResources().getDimension(R.dimen._40sdp);
        }else if(ratios.get(i).getRatioWidth() == 1000){
            // A ratio width of 1000 gives a box D wide and 1.5D tall.
            width = context.getResources().getDimension(R.dimen._40sdp);
            height = (width * 3) / 2;
        }


        ViewGroup.LayoutParams layoutParams = viewHolder.cropLayout.getLayoutParams();
        // The casts truncate, so a computed 71.9 pixels becomes 71.
        layoutParams.height = (int) height;
        layoutParams.width = (int)width;

        viewHolder.cropLayout.setLayoutParams(layoutParams);

        viewHolder.cropLayout.requestLayout();
    }



    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public interface RatioSelectListener {
        void onRatioSelected(int position);
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder
    {

        private TextView nameText;
        private ConstraintLayout cropLayout;
        private ImageView iconImage;

        public RatioViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.txt_name_ratio);
            cropLayout = (ConstraintLayout) itemView.findViewById(R.id.view_item_crop);
            iconImage = (ImageView) itemView.findViewById(R.id.ic_avatar);
        }
    }
}
