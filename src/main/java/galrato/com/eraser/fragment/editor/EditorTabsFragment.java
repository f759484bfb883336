/*
 * Hosts a row of collage editor tabs and swaps the matching settings panel into the activity's
 * fl_editor container. The tabs are frame, background, ratio and, unless
 * MainActivity.activeFunction is 19, margin. onViewCreated reads the frame color and ratio index
 * from the arguments, registers this fragment as the tab listener, then adds the tabs. Because
 * TabLayout selects the first tab added, the frame panel opens through onTabSelected. Every panel
 * gets this fragment as its listener, and its callbacks are forwarded, some renamed, to the one
 * EditorTabListener set through setListener. frameColor and position seed each new frame or ratio
 * panel, and onRatioChanged updates position.
 */
package galrato.com.eraser.fragment.editor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.fragment.BaseFragment;

public class EditorTabsFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, MenuFragment.OnItemSelectedListener, BackgroundEditorFragment.BackgroundListener, FrameEditorFragment.FrameListener, MarginTabFragment.MarginChangeListener, RatioTabFragment.RatioChangeListener {

    /**
     * Tab indices; they match the order in which onViewCreated adds the tabs and the order of
     * normalIcons and selectedIcons.
     */
    public final static int TAB_FRAME = 0;
    public final static int TAB_BACKGROUND = 1;
    public final static int TAB_RATIO = 2;
    public final static int TAB_MARGIN = 3;
    /**
     * Ratio index handed to RatioTabFragment.newInstance; replaced from getArguments() in
     * onViewCreated and by onRatioChanged.
     */
    private int position = 5;

    private TabLayout tabLayout;

    /**
     * Single outer receiver for all panel callbacks; it is null until setListener is called, and
     * while it is null every callback is dropped.
     */
    private EditorTabListener listener;

    /**
     * Index i holds tab i's unselected icon, and selectedIcons holds its highlighted icon at the
     * same index. Both arrays must keep the same length and the order of the TAB_ constants.
     */
    private int normalIcons[] = new int[]{
            R.drawable.ic_collage_frame,
            R.drawable.ic_btn_bg,
            R.drawable.ic_btn_ratio,
            R.drawable.ic_btn_margin
    };

    private int selectedIcons[] = new int[]{
            R.drawable.ic_frame_blue,
            R.drawable.ic_btn_bg_blue,
            R.drawable.ic_btn_ratio_blue,
            R.drawable.ic_btn_margin_blue
    };
    /**
     * Default frame color, kept only when getArguments() is null in checkArguments.
     */
    private int frameColor = 30212;

    /**
     * Stores position in the field and sets no arguments. If a caller adds arguments later,
     * onViewCreated overwrites position from INDEX_POSITION_RATIO, using 0 when that key is
     * absent. Example: newInstance(3) plus a Bundle without that key ends with position 0.
     */
    public static EditorTabsFragment newInstance(int position) {
        EditorTabsFragment fragment = new EditorTabsFragment();
        fragment.position = position;
        return fragment;
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so a non-null Bundle without the frame color key
     * sets frameColor to 0 rather than keeping the default.
     */
    private void checkArguments() {
        if (getArguments() == null)
            return;
        frameColor = getArguments().getInt("EXTRA_COLOR_FRAME_COLLAGEVIEW");
        LogUtils.logMessage("frameColorCode=" + frameColor);
    }

    @Override
    public void handleBack() {

    }

    /**
     * Any MenuFragment selection closes the open panel; the selected position is not used.
     */
    @Override
    public void onItemSelected(int position) {
        removeEditorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_editor, container, false);
        return rootView;
    }

    // Called when a tab gets selected: opens the matching editor panel
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Removes the current panel first, then commits a replace into fl_editor; both
        // transactions are queued and run in commit order. Every panel slides in with the same
        // animation set.
        LogUtils.log("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());
        removeEditorFragment();
        switch (tab.getPosition()) {
            case TAB_FRAME: {
                // The panel receives frameColor under the same key it arrived with and is tagged
                // with its class name.
                Fragment f = new FrameEditorFragment().setListener((FrameEditorFragment.FrameListener) this);
                Bundle args = new Bundle();
                args.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", frameColor);
                f.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                        replace(R.id.fl_editor, f, FrameEditorFragment.class.getSimpleName()).commit();
                break;
            }
            case TAB_BACKGROUND: {
                // Without getArguments() no background panel opens, but the icons below still switch
                // to this tab.
                if (getArguments() == null)
                    break;
                // The color arrives under the _2 key and is passed on under the _1 key; a missing
                // key gives 0.
                int bgColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                Fragment f = new BackgroundEditorFragment().setListener((BackgroundEditorFragment.BackgroundListener) this);
                Bundle args = new Bundle();
                args.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", bgColor);
                f.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                        replace(R.id.fl_editor, f).commit();
                break;
            }
            case TAB_RATIO: {
                // The ratio panel starts at position, which was last set from the arguments or by
                // onRatioChanged; here it is added without a tag.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                        replace(R.id.fl_editor, RatioTabFragment.newInstance(position).setRatioChangeListener(this)).commit();
                break;
            }
            case TAB_MARGIN: {
                // Reachable only when four tabs exist; when activeFunction is 19 the row ends at
                // TAB_RATIO.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                        replace(R.id.fl_editor, MarginTabFragment.newInstance().setMarginChangeListener(this)).commit();
                break;
            }
        }
        // Runs after every case, including a background tab that opened no panel, so the
        // highlighted icon follows the selected tab.
        updateTabIcons(tab.getPosition());
    }

    /**
     * Walks tabs 0 to normalIcons.length - 1, giving tab selectedTab its selectedIcons entry and
     * every other tab its normalIcons entry; missing tabs are skipped. Example: selectedTab 2 with
     * four icons sets tab 2 to ic_btn_ratio_blue and tabs 0, 1 and 3 to their plain icons.
     * tabLayout must already be set by onViewCreated.
     */
    public void updateTabIcons(int selectedTab) {
        int count = normalIcons.length;
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null)
                continue;
            if (selectedTab == i) {
                tab.setIcon(selectedIcons[i]);
            } else {
                tab.setIcon(normalIcons[i]);
            }
        }
    }

    /**
     * Nothing happens here; onTabSelected removes the previous panel itself.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    // Called when the current tab is tapped again: reopens its panel if none is shown
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // If any panel still occupies fl_editor, the tap changes nothing. If onItemSelected or
        // removeEditorFragment has emptied it, the panel is rebuilt as in onTabSelected, but icons
        // are not refreshed because the selection did not change.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition() + " " + f);
        if (f == null)
            switch (tab.getPosition()) {
                case TAB_FRAME: {
                    f = new FrameEditorFragment().setListener((FrameEditorFragment.FrameListener) this);

                    Bundle args = new Bundle();
                    args.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", frameColor);
                    f.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                            replace(R.id.fl_editor, f, FrameEditorFragment.class.getSimpleName()).commit();
                    break;
                }
                case TAB_BACKGROUND: {
                    // Returns instead of breaking; no statement follows the switch, so the effect
                    // is the same.
                    if (getArguments() == null)
                        return;
                    int bgColor = getArguments().getInt("EXTRA_BG_COLLAGEVIEW_COLOR_2");
                    f = new BackgroundEditorFragment().setListener((BackgroundEditorFragment.BackgroundListener) this);
                    Bundle args = new Bundle();
                    args.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_1", bgColor);
                    f.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                            replace(R.id.fl_editor, f).commit();
                    break;
                }
                case TAB_RATIO: {
                    // Here the ratio and margin panels are tagged with their class names, unlike
                    // in onTabSelected.
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                            replace(R.id.fl_editor, RatioTabFragment.newInstance(position).setRatioChangeListener(this), RatioTabFragment.class.getSimpleName()).commit();
                    break;
                }
                case TAB_MARGIN: {
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down).
                            replace(R.id.fl_editor, MarginTabFragment.newInstance().setMarginChangeListener(this), MarginTabFragment.class.getSimpleName()).commit();
                    break;
                }
            }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first, so frameColor is ready before the first tab is added and the frame panel is
        // built.
        checkArguments();
        // Replaces the value from newInstance only when arguments exist.
        if (getArguments() != null)
            position = getArguments().getInt("INDEX_POSITION_RATIO");

        tabLayout = view.findViewById(R.id.tab_layout_editor);
        // Registered before any tab is added, so the automatic selection of the first tab reaches
        // onTabSelected and opens the starting panel.
        tabLayout.addOnTabSelectedListener(this);

        // this function shows no margin tab
        if (MainActivity.activeFunction == 19) {
            // Both arrays shrink together, which also limits the loop below and updateTabIcons to
            // three tabs.
            normalIcons = new int[]{
                    R.drawable.ic_collage_frame,
                    R.drawable.ic_btn_bg,
                    R.drawable.ic_btn_ratio,
            };

            selectedIcons = new int[]{
                    R.drawable.ic_frame_blue,
                    R.drawable.ic_btn_bg_blue,
                    R.drawable.ic_btn_ratio_blue,
            };
        }

        for (int index = 0; index < normalIcons.length; ++index) {
            // Only the icon_tab child becomes the tab's custom view, with the unselected icon as
            // its background; the inflated wrapper is used only for the lookup.
            View viewCustomTab = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            View icon = viewCustomTab.findViewById(R.id.icon_tab);
            icon.setBackgroundResource(normalIcons[index]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(icon));
        }
    }

    /**
     * Removes whatever fragment occupies fl_editor, if any. The commit is queued, so
     * findFragmentById can still return that fragment until the transaction runs.
     */
    public void removeEditorFragment() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    /**
     * Forwarded under another name: the panel's onBackgroundColorChanged becomes
     * onBackgroundColorSelected on the outer listener.
     */
    @Override
    public void onBackgroundColorChanged(int bgColor) {
        if (listener != null)
            listener.onBackgroundColorSelected(bgColor);
    }

    @Override
    public void onBackgroundSelected(String thumbnailPath) {
        if (listener != null)
            listener.onBackgroundSelected(thumbnailPath);
    }

    @Override
    public void onFramePatternChosen(String assetFileName) {
        if (listener != null)
            listener.onFramePatternChosen(assetFileName);
    }

    @Override
    public void onBorderColorChosen(int color) {
        if (listener != null)
            listener.onBorderColorChosen(color);
    }

    /**
     * position is stored only while a listener is set; otherwise the chosen ratio is not carried
     * into the next ratio panel.
     */
    @Override
    public void onRatioChanged(int i, float value) {
        if (listener != null) {
            position = i;
            listener.onRatioChanged(i, value);
        }
    }

    @Override
    public void onRoundChanged(int horizontal, int vertical, int radius) {
        if (listener != null)
            listener.onRoundChanged(horizontal, vertical, radius);
    }

    /**
     * Values pass through in the same order, so top, bottom and margin land in the listener's
     * percent, margin and angle parameters.
     */
    @Override
    public void onMarginChanged(int top, int bottom, int margin) {
        if (listener != null)
            listener.onMarginChanged(top, bottom, margin);
    }

    public EditorTabsFragment setListener(EditorTabListener l) {
        listener = l;
        return this;
    }

    /**
     * Outer receiver of all panel results, set through setListener. Each method is called from the
     * matching callback above, and only while a listener is set.
     */
    public interface EditorTabListener {
        void onRatioChanged(int position, float ratioValue);

        void onRoundChanged(int start, int end, int value);

        void onMarginChanged(int percent, int margin, int angle);

        void onBackgroundSelected(String thumbnailPath);

        void onFramePatternChosen(String assetFileName);

        void onBorderColorChosen(int color);

        void onBackgroundColorSelected(int bgColor);
    }
}
