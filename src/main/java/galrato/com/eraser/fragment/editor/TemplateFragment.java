/*
 * Shows two horizontal template lists. The main list holds every template of the selected model's
 * type. The sub list holds those sharing that type and the current selection's size. selectedModel
 * is shared state: newInstance sets it, onViewCreated fills subItems from it, both adapters
 * compare rows against it to pick backgrounds, and every click replaces it. A main-list click
 * highlights the row and refills the sub list for the clicked size. A sub-list click hands the
 * model to the activity when the activity implements TemplateListener.
 */
package galrato.com.eraser.fragment.editor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.helpers.svg.SVGItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.TemplateListener;
import galrato.com.eraser.custom.collage.SvgImageView;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.model.TemplateModel;

public class TemplateFragment extends BaseFragment {

    private RecyclerView mainList;
    private RecyclerView subList;
    /**
     * Must be set through newInstance before the view is created, since onViewCreated dereferences
     * it. It is not kept in the arguments.
     */
    private TemplateModel selectedModel = null;
    private TemplateAdapter mainAdapter, subAdapter;
    /**
     * subAdapter holds this very list, so the list is cleared and refilled in place and then the
     * adapter is notified; it is never replaced.
     */
    private List<TemplateModel> subItems = new ArrayList<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied with the view, so the next onViewCreated refills it from selectedModel.
        subItems.clear();
    }

    public static TemplateFragment newInstance(TemplateModel selectedItem) {
        TemplateFragment rf = new TemplateFragment();
        rf.setArguments(new Bundle());
        rf.selectedModel = selectedItem;

        return rf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_template, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainList = (RecyclerView) view.findViewById(R.id.main_list);
        subList = (RecyclerView) view.findViewById(R.id.sub_list);
        final LinearLayoutManager mainMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false);
        final LinearLayoutManager subMgr = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .HORIZONTAL, false);
        subList.setLayoutManager(subMgr);
        mainList.setLayoutManager(mainMgr);
        // Cleared before filling, so rows never accumulate across view creations.
        subItems.clear();
        subItems.addAll(TemplateLoader.getTemplatesForSize
                (selectedModel.getType(), selectedModel.getSize()));
        // The main list gets TemplateLoader's list directly, while the sub list gets the shared
        // subItems.
        mainAdapter = new TemplateAdapter(getActivity(), TemplateLoader.getTemplatesForType(selectedModel.getType()), true);
        subAdapter = new TemplateAdapter(getActivity(), subItems, false);
        mainList.setAdapter(mainAdapter);
        subList.setAdapter(subAdapter);
    }

    @Override
    public void handleBack() {

    }

    ///////////////// INNER CLASS

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private List<TemplateModel> models = null;
        private Context context = null;
        private boolean isMainList = true;
        /**
         * Position of the highlighted main-list row. It is updated during binding and on click so
         * the previous row can be redrawn.
         */
        private int selectedIndex = 0;

        public TemplateAdapter(Context context, List<TemplateModel> models, boolean isMainList) {
            this.context = context;
            this.models = models;
            this.isMainList = isMainList;
        }

        @Override
        public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
            final TemplateModel model = models.get(position);
            final SVGItem svgItem = model.getSvgItem();
            // Every main-list row whose size matches the selection turns green, and binding moves
            // selectedIndex to it. When several rows share that size, selectedIndex ends at the
            // last one bound.
            if (isMainList && model.getSize() == selectedModel.getSize()) {
                selectedIndex = position;
                holder.itemHolder.setBackgroundResource(R.color.light_green);
            } else if (isMainList || model.getSize() != selectedModel.getSize() || !model
                    .getName().equals(selectedModel.getName())) {
                // the selected item of the sub list keeps its background
                holder.itemHolder.setBackgroundResource(R.color.white);
            }
            // Sub-list thumbnails use the standard icon width and main-list thumbnails the small
            // width.
            if (!isMainList)
                holder.thumb.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_standard));
            else
                holder.thumb.setWidth(getResources().getDimensionPixelSize(R.dimen.icon_size_small));
            // Type 8466 loads a bitmap from assets/magazine/thumb/<size>/<fileName> with 25px
            // bottom padding. Other types draw their SVG item.
            if (model.getType() != 8466) {
                holder.thumb.setItem(svgItem);
                holder.thumb.invalidate();
            } else {
                final String name = model.fileName;
                ImageLoader.getInstance().displayImage("assets://magazine" +
                        "/" + "thumb" + "/" + model.getSize() + "/" + name, holder.thumb);
                holder.thumb.setPadding(0, 0, 0, 25);
            }
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Assigned before either branch, so a sub-list click also changes what later
                    // bindings compare against.
                    selectedModel = model;
                    if (isMainList) {
                        // The old highlighted position is redrawn before selectedIndex moves to
                        // this row.
                        TemplateAdapter.this.notifyItemChanged(selectedIndex);
                        selectedIndex = position;
                        holder.itemHolder.setBackgroundResource(R.color.light_green);
                        subItems.clear();
                        Log.i("getTemplateTypeSize", "onClick: " + model.getType() + " " + model
                                .getSize());
                        // Refilled for the clicked model's type and size.
                        subItems.addAll(TemplateLoader.getTemplatesForSize
                                (model.getType(), model.getSize()));
                        // The whole sub list is rebound, because its contents change completely.
                        subAdapter.notifyDataSetChanged();
                    } else {
                        // A sub-list click does nothing more when the hosting activity is not a
                        // TemplateListener.
                        if (getActivity() instanceof TemplateListener) {
                            ((TemplateListener) getActivity()).onTemplateSelected(selectedModel);
                        }
                    }
                }
            });
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.template_item, parent, false);
            return new TemplateViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        SvgImageView thumb;
        View itemHolder;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumb = (SvgImageView) itemView.findViewById(R.id.frame_item);
            itemHolder = itemView.findViewById(R.id.item_holder);
        }
    }
}
