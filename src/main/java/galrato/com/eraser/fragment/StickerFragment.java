/*
 * Shows a horizontal strip built from the "sticker_list" argument and, below it, a six-column grid
 * of the stickers in the chosen category, read from StickerRepository.groups. newInstance puts the
 * list in the arguments and the listeners in fields, and onAttach reads the list again and looks
 * up any listener that is missing. Tapping the strip refills the shared stickers list through
 * loadStickers and puts a fresh StickerIconAdapter on the grid, whose icon taps go to the
 * OnIconClickListener. The done button reports to StickerDoneListener. The grid starts on category
 * 1.
 */
package galrato.com.eraser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import app.data.StickerRepository;
import galrato.android.eraser.R;
import galrato.com.eraser.adapter.StickerAdapter;
import galrato.com.eraser.sticker.StickerIconAdapter;

public class StickerFragment extends BaseFragment implements StickerAdapter.StickerSelectListener, View.OnClickListener {

    private RecyclerView stickerRecycler, childRecycler;
    private StickerDoneListener doneListener;

    private Bundle arguments;
    private ArrayList<String> stickerList;
    private StickerIconAdapter.OnIconClickListener stickerSelectionListener;
    private RelativeLayout bottomBar;
    private int categoryIndex;
    private AdView adView;
    /**
     * Shared list that loadStickers empties and refills in place; each grid adapter is built on
     * this same object.
     */
    ArrayList<String> stickers = new ArrayList<>();


    /**
     * The category list goes in the arguments and the listeners in fields, which onAttach takes
     * back when the system recreates the fragment.
     */
    public static StickerFragment newInstance(Bundle bundle, ArrayList<String> list,
                                              StickerIconAdapter.OnIconClickListener stickerSelectionListener,
                                              StickerDoneListener doneListener, int catIndex) {
        StickerFragment fragment = new StickerFragment();
        fragment.categoryIndex = catIndex;
        fragment.stickerSelectionListener = stickerSelectionListener;
        fragment.doneListener = doneListener;

        // A bundle passed in is reused, so the caller's bundle gets "sticker_list" added to it;
        // null gives a fresh one.
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putStringArrayList("sticker_list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Read on every attach, so a recreated fragment gets the list from its saved arguments.
        // requireArguments throws when none were set, which newInstance always avoids.
        stickerList = requireArguments().getStringArrayList("sticker_list");
        // Looked up through BaseFragment's findListener only when newInstance did not set them, as
        // after recreation.
        if (doneListener == null) doneListener = findListener(this, StickerDoneListener.class);
        if (stickerSelectionListener == null) stickerSelectionListener = findListener(this, StickerIconAdapter.OnIconClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_crp, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews comes first because setupStickerLists uses both recyclers it finds.
        bindViews();
        setupStickerLists();
    }


    /**
     * Category numbers 1 to 15 map to the group key "sticker" plus the number, so 3 reads
     * "sticker3". The group has to exist for that key, since its size is read. Any other number
     * leaves stickers as it was.
     */
    private void loadStickers(int category) {
        // Replace the shown stickers with the ones of the chosen category
        List<String> stickerList_ = new ArrayList<>();
        List<String> list;
        switch (category) {
            case 1:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker1");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }

                break;
            case 2:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker2");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 3:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker3");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 4:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker4");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 5:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker5");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 6:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker6");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 7:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker7");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 8:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker8");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 9:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker9");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 10:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker10");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 11:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker11");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 12:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker12");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 13:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker13");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 14:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker14");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
            case 15:
                stickerList_.clear();
                stickers.clear();
                list = StickerRepository.groups.get("sticker15");
                for (int i = 0; i < list.size(); i++) {
                    stickers.add(list.get(i));
                }
                break;
        }

    }

    private void setupStickerLists() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(layoutManager);
        StickerAdapter adapter = new StickerAdapter(getActivity(), stickerList)
                .setOnStickerSelectedListener(this);
        stickerRecycler.setAdapter(adapter);


        // Starts the grid on category 1, which is strip position 0 under the plus-one mapping in
        // onStickerSelected.
        loadStickers(1);
        StickerIconAdapter stickerIconAdapter = new StickerIconAdapter(getActivity(), stickers).setListener(stickerSelectionListener);
        childRecycler.setAdapter(stickerIconAdapter);
        // Six columns, scrolling vertically; the same setup is repeated on each category tap.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        childRecycler.setLayoutManager(gridLayoutManager);
    }

    private void bindViews() {
        stickerRecycler = getView().findViewById(R.id.sticker_rview);
        childRecycler = getView().findViewById(R.id.rv_sticker_child);
        getView().findViewById(R.id.btn_done).setOnClickListener(this);
        bottomBar = getView().findViewById(R.id.sticker_bottombar);
    }

    @Override
    public void onStickerSelected(int index) {
        // Strip positions count from 0 and categories from 1, so tapping position 0 loads
        // "sticker1". A position of 15 or more leaves the previous stickers, but the grid still
        // gets a new adapter and layout manager.
        loadStickers(index + 1);
        StickerIconAdapter stickerIconAdapter = new StickerIconAdapter(getActivity(), stickers).setListener(stickerSelectionListener);
        childRecycler.setAdapter(stickerIconAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false);
        childRecycler.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void handleBack() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // The button only notifies; this fragment does not remove itself from the back
                // stack.
                if (doneListener != null) {
                    doneListener.onStickerDone();
                }
                break;
        }
    }


    /**
     * Called when done is tapped. Closing the sticker screen is up to the implementer, since the
     * fragment only notifies.
     */
    public interface StickerDoneListener {
        void onStickerDone();
    }
}
