/*
 * Links the list and the ratio table through the index. RatioAdapter is built from
 * AdLoader.getRatios() and the preselected index, and ratioAt maps each index 0–10 to a
 * width-over-height fraction. onViewCreated sets up the horizontal list, registers this fragment
 * with the adapter, and binds the expand button to item 2 of the menu fragment's listener.
 * selectedIndex has to be given through newInstance, because it is a plain field, not an argument.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.background.RatioAdapter;
import galrato.com.eraser.background.SpacingDecoration;
import galrato.com.eraser.callback.BrushSizeListener;
import galrato.com.eraser.image.AdLoader;

/**
 * Offers a fixed set of aspect ratios. Both the adapter selection and onBrushSizeChanged report an
 * index with its ratio through ratioListener.
 */
public class RatioTabFragment extends MenuFragment implements BrushSizeListener, RatioAdapter.RatioListener {
    private static final String TAG = RatioTabFragment.class.getSimpleName();

    private RecyclerView ratioList = null;

    private RatioAdapter ratioAdapter = null;

    private RatioChangeListener ratioListener;
    /**
     * Held only in memory, so a fragment the system recreates through the empty constructor starts
     * at 0.
     */
    private int selectedIndex = 0;

    public RatioTabFragment() {

    }

    public static RatioTabFragment newInstance(int selectedIndex) {
        RatioTabFragment fragment = new RatioTabFragment();
        fragment.setArguments(new Bundle());
        fragment.selectedIndex = selectedIndex;
        return fragment;
    }

    @Override
    public void onBrushSizeChanged(int val) {
        final float ratio = ratioAt(val);
        // Indices outside 0–10 map to 0 and stop here, so the listener never receives a zero
        // ratio.
        if (Float.compare(ratio, 0f) == 0) return;

        if (ratioListener != null) {
            ratioListener.onRatioChanged(val, ratio);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_ratio_editor, null, false);

        return rootView;
    }

    /**
     * Runs from the narrowest, 1:2 = 0.5 at index 0, to the widest, 2:1 = 2.0 at index 10, with
     * 1:1 at index 5.
     */
    private float ratioAt(int index) {
        switch (index) {
            case 0:
                // 1:2
                return 1f / 2f;
            case 1:
                // 9:16
                return 9f / 16f;
            case 2:
                //2:3
                return 2f / 3f;
            case 3:
                // 3:4
                return 3f / 4f;
            case 4:
                // 4:5
                return 4f / 5f;
            case 5:
                // 1:1
                return 1f / 1f;
            case 6:
                // 5:4
                return 5f / 4f;
            case 7:
                // 4:3
                return 4f / 3f;
            case 8:
                // 3:2
                return 3f / 2f;
            case 9:
                // 16:9
                return 16f / 9f;
            case 10:
                // 2:1
                return 2f / 1f;
        }

        // Marks an unknown index. Both callers test for it with Float.compare before notifying.
        return 0;
    }

    @Override
    public void onRatioSelected(int selectedIndex) {
        final float value = ratioAt(selectedIndex);
        if (Float.compare(value, 0f) == 0) return;
        if (ratioListener != null) {
            ratioListener.onRatioChanged(selectedIndex, value);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ratioList = (RecyclerView) view.findViewById(R.id.rv_ratios);
        ratioList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false));
        // Adds spacing of 15 between the ratio items.
        ratioList.addItemDecoration(new SpacingDecoration(15));

        // The stored selectedIndex goes to the adapter together with the ratio list, and this
        // fragment becomes its selection callback.
        ratioAdapter = new RatioAdapter(getActivity(), AdLoader.getRatios(), ratioList,
                selectedIndex)
                .setListener(this);
        ratioList.setAdapter(ratioAdapter);
        // Requires the fragment returned by findMenuFragment to implement OnItemSelectedListener.
        setListener((OnItemSelectedListener) findMenuFragment());
        getView().findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onItemSelected(2);
                }
            }
        });
        // The empty listener makes the root clickable, so taps on the background are consumed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * setter
     */
    public RatioTabFragment setRatioChangeListener(RatioChangeListener listener) {
        // Returns this for chaining.
        ratioListener = listener;
        return this;
    }

    public static interface RatioChangeListener {
        void onRatioChanged(int index, float value);
    }
}
