/*
 * Starts the app from its manifest launcher entry and prints the view tree of the screen that ends
 * up in front, for a person to read, with no assertions. start builds the launch activity and lets
 * its posted work run, then builds the activity that it asked to start, with the same intent.
 * print walks that activity's decor view depth first.
 */
package galrato.com.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, under Robolectric: the launcher activity, then the activity
 * it opens once the ad stand-ins have answered. Prints the activity that shows and the ids and
 * texts of its visible views. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the package manager, so the first activity follows the
        // manifest rather than a class named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start, resume and visible.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Without this idle, the launch activity's queued callbacks would not have run, and next
        // would be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started intents, so the next activity is built by hand with
        // that same intent, which keeps its extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints nothing itself, but its children are still walked.
        if (view.getId() != View.NO_ID) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // getResourceEntryName gives the bare id name, for example "btn_rate" for
            // R.id.btn_rate, with a quoted text added for TextViews.
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
