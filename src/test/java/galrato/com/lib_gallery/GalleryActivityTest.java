/*
 * The tests open GalleryActivity with the exact Intent that a FunctionActivity mode started for
 * result, taken from Robolectric's record of started activities. Each test then taps grid cells
 * and presses done, and checks the result code and the changed-photos extra. setUp registers three
 * 4 by 4 photos in TestSupport's MediaStoreProvider, each with a different number, so the grid's
 * order is known.
 */
package galrato.com.lib_gallery;

import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.TestSupport.MediaStoreProvider;
import galrato.com.lib_gallery.model.PhotoModel;

/** The photo picker, opened with the request FunctionActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Paths returned by photo(). Each test compares the returned PhotoModel paths against them.
     */
    private String a;
    private String b;
    private String c;

    @Before
    public void setUp() throws Exception {
        device();
        // Newest first: the grid shows c, b, a.
        MediaStoreProvider.addPhoto(a = photo("a.png", 4, 4, 0xFFFF0000), 1);
        MediaStoreProvider.addPhoto(b = photo("b.png", 4, 4, 0xFF00FF00), 2);
        MediaStoreProvider.addPhoto(c = photo("c.png", 4, 4, 0xFF0000FF), 3);
    }

    /** The gallery as the home button of the given mode opens it. */
    private static GalleryActivity gallery(int mode) {
        Activity caller = function(mode).get();
        // Robolectric's getNextStartedActivityForResult removes the request it returns, so each
        // new caller gives exactly one request.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
        idle();
        return gallery;
    }

    private static void tap(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.gallery_grid);
        // Measuring and laying the grid out in a fixed 1000 by 1000 box makes it bind holders;
        // without a layout, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static ArrayList<PhotoModel> confirm(GalleryActivity gallery) {
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        // Done finishes the activity in every case. A null result intent, meaning nothing was set,
        // is passed on as null.
        assertTrue(gallery.isFinishing());
        Intent result = shadowOf(gallery).getResultIntent();
        return result == null ? null : result.getParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS);
    }

    @Test
    public void pickingTwoOfThreeReturnsThemInPickOrder() {
        GalleryActivity gallery = gallery(4);
        // The grid shows c, b, a, so position 2 is a and position 0 is c, and they must come back
        // in tap order: a, then c.
        tap(gallery, 2);
        tap(gallery, 0);
        ArrayList<PhotoModel> picked = confirm(gallery);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(a, picked.get(0).path);
        assertEquals(c, picked.get(1).path);
        // The free collage's nine slots come back, the unfilled ones empty.
        assertEquals(9, picked.size());
        assertNull(picked.get(2));
    }

    @Test
    public void confirmingWithNonePickedReturnsNothing() {
        GalleryActivity gallery = gallery(4);
        // Tapping the same cell twice picks and then unpicks it, leaving nothing picked.
        tap(gallery, 1);
        tap(gallery, 1);
        assertNull(confirm(gallery));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    @Test
    public void aPickBeyondTheLimitIsRefused() {
        GalleryActivity gallery = gallery(2);
        tap(gallery, 0);
        tap(gallery, 1);
        // The toast's format argument is the limit, which is 1 in this mode, so the second tap is
        // refused.
        assertEquals(gallery.getString(R.string.gallery_max_photos, 1), ShadowToast.getTextOfLatestToast());
        ArrayList<PhotoModel> picked = confirm(gallery);
        assertEquals(1, picked.size());
        assertEquals(c, picked.get(0).path);
    }

    @Test
    public void picksFillTheSlotsFromTheCurrentOneOnWrappingRound() {
        // Three slots with only the first one filled. Picks start at slot 2, the current index,
        // and at most 2 are allowed.
        ArrayList<PhotoModel> slots = new ArrayList<>();
        slots.add(new PhotoModel("/sdcard/kept.jpg"));
        slots.add(null);
        slots.add(null);
        Intent request = new Intent(app(), GalleryActivity.class)
                .putExtra(GalleryActivity.EXTRA_NUM_OF_PHOTOS, 2)
                .putExtra(GalleryActivity.EXTRA_CURRENT_INDEX_SELECTED, 2)
                .putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTO_MODEL_LIST, slots);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup().get();
        idle();
        // Tap 0 is c and lands in slot 2. Tap 1 is b, which wraps round to slot 0 and replaces the
        // kept photo, while slot 1 stays empty.
        tap(gallery, 0);
        tap(gallery, 1);
        ArrayList<PhotoModel> picked = confirm(gallery);
        assertEquals(b, picked.get(0).path);
        assertNull(picked.get(1));
        assertEquals(c, picked.get(2).path);
    }
}
