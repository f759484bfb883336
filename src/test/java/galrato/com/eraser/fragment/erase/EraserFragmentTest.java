/*
 * Drives the eraser screen end to end under Robolectric. setUp opens FunctionActivity, picks a
 * generated three-band PNG, and runs the uCrop screen so that EraserFragment holds the cropped
 * photo. The tests then press menu buttons, send synthetic MotionEvents to onTouch, and move seek
 * bars. They read private state through reflection: the paths, toolTypes, strokeWidths and
 * redoPaths lists and scaledBitmap. The helpers at() and tap() turn bitmap pixels into screen
 * points using the fragment's current translation and zoom, so every touch follows the photo
 * wherever it has been moved.
 */
package galrato.com.eraser.fragment.erase;

import static galrato.com.eraser.TestSupport.NEGATIVE;
import static galrato.com.eraser.TestSupport.POSITIVE;
import static galrato.com.eraser.TestSupport.clickDialog;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.BackgroundActivity;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.custom.eraser.BrushView;
import galrato.com.eraser.image.ExitDialog;

/**
 * The eraser, started as home's eraser button starts it: the picked photo goes through the crop
 * screen into EraserFragment, whose tools are driven through its menu, touches and seek bars. A
 * Canvas draws no pixel here, so stroke tools are checked through the history they record, and
 * the auto tool, which works through setPixel, through pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserFragmentTest {

    /** Three bands: B is within 20 of A in each channel, C is far from both. */
    private static final int A = 0xFFC86432, B = 0xFFDC5A46, C = 0xFF0000FF;
    /**
     * The bands are laid out along x only, so any row shows all three; a W by H photo stays small
     * enough that the crop leaves it at this size, which croppedPhotoShows checks.
     */
    private static final int W = 40, H = 20;

    private FunctionActivity activity;
    private EraserFragment eraser;

    @Before
    public void setUp() throws Exception {
        // Order matters here: the device set-up comes first, then the activity, then the pick that
        // starts the crop, and only after the crop result is delivered does content_main hold an
        // EraserFragment.
        device();
        activity = function(8).get();
        pick(activity, bands());
        crop(activity);
        eraser = (EraserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /** A PNG of the bands A (x 0-14), B (15-29) and C (30-39). */
    private static String bands() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                bitmap.setPixel(x, y, x < 15 ? A : x < 30 ? B : C);
            }
        }
        // The file lands in external storage, which Robolectric backs with a temporary directory
        // for each test, so the path that pick is given needs no clean-up.
        File file = new File(Environment.getExternalStorageDirectory(), "bands.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Runs the crop screen the activity asked for, presses its Done and hands the result back. */
    private static void crop(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // startActivityForResult is recorded both as a result request and as a plain started
        // activity; this pops the plain copy so that a later getNextStartedActivity sees the
        // activity the eraser starts, not the crop screen.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        ActivityController<UCropActivity> screen = Robolectric.buildActivity(UCropActivity.class, request.intent).setup();
        // Looks up the crop screen's Done button by the framework's OK label; if no Button carries
        // that text, find returns null and the click throws.
        find(screen.get().findViewById(android.R.id.content), screen.get().getString(android.R.string.ok)).performClick();
        // Hands the crop screen's own result code and intent back to the requesting activity, then
        // idles so the fragment transaction that shows the eraser completes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        idle();
    }

    /**
     * A depth-first walk of the view tree that returns the first Button whose text matches
     * exactly, or null once every branch has been searched.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bitmap on screen, with the photo put in as the Canvas would have drawn it. */
    private Bitmap shown() {
        // The returned bitmap is the same object the ImageView displays, so pixels the auto tool
        // later changes with setPixel appear in it. The copy assumes the work bitmap and
        // scaledBitmap are both W by H.
        Bitmap work = ((BitmapDrawable) image().getDrawable()).getBitmap();
        Bitmap photo = getField(eraser, "scaledBitmap");
        int[] pixels = new int[W * H];
        photo.getPixels(pixels, 0, W, 0, 0, W, H);
        work.setPixels(pixels, 0, W, 0, 0, W, H);
        return work;
    }

    private ImageView image() {
        return eraser.getView().findViewById(R.id.imgTouchView);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        eraser.onTouch(image(), MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Screen point over bitmap pixel (x, y), raised by lift as the tool's offset wants. */
    private float[] at(float x, float y, float lift) {
        // Maps a bitmap pixel to a screen point as translation plus pixel times zoom. For example,
        // with translation (10, 50), zoom 2 and pixel (5, 5), the point is (20, 60), before lift
        // is added to y.
        PointF t = eraser.getTranslation();
        return new float[]{t.x + x * eraser.getZoom(), t.y + y * eraser.getZoom() + lift};
    }

    /** A finger stroke through the bitmap points {x0, y0, x1, y1, ...}. */
    private void stroke(float... points) {
        // Each point is lifted by brushWidth, so the stroke lands on the given pixels once the
        // tool takes its offset back. A single pair sends only DOWN and UP, which is how
        // stroke(10, 10) makes a tap.
        float[] p = at(points[0], points[1], EraserFragment.brushWidth);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (int i = 2; i < points.length; i += 2) {
            p = at(points[i], points[i + 1], EraserFragment.brushWidth);
            touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /**
     * An auto-tool tap aimed as a user aims it: the finger goes down over bitmap pixel (x, y), moves
     * until the crosshair sits there, and lifts; the fill runs after its loading dialog shows.
     */
    private void tap(int x, int y) {
        float[] p = at(x, y, 0);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Moves the finger by the gap between its own y and the crosshair's. With the finger down
        // at 100 and brushY at 60, the finger moves to 140; if the crosshair follows the finger
        // one for one, it then sits on 100.
        float aimed = 2 * p[1] - ((BrushView) activity.findViewById(R.id.imgBrush)).brushY();
        touch(MotionEvent.ACTION_MOVE, p[0], aimed);
        touch(MotionEvent.ACTION_UP, p[0], aimed);
        // Advancing the main looper's clock by 300 ms lets the delayed fill run after the loading
        // dialog; a plain idle would leave the pixels untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private List<Path> history() {
        // The field names are read reflectively, so renaming paths, toolTypes, strokeWidths,
        // redoPaths or scaledBitmap in EraserFragment breaks these helpers at run time rather than
        // at compile time.
        return getField(eraser, "paths");
    }

    private int lastTool() {
        List<Integer> tools = getField(eraser, "toolTypes");
        return tools.get(tools.size() - 1);
    }

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        // Passing true asks for exact bounds, so a path's box is compared against the bitmap
        // points the test stroked.
        path.computeBounds(bounds, true);
        return bounds;
    }

    private <T extends Fragment> T subMenu() {
        Fragment menu = eraser.getChildFragmentManager().findFragmentById(R.id.menu_footer);
        // The cast is unchecked: if a panel other than T is showing in sub_menu, the
        // ClassCastException surfaces at the caller's assignment.
        return (T) menu.getChildFragmentManager().findFragmentById(R.id.sub_menu);
    }

    private void threshold(int value) {
        ThresholdFragment panel = subMenu();
        SeekBar bar = panel.getView().findViewById(R.id.seekbar_threshold);
        bar.setProgress(value);
        // setProgress reports only a change that did not come from the user, so the panel's
        // stop-tracking handler, where the threshold is applied, is called directly.
        panel.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private float alpha(int id) {
        return activity.findViewById(id).getAlpha();
    }

    @Test
    public void croppedPhotoShows() {
        Bitmap shown = ((BitmapDrawable) image().getDrawable()).getBitmap();
        assertEquals(W, shown.getWidth());
        assertEquals(H, shown.getHeight());
        Bitmap photo = getField(eraser, "scaledBitmap");
        assertEquals(A, photo.getPixel(0, 0));
        assertEquals(C, photo.getPixel(W - 1, H - 1));
    }

    @Test
    public void eraseStrokeIsKeptThenUndoneAndRedone() {
        stroke(5, 5, 20, 5, 20, 15);
        assertEquals(1, history().size());
        assertEquals(EraserFragment.MODE_ERASE, lastTool());
        // The recorded path is in bitmap coordinates: screen touches mapped back through
        // translation, zoom and the lift give exactly the stroked pixels' box.
        assertEquals(new RectF(5, 5, 20, 15), bounds(history().get(0)));
        assertEquals((int) (70 / eraser.getZoom()), (int) ((List<Integer>) getField(eraser, "strokeWidths")).get(0));
        click(R.id.btn_undo);
        assertTrue(history().isEmpty());
        assertEquals(1, ((List<Path>) getField(eraser, "redoPaths")).size());
        // Undo and redo show whether they can act through alpha, 0.5 when dimmed and 1 when
        // active; after one undo, only redo is active.
        assertEquals(0.5f, alpha(R.id.img_undo), 0);
        assertEquals(1f, alpha(R.id.img_redo), 0);

        click(R.id.btn_redo);
        assertEquals(new RectF(5, 5, 20, 15), bounds(history().get(0)));
        assertEquals(EraserFragment.MODE_ERASE, lastTool());
        assertEquals(0.5f, alpha(R.id.img_redo), 0);

        // A new stroke after an undo drops what could be redone
        click(R.id.btn_undo);
        stroke(1, 1, 8, 8);
        assertTrue(((List<Path>) getField(eraser, "redoPaths")).isEmpty());
        assertEquals(new RectF(1, 1, 8, 8), bounds(history().get(0)));
        // A tap, or a stroke that never enters the photo, records nothing
        stroke(10, 10);
        // This stroke lies wholly left of and above the photo, so the fragment records nothing and
        // history keeps only the 1 to 8 stroke.
        stroke(-30, -30, -20, -20);
        assertEquals(1, history().size());
    }

    @Test
    public void restoreStrokePaintsTheOriginalBack() {
        click(R.id.btn_restore);
        stroke(2, 2, 12, 12);
        // The restore button switches the recorded tool to MODE_PATTERN, and the eraser button
        // switches it back.
        assertEquals(EraserFragment.MODE_PATTERN, lastTool());
        assertEquals(new RectF(2, 2, 12, 12), bounds(history().get(0)));

        click(R.id.btn_eraser);
        stroke(3, 3, 9, 3);
        assertEquals(EraserFragment.MODE_ERASE, lastTool());
    }

    @Test
    public void autoClearsTheTappedColourWithinToleranceAndRerunsOnChange() {
        // Taken before the auto tool is chosen, so the shown bitmap already holds the photo's
        // pixels when the fill reads and clears them.
        Bitmap shown = shown();
        click(R.id.btn_auto);
        // A and B differ by 20, 10 and 20 in red, green and blue. The test expects a threshold of
        // 10 to keep B, while 30 below clears both bands and leaves only C.
        threshold(10);
        tap(5, 10);
        for (int x = 0; x < W; x++) {
            assertEquals("x " + x, x < 15 ? 0 : x < 30 ? B : C, shown.getPixel(x, 0));
            assertEquals("x " + x, x < 15 ? 0 : x < 30 ? B : C, shown.getPixel(x, H - 1));
        }
        assertEquals(EraserFragment.MODE_LASSO_CUT, lastTool());

        threshold(30);
        for (int x = 0; x < W; x++) {
            assertEquals("x " + x, x < 30 ? 0 : C, shown.getPixel(x, H / 2));
        }
        // Changing the threshold reruns the last fill in place instead of adding a second history
        // entry.
        assertEquals(1, history().size());

        // A tap on a cleared pixel clears nothing more
        tap(5, 10);
        assertEquals(1, history().size());
        assertEquals(C, shown.getPixel(35, 5));

        // The cleared pixels are drawn again
        shadowOf(image()).clearWasInvalidated();
        // Tapping the C band clears it, and the image view must be invalidated so that the cleared
        // pixels are redrawn.
        tap(35, 10);
        assertEquals(0, shown.getPixel(35, 5));
        assertTrue(shadowOf(image()).wasInvalidated());
    }

    @Test
    public void lassoKeepsTheDrawnPath() {
        click(R.id.btn_lasso);
        BrushView brush = activity.findViewById(R.id.imgBrush);
        float[] p = at(4, 4, EraserFragment.brushWidth);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        for (float[] q : new float[][]{{30, 4}, {30, 16}, {4, 16}, {4, 4}}) {
            p = at(q[0], q[1], EraserFragment.brushWidth);
            touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // While the finger is down, the outline lives in BrushView.lassoPath; UP empties it and
        // moves the closed path into history.
        assertFalse(bounds(brush.lassoPath).isEmpty());
        touch(MotionEvent.ACTION_UP, p[0], p[1]);

        assertTrue(bounds(brush.lassoPath).isEmpty());
        assertEquals(EraserFragment.MODE_LASSO, lastTool());
        assertEquals(new RectF(4, 4, 30, 16), bounds(history().get(0)));

        // A lasso that a second finger breaks off leaves nothing in the next one
        p = at(2, 2, EraserFragment.brushWidth);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        p = at(36, 18, EraserFragment.brushWidth);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] fingers = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[0].x = fingers[1].x = p[0];
        fingers[0].y = fingers[1].y = p[1];
        // A second pointer going down, with pointer index 1 packed into the action, breaks off the
        // lasso. The following UP must record nothing, and the next lasso's bounds must show none
        // of the broken one's points.
        eraser.onTouch(image(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, fingers, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        stroke(10, 10, 20, 10, 20, 14, 10, 14);
        assertEquals(2, history().size());
        assertEquals(new RectF(10, 10, 20, 14), bounds(history().get(1)));
    }

    @Test
    public void resetAfterConfirmationDropsEveryEdit() {
        stroke(5, 5, 20, 5);
        click(R.id.btn_undo);
        stroke(5, 5, 20, 5);

        click(R.id.btn_reset);
        // Cancelling the confirmation leaves the one stroke in place; only the positive answer
        // clears history and redo and dims undo.
        clickDialog(NEGATIVE);
        assertEquals(1, history().size());

        click(R.id.btn_reset);
        clickDialog(POSITIVE);
        assertTrue(history().isEmpty());
        assertTrue(((List<Path>) getField(eraser, "redoPaths")).isEmpty());
        assertEquals(0.5f, alpha(R.id.img_undo), 0);
    }

    @Test
    public void brushSizeAndOffsetChangeTheStroke() {
        BrushView brush = activity.findViewById(R.id.imgBrush);
        float centerY = brush.centerY;
        // The menu footer's default sub-panel is the eraser's size and offset panel; the seek bar
        // id is spelled seekbar_offser.
        EraserMenuFragment panel = subMenu();
        ((SeekBar) panel.getView().findViewById(R.id.seekbar_size)).setProgress(30);
        ((SeekBar) panel.getView().findViewById(R.id.seekbar_offser)).setProgress(100);
        assertEquals(25f, brush.radius, 0);
        assertEquals(100f, brush.offset, 0);
        // These three assertions fix how the size and offset progress values map to the brush
        // radius, offset and crosshair centre. The stroke width below follows from the new size,
        // scaled down by zoom.
        assertEquals(centerY - 150, brush.centerY, 0);

        stroke(5, 5, 15, 10);
        assertEquals((int) (50 / eraser.getZoom()), (int) ((List<Integer>) getField(eraser, "strokeWidths")).get(0));
        assertEquals(new RectF(5, 5, 15, 10), bounds(history().get(0)));
    }

    @Test
    public void zoomToolMovesThePhotoAndErasesNothing() {
        click(R.id.btn_zoom);
        PointF before = eraser.getTranslation();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // With the zoom tool, a one-finger drag of (20, 30) shifts the translation by the same
        // amount and adds no history.
        touch(MotionEvent.ACTION_MOVE, 120, 130);
        touch(MotionEvent.ACTION_UP, 120, 130);
        assertEquals(before.x + 20, eraser.getTranslation().x, 0.01);
        assertEquals(before.y + 30, eraser.getTranslation().y, 0.01);
        assertTrue(history().isEmpty());

        // Back on the eraser, a stroke maps through the moved photo
        click(R.id.btn_eraser);
        stroke(5, 5, 15, 5);
        // The stroke is sent through at(), which reads the moved translation, so its recorded
        // bounds still match the stroked pixels.
        assertEquals(new RectF(5, 5, 15, 5), bounds(history().get(0)));
    }

    @Test
    public void doneWritesTheErasedPngAndOpensTheBackground() throws Exception {
        Bitmap shown = shown();
        ((SeekBar) ((EraserMenuFragment) subMenu()).getView().findViewById(R.id.seekbar_offser)).setProgress(100);
        click(R.id.btn_auto);
        // Clears the C band with the threshold the panel starts at, so the saved PNG should show A
        // and B intact and C transparent.
        tap(35, 10);
        click(R.id.btn_done);
        Intent next = null;
        // Saving runs off the main thread, so this polls for the started BackgroundActivity for up
        // to 250 × 20 ms, which is 5 s, idling the looper each round.
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());
        // The saved file's path comes in the img_path_er extra; the saved pixels must match what
        // the screen showed after the fill.
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("img_path_er"));
        assertEquals(W, saved.getWidth());
        assertEquals(A, saved.getPixel(0, 0));
        assertEquals(B, saved.getPixel(20, 10));
        assertEquals(0, saved.getPixel(W - 1, H - 1));
        assertEquals(shown.getPixel(35, 10), saved.getPixel(35, 10));
    }

    @Test
    public void exitShowsTheExitDialog() {
        click(R.id.btn_exit);
        // The exit dialog is found by the tag EraserFragment shows it under; pressing its exit
        // control finishes the host activity.
        ExitDialog dialog = (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment");
        dialog.getView().findViewById(R.id.dialog_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
