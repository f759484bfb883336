/*
 * Robolectric tests of the save flow. FunctionActivity.onSaved hands a bitmap to the save task,
 * and the test polls until FunctionActivity starts SaveActivity. SaveActivity is then built from
 * that same intent to check its preview, share, home and full-screen preview buttons. The
 * saveScreen field is the state the tests share: saveAnEdit fills it, open builds the screen from
 * it, and several tests compare paths against its "save_img_file_path" extra. One test calls
 * ImageSaveTask directly with a folder that cannot be written, to check the failure callback.
 */
package galrato.com.eraser.activity;

import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.image.ImageSaveTask;

/** Saving an edit, and the save screen that shows it. */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /**
     * The SaveActivity intent captured by saveAnEdit. It stays null until the save finishes, and
     * the polling loop stops as soon as it is set.
     */
    private Intent saveScreen;

    @Before
    public void setUp() {
        device();
    }

    /** An editor hands FunctionActivity its picture; the save task runs, then the save screen is asked for. */
    private void saveAnEdit() throws Exception {
        FunctionActivity activity = function(FunctionActivity.MODE_STUDIO).get();
        // A 12 by 8 bitmap filled with a single ARGB value, so later checks can compare the width,
        // one pixel and the 12/8 aspect ratio.
        Bitmap edit = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        edit.eraseColor(0x8000FF00);
        activity.onSaved(edit);
        // The save finishes off the main thread. Each round sleeps 20 ms, drains the main looper
        // and looks for a started activity, for up to 100 rounds (about two seconds); if nothing
        // starts, saveScreen stays null and the assertion below fails.
        for (int i = 0; i < 100 && saveScreen == null; i++) {
            Thread.sleep(20);
            idle();
            saveScreen = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SaveActivity.class.getName(), saveScreen.getComponent().getClassName());
    }

    private SaveActivity open() throws Exception {
        saveAnEdit();
        // Building from the captured intent gives the screen its path extra. setup runs create,
        // start and resume, and idle lets work posted during them finish.
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, saveScreen).setup().get();
        idle();
        return screen;
    }

    @Test
    public void savingWritesTheImageAndItsMediaStoreRecord() throws Exception {
        saveAnEdit();
        // The saved path reaches the test only through this extra, so both the file and the media
        // store row are looked up by it.
        String path = saveScreen.getStringExtra("save_img_file_path");
        assertTrue(path.startsWith(MainActivity.saveDirectory));
        // Decoding the file checks that the pixels round-trip: width 12 as created, and the pixel
        // at (5, 5) equal to the fill value.
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(12, saved.getWidth());
        assertEquals(0x8000FF00, saved.getPixel(5, 5));
        // Looks up the media store row whose DATA column equals the path. The row must exist and
        // carry the description the saver writes.
        try (Cursor row = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DESCRIPTION}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("bs_eraser_background", row.getString(0));
        }
    }

    @Test
    public void aFolderThatCannotBeWrittenReportsFailure() throws Exception {
        // A plain file sits where a folder is expected, and saveDirectory is pointed at it, so any
        // write beneath it must fail.
        File notAFolder = new File(MainActivity.saveDirectory, "taken");
        new FileOutputStream(notAFolder).close();
        MainActivity.saveDirectory = notAFolder.getPath();
        // A one-element array lets the anonymous listener record which callback fired; "failed"
        // marks onSaveFailed.
        String[] heard = new String[1];
        new ImageSaveTask(app(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new ImageSaveTask.SaveListener() {
            @Override
            public void onSaved(String path) {
                heard[0] = path;
            }

            @Override
            public void onSaveFailed() {
                heard[0] = "failed";
            }
        }).execute().get();
        // execute().get() blocks until the background work ends, and idle then runs the callback
        // posted back to the main thread.
        idle();
        assertEquals("failed", heard[0]);
        // A failed write must leave no media store row at all.
        assertFalse(app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).moveToFirst());
    }

    @Test
    public void theScreenShowsTheSavedImage() throws Exception {
        ImageView preview = open().findViewById(R.id.iv_preview);
        // Glide decodes off the main thread.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // Fitted to the view, in the saved image's shape.
        Drawable shown = preview.getDrawable();
        // The saved image is 12 by 8, so the drawable's ratio must be 1.5, within 0.02.
        assertEquals(12f / 8, (float) shown.getIntrinsicWidth() / shown.getIntrinsicHeight(), 0.02f);
    }

    @Test
    public void shareSendsAChooserWithTheImagesContentUri() throws Exception {
        SaveActivity screen = open();
        screen.findViewById(R.id.btn_preview_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its stream extra is a content
        // URI under the app's provider authority, and the URI's path ends with the saved file's
        // name.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, image.getScheme());
        assertEquals("galrato.android.eraser.provider", image.getAuthority());
        assertTrue(image.getPath().endsWith(new File(saveScreen.getStringExtra("save_img_file_path")).getName()));
    }

    @Test
    public void shareToAnAppThatIsNotInstalledAsksToInstallIt() throws Exception {
        SaveActivity screen = open();
        // No package for this share target is installed in the shadow package manager, so the
        // click only shows the install toast and starts nothing.
        screen.findViewById(R.id.btn_share_twitter).performClick();
        assertEquals(screen.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutAPathTheShareButtonsShareNothing() {
        // The share target's package is installed so that the missing "save_img_file_path" extra
        // is the only thing left to stop both share buttons.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app().getPackageManager()).installPackage(twitter);
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app(), SaveActivity.class)).setup().get();
        screen.findViewById(R.id.btn_share_twitter).performClick();
        screen.findViewById(R.id.btn_preview_share).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void homeClearsBackToTheHomeScreen() throws Exception {
        SaveActivity screen = open();
        screen.findViewById(R.id.btn_save_home).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly new task plus clear task, so MainActivity replaces the whole
        // back stack; SaveActivity also finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void previewOpensThePhotoFullScreenAndATapClosesIt() throws Exception {
        SaveActivity screen = open();
        // The search icon passes the same path on as "KEY_PHOTO_PATH". PreviewPhotoActivity is
        // then built from that intent, and a tap on its image finishes it.
        screen.findViewById(R.id.iv_search).performClick();
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saveScreen.getStringExtra("save_img_file_path"), preview.getStringExtra("KEY_PHOTO_PATH"));
        Activity full = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
        full.findViewById(R.id.iv_preview).performClick();
        assertTrue(full.isFinishing());
    }
}
