/*
 * Robolectric tests open the free collage with three photos and drive it as a user would, by
 * clicking buttons, tapping panel lists and dispatching touches. Helpers share the activity,
 * fragment and canvas fields that open sets, and each action advances the main looper so posted
 * work is done before asserting. Checks read FreeView's private state by field name, tell photos
 * apart by the colour of their first pixel, and compute item corners from their matrices.
 */
package app.fragment;

import static galrato.com.eraser.TestSupport.field;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import app.exitdialog.ExitDialogFragment;
import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_scrapbook.customview.layout.FreeView;

/**
 * The free collage (FunctionActivity mode 4), driven through its buttons, panels and canvas. A
 * Canvas draws no pixel here, so the canvas is checked through its items (which photo a tap
 * selects, their matrices), its layers and the size of what it renders.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeFragmentTest {

    /**
     * Opaque ARGB colours, one per photo, so a selected bitmap's first pixel names which photo it
     * is.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    private FunctionActivity activity;
    private FreeFragment free;
    private FreeView view;

    @Before
    public void setUp() {
        device();
    }

    /** Home's free button and three picked photos; waits for the photos' real decode thread. */
    private void open() throws Exception {
        activity = function(4).get();
        // The first photo's left half is red, so its pixel (0, 0) is RED, as the other two are
        // GREEN and BLUE.
        pick(activity, twoColours("free0.png"), photo("free1.png", 80, 60, GREEN), photo("free2.png", 80, 60, BLUE));
        free = (FreeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        view = free.requireView().findViewById(R.id.free_view);
        // Polls up to 500 times at 10 ms, about five seconds of real time, because the decode runs
        // on another thread, idling between sleeps so its result can be delivered.
        for (int i = 0; i < 500 && view.getStickerFreeCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        run(50);
    }

    /** An 80x60 photo, red on its left half and blue on its right, for the blur. */
    private static String twoColours(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // Split at x = 40 so a blur has an edge to smear; PNG is lossless, so the colours read
        // back exactly.
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                bitmap.setPixel(x, y, x < 40 ? RED : BLUE);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void run(long millis) {
        // Advances the paused main looper's clock, running every task due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        // Clicks go through the real view, and the 50 ms run lets any work the click posts finish.
        free.requireView().findViewById(id).performClick();
        run(50);
    }

    private Fragment panel() {
        // Panels are child fragments in the bottom bar container; null means no panel is open.
        return free.getChildFragmentManager().findFragmentById(R.id.bottombar_free);
    }

    /** Taps an item of the panel's row or grid, as the user does. */
    private void pickItem(int recyclerId, int position) {
        RecyclerView recycler = panel().requireView().findViewById(recyclerId);
        // A RecyclerView binds no holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 400);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event at time 0 with no meta state, recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Selects the top item under (x, y), or none; returns the selected bitmap's first pixel. */
    private Integer tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return view.getBitmapFilter() == null ? null : view.getBitmapFilter().getPixel(0, 0);
    }

    private List<?> items() throws Exception {
        return (List<?>) field(view, "items");
    }

    /** Item i's bitmap corners on the canvas, clockwise from its top-left. */
    private float[] corners(int i) throws Exception {
        Object item = items().get(i);
        // The same mapping as the canvas's own corner math, done on the private fields so tests
        // can compare positions.
        Bitmap bitmap = (Bitmap) field(item, "bitmap");
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        ((Matrix) field(item, "matrix")).mapPoints(points);
        return points;
    }

    @Test
    public void photosShowInAGridForTheirCountOnASquareCanvas() throws Exception {
        open();
        assertEquals(3, view.getStickerFreeCount());
        assertEquals(0, view.getComposeIndex());
        // The canvas starts square, and its size is the one the photos were laid out in.
        assertEquals(view.getWidth(), view.getHeight());
        int w = view.getWidth();
        // Three photos: a 2x2 grid, filled in reading order.
        assertEquals(RED, (int) tap(w / 4f, w / 4f));
        assertEquals(GREEN, (int) tap(w * 3 / 4f, w / 4f));
        assertEquals(BLUE, (int) tap(w / 4f, w * 3 / 4f));
        // The fourth grid cell is empty for three photos, so the tap selects nothing.
        assertNull(tap(w * 3 / 4f, w * 3 / 4f));
    }

    @Test
    public void layoutPanelAndRandomChangeTheLayout() throws Exception {
        open();
        int w = view.getWidth();
        click(R.id.free_btn_layout);
        assertTrue(panel() instanceof LayoutFragment);
        assertEquals(View.GONE, free.requireView().findViewById(R.id.topbar).getVisibility());
        // Position 3 is the row layout, as the compose index asserted below shows.
        pickItem(R.id.recycler_layout, 3);
        // While the layout changes, a busy dialog shows and the window takes no touch.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // 400 ms covers the layout change, after which the dialog is gone and touches are accepted
        // again.
        run(400);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Layout 3 is one row: the middle of the canvas holds the second photo.
        assertEquals(3, view.getComposeIndex());
        assertEquals(GREEN, (int) tap(w / 2f, w / 2f));
        // In the row each photo is w/3 wide and w/4 tall (80 x 60 fitted), spanning y from 3w/8 to
        // 5w/8, so a tap at w/6 hits nothing.
        assertNull(tap(w / 2f, w / 6f));
        click(R.id.btn_close);
        assertNull(panel());
        assertEquals(View.VISIBLE, free.requireView().findViewById(R.id.topbar).getVisibility());

        click(R.id.img_random);
        run(400);
        // Random must land on a different valid layout, 0 to 5.
        assertNotEquals(3, view.getComposeIndex());
        assertTrue(view.getComposeIndex() >= 0 && view.getComposeIndex() <= 5);
    }

    @Test
    public void backgroundPanelSetsABackgroundAndCloseRevertsIt() throws Exception {
        open();
        click(R.id.free_btn_bg);
        assertTrue(panel() instanceof ListFragment);
        pickItem(R.id.recycler_bg, 2);
        Bitmap background = (Bitmap) field(view, "background");
        // Slot 2 brings a background scaled to the canvas width and a foreground layer.
        assertEquals(view.getWidth(), background.getWidth());
        assertNotNull(field(view, "foreground"));
        // Close reverts the preview, so the background layer is gone.
        click(R.id.btn_close);
        assertNull(panel());
        assertNull(field(view, "background"));

        click(R.id.free_btn_bg);
        pickItem(R.id.recycler_bg, 2);
        // The exit button confirms, so the background survives the panel closing.
        click(R.id.btn_exit_bg);
        assertNull(panel());
        assertNotNull(field(view, "background"));
        // Reopened, the list starts at the kept background; the "none" slot makes it white.
        click(R.id.free_btn_bg);
        assertNotNull(field(view, "background"));
        pickItem(R.id.recycler_bg, 0);
        assertNull(field(view, "background"));
        assertNull(field(view, "foreground"));
    }

    @Test
    public void framePanelSetsABorderThatOutlivesARatioChange() throws Exception {
        open();
        click(R.id.btn_frame);
        assertTrue(panel() instanceof FrameFragment);
        pickItem(R.id.recycler_frame, 1);
        assertNotNull(view.getBorder());
        click(R.id.btn_close);
        assertNull(panel());
        // Close removes a previewed frame; below, the exit button confirms one, and the ratio
        // change keeps the very same drawer object.
        assertNull(view.getBorder());

        click(R.id.btn_frame);
        pickItem(R.id.recycler_frame, 4);
        click(R.id.btn_exit_frame);
        Object border = view.getBorder();
        assertNotNull(border);
        click(R.id.btn_scale);
        assertSame(border, view.getBorder());
    }

    @Test
    public void blurPanelBlursByItsSliderAndItsPreviewPicksAnotherPhoto() throws Exception {
        open();
        click(R.id.btn_blur);
        BlurFragment blur = (BlurFragment) panel();
        SeekBar seekBar = blur.requireView().findViewById(R.id.free_blur_seekbar);
        // The panel opens at strength 30 and blurs the first photo at once.
        assertEquals(30, seekBar.getProgress());
        // The first photo, fitted into 400x400 (400x300) and blurred across its red-blue edge.
        Bitmap blurred = (Bitmap) field(view, "blurBitmap");
        assertEquals(400, blurred.getWidth());
        // Pixel (190, 150) is 10 px left of the red-blue edge at x = 200, so the blur mixes blue
        // into it.
        assertNotEquals(RED, blurred.getPixel(190, 150));
        seekBar.setProgress(0);
        // setProgress does not end a drag, so the test calls onStopTrackingTouch itself; strength
        // 0 leaves the pixel pure red.
        blur.onStopTrackingTouch(seekBar);
        assertEquals(RED, ((Bitmap) field(view, "blurBitmap")).getPixel(190, 150));

        blur.requireView().findViewById(R.id.img_preview).performClick();
        // The preview opens a chooser; the test answers it with a 50 x 50 green file, after which
        // the blur shows green at its centre.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        String green = photo("green.png", 50, 50, GREEN);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(green))));
        run(50);
        assertEquals(GREEN, ((Bitmap) field(view, "blurBitmap")).getPixel(200, 200));
        click(R.id.btn_exit_blur);
        assertNull(panel());
        // Exit confirms, so the blur drawable stays after the panel closes.
        assertNotNull(field(view, "blurDrawable"));
    }

    @Test
    public void aConfirmedBlurOutlivesACancelledBackgroundPanel() throws Exception {
        open();
        click(R.id.btn_blur);
        click(R.id.btn_exit_blur);
        click(R.id.free_btn_bg);
        // Opening and closing the background panel without a pick must not drop the confirmed
        // blur.
        click(R.id.btn_close);
        assertNotNull(field(view, "blurDrawable"));
        // A slot previewed and cancelled brings the blur back too, and the blur stays confirmed.
        click(R.id.free_btn_bg);
        pickItem(R.id.recycler_bg, 2);
        click(R.id.btn_close);
        assertNotNull(field(view, "blurDrawable"));
        assertNull(field(view, "background"));
        // A ratio change applies the kept state again, and the blur still wins over the cancelled
        // background.
        click(R.id.btn_scale);
        assertNotNull(field(view, "blurDrawable"));
        assertNull(field(view, "background"));
    }

    @Test
    public void stickerPanelAddsAStickerInTheMiddle() throws Exception {
        open();
        click(R.id.btn_sticker);
        assertTrue(panel() instanceof StickerFragment);
        pickItem(R.id.recycler_sticker, 0);
        // The sticker is a fourth item but not a photo, so the photo count stays 3.
        assertEquals(4, items().size());
        assertEquals(3, view.getStickerFreeCount());
        // The sticker is selected, a third of the canvas wide, centred.
        Bitmap sticker = view.getBitmapFilter();
        assertSame(sticker, field(items().get(3), "bitmap"));
        float[] c = corners(3);
        // The longer of the top edge and the right edge must be a third of the square canvas
        // within 1 px; the midpoint of corners 0 and 2 gives the centre x.
        assertEquals(view.getWidth() / 3f, Math.max(c[2] - c[0], c[5] - c[3]), 1);
        assertEquals(view.getWidth() / 2f, (c[0] + c[4]) / 2, 1);
        // At the centre the sticker lies over photos, yet the tap still selects it because
        // stickers are hit-tested first.
        tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertSame(sticker, view.getBitmapFilter());
        click(R.id.btn_sticker_done);
        assertNull(panel());
    }

    @Test
    public void ratioButtonTogglesFourToFiveAndSquare() throws Exception {
        open();
        click(R.id.btn_scale);
        run(50);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // 4:5 makes the height 1.25 times the width, and the view's measured height follows its
        // layout params.
        assertEquals(1.25f, lp.height / (float) lp.width, 0.01f);
        assertEquals(lp.height, view.getHeight());
        ImageView icon = free.requireView().findViewById(R.id.img_free_scale);
        // The icon switches resource with each toggle.
        assertEquals(R.drawable.ic_ratio_press_11, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The photos are laid out again in the new canvas: the grid's first cell.
        assertEquals(RED, (int) tap(lp.width / 4f, lp.height / 4f));
        click(R.id.btn_scale);
        run(50);
        assertEquals(view.getWidth(), view.getHeight());
        assertEquals(R.drawable.ic_ratio_45, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterTakesTheSelectedPhotoAndItsResultComesBack() throws Exception {
        open();
        click(R.id.btn_free_filter);
        // With nothing selected, the filter button only shows a hint toast.
        assertEquals(activity.getString(R.string.done_select), ShadowToast.getTextOfLatestToast());
        int w = view.getWidth();
        // Selects the green photo in the top-right grid cell, item 1.
        tap(w * 3 / 4f, w / 4f);
        Bitmap photo = view.getBitmapFilter();
        float[] before = corners(1);
        // Back closes the filter screen; opened again, it takes the same photo.
        click(R.id.btn_free_filter);
        activity.onBackPressed();
        run(50);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main_free));
        click(R.id.btn_free_filter);
        Fragment filter = activity.getSupportFragmentManager().findFragmentById(R.id.content_main_free);
        assertTrue(filter instanceof FilterFragment);
        assertSame(photo, field(filter, "bitmap"));
        // Apply closes the screen and, here, leaves the same bitmap selected.
        filter.requireView().findViewById(R.id.btn_filter_apply).performClick();
        run(50);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_main_free));
        assertSame(photo, view.getBitmapFilter());

        // A rendered filter result takes the photo's place at the same size on the canvas.
        Bitmap filtered = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 x 30 result is half the 80 x 60 photo, so the canvas pre-scales it by 2 and every
        // corner matches within 0.01.
        free.onFilterApplied(filtered);
        assertSame(filtered, view.getBitmapFilter());
        float[] after = corners(1);
        for (int i = 0; i < 8; i++) {
            assertEquals(before[i], after[i], 0.01f);
        }
    }

    @Test
    public void saveRendersTheCanvasAndOpensSaveActivity() throws Exception {
        open();
        click(R.id.free_save);
        run(300);
        Intent started = null;
        // The save completes in real time, so up to 500 polls of 10 ms, about five seconds, look
        // through every started activity for SaveActivity and skip any others.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            idle();
            for (Intent next; started == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (SaveActivity.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }
        assertNotNull(started);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the PNG's size without loading pixels; the saved image must
        // match the view's size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(started.getStringExtra("save_img_file_path"), size);
        assertEquals(view.getWidth(), size.outWidth);
        assertEquals(view.getHeight(), size.outHeight);
        // Afterwards the saving flag is cleared and the save button shows again.
        assertFalse(free.saving);
        assertEquals(View.VISIBLE, free.requireView().findViewById(R.id.free_save).getVisibility());
    }

    @Test
    public void backClosesThePanelThenAsksBeforeExit() throws Exception {
        open();
        click(R.id.free_btn_bg);
        pickItem(R.id.recycler_bg, 3);
        // The first back closes the open panel as Close does, dropping the previewed slot 3
        // background and restoring the top bar.
        activity.onBackPressed();
        run(50);
        assertNull(panel());
        assertNull(field(view, "background"));
        assertEquals(View.VISIBLE, free.requireView().findViewById(R.id.topbar).getVisibility());

        // A second back, with no panel open, shows the exit dialog instead of finishing.
        activity.onBackPressed();
        run(50);
        ExitDialogFragment dialog = (ExitDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialogFragment.class.getSimpleName());
        // No ad here (the stand-in never fills): the dialog shows its picture instead.
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.ad_view).getVisibility());
        dialog.requireView().findViewById(R.id.dialog_cancel).performClick();
        run(50);
        // Cancel keeps the activity; the top exit button shows the dialog again, and its exit
        // button finishes.
        assertFalse(activity.isFinishing());
        click(R.id.free_exit);
        dialog = (ExitDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialogFragment.class.getSimpleName());
        dialog.requireView().findViewById(R.id.dialog_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesMoveScaleRotateAndDeleteAPhoto() throws Exception {
        open();
        int w = view.getWidth();
        float[] start = corners(0);
        touch(MotionEvent.ACTION_DOWN, w / 4f, w / 4f);
        // One finger moving by (10, 20) moves corner 0 by exactly that.
        touch(MotionEvent.ACTION_MOVE, w / 4f + 10, w / 4f + 20);
        float[] moved = corners(0);
        assertEquals(start[0] + 10, moved[0], 0.01f);
        assertEquals(start[1] + 20, moved[1], 0.01f);

        // Two fingers twice as far apart and turned a quarter: twice the size, turned 90 degrees.
        float cx = w / 4f + 10, cy = w / 4f + 20;
        // Pointer index 1 goes in the action's index bits, so the view sees the second finger
        // land.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 10, cy, cx + 10, cy));
        // A spread of 20 across becomes 40 upright around the same midpoint: scale 2 and a
        // 90-degree turn, so the top edge turns vertical and twice as long.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy - 20, cx, cy + 20));
        float[] turned = corners(0);
        float dx = moved[2] - moved[0];
        assertEquals(0, turned[2] - turned[0], 0.01f);
        assertEquals(2 * dx, turned[3] - turned[1], 0.01f);
        // The canvas does not handle ACTION_UP, so the photo stays selected for the delete below.
        touch(MotionEvent.ACTION_UP, cx, cy);

        // The cross on the selected photo's first corner deletes it; an open layout panel, made
        // for the old photo count, closes.
        click(R.id.free_btn_layout);
        // Touching the turned corner 0, where the cross is drawn, deletes the selected photo from
        // both the items and the bitmap list.
        touch(MotionEvent.ACTION_DOWN, turned[0], turned[1]);
        run(50);
        assertEquals(2, view.getStickerFreeCount());
        assertEquals(2, view.getCountBitmapFromList());
        assertNull(panel());
    }

    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Two pointers with ids 0 and 1, precision 1 on both axes, and no meta state or flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
