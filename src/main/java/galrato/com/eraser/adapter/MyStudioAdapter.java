/*
 * Shows saved images as Glide-loaded thumbnails and runs a selection mode that a long press
 * switches on and off. Outside selection mode a tap reports the row position to
 * OnItemClickListener, and a long press toggles that item, calls onItemLongPressed and turns
 * selectionMode on. Inside the mode a tap toggles the item and calls onSelectionChanged, and a
 * long press calls onSelectionCleared and turns the mode off. Selection flags live on the
 * ImageItem objects in the caller's list. The adapter does not reset those flags itself, so the
 * caller clears them and then calls refresh.
 */
package galrato.com.eraser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.model.ImageItem;

public class MyStudioAdapter extends RecyclerView.Adapter<MyStudioAdapter.StudioViewHolder> {
    private static final int ITEM_PADDING_LARGE = 48;
    private static final int ITEM_PADDING = 32;

    /**
     * Holds the thumbnail and the overlay that marks a selected row.
     */
    public class StudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private View overlayView;

        public StudioViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.image_thumbnail);
            overlayView = view.findViewById(R.id.view_bg);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the selection events raised from the tap and long-press handlers in
     * onBindViewHolder.
     */
    public interface SelectionListener {
        void onItemDeselected(ImageItem item);

        void onItemLongPressed(ImageItem item);        //select first item

        void onSelectionCleared();

        void onSelectionChanged();
    }

//selectionMode: true -> selected item on My Studio
    public  boolean selectionMode = false;
    private Context context = null;
    private List<ImageItem> items = new ArrayList();
    private SelectionListener selectionListener = null;
    private OnItemClickListener clickListener = null;

    /**
     * Keeps the caller's list reference, so items the caller adds or changes show up after the
     * matching notify call.
     */
    public MyStudioAdapter(Context con, List<ImageItem> items) {
        this.context = con;
        this.items = items;
    }

    public MyStudioAdapter setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public MyStudioAdapter setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    @Override
    public void onBindViewHolder(final StudioViewHolder holder, final int position) {
        //place all view on RecycleView
        final ImageItem item = (ImageItem) this.items.get(position);
        //set thumbnail for all item on RecycleView
        Glide.with(this.context)
                .asDrawable()
                .load(item.getPath())
                .into(holder.thumbnailView);

        //set overlay view to show if selected
        if (item.isSelected()) {
            // Both branches are needed because holders are recycled; without the else, a reused
            // row would keep the overlay of a previously selected item.
            holder.overlayView.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.INVISIBLE);
        }

        //on short click
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyStudioAdapter adapter = MyStudioAdapter.this;
                if (adapter.selectionMode) { //if selectionItem is running
                    item.setSelected(!item.isSelected());
                    // Rebinds just this row so its overlay follows the new selected flag.
                    notifyItemChanged(position);
                    if (MyStudioAdapter.this.selectionListener != null) {
                        MyStudioAdapter.this.selectionListener.onSelectionChanged();
                    }
                } else if (adapter.clickListener != null) { //if selectionItem is not running
                    MyStudioAdapter.this.clickListener.onItemClick(position);
                }
            }
        });

        //on long click
        holder.thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //if selectItem is running
                if (MyStudioAdapter.this.selectionMode) {
                    // The mode is left only when a selectionListener is set; with none, a long
                    // press keeps selectionMode on.
                    if (MyStudioAdapter.this.selectionListener != null) {
                        MyStudioAdapter.this.selectionListener.onSelectionCleared();
                        selectionMode = false;
                    }
                } else {
                    // With no selectionListener, a long press outside the mode changes nothing but
                    // is still consumed.
                    if (MyStudioAdapter.this.selectionListener != null) {
                        //toggle the selection of this item
                        item.setSelected(!item.isSelected());
                        notifyItemChanged(position);
                        MyStudioAdapter.this.selectionListener.onItemLongPressed(item);
                        selectionMode = true;
                    }
                }
                // Returning true consumes the long press, so the short-click handler does not also
                // fire for the same touch.
                return true;
            }
        });
    }

    @Override
    public StudioViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        // Inflates against the parent without attaching, so the item layout's root layout_
        // attributes are applied.
        return new StudioViewHolder(LayoutInflater.from(vg.getContext()).inflate(R.layout.my_studio_item, vg, false));
    }

    /** Rebinds every row after the items' selection flags changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
