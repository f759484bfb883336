/*
 * Base for bottom menus that holds an OnItemSelectedListener and can find an EditorFragment or
 * EditorTabsFragment shown in the bottom_menu container. Both lookups use getFragmentManager(),
 * the manager this fragment was added to, and return null when nothing or another type is there.
 */
package galrato.com.eraser.fragment.editor;

import androidx.fragment.app.Fragment;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.BaseFragment;

public class MenuFragment extends BaseFragment {

    /**
     * EditorFragment implements this and closes its open panel on any id.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }


    private OnItemSelectedListener listener;

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    protected EditorFragment findEditorFragment() {
        Fragment fm = getFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fm instanceof EditorFragment) {
            return ((EditorFragment) fm);
        }

        return null;
    }

    protected EditorTabsFragment findMenuFragment() {
        Fragment fm = getFragmentManager().findFragmentById(R.id.bottom_menu);
        if (fm instanceof EditorTabsFragment) {
            return ((EditorTabsFragment) fm);
        }
        return null;
    }

    public OnItemSelectedListener getListener() {
        return listener;
    }

    @Override
    public void handleBack() {
    }
}
