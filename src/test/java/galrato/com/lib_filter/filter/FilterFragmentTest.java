/*
 * Each test drives the real FunctionActivity under Robolectric: it picks a generated photo,
 * presses the mode's filter button and then finds the added FilterFragment in the support fragment
 * manager. The preview's bitmap and filter are private GPUImage state, so the tests read them
 * reflectively through field(). Outcomes are checked in BitmapStore's static bitmaps, which
 * outlive a test, so a test that reads a store slot clears it first.
 */
package galrato.com.lib_filter.filter;

import static galrato.com.eraser.TestSupport.field;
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
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.lib_filter.filter.gpu.GPUImageView;
import galrato.com.lib_filter.filter.gpu.GpuFilterFactory;
import galrato.com.lib_filter.filter.gpu.GpuFilterType;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The filter screen as the editors open it: the photo, the list of filters, the preview of the
 * picked one, "none" handing the photo back and close leaving it. Rendering a filter into a
 * bitmap needs EGL, which Robolectric lacks: the tests stop at the filter set on the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    /**
     * An opaque fill colour for the test photos, so pixel checks can tell a kept photo from a
     * blank or transparent one.
     */
    private static final int BLUE = 0xFF336699;

    @Before
    public void setUp() {
        device();
    }

    /**
     * Scans the activity's fragments and returns null once FilterFragment has been removed, which
     * is how the close and apply steps are checked.
     */
    private static FilterFragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterFragment) {
                return (FilterFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The row must be scrolled to and the looper run before it has a bound holder; otherwise
     * findViewHolderForAdapterPosition returns null and this throws. The itemView is the view that
     * takes the click.
     */
    private static View item(FilterFragment fragment, int position) {
        RecyclerView list = fragment.getView().findViewById(R.id.filter_recycler);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The GPUImage filter that the preview draws with. */
    private static Object previewFilter(FilterFragment fragment) throws Exception {
        GPUImageView preview = fragment.getView().findViewById(R.id.img_filter_gpu);
        // getFilter returns a wrapper whose private target field holds the GPUImage filter. Only
        // the filter's class can be checked, because nothing is rendered.
        return field(preview.getFilter(), "target");
    }

    @Test
    public void squareShowsTheListAndPreviewsThePickedFilterAndCloseLeavesThePhoto() throws Exception {
        FunctionActivity activity = function(2).get();
        pick(activity, photo("filter-square.png", 60, 40, BLUE));
        squareLoaded(activity);
        // The exact instance is kept so that later asserts can check by identity that the filter
        // screen never replaced it.
        Bitmap original = BitmapStore.firstBitmap;
        activity.findViewById(R.id.btn_square_filter).performClick();
        idle();
        FilterFragment fragment = shown(activity);
        GPUImageView preview = fragment.getView().findViewById(R.id.img_filter_gpu);
        // The preview must be given the store's bitmap itself, not a copy, so this uses
        // assertSame.
        assertSame(original, field(preview.getGPUImage(), "currentBitmap"));

        RecyclerView list = fragment.getView().findViewById(R.id.filter_recycler);
        // One row for each FILTERS entry, with "none" at position 0.
        assertEquals(FilterFragment.FILTERS.length, list.getAdapter().getItemCount());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) item(fragment, 0).findViewById(R.id.img_filter))
                .getDrawable()).getBitmap();
        // For the 60 by 40 photo the thumbnail comes out at 120 by 80, twice each side, and its
        // centre pixel (60, 40) still has the fill colour.
        assertEquals(120, thumbnail.getWidth());
        assertEquals(80, thumbnail.getHeight());
        assertEquals(BLUE, thumbnail.getPixel(60, 40));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.add_view).getVisibility());

        // Row 2 is expected to be sepia; the blur test relies on row 1 being grayscale and row 0
        // being none.
        item(fragment, 2).performClick();
        assertEquals(GPUImageSepiaToneFilter.class, previewFilter(fragment).getClass());

        fragment.getView().findViewById(R.id.btn_filter_close).performClick();
        idle();
        assertNull(shown(activity));
        // Closing without applying must leave the same unfiltered instance in firstBitmap, checked
        // by identity and by a pixel that still has the fill colour.
        assertSame(original, BitmapStore.firstBitmap);
        assertEquals(BLUE, BitmapStore.firstBitmap.getPixel(30, 20));
    }

    @Test
    public void blurScreenGetsItsPhotoBackWhenNoneIsApplied() throws Exception {
        FunctionActivity activity = function(3).get();
        pick(activity, photo("blur.png", 50, 50, BLUE));
        Bitmap original = BitmapStore.firstBitmap;
        // Cleared first, so that the later assertSame proves this apply wrote the photo and not a
        // test that ran earlier.
        BitmapStore.secondBitmap = null;
        activity.findViewById(R.id.btn_Filter).performClick();
        idle();
        FilterFragment fragment = shown(activity);
        // Grayscale is picked before none, so the test also proves that none swaps the preview
        // back to the plain GPUImageFilter instead of keeping the last pick.
        item(fragment, 1).performClick();
        assertEquals(GPUImageGrayscaleFilter.class, previewFilter(fragment).getClass());
        item(fragment, 0).performClick();
        assertEquals(GPUImageFilter.class, previewFilter(fragment).getClass());

        fragment.getView().findViewById(R.id.btn_filter_apply).performClick();
        idle();
        assertNull(shown(activity));
        // When none is applied, the original instance itself is handed back in secondBitmap, and
        // firstBitmap is left untouched.
        assertSame(original, BitmapStore.secondBitmap);
        assertSame(original, BitmapStore.firstBitmap);
        assertEquals(BLUE, original.getPixel(25, 25));
    }

    @Test
    public void eachListedFilterIsGpuImagesWithItsParameters() throws Exception {
        // "None" first, then filters that each change the photo in their own way.
        assertEquals(GPUImageFilter.class, field(GpuFilterFactory.createFilter(FilterFragment.FILTERS[0]), "target").getClass());
        Set<Class<?>> kinds = new HashSet<>();
        // The loop starts at 1 to skip none. HashSet.add returns false on a repeat, so two entries
        // that share a filter class fail with the second entry's name as the message.
        for (int i = 1; i < FilterFragment.FILTERS.length; i++) {
            Class<?> kind = field(GpuFilterFactory.createFilter(FilterFragment.FILTERS[i]), "target").getClass();
            assertNotEquals(FilterFragment.FILTERS[i].name(), GPUImageFilter.class, kind);
            assertTrue(FilterFragment.FILTERS[i].name(), kinds.add(kind));
        }
        // Their parameters are set away from the values at which they would change nothing.
        Object contrast = field(GpuFilterFactory.createFilter(GpuFilterType.CONTRAST), "target");
        assertEquals(GPUImageContrastFilter.class, contrast.getClass());
        // A contrast of 1 changes nothing. With a delta of 0.1, any value from 0.9 to 1.1 counts
        // as unchanged and fails.
        assertNotEquals(1f, (float) field(contrast, "contrast"), 0.1f);
        Object blur = field(GpuFilterFactory.createFilter(GpuFilterType.GSBLUR), "target");
        assertEquals(GPUImageGaussianBlurFilter.class, blur.getClass());
        // A blur size of 0 would leave the photo as it is.
        assertTrue((float) field(blur, "blurSize") > 0);
        Object vignette = field(GpuFilterFactory.createFilter(GpuFilterType.VIGNETTE), "target");
        assertEquals(GPUImageVignetteFilter.class, vignette.getClass());
        // The vignette needs a start below its end to draw any darkening band.
        assertTrue((float) field(vignette, "vignetteStart") < (float) field(vignette, "vignetteEnd"));
        // A type with no GPUImage filter leaves the photo as it is.
        assertEquals(GPUImageFilter.class,
                field(GpuFilterFactory.createFilter(GpuFilterType.BLEND_SCREEN), "target").getClass());
    }
}
