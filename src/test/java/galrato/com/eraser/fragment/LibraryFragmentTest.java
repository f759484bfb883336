/*
 * Drives the blur and mirror variants of the library screen under Robolectric and shares its
 * helpers with LibraryToolsTest. Each test opens a FunctionActivity of a numeric type through
 * TestSupport.function, picks a generated photo and waits until BitmapStore.firstBitmap is filled.
 * It then clicks buttons or calls the fragment's callbacks directly. The checks cover the shown
 * bitmap, the fragments in the full-screen and bottom containers, toasts and started intents.
 * BitmapStore and MirrorFragment.savedMode are static and outlive a test, so setUp resets them,
 * and open clears firstBitmap again so that each wait ends only on its own decode.
 */
package galrato.com.eraser.fragment;

import static galrato.com.eraser.TestSupport.field;
import static galrato.com.eraser.TestSupport.NEGATIVE;
import static galrato.com.eraser.TestSupport.POSITIVE;
import static galrato.com.eraser.TestSupport.clickDialog;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.exitdialog.ExitDialogFragment;
import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.custom.text.CollageItem;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.editor.StickerOpacityFragment;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.model.StickerInfo;

/**
 * The blur screen and its mirror variant, opened as the home buttons open them: the photo, the
 * sticker and text panels, save, reset, exit and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * A distinct pixel value painted into the test photos, so a check can tell that the bitmap on
     * screen came from the picked file; LibraryToolsTest imports it as well.
     */
    static final int BLUE = 0xFF336699;

    @Before
    public void setUp() {
        // device() is the shared TestSupport setup and runs before any activity is built; the two
        // static stores are then reset so no bitmap or mirror mode leaks in from an earlier test.
        device();
        BitmapStore.secondBitmap = null;
        MirrorFragment.savedMode = MirrorFragment.MODE_FIVE;
    }

    /** Lets background tasks and the main looper run until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, sleeping 10 ms and then idling between checks, so it waits
        // about three seconds. The sleep gives background decode or save threads time to run, and
        // idle drains the main-looper work they post back.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a condition that never came true fails here rather
        // than surfacing as a confusing failure in a later assertion.
        assertTrue(condition.getAsBoolean());
    }

    /** The library screen of the given type with the picked photo decoded and shown. */
    static LibraryFragment open(int type, String path) throws InterruptedException {
        // Cleared first so that a bitmap from an earlier open in the same test cannot end the wait
        // before this decode finishes; eachTypeShowsThePickedPhotoWithItsTitleAndTools opens
        // twice.
        BitmapStore.firstBitmap = null;
        FunctionActivity activity = function(type).get();
        pick(activity, path);
        // Picking puts the library in content_main at once, but the photo is decoded off the main
        // thread, which is why the wait comes after the cast.
        LibraryFragment library = (LibraryFragment) top(activity);
        await(() -> BitmapStore.firstBitmap != null);
        return library;
    }

    static Fragment top(FragmentActivity activity) {
        // The full-screen container holds the library or a tool opened over it, such as
        // BlurFragment, EditFragment or InputTextFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    static Fragment bottom(FragmentActivity activity) {
        // The bottom container holds the sticker, text and opacity panels. It returns null when no
        // panel is open, and the tests use that null to check that a panel was closed.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    }

    static Bitmap shown(LibraryFragment library) {
        ImageView photo = library.getView().findViewById(R.id.img_photo);
        // Assumes the photo view holds a BitmapDrawable. assertSame checks compare this exact
        // object with the one in BitmapStore, so the identity of the bitmap matters, not just its
        // pixels.
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // performClick runs the listener at once, but fragment transactions it starts are
        // committed only when the main looper idles; without idle, top and bottom would still see
        // the old fragments.
        idle();
    }

    /** A PNG of the given pixels on external storage. */
    static String picture(String name, Bitmap bitmap) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // PNG is lossless and ignores the quality of 100, so exact-pixel checks such as the BLUE
        // centre still hold after decoding.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    @Test
    public void eachTypeShowsThePickedPhotoWithItsTitleAndTools() throws Exception {
        // Type 3 is expected to show the blur title and only the blur tool. The 60-pixel width and
        // the BLUE centre at 30, 20 show that the photo was not scaled to screen size.
        LibraryFragment blur = open(3, photo("blur.png", 60, 40, BLUE));
        assertEquals(60, shown(blur).getWidth());
        assertEquals(BLUE, shown(blur).getPixel(30, 20));
        assertEquals(blur.getString(R.string.blur), ((TextView) blur.getView().findViewById(R.id.title_lib)).getText());
        assertEquals(View.VISIBLE, visibility(blur, R.id.btn_Blur));
        assertEquals(View.GONE, visibility(blur, R.id.btn_Mirror));
        assertEquals(View.GONE, visibility(blur, R.id.btn_Slash));

        // A second activity of type 6 in the same test; open clears firstBitmap again so this wait
        // covers the new decode.
        LibraryFragment mirror = open(6, photo("mirror.png", 60, 40, BLUE));
        assertEquals(BLUE, shown(mirror).getPixel(30, 20));
        assertEquals(mirror.getString(R.string.mirror), ((TextView) mirror.getView().findViewById(R.id.title_lib)).getText());
        assertEquals(View.VISIBLE, visibility(mirror, R.id.btn_Mirror));
        assertEquals(View.GONE, visibility(mirror, R.id.btn_Blur));
        assertEquals(View.GONE, visibility(mirror, R.id.btn_Slash));
    }

    @Test
    public void stickersAndTextComeFromTheirPanelsUpToEighteenStickers() throws Exception {
        LibraryFragment library = open(3, photo("items.png", 60, 40, BLUE));
        FragmentActivity activity = library.requireActivity();
        CollageView canvas = library.getView().findViewById(R.id.collageview_photo);

        click(library, R.id.btn_sticker);
        StickerFragment stickers = (StickerFragment) bottom(activity);
        RecyclerView grid = stickers.getView().findViewById(R.id.rv_sticker_child);
        // The RecyclerView gets no real layout here, so it is measured and laid out by hand;
        // otherwise findViewHolderForAdapterPosition(0) returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_icon).performClick();
        assertTrue(canvas.getListItem().get(0) instanceof StickerItem);
        click(stickers, R.id.btn_done);
        // Done removes the sticker panel, so the bottom container is left empty.
        assertNull(bottom(activity));

        // The cap counts every sticker added: the nineteenth is refused with a toast.
        for (int i = 0; i < 18; i++) {
            // One sticker already came from the panel, so these 18 calls make 19 attempts. The
            // list stops at 18, and the cap message is the last toast shown.
            library.onIconPicked("sticker/1/001.webp");
        }
        assertEquals(18, canvas.getListItem().size());
        assertEquals("18 sticker max", ShadowToast.getTextOfLatestToast());

        click(library, R.id.btn_text);
        InputTextFragment input = (InputTextFragment) top(activity);
        ((EditText) input.getView().findViewById(R.id.txt_input)).setText("Hello");
        // Saving the input adds the text after the 18 stickers at index 18, selects it, opens the
        // text menu at the bottom and returns the library to the top.
        click(input, R.id.btn_save_input);
        CollageItem text = canvas.getListItem().get(18);
        assertEquals("Hello", ((TextItem) text).getText());
        assertSame(text, canvas.getCurrentItem());
        assertTrue(bottom(activity) instanceof TextMenuFragment);
        assertTrue(top(activity) instanceof LibraryFragment);
    }

    /** The row at position of a list, laid out wide enough to hold it. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // A width of 8000 leaves room for every row of a horizontal list, so the asked-for
        // position is bound and has a view holder.
        list.layout(0, 0, 8000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theStickerPanelTurnsMovesZoomsAndFadesTheTouchedSticker() throws Exception {
        LibraryFragment library = open(3, photo("panel.png", 60, 40, BLUE));
        FragmentActivity activity = library.requireActivity();
        CollageView canvas = library.getView().findViewById(R.id.collageview_photo);
        library.onIconPicked("sticker/1/001.webp");
        StickerItem sticker = (StickerItem) canvas.getListItem().get(0);
        // The sticker's bitmap centre is mapped through its matrix into canvas coordinates, so the
        // tap lands on the sticker wherever it was placed.
        float[] centre = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getMatrix().mapPoints(centre);
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP at the same point, a tap that selects the
        // sticker; idle then commits the opacity panel it opens.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, centre[0], centre[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, centre[0], centre[1], 0));
        idle();
        StickerOpacityFragment panel =
                (StickerOpacityFragment) bottom(activity);

        RecyclerView buttons = panel.getView().findViewById(R.id.editer_rview);
        // A copy, because the panel's buttons change the sticker's matrix in place.
        Matrix start = new Matrix(sticker.getMatrix());
        row(buttons, 0).performClick();
        float[] turned = {1, 0};
        sticker.getMatrix().mapVectors(turned);
        float[] was = {1, 0};
        start.mapVectors(was);
        // Row 0 turns the sticker. The angle of the mapped x unit vector must grow by exactly 2
        // degrees over the copy taken before.
        assertEquals(2, Math.toDegrees(Math.atan2(turned[1], turned[0]) - Math.atan2(was[1], was[0])), 0.01);
        float[] before = {0, 0};
        sticker.getMatrix().mapPoints(before);
        row(buttons, 2).performClick();
        float[] after = {0, 0};
        sticker.getMatrix().mapPoints(after);
        // Row 2 moves the sticker: the mapped origin goes 5 px up, so y drops by 5.
        assertEquals(before[1] - 5, after[1], 0.01);
        row(buttons, 6).performClick();
        float[] grown = {1, 0};
        sticker.getMatrix().mapVectors(grown);
        // Row 6 zooms by 1.05. It is measured against the vector length after the turn, which
        // neither turning nor moving changed.
        assertEquals(1.05 * Math.hypot(turned[0], turned[1]), Math.hypot(grown[0], grown[1]), 0.001);

        DiscreteSeekBar opacity = panel.getView().findViewById(R.id.sticker_opacity_seekbar);
        // Called directly instead of dragging the slider; progress 100 must come out as sticker
        // opacity 120.
        panel.onProgressChanged(opacity, 100, true);
        assertEquals(120, sticker.getOpacity());

        click(panel, R.id.btn_done);
        assertNull(bottom(activity));
        // Done closes the panel and also clears the canvas selection.
        assertNull(canvas.getCurrentItem());
    }

    @Test
    public void theTextMenuStylesTheTextAndEditingChangesIt() throws Exception {
        LibraryFragment library = open(3, photo("text.png", 60, 40, BLUE));
        FragmentActivity activity = library.requireActivity();
        CollageView canvas = library.getView().findViewById(R.id.collageview_photo);
        // Adds a text straight through the save callback instead of the input screen; idle commits
        // the text menu it opens.
        library.onTextSaved("Hi", false);
        idle();
        TextItem text = (TextItem) canvas.getCurrentItem();
        TextMenuFragment menu = (TextMenuFragment) bottom(activity);

        // The colour panel is a child fragment inside the menu's text_menu_panel.
        Fragment colours = menu.getChildFragmentManager().findFragmentById(R.id.text_menu_panel);
        row(colours.getView().findViewById(R.id.recycle_view_pattenr), 0).findViewById(R.id.img_swatch).performClick();
        // A pattern swatch styles the paint with a BitmapShader.
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
        row(colours.getView().findViewById(R.id.recycle_view), 2).findViewById(R.id.img_swatch).performClick();
        assertNull(text.getPaint().getShader());
        // A plain swatch then removes the shader and sets entry 2 of the color_picker array, so
        // the two kinds do not stack.
        assertEquals(activity.getResources().getIntArray(R.array.color_picker)[2], text.getPaint().getColor());

        click(menu, R.id.tab_text_size);
        Fragment sizes = menu.getChildFragmentManager().findFragmentById(R.id.text_menu_panel);
        ((SeekBar) sizes.getView().findViewById(R.id.sb_size_text)).setProgress(26);
        ((SeekBar) sizes.getView().findViewById(R.id.sb_padding_text)).setProgress(10);
        assertEquals(40, text.getTextSize(), 0);
        assertEquals(10, text.getPaddingText(), 0);

        // Editing closes the text menu and opens the input filled with the item's current text.
        library.onItemEdit(text);
        idle();
        assertNull(bottom(activity));
        InputTextFragment input = (InputTextFragment) top(activity);
        EditText field = input.getView().findViewById(R.id.txt_input);
        assertEquals("Hi", field.getText().toString());
        field.setText("Hello");
        click(input, R.id.btn_save_input);
        assertEquals("Hello", text.getText());
        // Saving writes the new text into the same item instead of adding one, so the canvas still
        // holds a single item.
        assertEquals(1, canvas.getListItem().size());
    }

    @Test
    public void saveWritesTheComposedPhotoAndOpensTheSaveScreenIgnoringBackMeanwhile() throws Exception {
        LibraryFragment library = open(3, photo("save.png", 60, 40, BLUE));
        FragmentActivity activity = library.requireActivity();
        library.onIconPicked("sticker/1/001.webp");

        // A save that fails gives the button back and writes nothing.
        String folder = MainActivity.saveDirectory;
        // saveDirectory is static. photo returns the path of a regular file, so the folder under
        // it cannot be created and the save fails; the real folder is restored below.
        MainActivity.saveDirectory = photo("file.png", 1, 1, BLUE) + "/under";
        click(library, R.id.btn_library_save);
        await(() -> !library.isSaving);
        // Once the failed task ends, the save button is visible again and no activity was started.
        assertEquals(View.VISIBLE, visibility(library, R.id.btn_library_save));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        MainActivity.saveDirectory = folder;

        // The task reports on the main looper, so back comes while it is still saving.
        library.getView().findViewById(R.id.btn_library_save).performClick();
        // performClick without idle leaves the task's result undelivered, so isSaving is still
        // true when back is pressed.
        assertTrue(library.isSaving);
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.class.getSimpleName()));
        // Back while saving neither opens the exit dialog nor leaves the library.
        assertSame(library, top(activity));

        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // SaveActivity receives the written file's path as an extra. Decoding it shows the output
        // is at the photo's own 60 x 40 size, not the screen's.
        Bitmap saved = BitmapFactory.decodeFile(save.getStringExtra("save_img_file_path"));
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertFalse(library.isSaving);
        assertStickerSavedInTheMiddle(library);
    }

    /** The sticker sat in the middle of the 60 x 40 photo on screen, so it lands in the photo's middle. */
    private static void assertStickerSavedInTheMiddle(LibraryFragment library) throws Exception {
        // overlayItems is read by name through TestSupport.field; its first entry is the sticker
        // added earlier, with its matrix in photo pixels.
        StickerInfo placed = ((List<StickerInfo>) field(library, "overlayItems")).get(0);
        float[] centre = {placed.getBitmap().getWidth() / 2f, placed.getBitmap().getHeight() / 2f};
        placed.getMatrix().mapPoints(centre);
        // The sticker's centre must be within 1 px of the photo centre, 30, 20.
        assertEquals(30, centre[0], 1);
        assertEquals(20, centre[1], 1);
    }

    @Test
    public void resetDecodesTheOriginalAgainOnlyAfterItsConfirmation() throws Exception {
        LibraryFragment library = open(3, photo("reset.png", 60, 40, BLUE));
        click(library, R.id.btn_Edit);
        EditFragment edit = (EditFragment) top(library.requireActivity());
        click(edit, R.id.btn_rotate_left);
        click(edit, R.id.btn_edit_save);
        Bitmap rotated = shown(library);
        // Rotating left in the edit tool and saving turns the shown 60 x 40 photo into a portrait
        // one.
        assertTrue(rotated.getWidth() < rotated.getHeight());

        click(library, R.id.btn_library_reset);
        clickDialog(NEGATIVE);
        // Declining the confirmation keeps the very same bitmap object.
        assertSame(rotated, shown(library));
        click(library, R.id.btn_library_reset);
        clickDialog(POSITIVE);
        assertEquals(60, shown(library).getWidth());
        assertEquals(BLUE, shown(library).getPixel(10, 10));
        // Confirming decodes the picked file again: 60 wide, BLUE, and now also
        // BitmapStore.firstBitmap.
        assertSame(shown(library), BitmapStore.firstBitmap);

        // The item canvas is laid out again over the original, so a sticker is saved where it shows.
        library.onIconPicked("sticker/1/001.webp");
        // The save runs after the reset, so assertStickerSavedInTheMiddle shows that the sticker
        // was mapped with the original's size, not the rotated one's.
        click(library, R.id.btn_library_save);
        await(() -> shadowOf(library.requireActivity()).peekNextStartedActivity() != null);
        assertStickerSavedInTheMiddle(library);
    }

    @Test
    public void exitAndBackCloseAnOpenMenuOrToolFirstThenAskToExit() throws Exception {
        LibraryFragment library = open(3, photo("exit.png", 60, 40, BLUE));
        FragmentActivity activity = library.requireActivity();
        String exitTag = ExitDialogFragment.class.getSimpleName();

        click(library, R.id.btn_sticker);
        click(library, R.id.btn_library_exit);
        assertNull(bottom(activity));
        // With the sticker panel open, the exit button only closes the panel and shows no dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(exitTag));

        library.onTextSaved("Hi", false);
        idle();
        assertTrue(bottom(activity) instanceof TextMenuFragment);
        // With the text menu open, back likewise only closes the menu.
        activity.onBackPressed();
        idle();
        assertNull(bottom(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(exitTag));

        click(library, R.id.btn_Blur);
        assertTrue(top(activity) instanceof BlurFragment);
        // With a tool open full screen, back returns to the same library instance.
        activity.onBackPressed();
        idle();
        assertSame(library, top(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(exitTag));

        // Only with nothing open does back show the exit dialog, and its exit button finishes the
        // activity.
        activity.onBackPressed();
        idle();
        ExitDialog exit = (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag(exitTag);
        exit.getView().findViewById(R.id.dialog_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
