/*
 * Shows a one-line text editor, optionally prefilled, and hands the entered text back through
 * TextSaveListener. The prefilled flag is passed back as isExist, so the receiver can tell an edit
 * of existing text from new text. The views are bound and the keyboard is raised in
 * onActivityCreated, after the arguments have been read in onAttach. The keyboard is hidden again
 * on every button click and on onStop.
 */
package galrato.com.eraser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import galrato.android.eraser.R;

public class InputTextFragment extends BaseFragment implements View.OnClickListener {
    private String initialText;
    private TextSaveListener saveListener;
    private EditText inputText;

    public interface TextSaveListener {
        void onTextSaved(String text, boolean isExist);
    }

    /**
     * True when initialText should be placed in the field; it is also returned to the listener as
     * isExist.
     */
    private boolean prefilled;

    /**
     * The text and flag go in the arguments and the listener in a field, which onAttach takes back
     * when the system recreates the fragment.
     */
    public static InputTextFragment newInstance(TextSaveListener saveListener, String initialText, boolean prefilled) {
        InputTextFragment fragment = new InputTextFragment();
        fragment.saveListener = saveListener;
        Bundle args = new Bundle();
        args.putString("initial_text", initialText);
        args.putBoolean("prefilled", prefilled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireArguments throws if no arguments were set, so the fragment must be built through
        // newInstance.
        initialText = requireArguments().getString("initial_text");
        prefilled = requireArguments().getBoolean("prefilled");
        // A listener passed to newInstance is kept, and findListener is asked for one only when
        // the field is empty.
        if (saveListener == null) saveListener = findListener(this, TextSaveListener.class);
    }

    private void bindInput() {
        inputText = getView().findViewById(R.id.txt_input);
    }

    private void bindButtons() {
        getView().findViewById(R.id.btn_close_input).setOnClickListener(this);
        getView().findViewById(R.id.btn_save_input).setOnClickListener(this);
    }

    private void showKeyboard() {
        // SHOW_IMPLICIT asks the keyboard to open for inputText, which must already have focus.
        InputMethodManager imgr = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onDestroy() {
        inputText.clearFocus();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Hiding here as well covers the fragment leaving the screen without a button press.
        hideKeyboard(inputText);
        super.onStop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        bindInput();
        bindButtons();
        // When prefilled is false, initialText is ignored and the field starts empty.
        if (prefilled) inputText.setText(initialText);
        inputText.setSingleLine();
        // Focus comes before showKeyboard, because the keyboard request names this view.
        inputText.requestFocus();
        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_input:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_save_input:
                if (saveListener != null) {
                    // The back stack is popped before the listener runs, so the listener is called
                    // while this fragment is being removed. With no listener, save does nothing
                    // and the fragment stays.
                    requireActivity().getSupportFragmentManager().popBackStack();
                    saveListener.onTextSaved(inputText.getText().toString(), prefilled);
                }
                break;
        }
        // Runs after either button, so both close and save dismiss the keyboard.
        hideKeyboard(inputText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_input_text_sticker, container, false);
    }

    private void hideKeyboard(EditText et) {
        // Returns at once if the view was never bound.
        if (et == null) return;
        if (et.isFocused()) {
            et.clearFocus();
        }
        InputMethodManager imgr = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the hide request to the window that holds the field.
        imgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void handleBack() {

    }
}
