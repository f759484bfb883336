/*
 * Builds a plain AlertDialog titled with the app name and showing the collage info text; OK has no
 * listener, so it only closes the dialog.
 */
package com.galrato.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import galrato.android.eraser.R;

/**
 * The app's about box: its name and what the collage home offers.
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage(R.string.collage_info)
                .setPositiveButton(R.string.label_ok, null)
                .create();
    }
}
