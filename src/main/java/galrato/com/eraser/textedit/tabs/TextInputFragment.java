/*
 * Text entry screen for a text sticker: an edit field limited to 150 characters and prefilled with
 * the current sticker text, plus cancel, OK, clear and root-tap handlers. On resume it focuses the
 * field and opens the keyboard. Cancel and OK both hide the keyboard and go back. OK then hands
 * the trimmed text to the CollageFragment found by its simple class name, either adding a new text
 * sticker or updating the current one depending on EXTRA_TEXT_INPUT_STATE.
 */
package galrato.com.eraser.textedit.tabs;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.lib.collageview.utils.KeyboardUtils;
import com.lib.collageview.util.LogUtils;

import galrato.android.eraser.R;
import galrato.com.eraser.fragment.BaseFragment;
import galrato.com.eraser.fragment.CollageFragment;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class TextInputFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TextInputFragment.class.getSimpleName();
    /**
     * Set in onViewCreated; read by onResume and by every click branch.
     */
    private AppCompatEditText inputField;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.log(TAG, "requested=" + inputField.isFocused());
        // Focuses the field and opens the keyboard only when the field lacks focus, so resuming
        // with focus already there does nothing more.
        if (inputField != null && !inputField.isFocused()) {
            LogUtils.log(TAG, "requested now");
            inputField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), inputField);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_input, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                KeyboardUtils.hideKeyboard(getActivity(), inputField);
                getActivity().onBackPressed();
                break;
            case R.id.btn_ok:
                KeyboardUtils.hideKeyboard(getActivity(), inputField);
                getActivity().onBackPressed();
                // Trimmed, so input made only of spaces counts as empty and nothing is applied.
                String rslt = inputField.getText().toString().trim();
                LogUtils.log(TAG, "auto newlines = " + inputField.getLineCount());
                LogUtils.log(TAG, "rslt=" + rslt);
                if (rslt.isEmpty()) {
                    LogUtils.log(TAG, "dissmiss frag");
                    return;
                }
                if (getArguments() == null) {
                    return;
                }
                // A collage type of 19 ends here without applying the text.
                if (getArguments().getInt("EXTRA_COLLAGE_TYPE") == 19)
                    return;
                // State 2 adds a new sticker and state 1 updates the existing one. Any other
                // value, or a state whose matching fragment is not found, only logs.
                int state = getArguments().getInt("EXTRA_TEXT_INPUT_STATE");
                Fragment parentFrag = getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.content_main);
                LogUtils.log(TAG, "TextInput parentFrag 111111: " + parentFrag);
                // The add path needs this input fragment to be the one currently in content_main.
                if ((parentFrag instanceof TextInputFragment) && state == 2) {
                    LogUtils.log(TAG, "TextInput addStickerTextFragment: ");
                    CollageFragment collageFragment = (CollageFragment) getActivity().getSupportFragmentManager()
                        .findFragmentByTag(CollageFragment.class.getSimpleName());
                    collageFragment.addStickerTextFragment(rslt);
                    break;
                }
                // The update path looks the collage fragment up by tag instead of by container.
                parentFrag = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(CollageFragment.class.getSimpleName());

                LogUtils.log(TAG, "TextInput parentFrag 22222: " + parentFrag);
                if ((parentFrag instanceof CollageFragment) && state == 1) {
                    CollageFragment ParentFragment = (CollageFragment) parentFrag;
                    ParentFragment.updateStickerTextFragment(rslt);
                    break;
                }
                LogUtils.log(TAG, "parentFrag instanceof CollageFragment NOTTT");
                break;
            case R.id.btn_clear_text:
                // Empties the field in place without leaving the screen or changing the keyboard.
                inputField.getText().clear();
                break;
            case R.id.root_text_input_view:
                KeyboardUtils.showKeyboard(getActivity(), inputField);
                break;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = (AppCompatEditText) view.findViewById(R.id.ed_input);
        InputFilter[] filters = new InputFilter[1];
        // Caps typed and pasted text at 150 characters.
        filters[0] = new InputFilter.LengthFilter(150);
        inputField.setFilters(filters);
        if (getArguments() != null) {
            String curTxtInput = getArguments().getString("EXTRA_CURRENT_TEXT_STICKER", "");
            if (!curTxtInput.equals("")) {
                inputField.setText(curTxtInput);
                // Puts the cursor after the prefilled text, e.g. at index 5 for a five-letter
                // word.
                inputField.setSelection(curTxtInput.length());
            }
        }
        view.findViewById(R.id.btn_cancel)
            .setOnClickListener(this);
        view.findViewById(R.id.btn_ok)
            .setOnClickListener(this);
        view.findViewById(R.id.btn_clear_text)
            .setOnClickListener(this);
        view.findViewById(R.id.root_text_input_view)
            .setOnClickListener(this);
    }

    @Override
    public void handleBack() {
    }
}
