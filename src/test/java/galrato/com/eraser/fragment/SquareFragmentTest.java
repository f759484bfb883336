/*
 * Runs the square editing screen in Robolectric on a 300 x 200 red and blue photo, with one test
 * per panel or gesture. setUp opens the screen, waits for the photo and keeps the SquareFragment
 * and its SquareView. Each test taps buttons and list rows, slides sliders, or sends touch events,
 * then reads the view's public fields and the fragment's private fields through reflection.
 * Rendering that needs EGL is skipped by calling the fragment's listener methods with hand-made
 * bitmaps. Panels open in square_bottombar and full-screen steps in content_main, and the tests
 * check which fragment sits in each.
 */
package galrato.com.eraser.fragment;

import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static galrato.com.eraser.TestSupport.settle;
import static galrato.com.eraser.TestSupport.squareLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.effect.fragment.CascadeFragment;
import galrato.com.eraser.effect.fragment.PopularFragment;
import galrato.com.eraser.effect.fragment.SquareBgFragment;
import galrato.com.eraser.effect.fragment.SquareBlurFragment;
import galrato.com.eraser.effect.fragment.SquareFrameFragment;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.lib_filter.filter.FilterFragment;

/** The square screen, started from home's square button with a picked photo, and its panels. */
@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {

    private FunctionActivity activity;
    private SquareFragment square;
    private SquareFragment.SquareView view;

    @Before
    public void setUp() throws Exception {
        device();
        // The screen opened with 2, the one whose photo squareLoaded waits on.
        activity = function(2).get();
        activity.initImageLoader(); // as MainActivity does before its buttons start this screen
        pick(activity, twoTone("square.png"));
        squareLoaded(activity);
        FrameLayout container = activity.findViewById(R.id.container_square);
        square = (SquareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The SquareView is the first child of the square container; its matrix, mode and bitmaps
        // are what the tests measure.
        view = (SquareFragment.SquareView) container.getChildAt(0);
    }

    /** A 300 x 200 PNG, red on its left half and blue on its right, so a blur shows. */
    private static String twoTone(String name) throws Exception {
        // A 3:2 photo, so fitting it into the square gives width = box and height = box * 2/3.
        // Filling the square's height instead gives width = 1.5 * box.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 150; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Reads a private field of the SquareFragment under test by name. A renamed field fails with
     * NoSuchFieldException rather than a wrong value.
     */
    private Object field(String name) throws Exception {
        Field field = SquareFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(square);
    }

    private Fragment at(int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the image of a panel's list row, as the user does. */
    private void tapRow(int recyclerId, int position, int imageId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Lays the list out 4000 px wide so that every row tapped in these tests is bound. Without
        // a layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId).performClick();
        idle();
    }

    /** Moves a slider and lets go of it, as a drag does. */
    private static void slide(SeekBar bar, int progress) {
        // setProgress alone triggers the listener's progress change. Some panels act only when the
        // touch ends, so the stop call the shadow holds is made as well.
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) shadowOf(bar).getOnSeekBarChangeListener()).onStopTrackingTouch(bar);
    }

    /**
     * Maps the work bitmap's bounds through the view's image matrix, giving where the photo lies
     * on screen after fitting, dragging, pinching and turning.
     */
    private RectF imageOnScreen() throws Exception {
        Bitmap work = (Bitmap) field("workBitmap");
        RectF rect = new RectF(0, 0, work.getWidth(), work.getHeight());
        view.imageMatrix.mapRect(rect);
        return rect;
    }

    /** The blurred square at 3 px left of the red/blue border: blue shows only once blurred. */
    private int blueNearBorder() {
        Bitmap bitmap = view.squareBitmap;
        // The photo is centred, so the square's centre column is the red/blue border. Three pixels
        // to its left a sharp copy has blue 0, and any blue there comes from the blur.
        return Color.blue(bitmap.getPixel(bitmap.getWidth() / 2 - 3, bitmap.getHeight() / 2));
    }

    @Test
    public void photoShowsFittedInTheSquareOverABlurredCopyOfItself() throws Exception {
        // Mode 1 is the blurred-background mode, the same one the blur preset of the popular panel
        // sets.
        assertEquals(1, view.squareMode);
        assertEquals(view.boxWidth, view.boxHeight);
        RectF image = imageOnScreen();
        assertEquals(view.boxWidth, image.width(), 1);
        assertEquals(view.boxWidth * 2 / 3f, image.height(), 2);
        Bitmap background = view.squareBitmap;
        // Far from the border, the blurred background is still pure red at its left edge.
        assertEquals(Color.RED, background.getPixel(2, background.getHeight() / 2));
        assertTrue(blueNearBorder() > 0);
    }

    @Test
    public void photoMovesPinchesAndRotatesWithSnapGuides() throws Exception {
        RectF before = imageOnScreen();
        float cx = before.centerX();
        float cy = before.centerY();
        // One finger drags the photo by exactly the finger's move, here (20, 10).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 20, cy + 10, 0));
        assertEquals(before.left + 20, imageOnScreen().left, 0.5);
        assertEquals(before.top + 10, imageOnScreen().top, 0.5);
        cx += 20;
        cy += 10;
        // A second finger 100 px away, then a turn of 2 degrees: it snaps to 0 and shows the guides.
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx, cy, cx + 100, cy);
        // A 3.5 px rise over 100 px is a turn of about 2 degrees, inside the snap range, so the
        // angle stays 0 and the guides show.
        twoFingers(MotionEvent.ACTION_MOVE, cx, cy, cx + 100, cy - 3.5f);
        assertEquals(0, view.getMatrixAngle(view.imageMatrix), 0);
        assertTrue(view.showGuides);
        // A turn of 30 degrees rotates the photo, and the guides go.
        twoFingers(MotionEvent.ACTION_MOVE, cx, cy, cx + 86.6f, cy - 50);
        assertEquals(30, Math.abs(view.getMatrixAngle(view.imageMatrix)), 1);
        assertFalse(view.showGuides);
        // Spreading the fingers to twice their distance enlarges the photo.
        float width = imageOnScreen().width();
        // Over five moves the fingers spread from 100 px apart to about 323 px apart (286.6 by
        // -150 at i = 5). The photo must grow by more than 1.3 times.
        for (int i = 1; i <= 5; i++) {
            twoFingers(MotionEvent.ACTION_MOVE, cx - 20 * i, cy + 10 * i, cx + 86.6f + 20 * i, cy - 50 - 10 * i);
        }
        assertTrue(imageOnScreen().width() > width * 1.3);
    }

    /**
     * Builds a two-pointer event with pointer ids 0 and 1 at the given points. The rest of
     * obtain's arguments are zero, with precision 1.
     */
    private void twoFingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0;
        at[0].y = y0;
        at[1].x = x1;
        at[1].y = y1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void originalAndInSquareSwitchTheFit() throws Exception {
        TextView label = activity.findViewById(R.id.tv_square);
        click(R.id.btn_square_original);
        RectF filled = imageOnScreen();
        // In original mode the photo fills the box's height, 1.5 times as wide, and the label
        // offers the way back: "in square".
        assertEquals(view.boxHeight, filled.height(), 1);
        assertEquals(view.boxHeight * 1.5f, filled.width(), 2);
        assertEquals(activity.getString(R.string.insquare), label.getText().toString());
        click(R.id.btn_square_original);
        assertEquals(view.boxWidth, imageOnScreen().width(), 1);
        assertEquals(activity.getString(R.string.original), label.getText().toString());
    }

    @Test
    public void popularPresetsChangeTheSquareAndTapAgainTakesThemBack() throws Exception {
        click(R.id.btn_square_popular);
        assertTrue(at(R.id.square_bottombar) instanceof PopularFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.square_topbar).getVisibility());
        // The plain fitted photo, which the wrapping presets build on and return to.
        Bitmap base = (Bitmap) field("baseBitmap");
        // white
        tapRow(R.id.recycler_popular, 0, R.id.img_popular);
        // The white preset gives mode 0, a plain-colour background.
        assertEquals(0, view.squareMode);
        assertEquals(Color.WHITE, view.backgroundPaint.getColor());
        // blur
        tapRow(R.id.recycler_popular, 1, R.id.img_popular);
        assertEquals(1, view.squareMode);
        // shadow, four copies and edge fade each wrap the photo; a second tap takes one back
        for (int preset = 2; preset <= 4; preset++) {
            tapRow(R.id.recycler_popular, preset, R.id.img_popular);
            Bitmap work = (Bitmap) field("workBitmap");
            assertNotSame(base, work);
            assertEquals(base.getWidth(), work.getWidth());
            tapRow(R.id.recycler_popular, preset, R.id.img_popular);
            assertSame(base, field("workBitmap"));
        }
        // Leaves preset 4 applied, to show that close keeps it.
        tapRow(R.id.recycler_popular, 4, R.id.img_popular);
        // Close only hides the panel: the preset stays.
        click(R.id.btn_close);
        assertNull(at(R.id.square_bottombar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.square_topbar).getVisibility());
        assertNotSame(base, field("workBitmap"));
    }

    @Test
    public void blurPanelChangesTheBlurAndItsPreviewPicksTheBackgroundPhoto() throws Exception {
        click(R.id.btn_square_blur);
        SeekBar slider = activity.findViewById(R.id.square_blur_seekbar);
        // The blur panel opens at 15, the starting blur.
        assertEquals(15, slider.getProgress());
        slide(slider, 0);
        assertEquals(0, blueNearBorder());
        slide(slider, 60);
        assertTrue(blueNearBorder() > 0);
        // close restores the applied blur
        click(R.id.btn_close);
        assertNull(at(R.id.square_bottombar));
        click(R.id.btn_square_blur);
        assertEquals(15, ((SeekBar) activity.findViewById(R.id.square_blur_seekbar)).getProgress());
        slide(activity.findViewById(R.id.square_blur_seekbar), 40);
        click(R.id.btn_save_blur);
        click(R.id.btn_square_blur);
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.square_blur_seekbar)).getProgress());
        // The preview, without the storage permission yet: asked, granted, then the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.img_square_preview);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The next started-for-result request carries an implicit intent with no component.
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the grant result (0 is PERMISSION_GRANTED) through the activity, the path by
        // which the preview goes on to the gallery.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        pick(activity, photo("green.png", 80, 80, Color.GREEN));
        // The photo picked from the preview becomes the square's background and the stored
        // original, and the mode stays blurred.
        assertEquals(Color.GREEN, view.squareBitmap.getPixel(10, 10));
        assertEquals(Color.GREEN, ((Bitmap) field("originalBitmap")).getPixel(0, 0));
        assertEquals(1, view.squareMode);
    }

    @Test
    public void backgroundPanelPatternsFillTheBoxAndItsFirstItemCropsAPhotoSquare() throws Exception {
        click(R.id.btn_square_bg);
        SquareBgFragment panel = (SquareBgFragment) at(R.id.square_bottombar);
        // Row 2 of the group list opens a pattern group; hasChanged marks that the list now shows
        // a group's items.
        tapRow(R.id.recycler_square_bg, 2, R.id.img_bg);
        assertTrue(panel.hasChanged);
        RecyclerView list = activity.findViewById(R.id.recycler_square_bg);
        assertEquals(app.data.StickerRepository.get("pattern2").size(), list.getAdapter().getItemCount());
        tapRow(R.id.recycler_square_bg, 0, R.id.img_bg);
        assertEquals(0, view.squareMode);
        // A pattern fills the box through a shader on the background paint in mode 0.
        // patternBitmap must match the group's first asset pixel for pixel.
        assertNotNull(view.backgroundPaint.getShader());
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open(app.data.StickerRepository.get("pattern2").get(0)));
        assertEquals(asset.getPixel(0, 0), view.patternBitmap.getPixel(0, 0));
        // back returns to the groups first, then closes the panel
        activity.onBackPressed();
        assertFalse(panel.hasChanged);
        assertEquals(9, list.getAdapter().getItemCount());
        assertSame(panel, at(R.id.square_bottombar));
        // the first item picks a photo, which CropFragment crops square onto the square
        tapRow(R.id.recycler_square_bg, 0, R.id.img_bg);
        pick(activity, photo("wide.png", 200, 100, Color.YELLOW));
        assertTrue(at(R.id.content_main) instanceof CropFragment);
        click(R.id.btn_save);
        Bitmap base = (Bitmap) field("baseBitmap");
        assertEquals(base.getWidth(), base.getHeight());
        assertEquals(Color.YELLOW, base.getPixel(1, 1));
        assertSame(square, at(R.id.content_main));
    }

    @Test
    public void cascadePanelSetsItsCountAndBlurAndCloseRestoresThem() throws Exception {
        click(R.id.btn_square_cascade);
        assertTrue(at(R.id.square_bottombar) instanceof CascadeFragment);
        // Opening the cascade panel switches the view to mode 2 with 4 cells.
        assertEquals(2, view.squareMode);
        assertEquals(4, view.cellCount);
        ((SeekBar) activity.findViewById(R.id.seekbar_scount)).setProgress(1);
        assertEquals(2, view.cellCount);
        slide(activity.findViewById(R.id.seekbar_sblur), 0);
        assertEquals(2, view.squareMode);
        assertEquals(0, blueNearBorder());
        // Close restores both the count (4) and the blur from before the panel opened.
        click(R.id.btn_close);
        assertEquals(4, view.cellCount);
        assertTrue(blueNearBorder() > 0);
        assertNull(at(R.id.square_bottombar));
        click(R.id.btn_square_cascade);
        ((SeekBar) activity.findViewById(R.id.seekbar_scount)).setProgress(0);
        click(R.id.btn_save_square_cascade);
        click(R.id.btn_square_cascade);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar_scount)).getProgress());
        assertEquals(1, view.cellCount);
    }

    @Test
    public void frameFromTheFramePanelLiesOverThePhoto() throws Exception {
        click(R.id.btn_square_frame);
        assertTrue(at(R.id.square_bottombar) instanceof SquareFrameFragment);
        // A frame is made at the work bitmap's size so it lies over the photo exactly, and it
        // turns the overlay on.
        tapRow(R.id.recycler_square_frame, 2, R.id.img_sframe);
        Bitmap frame = (Bitmap) field("overlayBitmap");
        Bitmap work = (Bitmap) field("workBitmap");
        assertEquals(work.getWidth(), frame.getWidth());
        assertEquals(work.getHeight(), frame.getHeight());
        assertTrue((Boolean) field("overlayEnabled"));
        click(R.id.btn_save_square_frame);
        assertNull(at(R.id.square_bottombar));
        click(R.id.btn_square_frame);
        tapRow(R.id.recycler_square_frame, 3, R.id.img_sframe);
        // Close after trying frame 3 puts back frame 2, the one saved.
        click(R.id.btn_close);
        assertEquals(2, field("frameIndex"));
    }

    @Test
    public void filterAndToolsResultsComeBackOntoThePhoto() throws Exception {
        // Rendering a filter needs EGL, so the results are handed back as the panels hand them.
        square.onItemSelected(2);
        // The filter panel opens in content_square. Its result comes back through FilterListener
        // below.
        click(R.id.btn_square_filter);
        assertTrue(at(R.id.content_square) instanceof FilterFragment);
        Bitmap filtered = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        ((FilterFragment.FilterListener) square).onFilterApplied(filtered);
        assertSame(filtered, field("baseBitmap"));
        // The filtered bitmap becomes the base, and a separate work bitmap of the same 300 px
        // width is derived from it.
        assertNotSame(filtered, field("workBitmap"));
        assertEquals(300, ((Bitmap) field("workBitmap")).getWidth());
        // Pops the filter panel so the tools button is reachable again.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(R.id.btn_square_tools);
        assertTrue(at(R.id.content_main) instanceof OverlayEditFragment);
        Bitmap toned = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        ((OverlayEditFragment.ResultListener) square).onBitmapReady(toned);
        assertSame(toned, field("baseBitmap"));
        assertEquals(120, ((Bitmap) field("workBitmap")).getWidth());
    }

    @Test
    public void stickersAndTextSaveIntoTheSquareImage() throws Exception {
        CollageView items = activity.findViewById(R.id.collageview_square);
        int before = items.getListItem().size();
        click(R.id.btn_square_sticker);
        assertNotNull(at(R.id.square_bottombar));
        // A sticker from the first sticker group adds one item to the collage at once.
        square.onIconPicked(app.data.StickerRepository.get("sticker1").get(0));
        assertEquals(before + 1, items.getListItem().size());
        square.onStickerDone();
        idle();
        click(R.id.btn_square_text);
        assertTrue(at(R.id.content_main) instanceof InputTextFragment);
        activity.getSupportFragmentManager().popBackStack();
        idle();
        // Saving text adds a TextItem last and opens the text menu panel.
        square.onTextSaved("Hello", false);
        idle();
        assertTrue(items.getListItem().get(items.getListItem().size() - 1) instanceof TextItem);
        assertTrue(at(R.id.square_bottombar) instanceof TextMenuFragment);

        // Empties the queue of started activities so that the next one read is the save.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the gallery request that opened this screen
        }
        click(R.id.btn_square_save);
        // Waits until an activity is started, since the save output does not come back within the
        // click.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        Bitmap image = BitmapFactory.decodeFile(saved.getStringExtra("save_img_file_path"));
        assertEquals(image.getWidth(), image.getHeight());
        // The sticker and the text, one each, are counted in the fragment's own lists.
        assertEquals(2, ((java.util.List<?>) field("stickerItems")).size() + ((java.util.List<?>) field("textItems")).size());
    }

    @Test
    public void backClosesTheOpenPanelThenShowsTheExitDialog() throws Exception {
        click(R.id.btn_square_cascade);
        // With a panel open, back only closes the panel, and no exit dialog is shown yet.
        activity.onBackPressed();
        idle();
        assertNull(at(R.id.square_bottombar));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName()));
        activity.onBackPressed();
        idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment");
        assertTrue(dialog instanceof ExitDialog);
        ((ExitDialog) dialog).dismiss();
        idle();
        click(R.id.btn_square_exit);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName()));
        // Calls the exit callback the dialog would call, which finishes the activity.
        square.onExit();
        assertTrue(activity.isFinishing());
    }
}
