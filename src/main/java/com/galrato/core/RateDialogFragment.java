/*
 * Builds an AlertDialog whose rate button calls openStorePage. That method first tries a market:
 * link for this app's package and falls back to the store's web address when no app handles the
 * link.
 */
package com.galrato.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import galrato.android.eraser.R;

/**
 * Asks the user to rate the app; rate opens the app's store page, later only closes the dialog.
 */
public class RateDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext(), R.style.MyDialogThemeWhite)
                .setTitle(R.string.rate)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.later, null)
                .create();
    }

    private void openStorePage() {
        // The package name comes from the running app, so both links point at the installed app's
        // own listing.
        String packageName = requireContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: the web page shows the same listing.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
