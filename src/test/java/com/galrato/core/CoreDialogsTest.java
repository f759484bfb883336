/*
 * Checks the shared dialogs from com.galrato.core against a BaseActivity that has been created and
 * resumed. Each test shows a dialog, and the click helper runs the main looper around a button
 * press. The test then reads what the shadow activity recorded, such as started intents and their
 * request codes, or checks the counters its listeners changed. Covered are the exit dialog's two
 * buttons, its refusal to show over a finishing activity, the settings dialog's app-details launch
 * and the rate dialog's store link.
 */
package com.galrato.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import galrato.com.eraser.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CoreDialogsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own set-up activity, and
     * the finish call in one test cannot reach another.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(BaseActivity.class);

    /** Clicks a button of the dialog shown last, and lets its click message run. */
    private static void click(int which) {
        // Idling first lets a dialog whose showing was only posted, as a DialogFragment's is,
        // exist before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitDialogExitTellsTheListenerAndCancelOnlyCloses() {
        // A one-element array lets the lambda count, since captured locals must be effectively
        // final.
        int[] exits = {0};
        ExitDialog dialog = new ExitDialog.Builder(activity, "unit", () -> exits[0]++)
                .setRateEnabled(false).setAdsEnabled(false).build();

        // show returns true when it displays the dialog.
        assertTrue(dialog.show());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancel only dismisses the dialog, and the listener stays uncalled.
        assertEquals(0, exits[0]);

        // The same ExitDialog object is shown again, so show must work after an earlier dismissal.
        assertTrue(dialog.show());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, exits[0]);
    }

    @Test
    public void exitDialogDoesNotShowForAFinishingActivity() {
        // finish only marks the activity as finishing, and show must then decline and return
        // false.
        activity.finish();
        assertFalse(new ExitDialog.Builder(activity, "unit", () -> { }).build().show());
    }

    @Test
    public void settingsDialogOpensTheAppSettingsForResultAndCancelRunsTheListener() {
        boolean[] cancelled = {false};
        // The request code 101 should come back unchanged on the recorded startActivityForResult.
        PermissionHelper.showSettingsDialog(activity, 101, (d, w) -> cancelled[0] = true);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, forResult.intent.getAction());
        // The data URI is "package:" followed by the package name, so the settings screen opens on
        // this app.
        assertEquals("package:" + activity.getPackageName(), forResult.intent.getDataString());
        assertEquals(101, forResult.requestCode);
        assertFalse(cancelled[0]);

        PermissionHelper.showSettingsDialog(activity, 101, (d, w) -> cancelled[0] = true);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled[0]);
        // getNextStartedActivityForResult removes what it returns, so null here means the negative
        // button started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void rateOpensTheStorePage() {
        // The fragment's dialog appears only after the fragment transaction runs, which happens in
        // the first idle inside click.
        new RateDialogFragment().show(activity.getSupportFragmentManager(), "rate");
        click(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), started.getDataString());
    }
}
