/*
 * Hosts a tab bar whose tabs open an editor panel in the activity's fl_editor container: a radius
 * blur slider at TAB_RADIUS or a color blur picker at TAB_COLOR. Values from either panel are
 * forwarded to the EditorListener. Selecting a tab first removes whatever panel is in fl_editor,
 * then adds the one for that position; reselecting reopens a panel only when fl_editor is empty.
 * onViewCreated adds one tab per entry in normalIcons, currently one, at position TAB_RADIUS.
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
import galrato.com.eraser.fragment.BaseFragment;

public class EditorFragment extends BaseFragment implements MenuFragment.OnItemSelectedListener, TabLayout.OnTabSelectedListener, ColorBlurTabFragment.ColorPickListener, RadiusBlurTabFragment.RadiusChangeListener {
    /**
     * Tab positions. They match the cases in onTabSelected and onTabReselected and the indexes
     * into the icon arrays.
     */
    public static final int TAB_RADIUS = 0;
    public static final int TAB_COLOR = 1;
    private TabLayout tabLayout;
    private EditorListener listener;

    /**
     * Parallel arrays indexed by tab position: the icon for an unselected tab and for a selected
     * one. Both need the same length, since updateTabIcons reads selectedIcons at each index of
     * normalIcons.
     */
    private int[] normalIcons = {R.drawable.ic_btn_ratio};
    private int[] selectedIcons = {R.drawable.ic_btn_ratio_blue};

    private void checkArguments() {
        if (getArguments() == null)
            return;

    }

    /**
     * Any menu item choice closes the open editor panel.
     */
    @Override
    public void onItemSelected(int id) {
        removeEditorFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        return view;
    }

    // Tab selected: opens the editor panel of that tab.
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        LogUtils.log("onTabSelectedEditor", "onTabSelected: " + tab.getPosition());
        // Clearing first means no old panel stays when the position matches neither case.
        removeEditorFragment();
        switch (tab.getPosition()) {
            case TAB_RADIUS:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, RadiusBlurTabFragment.newInstance().setRadiusChangeListener(this))
                        .commit();
                break;
            case TAB_COLOR:
                Fragment fragment = new ColorBlurTabFragment()
                        .setColorListener(this);
                // The color panel gets an empty argument bundle.
                fragment.setArguments(new Bundle());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.fl_editor, fragment)
                        .commit();
                break;
        }

        updateTabIcons(tab.getPosition());
    }

    /**
     * Sets the selected icon at index select and the normal icon at every other index. For
     * example, select 0 with one icon gives ic_btn_ratio_blue. A select value outside the range
     * leaves all tabs normal, and missing tabs are skipped.
     */
    public void updateTabIcons(int select) {
        for (int i = 0, N = normalIcons.length; i < N; i++) {
            TabLayout.Tab tab =
                    tabLayout.getTabAt(i);
            if (tab != null) {
                if (select == i) {
                    tab.setIcon(selectedIcons[i]);
                } else {
                    tab.setIcon(normalIcons[i]);
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Looks up the panel by container id in the activity's fragment manager, not in this
     * fragment's child manager, and removes it. With no panel present, nothing happens.
     */
    public void removeEditorFragment() {
        Fragment editorFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        if (editorFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(editorFragment).commit();
        }

    }

    /**
     * Passes the picked color straight to the listener; it is dropped while no listener is set.
     */
    @Override
    public void onColorPicked(int color) {
        if (listener != null) {
            listener.onSelect(color);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkArguments();
        // The listener is added before the tabs, so adding the first tab to the empty TabLayout,
        // which selects it, already fires onTabSelected and opens the radius panel.
        tabLayout = view.findViewById(R.id.tab_layout_editor);
        tabLayout.addOnTabSelectedListener(this);
        for (int i = 0, N = normalIcons.length; i < N; i++) {
            // custom_tab is inflated without a parent, and only its icon_tab child is used as the
            // tab's view.
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            View icon = v.findViewById(R.id.icon_tab);
            icon.setBackgroundResource(normalIcons[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(icon));
        }
    }

    // Tab reselected: reopens the panel if none is shown.
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Checks the activity's fl_editor, so a panel removed by a menu choice reopens on the next
        // tap of the same tab.
        Fragment fragmentByPosition = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_editor);
        Log.i("onTabSelectedEditor", "onTabReselected: " + tab.getPosition()+" "+fragmentByPosition);
        if (fragmentByPosition == null) {
            switch (tab.getPosition()) {
                case TAB_RADIUS:
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, RadiusBlurTabFragment.newInstance().setRadiusChangeListener(this))
                            .commit();
                    break;
                case TAB_COLOR:
                    Fragment fragment = new ColorBlurTabFragment()
                            .setColorListener(this);
                    fragment.setArguments(new Bundle());
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                            .replace(R.id.fl_editor, fragment)
                            .commit();
                    break;
            }
        }
    }

    /**
     * Passes the slider value and its bounds on unchanged.
     */
    @Override
    public void onRadiusChanged(int radius, int min, int max) {
        if (listener != null) {
            listener.onAdjust(radius, min, max);
        }
    }

    @Override
    public void handleBack() {

    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public EditorFragment setListener(EditorListener listener) {
        this.listener = listener;
        return this;
    }

    public interface EditorListener {
        void onSelect(int color);

        void onAdjust(int radius, int min, int max);
    }
}
