/*
 * Shows a five-column grid of frame templates from TemplateLoader and opens a CollageFragment for
 * the tapped one. newInstance stores a tab index and a collage type in the arguments, and onCreate
 * copies the tab index into selectedType. selectedType then picks the TemplateLoader group used
 * both for the row count and for binding each row. A click replaces content_main through the
 * activity's fragment manager with a CollageFragment built from the collage type, the template and
 * its SVG item, and adds it to the back stack.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.collageview.helpers.svg.SVGItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.collage.SvgImageView;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.fragment.CollageFragment;
import galrato.com.eraser.model.TemplateModel;

public class FrameListFragment extends BaseFragment {
    public static final String KEY_TAB_INDEX = "key_tab_index";
    private RecyclerView frameList = null;
    private static final int SPAN_COUNT = 5;
    /**
     * Stays TYPE_TWO when the fragment has no arguments or the tab index key is absent.
     */
    private int selectedType = TYPE_TWO;
    /**
     * Tab index values. Only ONE, TWO and FOUR are tested by name, and any other value, TYPE_THREE
     * included, falls through to the "4097" group.
     */
    public static final int TYPE_ONE = 258;
    public static final int TYPE_TWO = 259;
    public static final int TYPE_THREE = 260;
    public static final int TYPE_FOUR = 261;

    public FrameListFragment() {

    }

    /**
     * type is kept under EXTRA_COLLAGE_TYPE and passed to CollageFragment on click; subType
     * becomes the tab index that chooses the template group.
     */
    public static FrameListFragment newInstance(int type, int subType) {
        FrameListFragment frameFragment = new FrameListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB_INDEX, subType);
        args.putInt("EXTRA_COLLAGE_TYPE", type);
        frameFragment.setArguments(args);
        return frameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() == null) return;
        // Reads the subType from newInstance, not the collage type.
        selectedType = getArguments().getInt(KEY_TAB_INDEX, TYPE_TWO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frame_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        frameList = (RecyclerView) view.findViewById(R.id.recycle_view);
        GridLayoutManager mgr = new GridLayoutManager(getContext(), SPAN_COUNT);
        frameList.setLayoutManager(mgr);
        // Row count and row data come from TemplateLoader through selectedType, not from this
        // list.
        List items = new ArrayList<>();
        // The activity's support fragment manager performs the click transaction that replaces
        // R.id.content_main.
        FrameAdapter adapter = new FrameAdapter(items, getActivity().getSupportFragmentManager());
        frameList.setAdapter(adapter);
    }

    @Override
    public void handleBack() {

    }

    private static class FrameViewHolder extends RecyclerView.ViewHolder {

        SvgImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = (SvgImageView) itemView.findViewById(R.id.frame_item);
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        List items = null;
        FragmentManager fragmentManager;

        public FrameAdapter(List items, FragmentManager fragmentManager) {
            this.items = items;
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Any exception is printed and the row is left unbound, for example a null group for a
            // missing key or a position past the end of the group list.
            try {
                TemplateModel selected = null;
                // Each string key mirrors the int passed to countOf in getItemCount, for example
                // TYPE_ONE reads "4113" and counts 4113, so a position indexes the same group its
                // count came from.
                if (selectedType == TYPE_ONE) {
                    selected = TemplateLoader.templateMap.get("4113").get(position);
                } else if (selectedType == TYPE_TWO) {
                    selected = TemplateLoader.templateMap.get("4369").get(position);
                } else if (selectedType == TYPE_FOUR) {
                    selected = TemplateLoader.templateMap.get("8466").get(position);
                } else {
                    selected = TemplateLoader.templateMap.get("4097").get(position);
                }
                final SVGItem svgItem = selected.getSvgItem();
                // Type 8466 templates show a bitmap thumbnail loaded from assets by size and file
                // name. Every other type draws its SVG item directly.
                if (selected.getType() != 8466) {
                    holder.frameImage.setItem(svgItem);
                    holder.frameImage.invalidate();
                    holder.frameImage.setIsMagazine(false);
                } else {
                    final String name = selected.fileName;
                    ImageLoader.getInstance().displayImage("assets://magazine" +
                            "/" + "thumb" + "/" + selected.getSize() + "/" + name, holder.frameImage);
                    holder.frameImage.setPadding(0, 0, 0, 25);
                    holder.frameImage.setIsMagazine(true);
                }

                // Without arguments no click listener is attached, because the click reads the
                // collage type from them.
                if (getArguments() == null) return;
                final TemplateModel finalSelected = selected;
                holder.frameImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("frameItem", "onClick: " + finalSelected.getId() + " " +
                                finalSelected.getType());
                        fragmentManager.beginTransaction().replace(R.id.content_main, CollageFragment.newInstance
                                (getArguments().getInt("EXTRA_COLLAGE_TYPE"), finalSelected,
                                         svgItem), CollageFragment.class.getSimpleName()).addToBackStack(CollageFragment
                                .class.getSimpleName()).commit();
                        // Runs the replace at once, so the CollageFragment is attached before
                        // onClick returns.
                        fragmentManager.executePendingTransactions();

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_item, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Must pick the same group as onBindViewHolder, or positions index past the bound
            // list.
            if (selectedType == TYPE_ONE) {
                return TemplateLoader.countOf(4113);
            } else if (selectedType == TYPE_TWO) {
                return TemplateLoader.countOf(4369);
            } else if (selectedType == TYPE_FOUR) {
                return TemplateLoader.countOf(8466);
            }
            return TemplateLoader.countOf(4097);
        }
    }
}
