/*
 * Base class for the text editing tabs: it holds the tab ids and a shared TabActionListener. Each
 * shown subclass notifies that listener with its own id when its expand button is pressed, and
 * back is handled with no action.
 */
package galrato.com.eraser.textedit.tabs;

import galrato.com.eraser.fragment.BaseFragment;

public class TextTabFragment extends BaseFragment {
    public static final int TAB_NONE = 0;
    public static final int TAB_BACKGROUND = 1;
    public static final int TAB_TEXT_SIZE = 2;
    public static final int TAB_EVENT = 3;

    /**
     * Protected so subclasses can notify it directly; may be null, and subclasses check for that
     * before calling.
     */
    protected TabActionListener tabListener;

    /**
     * Returns the base type, so subclass setters must come earlier in a chain.
     */
    public TextTabFragment setTabListener(TabActionListener tabListener) {
        this.tabListener = tabListener;
        return this;
    }

    @Override
    public void handleBack() {
    }

    public interface TabActionListener {
        void onTabSelected(int tab);
    }
}
