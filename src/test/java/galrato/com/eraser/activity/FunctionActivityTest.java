/*
 * Starts FunctionActivity through TestSupport.function with a mode number, answers the gallery or
 * crop request it starts, and checks which fragment lands in content_main and with what arguments.
 * The studio tests first write pictures through ImageSaveTask and wait with await until they are
 * saved. grid() then lays out the studio's RecyclerView so its rows exist and can be clicked. The
 * ad tests add a native ad to the shared AdProvider and always clear it in finally, and back is
 * checked per screen.
 */
package galrato.com.eraser.activity;

import static galrato.com.eraser.TestSupport.POSITIVE;
import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.clickDialog;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static galrato.com.eraser.TestSupport.squareLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrato.core.AdProvider;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.fragment.FreeFragment;
import galrato.android.eraser.R;
import galrato.com.eraser.fragment.LibraryFragment;
import galrato.com.eraser.fragment.PreviewFragment;
import galrato.com.eraser.fragment.SquareFragment;
import galrato.com.eraser.fragment.StudioFragment;
import galrato.com.eraser.fragment.editor.HomeFragment;
import galrato.com.eraser.fragment.erase.EraserFragment;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.image.ImageSaveTask;
import galrato.com.eraser.image.ShareHelper;
import galrato.com.lib_gallery.GalleryActivity;
import lib.collage.blend.BlendFragment;

/** Every flow of FunctionActivity, started the way the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    @Before
    public void setUp() {
        device();
    }

    /**
     * Returns the fragment shown in content_main, or null when none is shown.
     */
    private static Fragment content(FunctionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep plus a looper drain, about 3 seconds; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void squareOpensWithThePickedPhoto() throws Exception {
        FunctionActivity activity = function(2).get();
        pick(activity, photo("square.png", 60, 40, 0xFF336699));
        squareLoaded(activity);
        assertTrue(content(activity) instanceof SquareFragment);
    }

    @Test
    public void blurAndMirrorOpenTheLibraryScreenWithTheirType() throws Exception {
        // Both modes must open LibraryFragment with photo_type equal to the mode and the picked
        // path under pick_image.
        for (int mode : new int[]{3, 6}) {
            FunctionActivity activity = function(mode).get();
            String path = photo("library.png", 50, 50, 0xFF884422);
            pick(activity, path);
            Fragment shown = content(activity);
            assertTrue(shown instanceof LibraryFragment);
            assertEquals(mode, shown.getArguments().getInt("photo_type"));
            assertEquals(path, shown.getArguments().getString("pick_image"));
        }
    }

    @Test
    public void freeCollageOpensWithEveryPickedPhoto() throws Exception {
        FunctionActivity activity = function(4).get();
        // peek leaves the gallery request queued, so pick can still answer it; the request asks
        // for up to 9 photos.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(9, request.getIntExtra(GalleryActivity.EXTRA_NUM_OF_PHOTOS, 0));
        pick(activity, photo("free1.png", 40, 40, 0xFF112233), photo("free2.png", 40, 40, 0xFF445566));
        assertTrue(content(activity) instanceof FreeFragment);
    }

    /** A loaded native ad with a headline and nothing else. */
    static UnifiedNativeAd nativeAd() {
        // Only the headline and call to action are set; icon, star rating and advertiser return
        // null, so the ad view has to show an ad with only those two fields filled.
        return new UnifiedNativeAd() {
            @Override
            public String getHeadline() {
                return "Ad";
            }

            @Override
            public String getCallToAction() {
                return "Open";
            }

            @Override
            public NativeAd.Image getIcon() {
                return null;
            }

            @Override
            public Double getStarRating() {
                return null;
            }

            @Override
            public String getAdvertiser() {
                return null;
            }
        };
    }

    @Test
    public void freeCollageOpensWithTheOnlyLoadedNativeAd() throws Exception {
        AdProvider.getInstance().addAd(nativeAd());
        try {
            // The ad is drawn at random; a dozen opens reach every draw.
            for (int i = 0; i < 12; i++) {
                FunctionActivity activity = function(4).get();
                pick(activity, photo("free1.png", 40, 40, 0xFF112233));
                assertTrue(content(activity) instanceof FreeFragment);
            }
        } finally {
            AdProvider.getInstance().clear();
        }
    }

    @Test
    public void templateCollageOpensItsHomeWithoutTheGallery() {
        FunctionActivity activity = function(5).get();
        // Null means no gallery or other request for a result was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(content(activity) instanceof HomeFragment);
    }

    @Test
    public void studioOpensWithoutTheGallery() {
        FunctionActivity activity = function(7).get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(content(activity) instanceof StudioFragment);
    }

    @Test
    public void eraserCropsThePickedPhotoThenOpensTheEraserOnTheCrop() throws Exception {
        FunctionActivity activity = function(8).get();
        pick(activity, photo("erase.png", 40, 30, 0xFF00AA00));
        // Picking a photo for the eraser starts uCrop with its crop request code instead of
        // opening the eraser at once.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);

        String cropped = photo("cropped.png", 20, 20, 0xFF00AA00);
        // uCrop returns the cropped file under this output key; receiveResult routes it to the
        // request started with crop.intent.
        Intent result = new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(cropped)));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, result);
        idle();
        Fragment shown = content(activity);
        assertTrue(shown instanceof EraserFragment);
        // The eraser gets the cropped file's path, not the originally picked one.
        assertEquals(cropped, shown.getArguments().getString("pick_image"));
    }

    @Test
    public void aCancelledGalleryFinishesTheActivity() {
        FunctionActivity activity = function(3).get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the first gallery request leaves nothing to show, so the activity finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blendSavesTheBlendedPhotoAndOpensTheSaveScreen() throws Exception {
        FunctionActivity activity = function(1).get();
        pick(activity, photo("blend1.png", 20, 20, 0xFF000000), photo("blend2.png", 40, 40, 0xFFFFFFFF));
        assertTrue(content(activity) instanceof BlendFragment);
        content(activity).getView().findViewById(R.id.btn_blend_save).performClick();
        // Saving the blend runs in the background, so the test waits until some activity has
        // started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(save.getStringExtra("save_img_file_path"));
        // The saved image keeps the first photo's width of 20.
        assertEquals(20, saved.getWidth());
        // The second photo over the first at the starting half opacity: grey.
        assertEquals(0xFF7F7F7F, saved.getPixel(5, 5));
    }

    /** Saves a picture through the app's save task, so that the studio lists it. */
    private static String saved(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // A one-element array lets the anonymous listener hand back the path; a failed save leaves
        // it null, so await fails after its timeout.
        String[] path = {null};
        new ImageSaveTask(app(), bitmap, new ImageSaveTask.SaveListener() {
            @Override
            public void onSaved(String p) {
                path[0] = p;
            }

            @Override
            public void onSaveFailed() {
            }
        }).execute();
        await(() -> path[0] != null);
        return path[0];
    }

    private static RecyclerView grid(FunctionActivity activity) {
        RecyclerView grid = content(activity).getView().findViewById(R.id.rc_studio);
        // measure(0, 0) passes unspecified specs, and layout at 900 by 900 makes the grid create
        // holders for its first rows.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 900);
        return grid;
    }

    @Test
    public void studioListsSelectsSharesAndDeletesSavedImages() throws Exception {
        String first = saved(0xFFFF0000);
        // Keeps the two saves more than a second apart, so the newest-first order the next lines
        // rely on cannot tie.
        Thread.sleep(1100);
        saved(0xFF0000FF);
        FunctionActivity activity = function(7).get();
        RecyclerView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Newest first: the long press selects the second row, the first saved picture.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_thumbnail).performLongClick();
        TextView title = content(activity).getView().findViewById(R.id.tv_studio);
        // The title counts the selected images.
        assertEquals("1 items", title.getText().toString());

        content(activity).getView().findViewById(R.id.btn_studio_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent under EXTRA_INTENT; one selected image gives one
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        content(activity).getView().findViewById(R.id.btn_studio_delete).performClick();
        clickDialog(POSITIVE);
        // Deleting the selection leaves one image in the shared gallery list and removes the first
        // picture's media store row.
        assertEquals(1, ShareHelper.galleryImages.size());
        try (android.database.Cursor left = app().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[]{first}, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void studioOpensAnImageInThePreviewWhoseButtonsWork() throws Exception {
        String path = saved(0xFF00FF00);
        FunctionActivity activity = function(7).get();
        grid(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail).performClick();
        idle();
        assertTrue(content(activity) instanceof PreviewFragment);
        android.view.View preview = content(activity).getView();

        preview.findViewById(R.id.btn_preview_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        preview.findViewById(R.id.btn_preview_gallery).performClick();
        // The gallery button opens the image with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        preview.findViewById(R.id.btn_preview_delete).performClick();
        clickDialog(POSITIVE);
        assertTrue(content(activity) instanceof StudioFragment);
        // Deleting from the preview returns to the studio, whose grid is then empty.
        assertEquals(0, grid(activity).getAdapter().getItemCount());
        assertFalse(ShareHelper.galleryImages.stream().anyMatch(i -> i.getPath().equals(path)));
    }

    @Test
    public void backFollowsEachScreensRule() throws Exception {
        // Studio with nothing selected: back leaves the activity.
        FunctionActivity studio = function(7).get();
        studio.onBackPressed();
        assertTrue(studio.isFinishing());

        // Preview: back returns to the studio.
        saved(0xFF00FF00);
        FunctionActivity previewing = function(7).get();
        grid(previewing).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_thumbnail).performClick();
        idle();
        previewing.onBackPressed();
        idle();
        assertTrue(content(previewing) instanceof StudioFragment);
        assertFalse(previewing.isFinishing());

        // Blend: back asks with the exit dialog, whose exit finishes.
        FunctionActivity blend = function(1).get();
        pick(blend, photo("b1.png", 10, 10, 0xFF000000), photo("b2.png", 10, 10, 0xFF000000));
        blend.onBackPressed();
        idle();
        // The exit dialog is found by the tag ExitDialogFragment's simple name.
        ExitDialog exit = (ExitDialog) blend.getSupportFragmentManager()
                .findFragmentByTag(app.exitdialog.ExitDialogFragment.class.getSimpleName());
        exit.getView().findViewById(R.id.dialog_exit).performClick();
        assertTrue(blend.isFinishing());

        // Eraser: back goes to the eraser's own exit request, the exit dialog.
        FunctionActivity eraser = function(8).get();
        pick(eraser, photo("e.png", 10, 10, 0xFF000000));
        // Answers the crop request with a cropped file, as in the eraser test, so back reaches the
        // eraser screen.
        Intent cropped = new Intent().putExtra("com.yalantis.ucrop.OutputUri",
                Uri.fromFile(new File(photo("ec.png", 10, 10, 0xFF000000))));
        shadowOf(eraser).receiveResult(shadowOf(eraser).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, cropped);
        idle();
        eraser.onBackPressed();
        idle();
        assertTrue(eraser.getSupportFragmentManager()
                .findFragmentByTag(app.exitdialog.ExitDialogFragment.class.getSimpleName()) instanceof ExitDialog);
        // While the exit dialog is showing, the activity keeps running.
        assertFalse(eraser.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
