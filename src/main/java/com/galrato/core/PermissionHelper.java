/*
 * One static helper builds and shows a dialog the user must answer with a button. Settings leaves
 * for the system details page of this package; cancel hands control back to the caller's listener.
 */
package com.galrato.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import galrato.android.eraser.R;

/**
 * Shown after a permission was denied: the user can grant it in the app's settings page.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Settings opens the app's details page for a result with requestCode, so the caller checks
     * again on return; cancel runs onCancel.
     */
    public static void showSettingsDialog(final Activity activity, final int requestCode,
                                          DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity, R.style.MyDialogThemeWhite)
                .setTitle(R.string.permission_title_rationale)
                .setMessage(R.string.permission_settings_message)
                .setCancelable(false)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    // The dialog is closed before leaving, so it is gone when the activity
                    // returns.
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The result arrives in the activity's onActivityResult with this requestCode.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(R.string.label_cancel, onCancel)
                .show();
    }
}
