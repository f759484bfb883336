/*
 * Shows mirror layouts loaded from assets, centre-cropped with rounded corners, and marks the
 * selected one through the background of its button. The constructor picks a display mode from the
 * list size: 15 items give mode 1, 11 give mode 3, and any other count gives mode 2. Modes 1 and 3
 * give the selected row the accent colour and the rest the plain background colour. Mode 2 gives
 * the selected row a border drawable and the rest the menu colour. A tap stores the new selection
 * and passes the old and new positions to the listener, which has to request the redraw.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

import galrato.android.eraser.R;

public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.MirrorViewHolder> {

    private ArrayList<String> paths = new ArrayList<String>();
    private Context context;
    /**
     * The constructor overwrites this default with the caller's value in every branch.
     */
    private int selectedPosition = 1;
    /**
     * Set only in the constructor from the list size, so it does not follow later changes to the
     * list.
     */
    private int mode = 1;
    /**
     * When true, every thumbnail is tinted with the yellow colour. Otherwise a transparent tint is
     * applied, which leaves the image as it is.
     */
    private boolean highlightEnabled = false;
    private MirrorSelectListener listener;

    public MirrorAdapter(Context context, ArrayList<String> paths, int selectedPosition, boolean highlightEnabled) {
        this.context = context;
        this.paths = paths;
        this.highlightEnabled = highlightEnabled;
        // the display mode follows the number of items
        if(this.paths.size() == 15){
            // mode 1
            mode = 1;
            // A size of exactly 15 selects mode 1. The caller's selection is kept unchanged in all
            // three branches.
            this.selectedPosition = selectedPosition;
        }else if(this.paths.size() == 11){
            // mode 3
            this.selectedPosition = selectedPosition;
            mode = 3;
        }else{
            // Every count other than 15 or 11, including 0, falls into mode 2.
            mode = 2;
            this.selectedPosition = selectedPosition;
        }
    }

    public MirrorAdapter setOnMirrorSelectedListener(MirrorSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public MirrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mirror_item, parent, false);

        return new MirrorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MirrorViewHolder holder, final int position) {
        String uri = "file:///android_asset/"+paths.get(position);

        com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(uri)
                .transform(new CenterCrop(), new RoundedCorners(5))
                .into(holder.mirrorImage);

        // The colour filter is set on every bind, so a recycled view never keeps the tint from an
        // adapter with a different setting.
        holder.mirrorImage.setColorFilter(ContextCompat.getColor(context,
                this.highlightEnabled ? R.color.color_yellow : android.R.color.transparent));

        holder.mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pre =  selectedPosition;
                // Only the field changes here; the rows keep their old backgrounds until the owner
                // notifies the adapter.
                selectedPosition = position;

                if (listener != null) {
                    listener.onMirrorSelected(pre,position);
                }
            }
        });

        if(this.selectedPosition == 1){
            holder.mirrorButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }

        // Modes 1 and 3 share the same colour scheme. Both branches set the background so recycled
        // rows lose an old highlight.
        if(mode == 1 || mode == 3){
            if (position == selectedPosition) {
                holder.mirrorButton.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

            } else {
                holder.mirrorButton.setBackgroundColor(context.getResources().getColor(R.color.color_bg));
            }
        }else if(mode ==2){

            // In mode 2 the selection is shown as a border drawable instead of a flat colour.
            if (position == selectedPosition) {
                holder.mirrorButton.setBackground(context.getResources().getDrawable(R.drawable.ic_mirror_border));
            } else {
                holder.mirrorButton.setBackgroundColor(context.getResources().getColor(R.color.color_menu_app));

            }

        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    public class MirrorViewHolder extends RecyclerView.ViewHolder {

        private ImageView mirrorImage;
        private LinearLayout mirrorButton;

        public MirrorViewHolder(View itemView) {
            super(itemView);

            mirrorImage = itemView.findViewById(R.id.img_mirror);
            mirrorButton = itemView.findViewById(R.id.btn_mirror);
        }
    }

    public interface MirrorSelectListener {
        void onMirrorSelected(int previousSelected,int currentSelected);
    }
}
