/*
 * Base for text panels: gives subclasses an unset listener for confirm, reset, progress and close
 * events, and an empty back handler.
 */
package galrato.com.eraser.textedit;

import galrato.com.eraser.fragment.BaseFragment;

public class BaseTextFragment extends BaseFragment {

    public interface BaseTextListener {
        void onConfirm();
        void onReset();
        void onProgress(int progress);
        void onClose();
    }

    protected BaseTextListener listener = null;

    @Override
    public void handleBack() {

    }
}
