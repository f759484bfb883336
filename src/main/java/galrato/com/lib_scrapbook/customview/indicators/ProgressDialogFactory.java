/*
 * Gives the canvas screens their busy dialog by delegating to LoadingDialog, so every caller shows
 * the same dialog.
 */
package galrato.com.lib_scrapbook.customview.indicators;

import android.app.Activity;
import android.app.ProgressDialog;

import galrato.com.eraser.dialog.LoadingDialog;

/**
 * Makes the canvas's busy dialog: the app's LoadingDialog, which only code can close.
 */
public class ProgressDialogFactory {

    public static ProgressDialog create(Activity activity) {
        return LoadingDialog.createDialog(activity);
    }
}
