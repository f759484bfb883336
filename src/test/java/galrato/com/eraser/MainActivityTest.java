/*
 * Drives the splash screen and MainActivity in Robolectric, with storage granted before each test
 * unless a test denies it. home builds a resumed MainActivity and idles the main looper, so what
 * onCreate posts has run before the test looks; that includes the permission check, the
 * first-start loaders and dialogs. Each test then clicks a view or a dialog button. It reads what
 * the shadows recorded, such as started intents, the finishing flag or the latest dialog, or it
 * reads the loaders' static collections.
 */
package galrato.com.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.activity.SplashActivity;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.image.StickerBagIcons;
import galrato.com.eraser.image.StickerCatalog;

/** The start: the splash screen, then the home screen and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The denial test answers with one result per entry, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Granting at application level before the activity exists lets the start-up permission
        // check pass without Dexter's activity.
        shadowOf(app).grantPermissions(STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void click(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void splashOpensHomeOnceItsAdLoadsHaveAnswered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The splash must finish itself after starting home, so it does not stay behind in the
        // task.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality means no flag other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void firstHomeScreenLoadsBagIconsCatalogAndTemplates() throws Exception {
        // firstLaunch is a private static field, set by reflection with a null owner, so the
        // first-start loading runs even if an earlier test already cleared the flag.
        Field firstLaunch = MainActivity.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        firstLaunch.setBoolean(null, true);
        // These collections are emptied so that the assertions below can only pass if this start
        // fills them again.
        StickerBagIcons.bagIconNames.clear();
        StickerCatalog.stickers.clear();
        TemplateLoader.templateMap.clear();

        home();
        // Templates load off the main thread, so the test polls for up to 200 × 10 ms, about 2 s,
        // before idling to deliver what finished.
        for (int i = 0; i < 200 && TemplateLoader.templateMap.isEmpty(); i++) {
            Thread.sleep(10);
        }
        idle();
        assertFalse(StickerBagIcons.bagIconNames.isEmpty());
        assertEquals(9, StickerCatalog.stickers.size());
        assertEquals(4, TemplateLoader.templateMap.size());
        // The dialog shown during start-up must be closed again once loading is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachModeButtonStartsFunctionActivityWithItsValue() {
        MainActivity activity = home();
        // Each pair holds a view id and the int its button puts under the "0x00" extra; for
        // example, btn_eraser gives 8.
        int[][] buttons = {{R.id.btn_square_home, 2}, {R.id.btn_eraser, 8},
                {R.id.btn_free_style_home, 4}, {R.id.btn_blur_home, 3}, {R.id.btn_studio, 7}};
        for (int[] button : buttons) {
            activity.findViewById(button[0]).performClick();
            // getNextStartedActivity removes each intent it returns, so each pass sees only its
            // own click's intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(FunctionActivity.class.getName(), started.getComponent().getClassName());
            // The default of 0 appears nowhere in the table, so a missing extra fails.
            assertEquals(button[1], started.getIntExtra("0x00", 0));
        }
    }

    @Test
    public void rateButtonShowsTheRateDialog() {
        MainActivity activity = home();
        activity.findViewById(R.id.btn_rate).performClick();
        idle();
        // The rate button adds a DialogFragment under the tag "crsDialogFragment", and the idle
        // above ran that transaction.
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("crsDialogFragment");
        assertTrue(rate.getDialog().isShowing());
        assertTrue(rate.isCancelable());
    }

    @Test
    public void backShowsTheExitDialogWhoseExitFinishesHome() {
        MainActivity activity = home();
        activity.onBackPressed();
        // Back alone only shows the exit dialog, and the activity keeps running until the positive
        // button is pressed.
        assertFalse(activity.isFinishing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStorageMakesTheSaveFolder() {
        // File.delete removes only an empty folder, and afterwards the folder must exist because
        // start-up with storage granted created it.
        new File(MainActivity.saveDirectory).delete();
        home();
        assertTrue(new File(MainActivity.saveDirectory).isDirectory());
    }

    @Test
    public void deniedStorageShowsTheSettingsDialogWhoseCancelFinishesHome() {
        // Denying here overrides the grant made by @Before.
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = home();
        // Dexter asks through its own transparent activity; the user denies there.
        Intent ask = shadowOf(app).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // A denial for both permissions makes Dexter report back to MainActivity, which shows the
        // settings dialog.
        dexter.onRequestPermissionsResult(42, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The negative button runs the cancel listener MainActivity passed to the dialog, and that
        // listener finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
