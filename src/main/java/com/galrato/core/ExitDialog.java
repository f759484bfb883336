/*
 * A Builder gathers the activity, the exit listener and the rate switch, and build copies them
 * into an ExitDialog. show builds a fresh AlertDialog on every call, and its yes button calls
 * OnExitListener.onExit. The neutral rate button appears only when rating is on and the activity
 * is an AppCompatActivity, whose support fragment manager hosts the RateDialogFragment.
 */
package com.galrato.core;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import galrato.android.eraser.R;

/**
 * Asks before leaving the app. Exit tells the {@link OnExitListener}; cancel only closes the
 * dialog. With rating enabled it also offers the rate dialog; with ads enabled it would show a
 * preloaded native ad, and none loads while the ad service is a stand-in.
 */
public class ExitDialog {

    private final Activity activity;
    private final OnExitListener listener;
    private final boolean rateEnabled;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        rateEnabled = builder.rateEnabled;
    }

    /**
     * Shows the dialog unless the activity is finishing; the result tells whether it showed.
     */
    public boolean show() {
        // Nothing is shown over an activity that is already finishing; the caller can act on the
        // false result.
        if (activity.isFinishing()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogThemeWhite)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.exit)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onExit())
                .setNegativeButton(R.string.no, null);
        // The instanceof check guards the cast below; other activities get no rate button even
        // with rating on.
        if (rateEnabled && activity instanceof AppCompatActivity) {
            builder.setNeutralButton(R.string.rate, (dialog, which) -> new RateDialogFragment()
                    .show(((AppCompatActivity) activity).getSupportFragmentManager(), "rate"));
        }
        builder.show();
        return true;
    }

    public static class Builder {

        private final Activity activity;
        private final OnExitListener listener;
        /**
         * Rating is offered unless setRateEnabled turns it off.
         */
        private boolean rateEnabled = true;

        public Builder(Activity activity, String adUnitId, OnExitListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder setRateEnabled(boolean rateEnabled) {
            this.rateEnabled = rateEnabled;
            return this;
        }

        /** No native ad loads while the ad service is a stand-in, so there is none to show. */
        public Builder setAdsEnabled(boolean adsEnabled) {
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
