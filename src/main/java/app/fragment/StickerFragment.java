/*
 * Builds the sticker panel in setupViews from two lists. A horizontal row uses the base
 * StickerAdapter, which reports group taps back to this fragment through onBackgroundSelected.
 * Below it, a five-column grid gets a fresh StickerGridAdapter for the tapped group. A group's
 * stickers are read from StickerRepository by a key built from the row position. Taps on a sticker
 * pass straight to the click listener given to newInstance.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.StickerAdapter;
import app.adapter.StickerGridAdapter;
import app.data.StickerRepository;
import galrato.android.eraser.R;

/**
 * Sticker panel: a row of sticker groups, one icon each, over a grid of the chosen group's
 * stickers ("sticker1" to "sticker9" in the asset store). A picked sticker goes to the click
 * listener; the done button to the done listener.
 */
public class StickerFragment extends BaseFragment implements StickerAdapter.StickerAdapterListener {

    private ArrayList<String> groupIcons = new ArrayList<>();
    private DoneListener doneListener;
    private StickerGridAdapter.StickerClickListener clickListener;
    private RecyclerView stickerGrid;

    /**
     * groupIcons holds one icon per group, in group order. Kept in fields, like the other panels.
     */
    public static StickerFragment newInstance(Bundle bundle, ArrayList<String> groupIcons,
                                              DoneListener doneListener,
                                              StickerGridAdapter.StickerClickListener clickListener) {
        StickerFragment fragment = new StickerFragment();
        fragment.groupIcons = groupIcons;
        fragment.doneListener = doneListener;
        fragment.clickListener = clickListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.free_fragment_sticker, container, false);
    }

    @Override
    protected void setupViews() {
        RecyclerView groups = (RecyclerView) findViewById(R.id.recycler_sticker_group);
        groups.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Position 0 starts highlighted to match the grid filled for group 0 at the end of
        // setupViews.
        groups.setAdapter(new StickerAdapter(getActivity(), groupIcons, 0).setListener(this));
        stickerGrid = (RecyclerView) findViewById(R.id.recycler_sticker);
        stickerGrid.setLayoutManager(new GridLayoutManager(getContext(), 5));
        findViewById(R.id.btn_sticker_done).setOnClickListener(this);
        // Must follow the stickerGrid assignment above, since onBackgroundSelected sets that
        // view's adapter.
        onBackgroundSelected(0);
    }

    /**
     * Shows the stickers of the group at this row position (0 is "sticker1").
     */
    @Override
    public void onBackgroundSelected(int position) {
        // A new adapter for every pick, so no highlight carries over between groups; row position
        // 4, for example, reads the list under "sticker5".
        stickerGrid.setAdapter(new StickerGridAdapter(getActivity(),
                StickerRepository.get("sticker" + (position + 1))).setListener(clickListener));
    }

    @Override
    public void onClick(View v) {
        // The done button is the only view this class registers with this click listener.
        if (doneListener != null) doneListener.onStickerDone();
    }

    @Override
    public void onDismissed() {
    }

    public interface DoneListener {
        void onStickerDone();
    }
}
