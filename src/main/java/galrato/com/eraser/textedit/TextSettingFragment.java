/*
 * Builds two horizontal pickers, one for colours and one for patterns, and relays text and colour
 * events to a TextSettingListener. Both adapters get this fragment as their TextColorListener, so
 * their callbacks arrive here and are forwarded only when a setting listener was given to
 * newInstance. onViewCreated fixes the setup order: the patterns are prepared, the pattern list is
 * bound, and then each picker is filled.
 */
package galrato.com.eraser.textedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.text.ColorAdapter;
import galrato.com.eraser.adapter.text.PatternAdapter;
import galrato.com.eraser.callback.TextColorListener;
import galrato.com.eraser.image.AdLoader;

public class TextSettingFragment extends BaseTextFragment implements TextColorListener {


    private RecyclerView colorRecycler, patternRecycler;
    private TextSettingListener settingListener;
    /**
     * Kept as a field once initColorPicker runs, unlike the pattern adapter, which is held only by
     * its recycler.
     */
    private ColorAdapter colorAdapter = null;

    public static TextSettingFragment newInstance(TextSettingListener listener) {
        TextSettingFragment fragment = new TextSettingFragment();
        fragment.settingListener = listener;
        return fragment;
    }

    private void initColorPicker() {
        // The colour choices are read from the color_picker integer array resource.
        int[] pickerColors = getActivity().getResources().getIntArray(R.array.color_picker);
        colorAdapter = new ColorAdapter(getActivity(), pickerColors).setListener(this);
        colorRecycler =  getView().findViewById(R.id.recycle_view);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);
    }

    private void initPatternPicker() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Needs bindPatternView to have run first; otherwise patternRecycler is still null here.
        patternRecycler.setLayoutManager(layoutManager);
        // Reads AdLoader.patterns and patternThumbs, which onViewCreated prepares through
        // AdLoader.initPatterns just before.
        PatternAdapter patternAdapter = new PatternAdapter(getActivity(), AdLoader.patterns, AdLoader.patternThumbs).setListener(this);
        patternRecycler.setAdapter(patternAdapter);
    }

    private void bindPatternView() {
        patternRecycler = getView().findViewById(R.id.recycle_view_pattenr);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onTextEntered(String inputText) {
        // The call is dropped without notice when no setting listener was supplied.
        if (settingListener != null) settingListener.onTextChanged(inputText);
    }

    @Override
    public void onColorChanged(@ColorInt int color) {
        if (settingListener != null) settingListener.onColorChanged(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_setting_fragment, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first so the pattern data exists before initPatternPicker hands it to the adapter.
        AdLoader.initPatterns();
        bindPatternView();
        initColorPicker();
        initPatternPicker();
    }

    public interface TextSettingListener {
        void onTextChanged(String inputText);
        void onColorChanged(@ColorInt int color);
    }

}
