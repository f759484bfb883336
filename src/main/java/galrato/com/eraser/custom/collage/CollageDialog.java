package galrato.com.eraser.custom.collage;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import galrato.android.eraser.R;

/**
 * A message with an OK button for the collage screens.
 */
public final class CollageDialog {

    private CollageDialog() {
    }

    public static void show(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, onOk).show();
    }
}
