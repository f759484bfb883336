/*
 * Drives the overlay editor inside Robolectric and checks it through the filters on its preview.
 * openFromSquare loads a photo into the square screen and opens the tool, and shown finds the
 * fragment among the attached ones. The tests then tap list rows, tabs and sliders, and read
 * private filter fields through TestSupport.field: the mix blend's bitmap and "mix", and the
 * single adjust filter of each type in the group. The blur-screen test checks only that exit, and
 * save with no overlay, leave BitmapStore's first bitmap untouched.
 */
package galrato.com.eraser.fragment;

import static galrato.com.eraser.TestSupport.field;
import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static galrato.com.eraser.TestSupport.pick;
import static galrato.com.eraser.TestSupport.squareLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.lib_filter.filter.gpu.GPUImageView;
import galrato.com.lib_filter.filter.gpu.adjust.BrightnessFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ClarityFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ContrastFilter;
import galrato.com.lib_filter.filter.gpu.adjust.GrainFilter;
import galrato.com.lib_filter.filter.gpu.adjust.ShadowsFilter;
import galrato.com.lib_filter.filter.gpu.adjust.VibranceFilter;
import galrato.com.lib_filter.filter.gpu.base.BaseFilter;
import galrato.com.lib_filter.filter.gpu.base.FilterGroup;
import galrato.com.lib_filter.filter.gpu.effect.VignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;

/**
 * The overlay tool as the square and blur screens open it: its texture, noise and adjust tabs
 * and the filters they set on the preview. Rendering the result into a bitmap on save needs EGL,
 * which Robolectric lacks: the tests stop at the filters built for it.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayEditFragmentTest {

    /**
     * Fill colour of the test photos, so that a blend bitmap still holding the photo can be told
     * apart from one holding an overlay image.
     */
    private static final int GREEN = 0xFF2E8B57;

    @Before
    public void setUp() {
        device();
    }

    /**
     * Returns null when no OverlayEditFragment is attached, which the blur test uses to see that
     * exit and save closed the tool.
     */
    private static OverlayEditFragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OverlayEditFragment) {
                return (OverlayEditFragment) fragment;
            }
        }
        return null;
    }

    private static OverlayEditFragment openFromSquare() throws Exception {
        // The screen opened with 2 is the one whose photo squareLoaded waits on and whose
        // btn_square_tools opens this tool.
        FunctionActivity activity = function(2).get();
        pick(activity, photo("square.png", 60, 60, GREEN));
        squareLoaded(activity);
        activity.findViewById(R.id.btn_square_tools).performClick();
        idle();
        return shown(activity);
    }

    private static BaseFilter preview(OverlayEditFragment fragment) {
        // The preview's current filter, which is the blend while an overlay tab is shown and a
        // FilterGroup while the adjust menu is shown.
        return ((GPUImageView) fragment.getView().findViewById(R.id.img_overlay_gpu)).getFilter();
    }

    /** The screen blend on the preview, which holds the texture and its opacity. */
    private static GPUImageMixBlendFilter blend(OverlayEditFragment fragment) throws Exception {
        // Reads the field named "target" and casts it, so this fails if the preview is not the
        // blend wrapper at that moment.
        return (GPUImageMixBlendFilter) field(preview(fragment), "target");
    }

    private static void pickOverlay(OverlayEditFragment fragment, int position) {
        // Row n of the list is asset n of the tab (texture_2 at row 2, noise_1 at row 1). Row 0 is
        // the extra item, and in the blur test picking it leaves no overlay to save.
        RecyclerView list = fragment.getView().findViewById(R.id.overlay_recycler);
        // Scrolls first so the row is bound; otherwise findViewHolderForAdapterPosition returns
        // null.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_item_overlay).performClick();
        idle();
    }

    private static void click(OverlayEditFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Decodes the asset the row is built from and returns its centre pixel, for matching against
     * the bitmap the blend was given.
     */
    private static int assetPixel(String path) throws Exception {
        try (InputStream in = app().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void textureAndNoiseTabsBlendThePickedImageWithTheirOwnOpacity() throws Exception {
        OverlayEditFragment fragment = openFromSquare();
        RecyclerView list = fragment.getView().findViewById(R.id.overlay_recycler);
        DiscreteSeekBar slider = fragment.getView().findViewById(R.id.overlay_seekbar);
        int textures = app().getAssets().list("overlay/texture").length;
        // One row per asset in the folder plus the leading extra row.
        assertEquals(textures + 1, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.add_view).getVisibility());
        // Before any pick, the blend holds the photo itself at mix 0, so the preview shows the
        // photo unchanged.
        assertEquals(GREEN, centre(blend(fragment).getBitmap()));
        assertEquals(0f, (float) field(blend(fragment), "mix"), 0f);

        pickOverlay(fragment, 2);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(assetPixel("overlay/texture/texture_2.jpg"), centre(blend(fragment).getBitmap()));
        assertNotEquals(GREEN, centre(blend(fragment).getBitmap()));
        // A first pick sets the opacity from the slider's starting progress of 40, read as 40 /
        // 100 = 0.4.
        assertEquals(0.4f, (float) field(blend(fragment), "mix"), 1e-6f);
        slider.setProgress(75);
        // Progress maps straight to mix: 75 gives 0.75.
        assertEquals(0.75f, (float) field(blend(fragment), "mix"), 1e-6f);

        click(fragment, R.id.txt_noise);
        assertEquals(app().getAssets().list("overlay/noise").length + 1, list.getAdapter().getItemCount());
        // The noise tab keeps its own slider value, so it shows 40, not the 75 set on the texture
        // tab, and hides the slider until a row is picked.
        assertEquals(40, slider.getProgress());
        assertEquals(View.INVISIBLE, slider.getVisibility());
        pickOverlay(fragment, 1);
        assertEquals(assetPixel("overlay/noise/noise_1.jpg"), centre(blend(fragment).getBitmap()));
        assertEquals(0.4f, (float) field(blend(fragment), "mix"), 1e-6f);

        click(fragment, R.id.txt_texture);
        // Coming back restores the texture tab's picked image and its progress of 75, so each tab
        // stores its image and opacity separately.
        assertEquals(75, slider.getProgress());
        assertEquals(assetPixel("overlay/texture/texture_2.jpg"), centre(blend(fragment).getBitmap()));
        assertEquals(0.75f, (float) field(blend(fragment), "mix"), 1e-6f);
    }

    /**
     * Finds the filter of the given type in the adjust FilterGroup. Fails if two match, so moving
     * one item's slider twice must reuse its filter rather than add another. Returns null when
     * that item is not in the group.
     */
    private static BaseFilter inGroup(OverlayEditFragment fragment, Class<?> type) {
        BaseFilter found = null;
        for (BaseFilter filter : ((FilterGroup) preview(fragment)).getFilters()) {
            if (type.isInstance(filter)) {
                assertNull("one " + type.getSimpleName() + " in the group", found);
                found = filter;
            }
        }
        return found;
    }

    /** Moves the adjust slider of one item and reads the value its filter got. */
    private static float adjust(OverlayEditFragment fragment, int button, int progress, Class<?> type,
                                boolean wrapped, String name) throws Exception {
        click(fragment, button);
        DiscreteSeekBar slider = fragment.getView().findViewById(R.id.adjust_seekbar);
        // Moves to some other value first so that the second call is a real change that reaches
        // the listener, even when the slider already sits at the target.
        slider.setProgress(progress == 0 ? 1 : 0);
        slider.setProgress(progress);
        BaseFilter filter = inGroup(fragment, type);
        // Some adjust filters keep their value on the GPUImage filter they wrap under "target";
        // wrapped says to read through it.
        return (float) field(wrapped ? field(filter, "target") : filter, name);
    }

    @Test
    public void adjustSlidersSetTheirFiltersThroughTheRanges() throws Exception {
        OverlayEditFragment fragment = openFromSquare();
        click(fragment, R.id.btn_adjust);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.menu_adjust).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.menu_overlay).getVisibility());

        assertEquals(0.1f, adjust(fragment, R.id.img_adjust_1, 75, BrightnessFilter.class, true, "brightness"), 1e-6f);
        assertEquals(1.2f, adjust(fragment, R.id.img_adjust_2, 75, ContrastFilter.class, true, "contrast"), 1e-6f);
        // Contrast is checked on both sides of the middle: 75 gives 1.2 and 25 gives 0.9.
        assertEquals(0.9f, adjust(fragment, R.id.img_adjust_2, 25, ContrastFilter.class, true, "contrast"), 1e-6f);
        // Clarity is GPUImage's sharpening less one.
        assertEquals(0.5f, adjust(fragment, R.id.img_adjust_3, 75, ClarityFilter.class, true, "sharpness"), 1e-6f);
        assertEquals(-0.1f, adjust(fragment, R.id.img_adjust_4, 25, ShadowsFilter.class, true, "shadows"), 1e-6f);
        assertEquals(0.8f, adjust(fragment, R.id.img_adjust_5, 40, VibranceFilter.class, false, "vibrance"), 1e-6f);
        assertEquals(0.6f, adjust(fragment, R.id.img_adjust_6, 60, GrainFilter.class, false, "grain"), 1e-6f);
        assertEquals(0.4125f, adjust(fragment, R.id.img_adjust_7, 75, VignetteFilter.class, true, "vignetteStart"), 1e-6f);

        // Back on the tab, the group starts afresh, and an item brings its stored value back
        // to its slider and to its filter.
        click(fragment, R.id.txt_texture);
        // Leaving for the texture tab and coming back rebuilds the group. Contrast was set before
        // but is gone, and only the tapped vignette item is added back with its stored progress of
        // 75 and value 0.4125.
        click(fragment, R.id.btn_adjust);
        click(fragment, R.id.img_adjust_7);
        assertEquals(75, ((DiscreteSeekBar) fragment.getView().findViewById(R.id.adjust_seekbar)).getProgress());
        assertEquals(0.4125f, (float) field(field(inGroup(fragment, VignetteFilter.class), "target"), "vignetteStart"), 1e-6f);
        assertNull(inGroup(fragment, ContrastFilter.class));
    }

    @Test
    public void blurScreenExitAndSaveWithNoOverlayCloseWithoutAResult() throws Exception {
        // The screen opened with 3 shows btn_Overlay and keeps its photo in
        // BitmapStore.firstBitmap, which the tool must not replace unless there is an overlay to
        // save.
        FunctionActivity activity = function(3).get();
        pick(activity, photo("blur.png", 50, 50, GREEN));
        Bitmap original = BitmapStore.firstBitmap;

        activity.findViewById(R.id.btn_Overlay).performClick();
        idle();
        OverlayEditFragment fragment = shown(activity);
        // Exit discards a picked overlay: the tool closes and the stored bitmap is the same object
        // as before.
        pickOverlay(fragment, 1);
        click(fragment, R.id.btn_overlay_exit);
        assertNull(shown(activity));
        assertSame(original, BitmapStore.firstBitmap);

        activity.findViewById(R.id.btn_Overlay).performClick();
        idle();
        fragment = shown(activity);
        pickOverlay(fragment, 1);
        // Picking row 0 after row 1 clears the overlay. Save then closes without a result, and the
        // photo's centre is still the plain fill colour.
        pickOverlay(fragment, 0);
        click(fragment, R.id.btn_overlay_save);
        assertNull(shown(activity));
        assertSame(original, BitmapStore.firstBitmap);
        assertEquals(GREEN, centre(original));
    }
}
