/*
 * Opens each tool of the library screen from its button and checks what the tool computed: the
 * focus blur, edit, crop, flare, colour splash and mirror. Because no pixels are drawn, results
 * are read from fields by name through TestSupport.field, such as a frame matrix, a blurred or
 * styled bitmap, or a mirror transform. The helpers reused from LibraryFragmentTest open the
 * screen, wait for background work and commit fragment transactions after clicks. touch builds
 * multi-pointer events, and map and scaleAndAngle read geometry back from a Matrix. Every save
 * must put the same LibraryFragment back on top, showing the tool's result.
 */
package galrato.com.eraser.fragment;

import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.pick;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.fragment.LibraryFragmentTest.BLUE;
import static galrato.com.eraser.fragment.LibraryFragmentTest.await;
import static galrato.com.eraser.fragment.LibraryFragmentTest.bottom;
import static galrato.com.eraser.fragment.LibraryFragmentTest.click;
import static galrato.com.eraser.TestSupport.field;
import static galrato.com.eraser.fragment.LibraryFragmentTest.open;
import static galrato.com.eraser.fragment.LibraryFragmentTest.picture;
import static galrato.com.eraser.fragment.LibraryFragmentTest.row;
import static galrato.com.eraser.fragment.LibraryFragmentTest.shown;
import static galrato.com.eraser.fragment.LibraryFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.effects.BitmapStore;

/**
 * The blur screen's tools, each opened from its button and driven through its own panels. A
 * Canvas draws no pixel here, so the tests check what the tools compute: frames, blurs, styled
 * pixels, crops, layouts and the bitmaps that come back as the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryToolsTest {

    @Before
    public void setUp() {
        // The same reset as LibraryFragmentTest, because both classes share BitmapStore and
        // MirrorFragment.savedMode.
        device();
        BitmapStore.secondBitmap = null;
        MirrorFragment.savedMode = MirrorFragment.MODE_FIVE;
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer ids follow pair order, 0, 1 and so on; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pressure and size are 1 and every other field is 0; only the action, the pointer count
        // and the coordinates matter to the views under test.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * ACTION_POINTER_DOWN with pointer index 1 in the index bits: a second finger landing while
     * the first stays down.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Where the matrix puts a point. */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    /** The length and angle in degrees that the matrix gives a unit vector along x. */
    private static float[] scaleAndAngle(Matrix matrix) {
        float[] v = {1, 0};
        matrix.mapVectors(v);
        // For example, a matrix that doubles and turns by 90 degrees maps (1, 0) to (0, 2), which
        // gives {2, 90}.
        return new float[]{(float) Math.hypot(v[0], v[1]), (float) Math.toDegrees(Math.atan2(v[1], v[0]))};
    }

    /** A 60x40 photo, black on the left half and white on the right. */
    private static String halves() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        // Columns 0 to 29 are black and 30 to 59 are white, so x 20 is 10 px from the edge between
        // them.
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, 0xFF000000);
            }
        }
        return picture("halves.png", bitmap);
    }

    @Test
    public void focusBlurFrameMovesScalesAndRotates() throws Exception {
        LibraryFragment library = open(3, photo("frame.png", 60, 40, BLUE));
        click(library, R.id.btn_Blur);
        BlurFragment blur = (BlurFragment) top(library.requireActivity());
        View shape = ((ViewGroup) blur.getView().findViewById(R.id.blur_container)).getChildAt(0);

        // The round frame starts as high as the photo, in its middle.
        Matrix frame = (Matrix) field(shape, "frameMatrix");
        // The conversion from photo pixels to view pixels; frameMatrix maps the frame's own point
        // 200, 200 into view pixels, and that point must land at photo point 30, 20.
        float viewScale = shape.getWidth() / 60f;
        assertEquals(30 * viewScale, map(frame, 200, 200)[0], 0.5f);
        assertEquals(20 * viewScale, map(frame, 200, 200)[1], 0.5f);

        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A one-finger drag of 10, 5 moves the frame's centre by exactly 10, 5 view pixels.
        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 105));
        assertEquals(30 * viewScale + 10, map(frame, 200, 200)[0], 0.5f);
        assertEquals(20 * viewScale + 5, map(frame, 200, 200)[1], 0.5f);

        float[] before = scaleAndAngle(frame);
        shape.dispatchTouchEvent(touch(SECOND_DOWN, 100, 100, 140, 100));
        // The fingers start 40 px apart and end 80 px apart, which doubles the scale.
        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 180, 100));
        assertEquals(2 * before[0], scaleAndAngle(frame)[0], 0.01f);
        // The second finger swings to straight below the first at the same 80 px, so the scale
        // stays doubled and the angle turns by 90 degrees.
        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 180));
        assertEquals(2 * before[0], scaleAndAngle(frame)[0], 0.01f);
        assertEquals(before[1] + 90, scaleAndAngle(frame)[1], 0.5f);

        // The third frame of the list is the tilted one.
        RecyclerView frames = blur.getView().findViewById(R.id.blur_recycler);
        row(frames, 2).performClick();
        // The angle read back is 15 degrees, not 15 added to the earlier 90 degree turn.
        assertEquals(15, scaleAndAngle((Matrix) field(shape, "frameMatrix"))[1], 0.5f);
    }

    @Test
    public void focusBlurIntensitySetsTheRadiusAndSaveReturnsTheResult() throws Exception {
        LibraryFragment library = open(3, halves());
        click(library, R.id.btn_Blur);
        BlurFragment blur = (BlurFragment) top(library.requireActivity());
        View shape = ((ViewGroup) blur.getView().findViewById(R.id.blur_container)).getChildAt(0);
        SeekBar intensity = blur.getView().findViewById(R.id.blur_intencity);

        // Radius 5 leaves the black 10 px from the edge untouched; radius 55 greys it.
        intensity.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so it is called directly; the blur is
        // computed there.
        blur.onStopTrackingTouch(intensity);
        assertEquals(0xFF000000, ((Bitmap) field(shape, "blurredBitmap")).getPixel(20, 20));
        intensity.setProgress(100);
        blur.onStopTrackingTouch(intensity);
        // The low byte is the blue channel. A value between 0x40 and 0xC0 shows that the white
        // half has been mixed into the black pixel.
        int grey = ((Bitmap) field(shape, "blurredBitmap")).getPixel(20, 20) & 0xFF;
        assertTrue(grey > 0x40 && grey < 0xC0);

        click(blur, R.id.btn_blur_save);
        assertSame(library, top(library.requireActivity()));
        // The blurred photo comes back as secondBitmap, at the photo's 60 x 40 size.
        assertSame(BitmapStore.secondBitmap, shown(library));
        assertEquals(60, shown(library).getWidth());
        assertEquals(40, shown(library).getHeight());
    }

    @Test
    public void editRotatesFlipsAndItsSaveBecomesThePhoto() throws Exception {
        LibraryFragment library = open(3, photo("edit.png", 60, 40, BLUE));
        Bitmap original = shown(library);
        click(library, R.id.btn_Edit);
        EditFragment edit = (EditFragment) top(library.requireActivity());
        click(edit, R.id.btn_rotate_left);
        // Rotating left turns 60 x 40 into 40 x 60. The flips keep the size, and two right
        // rotations make a half turn, so the result is still 40 x 60.
        assertEquals(40, ((Bitmap) field(edit, "editBitmap")).getWidth());
        click(edit, R.id.btn_flip_left);
        click(edit, R.id.btn_flip_top);
        click(edit, R.id.btn_rotate_right);
        click(edit, R.id.btn_rotate_right);
        Bitmap edited = (Bitmap) field(edit, "editBitmap");
        assertEquals(40, edited.getWidth());
        assertEquals(60, edited.getHeight());

        click(edit, R.id.btn_edit_save);
        assertSame(library, top(library.requireActivity()));
        assertNotSame(original, shown(library));
        // Save replaces firstBitmap with the edited bitmap, so the library and the store hold the
        // same new object.
        assertSame(BitmapStore.firstBitmap, shown(library));
        // Portrait now, at the photo's own size, not the size it had on screen.
        assertEquals(40, shown(library).getWidth());
        assertEquals(60, shown(library).getHeight());
        // The store holds no file behind its rows here, so the gallery insert fails.
        assertNull(edit.saveBitmap(library.requireContext(), shown(library)));
    }

    /** Recreates the activity, as a rotation does, and waits for the photo to load again. */
    private static FunctionActivity recreate(ActivityController<FunctionActivity> controller) throws Exception {
        // The fragments are rebuilt from saved state, so the photo is awaited again on the
        // restored library, the first fragment in the manager.
        controller.recreate();
        idle();
        Fragment library = controller.get().getSupportFragmentManager().getFragments().get(0);
        await(() -> ((ImageView) library.getView().findViewById(R.id.img_photo)).getDrawable() != null);
        return controller.get();
    }

    @Test
    public void panelsKeepTheirListenerAndValuesWhenTheActivityIsRecreated() throws Exception {
        // Uses the controller instead of open so the same activity can be recreated between steps.
        BitmapStore.firstBitmap = null;
        ActivityController<FunctionActivity> controller = function(3);
        pick(controller.get(), photo("recreate.png", 60, 40, BLUE));
        await(() -> BitmapStore.firstBitmap != null);

        click(top(controller.get()), R.id.btn_Blur);
        // Each tool is opened, the activity is recreated, and the restored tool's save button must
        // still lead back to the library.
        click(top(recreate(controller)), R.id.btn_blur_save);
        assertTrue(top(controller.get()) instanceof LibraryFragment);

        click(top(controller.get()), R.id.btn_Edit);
        click(top(recreate(controller)), R.id.btn_edit_save);
        assertTrue(top(controller.get()) instanceof LibraryFragment);

        click(top(controller.get()), R.id.btn_Slash);
        click(top(recreate(controller)), R.id.btn_splash_save);
        assertTrue(top(controller.get()) instanceof LibraryFragment);
        // The splash result arrives as secondBitmap even though the splash tool was rebuilt.
        assertSame(BitmapStore.secondBitmap, shown((LibraryFragment) top(controller.get())));

        click(top(controller.get()), R.id.btn_sticker);
        StickerFragment stickers = (StickerFragment) bottom(recreate(controller));
        // The restored sticker panel must add to the canvas of the restored library, not to one
        // from before recreation.
        row(stickers.getView().findViewById(R.id.rv_sticker_child), 0).findViewById(R.id.img_icon).performClick();
        LibraryFragment library = (LibraryFragment) top(controller.get());
        CollageView canvas = library.getView().findViewById(R.id.collageview_photo);
        assertTrue(canvas.getListItem().get(0) instanceof StickerItem);
        click(stickers, R.id.btn_done);
        assertNull(bottom(controller.get()));

        // Reopened to edit a text, the input keeps the text and edits rather than adds.
        TextItem text = new TextItem(canvas);
        text.setText("Hi");
        library.onItemEdit(text);
        idle();
        InputTextFragment input = (InputTextFragment) top(recreate(controller));
        // The restored input still holds the text being edited, and saving returns to the library
        // with no panel open.
        assertEquals("Hi", ((EditText) input.getView().findViewById(R.id.txt_input)).getText().toString());
        click(input, R.id.btn_save_input);
        assertTrue(top(controller.get()) instanceof LibraryFragment);
        assertNull(bottom(controller.get()));
    }

    @Test
    public void cropCutsToTheChosenRatioACircleClearsTheCornersAndSaveReturnsIt() throws Exception {
        LibraryFragment library = open(3, photo("crop.png", 60, 40, BLUE));
        click(library, R.id.btn_Edit);
        EditFragment edit = (EditFragment) top(library.requireActivity());

        click(edit, R.id.btn_crop);
        RatioCropFragment crop = (RatioCropFragment) top(library.requireActivity());
        // Row 5 is expected to be 16:9. The 0.05 tolerance allows for whole-pixel rounding of the
        // 60 x 40 photo.
        row(crop.getView().findViewById(R.id.recycler_ratio), 5).performClick();
        click(crop, R.id.btn_crop_done);
        assertSame(edit, top(library.requireActivity()));
        Bitmap wide = (Bitmap) field(edit, "editBitmap");
        assertEquals(16 / 9f, wide.getWidth() / (float) wide.getHeight(), 0.05f);
        // The crop keeps the middle of the photo, so the centre pixel is still BLUE.
        assertEquals(BLUE, wide.getPixel(wide.getWidth() / 2, wide.getHeight() / 2));

        click(edit, R.id.btn_crop);
        crop = (RatioCropFragment) top(library.requireActivity());
        row(crop.getView().findViewById(R.id.recycler_ratio), 2).performClick();
        click(crop, R.id.btn_crop_done);
        Bitmap round = (Bitmap) field(edit, "editBitmap");
        assertEquals(round.getWidth(), round.getHeight());
        // Row 2 gives a square circle crop: pixel 1, 1 in the corner is fully transparent 0, while
        // the centre stays BLUE.
        assertEquals(0, round.getPixel(1, 1));
        assertEquals(BLUE, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));

        click(edit, R.id.btn_edit_save);
        assertSame(library, top(library.requireActivity()));
        // The saved crop becomes the photo, still square with a transparent corner.
        assertEquals(shown(library).getWidth(), shown(library).getHeight());
        assertEquals(0, shown(library).getPixel(1, 1));
    }

    @Test
    public void aFlareOverThePhotoComesBackAsThePhoto() throws Exception {
        LibraryFragment library = open(3, photo("flare.png", 60, 40, BLUE));
        Bitmap original = shown(library);
        click(library, R.id.btn_Flare);
        FlaresFragment flares = (FlaresFragment) top(library.requireActivity());
        View flare = flares.getView().findViewById(R.id.flare_view);
        Object first = field(flare, "flareGroup");
        row(flares.getView().findViewById(R.id.flares_rview), 2).performClick();
        // Row 2 swaps in a new flareGroup object.
        assertNotSame(first, field(flare, "flareGroup"));
        flare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 30));
        // A touch down puts the light at the touch x, 40; the field is compared as a boxed Float.
        assertEquals(40f, field(flare, "lightX"));

        click(flares, R.id.btn_flares_save);
        assertSame(library, top(library.requireActivity()));
        Bitmap result = shown(library);
        // The save gives a new bitmap at the photo's size; pixel 5, 5 still matches the photo and
        // becomes firstBitmap.
        assertNotSame(original, result);
        assertSame(BitmapStore.firstBitmap, result);
        assertEquals(60, result.getWidth());
        assertEquals(BLUE, result.getPixel(5, 5));
    }

    @Test
    public void colourSplashStylesThePhotoOutsideAMovableShapeAndReturnsTheResult() throws Exception {
        // White, with one red pixel in the middle of the first 5 px mosaic cell.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFFFFFFFF);
        source.setPixel(2, 2, 0xFFFF0000);
        LibraryFragment library = open(3, picture("splash.png", source));
        click(library, R.id.btn_Slash);
        SplashFragment splash = (SplashFragment) top(library.requireActivity());
        View shape = ((ViewGroup) splash.getView().findViewById(R.id.splash_container)).getChildAt(0);

        Bitmap styled = (Bitmap) field(shape, "styledBitmap");
        // By default the styled copy turns the red pixel into 0xFF4C4C4C and leaves white as
        // white.
        assertEquals(0xFF4C4C4C, styled.getPixel(2, 2));
        assertEquals(0xFFFFFFFF, styled.getPixel(0, 0));

        RecyclerView shapes = splash.getView().findViewById(R.id.splash_rview);
        View style = row(shapes, 0).findViewById(R.id.img_stype);
        style.performClick();
        styled = (Bitmap) field(shape, "styledBitmap");
        assertEquals(0xFFFF0000, styled.getPixel(0, 0));
        // The first style click fills the whole first 5 px cell, x and y 0 to 4, with the red
        // pixel's colour; 5, 5 lies in the next cell and stays white.
        assertEquals(0xFFFF0000, styled.getPixel(4, 4));
        assertEquals(0xFFFFFFFF, styled.getPixel(5, 5));
        // A second click on the same style brings the pixels back to the source: red only at 2, 2.
        style.performClick();
        styled = (Bitmap) field(shape, "styledBitmap");
        assertEquals(0xFFFF0000, styled.getPixel(2, 2));
        assertEquals(0xFFFFFFFF, styled.getPixel(0, 0));

        // The shape starts in the middle, half the photo's height across, and a drag moves it.
        Matrix place = (Matrix) field(shape, "shapeMatrix");
        Bitmap mask = (Bitmap) field(shape, "maskBitmap");
        // The number of touch pixels per photo pixel, used to size the drag below.
        float scale = (float) field(shape, "scale");
        float[] centre = map(place, mask.getWidth() / 2f, mask.getHeight() / 2f);
        // The mask centre lands on the 200 x 100 photo's centre, 100, 50.
        assertEquals(100, centre[0], 0.5f);
        assertEquals(50, centre[1], 0.5f);
        row(shapes, 3).findViewById(R.id.img_splash).performClick();
        // Row 3 swaps in a new mask. The old mask's size is still used for the centre, so the
        // check below only follows the matrix.
        assertNotSame(mask, field(shape, "maskBitmap"));
        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // A drag of 20 * scale touch pixels moves the shape 20 photo pixels, from x 100 to 120.
        shape.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50 + 20 * scale, 50));
        assertEquals(120, map(place, mask.getWidth() / 2f, mask.getHeight() / 2f)[0], 0.5f);

        click(splash, R.id.btn_splash_save);
        assertSame(library, top(library.requireActivity()));
        // The splash result comes back as secondBitmap at the full 200 px width.
        assertSame(BitmapStore.secondBitmap, shown(library));
        assertEquals(200, shown(library).getWidth());
    }

    @Test
    public void mirrorLaysOutThePickedModeAndRatioAndItsResultComesBack() throws Exception {
        LibraryFragment library = open(6, photo("mirror.png", 60, 40, BLUE));
        click(library, R.id.btn_Mirror);
        MirrorFragment mirror = (MirrorFragment) top(library.requireActivity());
        MirrorFragment.MirrorView view = (MirrorFragment.MirrorView) ((ViewGroup) mirror.getView()
                .findViewById(R.id.mirror_photo)).getChildAt(0);
        RecyclerView list = mirror.getView().findViewById(R.id.mirror_recycler);
        View bar = mirror.getView().findViewById(R.id.mirror_bottombar);

        // 1:2 is taller than the room: it takes the screen's height less the bottom bar's.
        click(mirror, R.id.btn_mirror_rario);
        // Row 0 of the ratio list gives a 1:2 clip.
        row(list, 0).findViewById(R.id.txt_mirror).performClick();
        assertEquals(mirror.screenHeight - bar.getHeight(), view.getCurrentTransform().clip.height(), 0.5f);
        click(mirror, R.id.btn_mirror_3d);
        row(list, 0).performClick();
        // Picking the first 3D mode afterwards keeps that clip height, so a ratio survives a mode
        // change.
        assertEquals(mirror.screenHeight - bar.getHeight(), view.getCurrentTransform().clip.height(), 0.5f);

        click(mirror, R.id.btn_mirror_rario);
        row(list, 9).findViewById(R.id.txt_mirror).performClick();
        RectF clip = view.getCurrentTransform().clip;
        // Row 9 of the ratio list gives a 16:9 clip.
        assertEquals(16 / 9f, clip.width() / clip.height(), 0.01f);

        // The third 2D mode repeats the upper half mirrored into the lower one.
        click(mirror, R.id.btn_mirror2d);
        row(list, 2).performClick();
        // Position 2 in the 2D list reports mode 3.
        assertEquals(3, view.mode);
        RectF upper = view.getCurrentTransform().frame;
        clip = view.getCurrentTransform().clip;
        assertEquals(clip.top, upper.top, 0.5f);
        assertEquals(clip.height() / 2, upper.height(), 0.5f);
        // The mode change keeps the 16:9 ratio picked before it.
        assertEquals(16 / 9f, clip.width() / clip.height(), 0.01f);

        click(mirror, R.id.btn_mirror_3d);
        row(list, 17).performClick();
        assertEquals(17, view.mode);
        assertTrue(view.showOverlay);
        // 3D row 17 is mode 17, which turns the overlay on with a loaded bitmap.
        assertTrue(view.overlayBitmap != null);

        click(mirror, R.id.btn_mirror_save);
        // The save finishes in the background, so the test waits until the shown width is no
        // longer the original 60; the result has the clip's 16:9 ratio.
        await(() -> shown(library).getWidth() != 60);
        assertSame(library, top(library.requireActivity()));
        assertEquals(16 / 9f, shown(library).getWidth() / (float) shown(library).getHeight(), 0.01f);
    }
}
