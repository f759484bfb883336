package galrato.com.eraser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.i0;

import galrato.android.eraser.R;

/**
 * Single-line text entry whose result goes to TextSaveListener together with the prefilled flag.
 */
public class InputTextFragment extends BaseFragment implements View.OnClickListener {
    private String initialText;
    private TextSaveListener saveListener;
    private EditText inputText;

    public interface TextSaveListener {
        /**
         * isExist receives the prefilled value given to newInstance.
         */
        void onTextSaved(String text, boolean isExist);
    }

    /**
     * When true, initialText is put into the field; otherwise the field keeps its layout content.
     */
    private boolean prefilled;

    public static InputTextFragment newInstance(TextSaveListener saveListener, String initialText, boolean prefilled) {
        InputTextFragment fragment = new InputTextFragment();
        fragment.saveListener = saveListener;
        fragment.initialText = initialText;
        fragment.prefilled = prefilled;
        return fragment;
    }

    private void bindInput() {
        inputText = (EditText) r1().findViewById(R.id.txt_input);
    }

    private void bindButtons() {
        r1().findViewById(R.id.btn_close_input).setOnClickListener(this);
        r1().findViewById(R.id.btn_save_input).setOnClickListener(this);
    }

    private void showKeyboard() {
        InputMethodManager imgr = (InputMethodManager) e2().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void J1() {
        inputText.clearFocus();
        super.J1();
    }

    @Override
    public void N1() {
        super.N1();
    }

    @Override
    public void Q1() {
        hideKeyboard(inputText);
        super.Q1();
    }

    @Override
    public void g(@i0 Bundle savedInstanceState) {
        super.g(savedInstanceState);
        // ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens.
        c2().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        bindInput();
        bindButtons();
        if (prefilled) inputText.setText(initialText);
        inputText.setSingleLine();
        // Focus comes before showKeyboard, because showSoftInput targets inputText.
        inputText.requestFocus();
        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_input:
                L0().G().j();
                break;
            case R.id.btn_save_input:
                // With no saveListener the save button does nothing.
                if (saveListener != null) {
                    c2().G().j();
                    saveListener.onTextSaved(inputText.getText().toString(), prefilled);
                }
                break;
        }
        // Runs for every click, including ids the switch does not handle.
        hideKeyboard(inputText);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text_sticker, container, false);
    }

    private void hideKeyboard(EditText et) {
        // Returns quietly on null, for example before bindInput has run.
        if (et == null) return;
        if (et.isFocused()) {
            et.clearFocus();
        }
        InputMethodManager imgr = (InputMethodManager) e2().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void handleBack() {

    }
}
