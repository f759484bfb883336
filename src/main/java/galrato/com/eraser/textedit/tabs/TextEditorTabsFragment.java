/*
 * Builds a four-tab bar when its view is created. On each selection it pops the previous tab's
 * fragment off the activity back stack and adds the new one into R.id.content_main with one back
 * stack entry. Child fragments report edits back through the interfaces this class implements.
 * Each callback is relayed to Listener, sometimes under another method name, or to
 * MenuActionListener for the sticker moves. The fragment manager comes from the activity saved in
 * onAttach and is cached in fragmentManager, which show and hide share, so tab switching works
 * only after attach.
 */
package galrato.com.eraser.textedit.tabs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.util.Logger;

import galrato.android.eraser.R;
import galrato.com.eraser.callback.MenuActionListener;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.image.PrefsManager;

/**
 * Hosts a four-tab bar and swaps a child fragment into R.id.content_main for each tab. Editing
 * events go out through Listener and menu events through MenuActionListener. Both are optional,
 * and events are dropped while the matching one is null.
 */
public class TextEditorTabsFragment extends BaseFragment
        implements TabLayout.OnTabSelectedListener, TextTabFragment.TabActionListener,
        TextSizeFragment.TextSizeListener, BackgroundTintFragment.BackgroundListener, MenuActionListener, TextStyleFragment.StyleListener {
    private static final String TAG = TextEditorTabsFragment.class.getSimpleName();
    /**
     * Set in onViewCreated; selectTab, showChildFragment and showSizeFragment read its height, so
     * they need the view created first.
     */
    private TabLayout tabLayout;
    /**
     * The host saved in onAttach; the fragment manager is taken from it.
     */
    private FragmentActivity activity;
    private Listener listener;
    /**
     * Receives the sticker move, zoom, rotate and opacity events.
     */
    private MenuActionListener eventListener;
    /**
     * Indexed by tab position, in step with selectedTabIcons. Both arrays must keep the same
     * length and order, because updateTabIcons reads selectedTabIcons[i] for every i below
     * tabIcons.length.
     */
    private int[] tabIcons = {
            R.drawable.ic_text,
            R.drawable.ic_color_txt,
            R.drawable.ic_edit_txt,
            R.drawable.ic_settings,
    };
    private int[] selectedTabIcons = {
            R.drawable.ic_font_text_blue,
            R.drawable.ic_btn_bg_blue,
            R.drawable.ic_btn_margin_blue,
            R.drawable.ic_settings_blue,
    };
    /**
     * Cached on first use and shared by showChildFragment, showSizeFragment and
     * hideCurrentFragment, so adds and pops go to the activity's manager and its back stack, not
     * to a child manager.
     */
    private FragmentManager fragmentManager = null;

    // Whether the fragment belonging to the given tab is already in the content container
    private boolean isTabShowing(int position) {
        // Looks up the container through getActivity() directly, so it works even before
        // fragmentManager is cached. Example: with TextSizeFragment shown, position 2 gives true
        // and position 0 gives false.
        Fragment currentFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        // Positions 0 to 3 map to style, background tint, size and editor fragments, and must
        // match the cases in selectTab. Any other position yields false.
        boolean tab =
                (currentFrag instanceof TextStyleFragment) && (0 == position) ||
                        (currentFrag instanceof BackgroundTintFragment) && (1 == position) ||
                        (currentFrag instanceof TextSizeFragment) && (2 == position) ||
                        (currentFrag instanceof TextEditorFragment) && (3 == position);
        return tab;
    }

    /**
     * Returns early when the tab's fragment is already showing, so reselecting a tab never stacks
     * a duplicate. Icons are updated only when a case reaches its break, not on an early return.
     */
    private void selectTab(TabLayout.Tab tab) {
        // Runs first so that hideCurrentFragment, which pops only when fragmentManager is set,
        // already has a manager on the very first selection.
        ensureFragmentManager();

        // A position outside 0 to 3 matches no case, so nothing is added or removed and
        // updateTabIcons leaves every tab normal.
        switch (tab.getPosition()) {
            case 0: {
                if (isTabShowing(0)) {
                    Logger.log(TAG, "removeCurrentTabFragment tab showed=" + 0);
                    return;
                }
                // Pops the old tab before the new one is queued; both go through the same
                // manager's queue, so the old tab leaves before the new one arrives.
                hideCurrentFragment();
                // The style fragment is added after a post, and skipped if the tab bar still has
                // no height. Its height is handed to the child as EXTRA_TAB_LAYOUT_HEIGHT.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tabLayout.getHeight() <= 0) {
                            return;
                        }

                        // The listener is set before the fragment is added, so style events come
                        // back here from the start.
                        TextStyleFragment textStyleFragment = new TextStyleFragment()
                                .setStyleListener(TextEditorTabsFragment.this);
                        showChildFragment(textStyleFragment);
                    }
                });
                break;
            }

            case 1: {
                if (isTabShowing(1)) {
                    return;
                }

                // When getArguments() yields null the tab switch is abandoned, so the current
                // fragment and the icons stay as they are.
                if (getArguments() == null) {
                    return;
                }

                getArguments().getInt("EXTRA_TEXT_COLOR_2");
                // The tint tab opens with the background colour saved under KEY_BG_COLOR_TEXT, or
                // black when none was saved.
                int colorBg = PrefsManager.getInstance().getInt("KEY_BG_COLOR_TEXT", Color.BLACK);

                hideCurrentFragment();

                BackgroundTintFragment backgroundTintFragment = new BackgroundTintFragment().setBackgroundListener(this);
                // This bundle is reused by showChildFragment, which adds the tab bar height to it,
                // so the child gets both values.
                Bundle args = new Bundle();
                args.putInt("EXTRA_TEXT_COLOR_1", colorBg);
                backgroundTintFragment.setArguments(args);
                showChildFragment(backgroundTintFragment);
                break;
            }

            case 2: {
                if (isTabShowing(2)) {
                    Logger.log(TAG, "removeCurrentTabFragment tab showed=" + 2);
                    return;
                }
                hideCurrentFragment();
                // Unlike the other tabs, this path runs executePendingTransactions, so the pop and
                // the add take effect before selectTab goes on.
                showSizeFragment();
                break;
            }

            case 3: {
                if (isTabShowing(3)) {
                    Logger.log(TAG, "removeCurrentTabFragment tab showed=" + 3);
                    return;
                }
                hideCurrentFragment();
                showChildFragment(new TextEditorFragment().setEditorListener(this));
                break;
            }
        }

        updateTabIcons(tab.getPosition());
    }

    /**
     * Besides the tab bar height, the size fragment receives the size and padding progress. It is
     * registered under the TextSizeFragment simple name, where showChildFragment uses the
     * TextTabFragment one.
     */
    private void showSizeFragment() {
        if (getArguments() == null) {
            return;
        }

        // Bundle.getInt yields 0 for a missing key, so absent progress values reach the size tab
        // as 0.
        int sizeProgress = getArguments().getInt("EXTRA_SIZE_PROGRESS");
        int paddingProgress = getArguments().getInt("EXTRA_PADDING_PROGRESS");

        TextSizeFragment sizeFragment = new TextSizeFragment().setSizeListener(this);

        Bundle args = new Bundle();
        args.putInt("EXTRA_TEXT_SIZE_KEY", sizeProgress);
        args.putInt("EXTRA_TEXT_SIZE_PADDING", paddingProgress);
        args.putFloat("EXTRA_TAB_LAYOUT_HEIGHT", tabLayout.getHeight());
        sizeFragment.setArguments(args);
        // Without this, the size tab's tab events would not come back to onTabSelected(int).
        sizeFragment.setTabListener(this);

        // The manager comes from the activity stored in onAttach(Activity), so this must run after
        // attach. If it is still null, nothing is added.
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        if (fragmentManager == null) {
            Logger.log(TAG, "getSupportFragmentManager fragMgr is null");
            return;
        } else {
            // Tagged and stacked under the TextSizeFragment simple name; hideCurrentFragment still
            // removes it with a plain popBackStack, since each tab pushes exactly one entry.
            fragmentManager.beginTransaction().add(R.id.content_main, sizeFragment, TextSizeFragment.class.getSimpleName())
                    .addToBackStack(TextSizeFragment.class.getSimpleName()).commit();
            // Runs the queued pop and this add now, so a following isTabShowing(2) already finds
            // the size fragment in content_main.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Caches the manager from the attached activity; activity must already be set.
     */
    private void ensureFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
    }

    /**
     * Left empty; the old tab's icon is reset by updateTabIcons when the new tab is selected, and
     * its fragment is removed by hideCurrentFragment.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Alignment callbacks are relayed to Listener under the same names.
     */
    @Override
    public void onAlignRight() {
        if (listener != null) {
            listener.onAlignRight();
        }
    }

    @Override
    public void onAlignLeft() {
        if (listener != null) {
            listener.onAlignLeft();
        }
    }

    /**
     * The sticker callbacks from MenuActionListener go to eventListener unchanged, under the same
     * method names.
     */
    @Override
    public void onStickerZoomIn() {
        if (eventListener != null) {
            eventListener.onStickerZoomIn();
        }
    }

    @Override
    public void onStickerMoveDown() {
        if (eventListener != null) {
            eventListener.onStickerMoveDown();
        }
    }

    @Override
    public void onStickerMoveRight() {
        if (eventListener != null) {
            eventListener.onStickerMoveRight();
        }
    }

    @Override
    public void onStickerMoveUp() {
        if (eventListener != null) {
            eventListener.onStickerMoveUp();
        }
    }

    /**
     * Routes to selectTab, as onTabReselected does. The isTabShowing check turns a repeated call
     * for the same tab into a no-op.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab);
    }

    /**
     * Only position select gets its highlighted icon, and every other tab gets its normal one. A
     * select outside 0 to 3 leaves all tabs normal, and positions with no tab are skipped.
     */
    public void updateTabIcons(int select) {
        // Example: select 2 gives tab 2 ic_btn_margin_blue, and gives tabs 0, 1 and 3 their normal
        // icons ic_text, ic_color_txt and ic_settings.
        int length = tabIcons.length;
        for (int i = 0; i < length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                if (select == i) {
                    tab.setIcon(selectedTabIcons[i]);
                } else {
                    tab.setIcon(tabIcons[i]);
                }
            }

        }
    }

    /**
     * Also serves the style tab, whose onTextChanged carries a pattern's asset path, so that path
     * reaches listener.onTextChanged as given.
     */
    @Override
    public void onTextChanged(String text) {
        if (listener != null) {
            listener.onTextChanged(text);
        }
    }

    @Override
    public void onColorChanged(int color) {
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }

    /**
     * The tint tab's colour goes out as onBackgroundColorChanged.
     */
    @Override
    public void onBackgroundColorSelected(int color) {
        if (listener != null) {
            listener.onBackgroundColorChanged(color);
        }
    }

    /**
     * Acts only when content_main holds one of the four tab fragments, so other fragments there
     * are left alone. It does nothing until fragmentManager has been cached.
     */
    public void hideCurrentFragment() {
        // Each tab add pushed one back stack entry, so one pop removes exactly the tab fragment
        // found here.
        Fragment currentFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if ((currentFrag instanceof TextStyleFragment) || (currentFrag instanceof BackgroundTintFragment) ||
                (currentFrag instanceof TextSizeFragment) || (currentFrag instanceof TextEditorFragment)) {
            if (fragmentManager != null) {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onStickerRotateLeft() {
        if (eventListener != null) {
            eventListener.onStickerRotateLeft();
        }
    }

    @Override
    public void onAlignCenter() {
        if (listener != null) {
            listener.onAlignCenter();
        }
    }

    @Override
    public void onStickerMoveLeft() {
        if (eventListener != null) {
            eventListener.onStickerMoveLeft();
        }
    }

    /**
     * Padding and size come from the size tab as progress values and pass on unchanged.
     */
    @Override
    public void onPaddingChanged(int paddingChanged) {
        if (listener != null) {
            listener.onPaddingChanged(paddingChanged);
        }
    }

    @Override
    public void onSizeChanged(int newSize) {
        if (listener != null) {
            listener.onSizeChanged(newSize);
        }
    }

    /**
     * A pattern picked in the tint tab goes out as onBackgroundPatternChanged.
     */
    @Override
    public void onHybridBackgroundSelected(String bgName) {
        if (listener != null) {
            listener.onBackgroundPatternChanged(bgName);
        }
    }

    /**
     * Left empty, so a handleBack call has no effect here.
     */
    @Override
    public void handleBack() {
    }

    @Override
    public void onStickerOpacity() {
        if (eventListener != null) {
            eventListener.onStickerOpacity();
        }
    }

    @Override
    public void onStickerZoomOut() {
        if (eventListener != null) {
            eventListener.onStickerZoomOut();
        }
    }

    /**
     * A child's tab event only hides the current fragment; it neither selects another tab nor
     * updates icons.
     */
    @Override
    public void onTabSelected(int position) {
        // The position is only logged. After the pop the container is empty while the tab's icon
        // stays highlighted; tapping that tab again comes through onTabReselected and adds its
        // fragment back.
        Logger.log(TAG, "onListenerExpandBackText at " + position);
        hideCurrentFragment();

    }

    @Override
    public void onStickerRotateRight() {
        if (eventListener != null) {
            eventListener.onStickerRotateRight();
        }
    }

    /**
     * Fonts from the style tab pass on unchanged.
     */
    @Override
    public void onFontChanged(Typeface typeface) {
        if (listener != null) {
            listener.onFontChanged(typeface);
        }
    }

    /**
     * Stores the host before calling super; every later manager lookup goes through this field.
     */
    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity, or the cast throws ClassCastException.
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered before the tabs exist, and TabLayout selects the first tab
        // added, so adding tab 0 below already runs selectTab for the style tab.
        tabLayout = view.findViewById(R.id.tab_layout_text);
        tabLayout.addOnTabSelectedListener(this);

        // One custom tab is added per tabIcons entry, so the tab count equals the array length and
        // matches positions 0 to 3 in selectTab. Every tab starts with its unselected icon.
        for (int i = 0; i < tabIcons.length; i++) {
            // Inflated with no parent; only its R.id.icon_tab view is passed to setCustomView.
            View customTab = getActivity().getLayoutInflater().inflate(R.layout.custom_tab, null);
            View icon = customTab.findViewById(R.id.icon_tab);
            icon.setBackgroundResource(tabIcons[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(icon));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_text, container, false);
        return view;
    }

    /**
     * Each child receives the tab bar height, which is 0 if called before layout, beside any
     * arguments it already has, and reports tab events back to this fragment.
     */
    private void showChildFragment(TextTabFragment fragment) {
        // Keeps any arguments the caller set, such as the tint tab's colour, and adds the height
        // beside them.
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putFloat("EXTRA_TAB_LAYOUT_HEIGHT", tabLayout.getHeight());
        fragment.setArguments(args);
        fragment.setTabListener(this);

        if (fragmentManager == null) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        if (fragmentManager == null) {
            Logger.log(TAG, "getSupportFragmentManager fragMgr is null");
            return;
        } else {
            // Unlike showSizeFragment, this commit is not executed at once, so the fragment
            // appears when the manager runs its queue.
            fragmentManager.beginTransaction().add(R.id.content_main, fragment)
                    .addToBackStack(TextTabFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting takes the same path, so tapping the tab already showing does nothing, while
        // tapping it after the container was emptied adds the fragment again.
        selectTab(tab);
    }

    /**
     * Setters return this for chaining.
     */
    public TextEditorTabsFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TextEditorTabsFragment setEventListener(MenuActionListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * The style tab sends the bar's int progress, 0 to 255, widened to a float.
     */
    @Override
    public void onOpacityChanged(float opacity) {
        if (listener != null) {
            listener.onOpacityChanged(opacity);
        }
    }

    /**
     * Called by the style tab once its rows are built; nothing is done here.
     */
    @Override
    public void initData() {
    }

    /**
     * Implemented by whatever edits the text item; each method receives one change from the tabs
     * as it happens.
     */
    public interface Listener {
        void onAlignRight();

        void onAlignLeft();

        void onOpacityChanged(float opacity);

        void onFontChanged(Typeface typeface);

        void onTextChanged(String text);

        void onColorChanged(int color);

        void onBackgroundColorChanged(int color);

        void onAlignCenter();

        void onSizeChanged(int progress);

        void onPaddingChanged(int progress);

        /** A bag icon name for the text's background. */
        void onBackgroundPatternChanged(String bgName);
    }
}
