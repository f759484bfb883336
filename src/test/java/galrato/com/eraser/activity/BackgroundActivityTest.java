/*
 * Drives the background editing screen by starting it with an intent that carries a photo path. It
 * then clicks its buttons, answers its gallery, camera and permission requests, and sends
 * synthetic touch events to the collage view. The helpers build on each other: open() creates the
 * activity and caches the collage, addSticker() opens the screen and picks a sticker from the
 * panel, and addText() goes through the text input fragment. The touch helpers map an item's
 * bitmap centre through its matrix to collage coordinates. Every test starts from setUp's
 * single-colour photo registered in the media store, and helpers that read the menu or collage
 * need open() to have run.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrato.core.AdProvider;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.data.StickerRepository;
import galrato.android.eraser.R;
import galrato.com.eraser.TestSupport.MediaStoreProvider;
import galrato.com.eraser.custom.text.CollageItem;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.editor.StickerOpacityFragment;
import galrato.com.eraser.fragment.InputTextFragment;
import galrato.com.eraser.fragment.StickerFragment;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.eraser.model.StickerData;
import galrato.com.eraser.model.TextData;
import galrato.com.lib_blender.custom.zoom.ImageViewTouch;
import galrato.com.lib_blender.custom.zoom.graphics.BitmapProvider;
import galrato.com.lib_blender.custom.zoom.graphics.ZoomBitmapDrawable;
import galrato.com.lib_filter.filter.FilterFragment;

/**
 * The background screen, opened as the eraser's done opens it, with the canvas and panels it
 * shares with the square and blur screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {

    /**
     * Fill colour of the test photo; tests compare pixels read back from the views with it to tell
     * the photo apart from backgrounds drawn in other colours.
     */
    private static final int PHOTO = 0xFF2040C0;
    /**
     * Written fresh in setUp; passed to the screen as the intent extra and queried in the media
     * store to see whether its row was removed.
     */
    private String photoPath;
    /**
     * Set only by open(), so every helper that reads the screen depends on open() having run first
     * in the test.
     */
    private BackgroundActivity activity;
    private CollageView collage;

    @Before
    public void setUp() throws Exception {
        device();
        photoPath = photo("eraser.png", 60, 40, PHOTO);
        // Registers the photo with the fake media store, so rows() can later tell whether the
        // screen deleted its gallery row.
        MediaStoreProvider.addPhoto(photoPath, 1);
    }

    /** As EraserFragment's SaveBitmapTask starts it. */
    private void open() {
        // The screen reads the photo path from this extra key, which is the one the eraser's save
        // task sends.
        Intent intent = new Intent(app(), BackgroundActivity.class).putExtra("img_path_er", photoPath);
        // setup() takes the activity through create, start and resume; idle() then runs what it
        // posted, so the collage and its images are in place before the lookup.
        activity = Robolectric.buildActivity(BackgroundActivity.class, intent).setup().get();
        idle();
        collage = activity.findViewById(R.id.container_photo);
    }

    /**
     * Returns whatever fragment sits in the bottom menu container, or null when none is shown;
     * tests use instanceof on it to tell which panel is open.
     */
    private Fragment menu() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    /**
     * Reads pixel (1, 1) of the bitmap behind the view's drawable; the cast needs a BitmapProvider
     * drawable, so a view with no drawable cannot be read this way and is checked with assertNull
     * instead.
     */
    private int shownColor(int viewId) {
        ImageViewTouch view = activity.findViewById(viewId);
        return ((BitmapProvider) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    /**
     * Counts media store rows whose _data column equals the path; 0 means the row was removed. The
     * cursor is closed by the try block.
     */
    private static int rows(String path) {
        try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so the list is
     * forced to exactly 1000 by 1000 first. findViewHolderForAdapterPosition returns null for a
     * row that was not laid out, so the position must fall within that area. A buttonId of 0
     * clicks the whole row.
     */
    private static void clickRow(View root, int recyclerId, int position, int buttonId) {
        RecyclerView list = root.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
        // Lets fragment transactions and callbacks posted by the click finish before the caller
        // asserts.
        idle();
    }

    /** A touch event with one pointer per x, y pair. */
    private static MotionEvent event(int action, float... xy) {
        // Values are taken in pairs, and an odd trailing value is ignored. For example,
        // event(ACTION_DOWN, 5, 5) gives one pointer at (5, 5), and four values give pointers with
        // ids 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the remaining arguments set no
        // meta state, buttons or flags, with precision 1 on both axes.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Maps the bitmap's centre into collage coordinates. For example, a 100 by 60 bitmap whose
     * matrix only translates by (30, 40) gives (50, 30) moved to (80, 70).
     */
    private static float[] centre(CollageItem item) {
        float[] c = {item.getBitmap().getWidth() / 2f, item.getBitmap().getHeight() / 2f};
        item.getMatrix().mapPoints(c);
        return c;
    }

    private void touch(View view, int action, float... xy) {
        // Idles after dispatch so selection changes and panels opened by the touch are visible to
        // the next assertion.
        view.dispatchTouchEvent(event(action, xy));
        idle();
    }

    private void touch(int action, CollageItem item) {
        touch(collage, action, centre(item));
    }

    /**
     * A down and an up at the item's centre with no move between them, which the tests expect to
     * select the item and open its panel.
     */
    private void tap(CollageItem item) {
        touch(MotionEvent.ACTION_DOWN, item);
        touch(MotionEvent.ACTION_UP, item);
    }

    /** Taps the first sticker of the panel's grid. */
    private void pickSticker() {
        // Position 0 of whichever sticker set the grid shows at the time, so after a category
        // change it picks from that set.
        clickRow(menu().getView(), R.id.rv_sticker_child, 0, R.id.img_icon);
    }

    private StickerItem addSticker() {
        function(8); // the home's eraser button fills the asset store before this screen
        open();
        activity.findViewById(R.id.btn_sticker).performClick();
        idle();
        pickSticker();
        // The sticker just picked is taken to be the last entry of the collage's item list.
        return (StickerItem) collage.getListItem().get(collage.getListItem().size() - 1);
    }

    /**
     * Dexter asks through its own activity; the user answers there. Returns the request the
     * screen made next.
     */
    private ShadowActivity.IntentForResult answerPermission(boolean grant) {
        // Idles so Dexter's own activity reaches the started-activity queue before it is built
        // from that intent; with grant false a camera denial is delivered to it, otherwise it only
        // goes through setup.
        idle();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf((Application) app()).getNextStartedActivity()).setup().get();
        if (!grant) {
            dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        idle();
        // Null when the screen started nothing for a result after the permission answer.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void typeText(String text) {
        // The text input fragment lives in container_layout, not in the bottom menu that menu()
        // reads.
        Fragment input = activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        assertTrue(input instanceof InputTextFragment);
        ((EditText) input.getView().findViewById(R.id.txt_input)).setText(text);
        // Saving commits the typed text; idle() lets the screen add or update the collage item
        // before the caller reads it.
        input.getView().findViewById(R.id.btn_save_input).performClick();
        idle();
    }

    private TextItem addText(String text) {
        activity.findViewById(R.id.btn_text_sticker).performClick();
        idle();
        typeText(text);
        // Relies on the newly placed or edited text being left as the collage's current item.
        return (TextItem) collage.getCurrentItem();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> composed(String field) throws Exception {
        Field f = BackgroundActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (List<T>) f.get(activity);
    }

    @Test
    public void photoShowsAndItsGalleryRowIsDropped() {
        open();
        assertEquals(PHOTO, shownColor(R.id.bg_touchImage));
        // The photo goes on the touch view while the background view stays without a drawable, and
        // opening the screen removes the photo's media store row.
        assertNull(((ImageViewTouch) activity.findViewById(R.id.bg_image)).getDrawable());
        assertEquals(0, rows(photoPath));
    }

    @Test
    public void galleryBackgroundShowsBehindThePhoto() throws Exception {
        open();
        activity.findViewById(R.id.btn_bg).performClick();
        // Answers the gallery request the background button started; the picked green image fills
        // bg_image while the photo stays on bg_touchImage.
        pick(activity, photo("bg.png", 50, 50, Color.GREEN));
        assertEquals(Color.GREEN, shownColor(R.id.bg_image));
        assertEquals(PHOTO, shownColor(R.id.bg_touchImage));
    }

    @Test
    public void cameraPhotoBecomesTheBackground() throws Exception {
        open();
        activity.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult request = answerPermission(true);
        Intent capture = request.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture request must name an output location, because the result below arrives with
        // no data intent.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        String shot = photo("temp2.jpg", 40, 40, Color.YELLOW);
        // Registers the captured file so the test can check afterwards that its gallery row was
        // removed too.
        MediaStoreProvider.addPhoto(shot, 2);
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals(Color.YELLOW, shownColor(R.id.bg_image));
        assertEquals(0, rows(shot));
    }

    @Test
    public void deniedCameraLeadsToSettingsAndTheCameraOpensOnceGrantedThere() {
        open();
        // With the camera denied in the application shadow, Dexter reports a denial and the screen
        // shows its dialog.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_camera).performClick();
        answerPermission(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's positive button sends the user to the app's details page in the system
        // settings.
        clickDialog(POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
        // Settings returns RESULT_CANCELED; now that the permission is held, coming back makes the
        // screen ask again and then start the capture.
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerPermission(true).intent.getAction());
    }

    @Test
    public void filterScreenWorksOnThePhotoAndItsResultReplacesIt() {
        open();
        activity.findViewById(R.id.btn_filter).performClick();
        idle();
        Fragment filter = activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        assertTrue(filter instanceof FilterFragment);
        // The original is the first choice; applying it hands the photo back and closes the screen.
        filter.getView().findViewById(R.id.btn_filter_apply).performClick();
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container_layout) instanceof FilterFragment);
        assertEquals(PHOTO, shownColor(R.id.bg_touchImage));
        // A rendered filter (GPU, so not under Robolectric) arrives through the same listener.
        Bitmap filtered = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.MAGENTA);
        // Calls the filter listener directly with a magenta bitmap, which must replace the photo
        // on bg_touchImage.
        activity.onFilterApplied(filtered);
        assertEquals(Color.MAGENTA, shownColor(R.id.bg_touchImage));
    }

    @Test
    public void pickedStickersLandUntilTheEighteenthThenAToast() {
        StickerItem sticker = addSticker();
        assertTrue(menu() instanceof StickerFragment);
        assertEquals(1, collage.getListItem().size());
        assertNotNull(sticker.getBitmap());
        // The category row swaps the grid for the tapped set.
        clickRow(menu().getView(), R.id.sticker_rview, 1, R.id.btn_icon_sticker);
        RecyclerView grid = menu().getView().findViewById(R.id.rv_sticker_child);
        // The grid must now hold exactly the sticker2 set from the repository.
        assertEquals(StickerRepository.get("sticker2").size(), grid.getAdapter().getItemCount());
        // One sticker from addSticker plus 17 here makes 18 with no toast; the next pick is
        // refused, the count stays at 18 and the limit toast appears.
        for (int i = 0; i < 17; i++) {
            pickSticker();
        }
        assertNull(ShadowToast.getLatestToast());
        pickSticker();
        assertEquals(18, collage.getListItem().size());
        assertEquals("18 sticker max", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerPanelMovesRotatesZoomsAndFadesTheSelectedSticker() {
        StickerItem sticker = addSticker();
        tap(sticker);
        assertSame(sticker, collage.getCurrentItem());
        assertTrue(menu() instanceof StickerOpacityFragment);
        View panel = menu().getView();
        // Icon order: rotate right, rotate left, up, down, left, right, zoom in, zoom out.
        float[] before = new float[9], after = new float[9];
        sticker.getMatrix().getValues(before);
        // Per the icon order above, position 2 moves up and position 5 moves right, each by 5
        // pixels, so x gains 5 and y loses 5.
        clickRow(panel, R.id.editer_rview, 2, R.id.btn_editer_icon);
        clickRow(panel, R.id.editer_rview, 5, R.id.btn_editer_icon);
        sticker.getMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 5, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] - 5, after[Matrix.MTRANS_Y], 0.01);
        // Zoom in scales the matrix by 1.05, for example from 1.0 to 1.05.
        clickRow(panel, R.id.editer_rview, 6, R.id.btn_editer_icon);
        sticker.getMatrix().getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 1.05f, after[Matrix.MSCALE_X], 0.001);
        // Rotate right leaves a positive y skew, the sine term of the rotation.
        clickRow(panel, R.id.editer_rview, 0, R.id.btn_editer_icon);
        sticker.getMatrix().getValues(after);
        assertTrue(after[Matrix.MSKEW_Y] > 0);

        SeekBar opacity = panel.findViewById(R.id.sticker_opacity_seekbar);
        // The seekbar starts at 235, and opacity is progress plus 20, so 235 gives full opacity
        // 255; one left key lowers the progress and the opacity follows below 255.
        assertEquals(235, opacity.getProgress());
        opacity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(opacity.getProgress() + 20, sticker.getOpacity());
        assertTrue(sticker.getOpacity() < 255);

        // Done clears the selection and removes the panel from the bottom container.
        panel.findViewById(R.id.btn_done).performClick();
        idle();
        assertNull(collage.getCurrentItem());
        assertNull(menu());
    }

    @Test
    public void dragMovesAndTwoFingersScaleAndTurnTheTouchedSticker() {
        StickerItem sticker = addSticker();
        float[] c = centre(sticker);
        touch(MotionEvent.ACTION_DOWN, sticker);
        assertSame(sticker, collage.getCurrentItem());
        // A one-finger move by (10, 20) after touching the sticker moves its centre by the same
        // amount.
        touch(collage, MotionEvent.ACTION_MOVE, c[0] + 10, c[1] + 20);
        touch(collage, MotionEvent.ACTION_UP, c[0] + 10, c[1] + 20);
        float[] moved = centre(sticker);
        assertEquals(c[0] + 10, moved[0], 0.01);
        assertEquals(c[1] + 20, moved[1], 0.01);

        // mapVectors ignores translation, so this records only the scale and rotation applied to
        // the x axis before the pinch.
        float[] unit = {1, 0};
        sticker.getMatrix().mapVectors(unit);
        float x = moved[0], y = moved[1];
        touch(collage, MotionEvent.ACTION_DOWN, x - 10, y);
        // Second finger down: the pointer index 1 is packed into the action's high bits. The two
        // fingers sit 20 apart on a horizontal line through the centre.
        touch(collage, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        touch(collage, MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20);
        float[] turned = {1, 0};
        sticker.getMatrix().mapVectors(turned);
        // Twice as far apart and a quarter turn: twice the size, turned 90 degrees, same centre.
        assertEquals(-2 * unit[1], turned[0], 0.01);
        assertEquals(2 * unit[0], turned[1], 0.01);
        assertEquals(x, centre(sticker)[0], 0.01);
        assertEquals(y, centre(sticker)[1], 0.01);
    }

    @Test
    public void deleteHandleRemovesTheStickerAndClosesItsPanel() {
        StickerItem sticker = addSticker();
        tap(sticker);
        assertTrue(menu() instanceof StickerOpacityFragment);
        // The bitmap's top-left corner mapped to the collage; a down there must hit the delete
        // handle and remove the sticker.
        float[] corner = {0, 0};
        sticker.getMatrix().mapPoints(corner);
        touch(collage, MotionEvent.ACTION_DOWN, corner);
        assertTrue(collage.getListItem().isEmpty());
        assertNull(collage.getCurrentItem());
        assertFalse(menu() instanceof StickerOpacityFragment);
    }

    @Test
    public void photoPansBelowTheCanvasUnlessAPanelIsOpen() {
        // addSticker leaves the sticker's panel open, which is the case the first drag checks.
        addSticker();
        View frame = activity.findViewById(R.id.container_bg);
        ImageViewTouch photo = activity.findViewById(R.id.bg_touchImage);
        float[] start = new float[9], now = new float[9];
        photo.getImageViewMatrix().getValues(start);
        // A drag beside the sticker, with its panel open, leaves the photo where it is.
        touch(frame, MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame, MotionEvent.ACTION_MOVE, 25, 35);
        touch(frame, MotionEvent.ACTION_UP, 25, 35);
        photo.getImageViewMatrix().getValues(now);
        assertEquals(start[Matrix.MTRANS_X], now[Matrix.MTRANS_X], 0.01);
        menu().getView().findViewById(R.id.btn_done).performClick();
        idle();
        // Once done has closed the panel, the same drag by (20, 30) must pan the photo by exactly
        // that much.
        touch(frame, MotionEvent.ACTION_DOWN, 5, 5);
        touch(frame, MotionEvent.ACTION_MOVE, 25, 35);
        touch(frame, MotionEvent.ACTION_UP, 25, 35);
        photo.getImageViewMatrix().getValues(now);
        assertEquals(start[Matrix.MTRANS_X] + 20, now[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 30, now[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void typedTextLandsAndTheTextMenuStylesIt() {
        open();
        TextItem text = addText("Hello");
        assertEquals(1, collage.getListItem().size());
        assertEquals("Hello", text.getText());
        TextMenuFragment textMenu = (TextMenuFragment) menu();
        // The text menu opens on its colour tab, whose panel is read next.
        assertEquals(0, textMenu.getCurrentTab());

        View colours = textMenu.getChildFragmentManager().findFragmentById(R.id.text_menu_panel).getView();
        // The expected colour is the third entry of the colour picker array, which matches row 2
        // of the colour list.
        int swatch = activity.getResources().getIntArray(R.array.color_picker)[2];
        clickRow(colours, R.id.recycle_view, 2, 0);
        assertEquals(swatch, text.getPaint().getColor());
        // Pattern row 1 gives the paint a shader, and choosing plain colour row 0 afterwards must
        // clear it.
        clickRow(colours, R.id.recycle_view_pattenr, 1, 0);
        assertNotNull(text.getPaint().getShader());
        clickRow(colours, R.id.recycle_view, 0, 0);
        assertNull(text.getPaint().getShader());

        textMenu.getView().findViewById(R.id.tab_text_size).performClick();
        idle();
        View sizes = textMenu.getChildFragmentManager().findFragmentById(R.id.text_menu_panel).getView();
        ((SeekBar) sizes.findViewById(R.id.sb_size_text)).setProgress(10);
        // Progress 10 on the size bar must give a text size of 24.
        assertEquals(24f, text.getTextSize(), 0);
        int sized = text.getBitmap().getWidth();
        ((SeekBar) sizes.findViewById(R.id.sb_padding_text)).setProgress(10);
        assertEquals(10f, text.getPaddingText(), 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // Padding is in dp and is added on each side, so the width grows by 2 × 10 × density,
        // within one pixel for rounding.
        assertEquals(sized + 2 * 10 * density, text.getBitmap().getWidth(), 1);

        View tabs = textMenu.getView();
        tabs.findViewById(R.id.tab_text_font).performClick();
        clickRow(tabs, R.id.text_menu_list, 1, R.id.txt_font);
        // Font row 1 sets the default bold typeface; the width read after it is the base for the
        // stroke check.
        assertSame(Typeface.DEFAULT_BOLD, text.getPaint().getTypeface());
        int plain = text.getBitmap().getWidth();
        tabs.findViewById(R.id.tab_text_stroke).performClick();
        clickRow(tabs, R.id.text_menu_list, 1, R.id.img_swatch);
        // A stroke widens the text by its width on each side.
        assertEquals(plain + 2 * text.getPaint().getTextSize() / 15, text.getBitmap().getWidth(), 1);
    }

    @Test
    public void panelsShownAgainWithNothingSelectedIgnoreTheirTaps() {
        StickerItem sticker = addSticker();
        float[] c = centre(sticker);
        touch(MotionEvent.ACTION_DOWN, sticker);
        touch(collage, MotionEvent.ACTION_MOVE, c[0], c[1] - 100); // out from under the text
        touch(collage, MotionEvent.ACTION_UP, c[0], c[1] - 100);
        Fragment stickerMenu = menu();
        assertTrue(stickerMenu instanceof StickerOpacityFragment);
        // The sticker panel opens over it; its done leaves nothing selected.
        activity.findViewById(R.id.btn_sticker).performClick();
        idle();
        menu().getView().findViewById(R.id.btn_done).performClick();
        idle();
        // Done on the sticker panel leaves the earlier opacity panel shown again with nothing
        // selected, so its move and zoom icons must leave the matrix unchanged.
        assertSame(stickerMenu, menu());
        Matrix before = new Matrix(sticker.getMatrix());
        clickRow(stickerMenu.getView(), R.id.editer_rview, 2, R.id.btn_editer_icon);
        clickRow(stickerMenu.getView(), R.id.editer_rview, 6, R.id.btn_editer_icon);
        assertEquals(before, sticker.getMatrix());
        stickerMenu.getView().findViewById(R.id.btn_done).performClick();
        idle();

        TextItem text = addText("Hi");
        TextMenuFragment textMenu = (TextMenuFragment) menu();
        // Tapping the sticker puts its panel over the text menu; its done leaves nothing selected.
        tap(sticker);
        menu().getView().findViewById(R.id.btn_done).performClick();
        idle();
        assertSame(textMenu, menu());
        assertNull(collage.getCurrentItem());
        View colours = textMenu.getChildFragmentManager().findFragmentById(R.id.text_menu_panel).getView();
        // With the text deselected, the pattern and font taps must leave its paint without a
        // shader and not bold.
        clickRow(colours, R.id.recycle_view_pattenr, 1, 0);
        textMenu.getView().findViewById(R.id.tab_text_font).performClick();
        clickRow(textMenu.getView(), R.id.text_menu_list, 1, R.id.txt_font);
        assertNull(text.getPaint().getShader());
        assertNotSame(Typeface.DEFAULT_BOLD, text.getPaint().getTypeface());
    }

    @Test
    public void longPressOnATextEditsItsText() {
        open();
        TextItem text = addText("Hello");
        text.setPaddingText(30); // clear of the delete handle, whatever the fonts measure here
        touch(MotionEvent.ACTION_DOWN, text);
        // Advancing the main looper by a second while the finger is down passes the long-press
        // delay, so the up opens the input prefilled with the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, text);
        Fragment input = activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
        assertEquals("Hello", ((EditText) input.getView().findViewById(R.id.txt_input)).getText().toString());
        typeText("Bye");
        // Editing replaces the text of the same item instead of adding a second one.
        assertEquals(1, collage.getListItem().size());
        assertEquals("Bye", text.getText());
    }

    @Test
    public void saveComposesEveryLayerAndOpensSaveActivity() throws Exception {
        StickerItem sticker = addSticker();
        // A non-default opacity, checked later as the alpha in the composed sticker data.
        sticker.setOpacity(100);
        menu().getView().findViewById(R.id.btn_done).performClick();
        idle();
        TextItem text = addText("Hi");
        text.setTextColor(Color.RED);

        activity.findViewById(R.id.btn_save).performClick();
        // Save clears the selection at once, before the composition finishes.
        assertNull(collage.getCurrentItem());
        Intent started = null;
        // Saving finishes off the main thread, so this polls up to 300 times at 10 ms, about 3
        // seconds, draining every started intent each round and keeping SaveActivity's; if none
        // starts, started stays null and the next line throws.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(10);
            idle();
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (SaveActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started = next;
                }
            }
        }
        File saved = new File(started.getStringExtra("save_img_file_path"));
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the collage's own size.
        assertEquals(collage.getWidth(), out.getWidth());
        assertEquals(collage.getHeight(), out.getHeight());
        // After saving, the save button is visible again and no menu is open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_save).getVisibility());
        assertNull(menu());

        // The composed lists must hold the collage items' own bitmap instances, plus the sticker's
        // alpha and matrix and the text's paint colour.
        List<StickerData> stickers = composed("stickerItems");
        assertEquals(1, stickers.size());
        assertEquals(100, stickers.get(0).getAlpha());
        assertSame(sticker.getBitmap(), stickers.get(0).getBitmap());
        assertEquals(sticker.getMatrix(), stickers.get(0).getMatrix());
        List<TextData> texts = composed("textItems");
        assertEquals(1, texts.size());
        assertEquals(Color.RED, texts.get(0).getPaint().getColor());
        assertSame(text.getBitmap(), texts.get(0).getBitmap());
    }

    @Test
    public void exitAndBackCloseTheOpenMenuFirstThenTheScreen() {
        open();
        addText("Hi");
        assertTrue(menu() instanceof TextMenuFragment);
        activity.findViewById(R.id.btn_exit).performClick();
        idle();
        // The first exit only closes the open text menu and clears the selection; the activity
        // keeps running until back is pressed.
        assertNull(menu());
        assertNull(collage.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithTheOnlyLoadedNativeAd() {
        // Adds the single native ad built in FunctionActivityTest; finally empties the shared
        // provider so later tests start with no ad.
        AdProvider.getInstance().addAd(FunctionActivityTest.nativeAd());
        try {
            // The ad is drawn at random; a dozen opens reach every draw.
            for (int i = 0; i < 12; i++) {
                open();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.add_view).getVisibility());
            }
        } finally {
            AdProvider.getInstance().clear();
        }
    }

    @Test
    public void theZoomDrawableTakesANewBitmapsSizeAndDrawsNothingWithoutABitmap() {
        // setBitmap must replace the intrinsic size with the new bitmap's 20 by 30, and drawing
        // with a null bitmap must not throw.
        ZoomBitmapDrawable drawable = new ZoomBitmapDrawable(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        drawable.setBitmap(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
        assertEquals(20, drawable.getIntrinsicWidth());
        assertEquals(30, drawable.getIntrinsicHeight());
        new ZoomBitmapDrawable(null).draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
