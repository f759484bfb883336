/*
 * Exercises the image package's shared helpers under Robolectric. First the asset store that
 * FunctionActivity sets up is filled, and every path its lists hold is decoded. Then ExitDialog is
 * shown in a bare AppCompatActivity, BitmapDecoder's halving rule is traced with a 400 by 300
 * photo, the stack blur is checked channel by channel, and ShareHelper is given a cache path it
 * cannot open.
 */
package galrato.com.eraser.image;

import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.StickerRepository;
import app.image.BitmapBlur;
import app.util.BitmapDecoder;
import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;

/**
 * The image package's shared pieces: the asset lists and their art, the exit dialog, and the
 * rules of the image helpers every editor uses, BitmapDecoder's sampling and the stack blur.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {

    @Before
    public void setUp() {
        device();
    }

    /** The asset store FunctionActivity fills, its readers, and the art behind every path they list. */
    @Test
    public void everyListedAssetPathOpensAsAnImage() {
        // Opening FunctionActivity comes first so the stores are set up before the AdLoader and
        // PathProcess loaders fill their lists.
        function(FunctionActivity.MODE_STUDIO);
        AdLoader.prepare();
        AdLoader.preload();
        AdLoader.prepareFrames();
        AdLoader.prepareBackgrounds();
        PathProcess.loadMirror2D();
        PathProcess.loadMirror3D();
        PathProcess.loadFrames();
        // The fixed counts pin the number of frame and background assets; adding or removing one
        // of those assets changes these expected numbers.
        assertEquals(51, PathProcess.frames.size());
        assertEquals(PathProcess.frames, AdLoader.frameList);
        assertEquals(9, AdLoader.backgroundList.size());

        List<List<String>> lists = new ArrayList<>(StickerRepository.groups.values());
        lists.addAll(Arrays.asList(AdLoader.blurItems, AdLoader.splashPaths, AdLoader.flarePaths,
                AdLoader.popularList, AdLoader.backgroundList, AdLoader.patterns, AdLoader.patternThumbs,
                PathProcess.paths2D, PathProcess.paths3D));
        Resources resources = app().getResources();
        for (List<String> list : lists) {
            assertFalse(list.isEmpty());
            for (String path : list) {
                // The path is the assertion message, so a failure names the asset that would not
                // decode.
                assertNotNull(path, BitmapLoader.getBitmapFromAsset(resources, path));
            }
        }
    }

    private static ExitDialog showExitDialog(int[] exits) {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The listener counts exits in a one-element array because a lambda can capture only
        // effectively final locals.
        ExitDialog dialog = ExitDialog.newInstance(() -> exits[0]++);
        dialog.show(host.getSupportFragmentManager(), "exit");
        idle();
        return dialog;
    }

    @Test
    public void exitDialogWithNoAdShowsItsFallbackImage() throws Exception {
        View view = showExitDialog(new int[1]).getView();
        assertEquals(View.GONE, view.findViewById(R.id.ad_view).getVisibility());
        ImageView fallback = view.findViewById(R.id.image_bg);
        assertEquals(View.VISIBLE, fallback.getVisibility());
        // The fallback image loads off the main thread, so this polls for up to 100 × 20 ms, which
        // is 2 s.
        for (int i = 0; i < 100 && fallback.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(fallback.getDrawable());
    }

    @Test
    public void exitDialogExitCallsTheListenerAndCancelOnlyCloses() {
        int[] exits = new int[1];
        ExitDialog cancelled = showExitDialog(exits);
        cancelled.getView().findViewById(R.id.dialog_cancel).performClick();
        idle();
        // After either button, getDialog returns null, showing the dialog was dismissed; only exit
        // increments the counter.
        assertNull(cancelled.getDialog());
        assertEquals(0, exits[0]);

        ExitDialog exited = showExitDialog(exits);
        exited.getView().findViewById(R.id.dialog_exit).performClick();
        idle();
        assertNull(exited.getDialog());
        assertEquals(1, exits[0]);
    }

    @Test
    public void decoderHalvesWhileBothSidesStillReachTheAskedSize() throws Exception {
        String path = photo("big.png", 400, 300, 0xFF123456);
        BitmapDecoder decoder = new BitmapDecoder(app());
        // Halving 400 by 300 gives 200 by 150; a further halving would give 100 by 75, with a
        // height under the asked 100, so the sample stops at 200 by 150.
        Bitmap bounded = decoder.decode(path, 100, 100);
        assertEquals(200, bounded.getWidth());
        assertEquals(150, bounded.getHeight());
        // With no height asked, the width alone bounds it.
        assertEquals(100, decoder.decodeSampled(path, 100).getWidth());
        assertEquals(400, decoder.decode(path, 300, 300).getWidth());
    }

    @Test
    public void blurSpreadsColourKeepsEachAlphaAndLeavesFlatColourFlat() {
        Bitmap bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x80000000);
        bitmap.setPixel(4, 4, 0xFFFFFFFF);
        Bitmap blurred = BitmapBlur.stackBlur(bitmap, 2, false);
        // The source bitmap is left as it was, so the blur writes into a separate bitmap.
        assertEquals(0xFFFFFFFF, bitmap.getPixel(4, 4));
        assertEquals(0xFF, blurred.getPixel(4, 4) >>> 24);
        // Alpha is never averaged: the centre keeps 0xFF and its neighbour keeps 0x80, while only
        // the colour channels spread.
        assertEquals(0x80, blurred.getPixel(5, 4) >>> 24);
        int centre = blurred.getPixel(4, 4) & 0xFF;
        int near = blurred.getPixel(5, 4) & 0xFF;
        int far = blurred.getPixel(6, 5) & 0xFF;
        assertTrue(centre > near && near > far && far > 0 && centre < 0xFF);
        // With radius 2, the colour from (4, 4) does not reach the corner (0, 8), so its blue
        // stays 0.
        assertEquals(0, blurred.getPixel(0, 8) & 0xFF);

        Bitmap flat = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        flat.eraseColor(0xFF336699);
        assertEquals(0xFF336699, BitmapBlur.stackBlur(flat, 3, true).getPixel(0, 2));
    }

    @Test
    public void aCacheFileThatCannotBeOpenedIsLeftUnwritten() {
        // The missing subdirectory is never created, so the file cannot be opened; the call
        // returns without throwing and writes nothing.
        ShareHelper.saveBitmap(app(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "missing/share.png");
        assertFalse(new File(app().getCacheDir(), "missing/share.png").exists());
    }
}
