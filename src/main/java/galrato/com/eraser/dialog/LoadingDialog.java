/*
 * A loading dialog built on ProgressDialog that swaps the stock progress layout for a custom
 * layout with a transparent window background and one message line. The two createDialog factories
 * return it indeterminate and non-cancelable. The message is read only in onCreate, so it must be
 * supplied through the constructor before the dialog is first shown.
 */
package galrato.com.eraser.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import galrato.android.eraser.R;
import galrato.com.eraser.custom.indicators.AVLoadingIndicatorView;

public class LoadingDialog extends ProgressDialog {

    /**
     * Stays null unless the (Context, String) constructor is used.
     */
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog createDialog(Context context) {
        ProgressDialog ld = new LoadingDialog(context);
        ld.setIndeterminate(true);
        ld.setCancelable(false);
        return ld;
    }

    public static ProgressDialog createDialog(Context context, String message) {
        ProgressDialog ld = new LoadingDialog(context, message);
        ld.setIndeterminate(true);
        ld.setCancelable(false);
        return ld;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_dialog);
        TextView textView = findViewById(R.id.text_message);

        // A null message (the one-argument and theme constructors) leaves the text view empty.
        textView.setText(message);
        AVLoadingIndicatorView avi = findViewById(R.id.avloading_indicators);
    }

}
