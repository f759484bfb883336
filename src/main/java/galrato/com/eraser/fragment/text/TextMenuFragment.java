/*
 * Builds the text editing menu: newInstance stores the target view id and listeners in fields,
 * onViewCreated wires the five tab buttons and done to onClick, and selectTab switches between a
 * child-fragment panel for tabs 0 and 1 and a horizontal RecyclerView for tabs 2 to 4. currentTab
 * records the last tab chosen, so colour swatches from the one shared ColorAdapter reach the
 * stroke or the background callback. selectTab reads getView(), so it works only once the view
 * exists.
 */
package galrato.com.eraser.fragment.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import galrato.android.eraser.R;
import galrato.com.eraser.adapter.text.ColorAdapter;
import galrato.com.eraser.adapter.tool.ToolAdapter;
import galrato.com.eraser.callback.TextColorListener;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.textedit.TextEditFragment;
import galrato.com.eraser.textedit.TextSettingFragment;

/**
 * Text menu of the background, square and blur screens: a row of tabs under one panel. Tab 0 is
 * TextSettingFragment (colours and patterns), 1 is TextEditFragment (size and padding), 2 the
 * fonts, 3 the stroke colour and 4 the background colour of the text; done closes the menu.
 * Arguments: EXPAND_KEY (false opens the tab row alone, until a tab is tapped), TEXT_SIZE and
 * PADDING_TEXT (the size tab's start, unless the CollageView viewId has a text item selected).
 */
public class TextMenuFragment extends Fragment implements View.OnClickListener, TextColorListener {

    /**
     * Order matters: a button's index here is the tab number that onClick passes to selectTab.
     * selectTab's branches and onColorChanged's check for 3 rely on this order.
     */
    private static final int[] TABS = {R.id.tab_text_color, R.id.tab_text_size, R.id.tab_text_font,
            R.id.tab_text_stroke, R.id.tab_text_bg};
    private int viewId;
    private TextSettingFragment.TextSettingListener settingListener;
    private TextEditFragment.TextEditListener editListener;
    private TextMenuListener menuListener;
    private ToolAdapter.Listener fontListener;
    /**
     * Stays -1 until a tab is selected; with EXPAND_KEY false, getCurrentTab returns -1 until the
     * first tap.
     */
    private int currentTab = -1;

    /**
     * The listeners and viewId go into fields, not the arguments. The caller must still call
     * setArguments, because onViewCreated and selectTab(1) read getArguments() without a null
     * check.
     */
    public static TextMenuFragment newInstance(int viewId, TextSettingFragment.TextSettingListener settingListener,
                                               TextEditFragment.TextEditListener editListener,
                                               TextMenuListener menuListener, ToolAdapter.Listener fontListener) {
        TextMenuFragment fragment = new TextMenuFragment();
        fragment.viewId = viewId;
        fragment.settingListener = settingListener;
        fragment.editListener = editListener;
        fragment.menuListener = menuListener;
        fragment.fontListener = fontListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : TABS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.btn_text_done).setOnClickListener(this);
        RecyclerView list = view.findViewById(R.id.text_menu_list);
        // One horizontal list serves the font tab and both colour tabs; selectTab swaps its
        // adapter.
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Without EXPAND_KEY no tab is selected, so the panel and list keep their layout
        // visibility.
        if (getArguments().getBoolean("EXPAND_KEY")) {
            selectTab(0);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Shows the tab's panel; selecting the shown tab again builds it afresh. */
    public void selectTab(int tab) {
        currentTab = tab;
        // getView() is non-null only between onCreateView and onDestroyView.
        View panel = getView().findViewById(R.id.text_menu_panel);
        RecyclerView list = getView().findViewById(R.id.text_menu_list);
        // Tabs 0 and 1 show the panel and hide the list; tabs 2 to 4 do the reverse.
        panel.setVisibility(tab < 2 ? View.VISIBLE : View.GONE);
        list.setVisibility(tab < 2 ? View.GONE : View.VISIBLE);
        if (tab == 0) {
            showPanel(TextSettingFragment.newInstance(settingListener));
        } else if (tab == 1) {
            // Copies the fragment's arguments, so the caller's TEXT_SIZE and PADDING_TEXT are the
            // defaults and the fragment's own Bundle stays unchanged. A selected item with text
            // size 40 overrides this to TEXT_SIZE 40.
            Bundle args = new Bundle(getArguments());
            // Looked up in the activity, not in this fragment's view. instanceof is false for
            // null, so a missing view or a non-text item keeps the caller's values.
            View view = requireActivity().findViewById(viewId);
            if (view instanceof CollageView && ((CollageView) view).getCurrentItem() instanceof TextItem) {
                TextItem item = (TextItem) ((CollageView) view).getCurrentItem();
                args.putFloat("TEXT_SIZE", item.getTextSize());
                args.putFloat("PADDING_TEXT", item.getPaddingText());
            }
            Fragment sizeFragment = TextEditFragment.newInstance(editListener);
            sizeFragment.setArguments(args);
            showPanel(sizeFragment);
        } else if (tab == 2) {
            // A new adapter on every selection rebuilds the font list.
            list.setAdapter(new ToolAdapter(getContext(), fontListener));
        } else {
            // Tabs 3 and 4 share the palette in R.array.color_picker. This fragment is the swatch
            // listener, and onColorChanged uses currentTab to tell the two tabs apart.
            list.setAdapter(new ColorAdapter(getContext(), getResources().getIntArray(R.array.color_picker)).setListener(this));
        }
    }

    private void showPanel(Fragment fragment) {
        // replace removes the previous child, so text_menu_panel holds one panel at a time. commit
        // is asynchronous, so the new panel appears once the transaction runs.
        getChildFragmentManager().beginTransaction().replace(R.id.text_menu_panel, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Done returns before the tab loop, so it leaves currentTab unchanged.
        if (v.getId() == R.id.btn_text_done) {
            menuListener.onTextDone();
            return;
        }
        // Maps the clicked id to its index; an id not in TABS changes nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    /** A swatch of the stroke tab or of the background tab. */
    @Override
    public void onColorChanged(int color) {
        // Any tab other than 3 goes to the background callback. In the shown code only the colour
        // adapter of tabs 3 and 4 calls this method.
        if (currentTab == 3) {
            menuListener.onStrokeColorSelected(color);
        } else {
            menuListener.onTextBackgroundSelected(color);
        }
    }

    /** Patterns come through TextSettingFragment only, so none arrives here. */
    @Override
    public void onTextEntered(String input) {
    }

    public interface TextMenuListener {
        void onTextDone();

        void onStrokeColorSelected(int color);

        void onTextBackgroundSelected(int color);
    }
}
