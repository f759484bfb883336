/*
 * Shows a "please wait" dialog with a loading indicator that the user cannot close by touch, back
 * or search. The window has no title and a transparent background, so only the inflated layout is
 * visible. The TAG gives callers a fixed fragment-manager tag for showing and later finding the
 * dialog, which must be dismissed in code.
 */
package galrato.com.eraser.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.indicators.AVLoadingIndicatorView;

public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    public static ProgressDialogFragment newInstance() {

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // The arguments bundle is empty; it is set so that requireArguments-style access does not
        // fail.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent on purpose (hence the lint suppression); the dialog window
        // becomes its container.
        View rootView = inflater.inflate(R.layout.fragment_progress_dialog, null, false);

        TextView tv = rootView.findViewById(R.id.crop_tv);
        tv.setText(R.string.Please);
        // The indicator is looked up but not changed; it runs as the layout defines it.
        AVLoadingIndicatorView loading = rootView.findViewById(R.id.crop_loading);

        return rootView;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the content view is set, which DialogFragment does only
        // after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is set on the Dialog itself, so outside touches and cancel requests are both
        // ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back and search, so neither key reaches the dialog; all
                // other keys are passed on.
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });

        return dialog;
    }
}
