/*
 * Robolectric tests of the template collage in FunctionActivity: the home grids, opening a
 * template, filling slots from a simulated gallery result, switching templates, the frame,
 * background, ratio and margin panels, the photo and sticker toolbars, text stickers, saving and
 * back navigation. setUp repeats the start-up loads and then builds the activity that every helper
 * works through. content(), menu() and panel() read whichever fragment currently fills the
 * content_main, bottom_menu and fl_editor containers. Most helpers end with idle, so posted
 * fragment transactions finish before the asserts run. answer must follow a slot tap or a replace
 * click, because it consumes the gallery request that the tap started.
 */
package galrato.com.eraser.fragment;

import static galrato.com.eraser.TestSupport.NEGATIVE;
import static galrato.com.eraser.TestSupport.POSITIVE;
import static galrato.com.eraser.TestSupport.app;
import static galrato.com.eraser.TestSupport.clickDialog;
import static galrato.com.eraser.TestSupport.device;
import static galrato.com.eraser.TestSupport.function;
import static galrato.com.eraser.TestSupport.idle;
import static galrato.com.eraser.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lib.collageview.CollageView;
import com.lib.collageview.photo.view.PhotoView;
import com.lib.collageview.sticker.BaseSticker;
import com.lib.collageview.sticker.image.ImageSticker;
import com.lib.collageview.sticker.text.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import galrato.android.eraser.R;
import galrato.com.eraser.activity.FunctionActivity;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.fragment.editor.BackgroundEditorFragment;
import galrato.com.eraser.fragment.editor.BorderEditorFragment;
import galrato.com.eraser.fragment.editor.EditorListFragment;
import galrato.com.eraser.fragment.editor.EditorMenuFragment;
import galrato.com.eraser.fragment.editor.EditorTabsFragment;
import galrato.com.eraser.fragment.editor.FrameEditorFragment;
import galrato.com.eraser.fragment.editor.HomeFragment;
import galrato.com.eraser.fragment.editor.MenuParentFragment;
import galrato.com.eraser.fragment.editor.TemplateFragment;
import galrato.com.eraser.image.PrefsManager;
import galrato.com.eraser.image.StickerBagIcons;
import galrato.com.eraser.textedit.tabs.BackgroundTintFragment;
import galrato.com.eraser.textedit.tabs.TextEditorTabsFragment;
import galrato.com.eraser.textedit.tabs.TextInputFragment;
import galrato.com.eraser.textedit.tabs.TextSizeFragment;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_gallery.GalleryActivity;
import galrato.com.lib_gallery.model.PhotoModel;

/** The template collage, from FunctionActivity's collage home to the saved collage. */
@RunWith(RobolectricTestRunner.class)
public class CollageFragmentTest {

    /**
     * The activity under test; every helper finds its fragments and views through it.
     */
    private FunctionActivity activity;

    @Before
    public void setUp() throws Exception {
        device();
        // the start-up loads of SplashActivity and MainActivity
        PrefsManager.init(app());
        StickerBagIcons.loadBagIcons(app());
        TemplateLoader.init();
        // Templates are loaded before the activity is built, because the home grids' item counts
        // are checked against TemplateLoader.countOf.
        TemplateLoader.loadTemplateInfo(app(), 17);
        // The activity is kept for all helpers, and initImageLoader runs once here before any
        // photo is put into a slot.
        activity = function(5).get();
        activity.initImageLoader();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    private Fragment menu() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
    }

    /**
     * Switches the home pager to the given tab without animation, then finds the child page whose
     * "key_tab_index" argument equals 258 plus the tab. The list is laid out at 480 by 800 so that
     * its children are bound and can be clicked.
     */
    private RecyclerView grid(int tab) {
        HomeFragment home = (HomeFragment) content();
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(tab, false);
        idle();
        Fragment page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Every child fragment's arguments are read, and the last matching page wins. If no
            // page matches, page stays null and the view lookup below throws.
            page = f.getArguments().getInt("key_tab_index") == 258 + tab ? f : page;
        }
        RecyclerView list = page.getView().findViewById(R.id.recycle_view);
        // An explicit measure and layout make the RecyclerView create its children, which
        // getChildAt in openTemplate depends on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private CollageView openTemplate(int tab, int position) {
        // The position counts laid-out children, so it must fall inside the 480 by 800 area that
        // grid lays out.
        grid(tab).getChildAt(position).performClick();
        idle();
        return content().getView().findViewById(R.id.collageview);
    }

    private static void tap(View view, float x, float y) {
        // A down and an up 50 ms apart at one point. Idling past the double-tap timeout lets a
        // gesture detector treat the touch as a confirmed single tap rather than wait for a second
        // one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    private static RectF bounds(PhotoView slot) {
        RectF r = new RectF();
        // The bounds come from the slot's path, so margin and ratio changes show up as moved
        // edges.
        slot.getPath().computeBounds(r, true);
        return r;
    }

    /** Answers the gallery as GalleryActivity does: the whole slot list, null for an empty slot. */
    private Intent answer(String... slots) {
        // Takes the for-result request that the slot tap started. It also drains the same entry
        // from the started-activity queue, so later getNextStartedActivity calls do not see it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), request.getComponent().getClassName());
        ArrayList<PhotoModel> list = new ArrayList<>();
        for (String path : slots) {
            // A null path stays a null entry, so the list holds one entry per slot and lines up
            // with the slot indices.
            list.add(path == null ? null : new PhotoModel(path));
        }
        // Delivers RESULT_OK with the list under EXTRA_CHANGED_PHOTOS, then returns the request so
        // tests can check its extras.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(GalleryActivity.EXTRA_CHANGED_PHOTOS, list));
        idle();
        return request;
    }

    private static void clickItem(View root, int listId, int position) {
        clickItem(root, listId, position, View.NO_ID);
    }

    /** Lays a list out wide enough for all its items and clicks the item at position (or its view target). */
    private static void clickItem(View root, int listId, int position, int target) {
        RecyclerView list = root.findViewById(listId);
        // A 4000-pixel width lets a horizontal list bind every item, so
        // findViewHolderForAdapterPosition finds later positions too.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 800);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (target == View.NO_ID ? item : item.findViewById(target)).performClick();
        idle();
    }

    /** A touch on the collage screen outside the card, as the user opens the main menu. */
    private void mainMenu() {
        View area = content().getView().findViewById(R.id.main_collage_view);
        // Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP; the tests rely on that alone
        // to switch the bottom menu.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void tapSlot(CollageView view, int index) {
        // Taps the centre of the slot's path bounds, which lies inside the slot for the
        // rectangular templates used here.
        RectF r = bounds(view.getPhotoViewList().get(index));
        tap(view, r.centerX(), r.centerY());
    }

    /** Three columns of 4369 with the given photos in its slots. */
    private CollageView threeColumns(String... photos) {
        // Opens the first template of tab 1 and taps slot 0. answer then fills all the slots at
        // once from the given list.
        CollageView view = openTemplate(1, 0);
        tapSlot(view, 0);
        answer(photos);
        return view;
    }

    @Test
    public void homeTabsListTheirGroupsAndATemplateOpensWithItsSlots() {
        // Each home tab's grid must list exactly TemplateLoader.countOf its group; tab 1 is the
        // group that threeColumns uses.
        assertEquals(TemplateLoader.countOf(4113), grid(0).getAdapter().getItemCount());
        assertEquals(TemplateLoader.countOf(4097), grid(2).getAdapter().getItemCount());
        assertEquals(TemplateLoader.countOf(4369), grid(1).getAdapter().getItemCount());
        CollageView view = openTemplate(1, 1);
        assertTrue(content() instanceof CollageFragment);
        assertEquals("four_grid", ((CollageFragment) content()).getTemplateModel().getName());
        // The view is square, so the fourth slot of four_grid is its lower-right quarter. For w =
        // h = 400 that gives (200, 200, 400, 400).
        float w = view.getWidth(), h = view.getHeight();
        assertTrue(w > 0 && w == h);
        assertEquals(4, view.getPhotoViewList().size());
        assertEquals(new RectF(w / 2, h / 2, w, h), bounds(view.getPhotoViewList().get(3)));
    }

    @Test
    public void aSlotTapPicksItsPhotoFromTheGalleryAndAFilledSlotOpensThePhotoTools() throws Exception {
        CollageView view = openTemplate(1, 0);
        tapSlot(view, 1);
        // Only slot 1 is filled. The request must carry the tapped index 1 and the slot count 3;
        // slot 0 stays empty and slot 1 takes the photo's colour.
        Intent request = answer(null, photo("b.png", 30, 60, 0xFF00FF00), null);
        assertEquals(1, request.getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
        assertEquals(3, request.getIntExtra("EXTRA_NUM_OF_PHOTOS", -1));
        assertNull(view.getPhotoViewList().get(0).getBitmap());
        assertEquals(0xFF00FF00, view.getPhotoViewList().get(1).getBitmap().getPixel(5, 5));
        // Tapping the now-filled slot opens the photo tools instead of a second gallery request.
        tapSlot(view, 1);
        assertTrue(menu() instanceof EditorListFragment);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void templateMenuSwitchesTemplatesKeepingThePhotos() throws Exception {
        String a = photo("a.png", 20, 20, 0xFFFF0000), b = photo("b.png", 20, 20, 0xFF00FF00);
        // Slots 0 and 2 hold a and b, and slot 1 is empty.
        CollageView view = threeColumns(a, null, b);
        mainMenu();
        click(R.id.btn_template);
        Fragment templates = menu();
        assertTrue(templates instanceof TemplateFragment);
        // the four-photo size of the group, then its only template
        clickItem(templates.getView(), R.id.main_list, 1, R.id.frame_item);
        clickItem(templates.getView(), R.id.sub_list, 0, R.id.frame_item);
        // Switching to four_grid keeps each photo at its slot index: slot 0 keeps a's colour and
        // slot 2 keeps b's.
        assertEquals("four_grid", ((CollageFragment) content()).getTemplateModel().getName());
        assertEquals(4, view.getPhotoViewList().size());
        assertEquals(0xFFFF0000, view.getPhotoViewList().get(0).getBitmap().getPixel(1, 1));
        assertEquals(0xFF00FF00, view.getPhotoViewList().get(2).getBitmap().getPixel(1, 1));
        // back to three slots: the empty one goes, the photos stay
        clickItem(templates.getView(), R.id.main_list, 0, R.id.frame_item);
        clickItem(templates.getView(), R.id.sub_list, 0, R.id.frame_item);
        // Going back to three slots keeps b at index 2. The next gallery request still lists b's
        // path there, so the fragment's photo list follows the switch.
        assertEquals(3, view.getPhotoViewList().size());
        assertEquals(0xFF00FF00, view.getPhotoViewList().get(2).getBitmap().getPixel(1, 1));
        tapSlot(view, 1);
        Intent request = answer(a, null, b);
        ArrayList<PhotoModel> sent = request.getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
        assertEquals(b, sent.get(2).path);
    }

    private EditorTabsFragment editTab(int tab) {
        mainMenu();
        // btn_edit is clicked only when the edit tabs are not already showing, so calling editTab
        // twice in one test just changes tabs.
        if (!(menu() instanceof EditorTabsFragment)) {
            click(R.id.btn_edit);
        }
        EditorTabsFragment tabs = (EditorTabsFragment) menu();
        ((TabLayout) tabs.getView().findViewById(R.id.tab_layout_editor)).getTabAt(tab).select();
        idle();
        return tabs;
    }

    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_editor);
    }

    /** Taps a swatch of the colour picker inside the panel. */
    private static void pickColour(Fragment panel, int color) {
        // Swatches are found by a tag equal to the colour int, so this works only while the picker
        // tags each swatch with its colour value.
        panel.getView().findViewWithTag(color).performClick();
        idle();
    }

    @Test
    public void frameAndBackgroundPanelsSetColourOrPattern() {
        CollageView view = openTemplate(0, 0);
        editTab(0);
        assertTrue(panel() instanceof FrameEditorFragment);
        pickColour(panel(), Color.RED);
        // A swatch sets the frame colour directly. Pattern item 2 then gives black and item 1
        // gives transparent, and background item 0 resets the colour to white.
        assertEquals(Color.RED, view.getFrameBorderColor());
        clickItem(panel().getView(), R.id.listFramePattern, 2, R.id.iv_border_editor);
        assertEquals(Color.BLACK, view.getFrameBorderColor());
        clickItem(panel().getView(), R.id.listFramePattern, 1, R.id.iv_border_editor);
        assertEquals(Color.TRANSPARENT, view.getFrameBorderColor());
        editTab(1);
        assertTrue(panel() instanceof BackgroundEditorFragment);
        pickColour(panel(), Color.BLUE);
        assertEquals(Color.BLUE, view.getBackgroundColor());
        clickItem(panel().getView(), R.id.listBackgroundEditor, 0, R.id.iv_hybrid_bg);
        assertEquals(Color.WHITE, view.getBackgroundColor());
    }

    @Test
    public void ratioSetsTheCardRatioAndLoadsItsTemplate() {
        CollageView view = openTemplate(2, 1);
        editTab(2);
        clickItem(panel().getView(), R.id.rv_ratios, 3, R.id.txt_mirror);
        // The 100 ms idle lets the posted relayout that follows the ratio change run before
        // anything is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = content().getView().findViewById(R.id.parent_collageview);
        // Ratio item 3 makes both the card and the collage view 0.75 wide per unit of height.
        assertEquals(0.75f, card.getWidth() / (float) card.getHeight(), 0.01f);
        assertEquals(0.75f, view.getWidth() / (float) view.getHeight(), 0.01f);
        RectF big = bounds(view.getPhotoViewList().get(0));
        // The first slot spans 60% of the width and the full height; for a 300-pixel-wide view its
        // right edge sits at 180.
        assertEquals(view.getWidth() * 0.6f, big.right, 1);
        assertEquals(view.getHeight(), big.bottom, 1);
        clickItem(panel().getView(), R.id.rv_ratios, 9, R.id.txt_mirror);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Ratio item 9 gives 16/9, about 1.78, within 0.02, and the first slot still reaches the
        // bottom.
        assertEquals(16 / 9f, view.getWidth() / (float) view.getHeight(), 0.02f);
        assertEquals(view.getHeight(), bounds(view.getPhotoViewList().get(0)).bottom, 1);
    }

    @Test
    public void marginSliderGapsTheSlotsAndRoundSliderRoundsThem() {
        CollageView view = openTemplate(0, 0);
        RectF before = bounds(view.getPhotoViewList().get(1));
        editTab(3);
        View margin = panel().getView();
        ((SeekBar) margin.findViewById(R.id.discreteMargin)).setProgress(10);
        idle();
        // The slider value is in dp. At density 1.5, progress 10 is a 15 px gap, so slot 1's left
        // edge moves 15 px right and its bottom edge 15 px up.
        float gap = 10 * app().getResources().getDisplayMetrics().density;
        RectF after = bounds(view.getPhotoViewList().get(1));
        assertEquals(before.left + gap, after.left, 0.5f);
        assertEquals(before.bottom - gap, after.bottom, 0.5f);
        // With no rounding, slots are filled with no path effect; after rounding progress 5, a
        // CornerPathEffect is used.
        Recorder canvas = new Recorder();
        view.draw(canvas);
        assertNull(canvas.slotEffect);
        ((SeekBar) margin.findViewById(R.id.discreteRoundConner)).setProgress(5);
        view.draw(canvas);
        assertTrue(canvas.slotEffect instanceof CornerPathEffect);
    }

    /** Keeps the path effect of the last filled path drawn. */
    private static class Recorder extends Canvas {
        PathEffect slotEffect;

        Recorder() {
            // A small backing bitmap, only so that the Canvas can be constructed; drawPath never
            // draws on it.
            super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            if (paint.getStyle() == Paint.Style.FILL) {
                slotEffect = paint.getPathEffect();
            }
        }
    }

    private static float[] map(Matrix matrix, float x, float y) {
        // Maps one point through the matrix, to follow where a photo's or sticker's local point
        // lands in the view.
        float[] p = {x, y};
        matrix.mapPoints(p);
        return p;
    }

    @Test
    public void photoToolbarEditsTheFocusedPhoto() throws Exception {
        String b = photo("b.png", 40, 40, 0xFF00FF00);
        CollageView view = threeColumns(null, b, null);
        tapSlot(view, 1);
        PhotoView slot = view.getPhotoViewList().get(1);
        View tools = menu().getView();
        float[] start = map(slot.getMatrix(), 0, 0);
        // Toolbar items are addressed by position. Items 8 and 6 move the photo 20 right and 20
        // down, so (x, y) becomes (x + 20, y + 20); items 5 and 7 undo this.
        clickItem(tools, R.id.listEditor, 8); // right
        clickItem(tools, R.id.listEditor, 6); // down
        float[] moved = map(slot.getMatrix(), 0, 0);
        assertEquals(start[0] + 20, moved[0], 0.01f);
        assertEquals(start[1] + 20, moved[1], 0.01f);
        clickItem(tools, R.id.listEditor, 5); // up
        clickItem(tools, R.id.listEditor, 7); // left
        assertEquals(start[1], map(slot.getMatrix(), 0, 0)[1], 0.01f);
        // size is the on-screen length of the 40-pixel top edge. Zooming in scales it by 1.1, for
        // example from 100 to 110.
        float size = map(slot.getMatrix(), 40, 0)[0] - start[0];
        clickItem(tools, R.id.listEditor, 9); // zoom in
        assertEquals(size * 1.1f, map(slot.getMatrix(), 40, 0)[0] - map(slot.getMatrix(), 0, 0)[0], 0.01f);
        clickItem(tools, R.id.listEditor, 10); // zoom out
        clickItem(tools, R.id.listEditor, 4); // rotate
        float[] side = map(slot.getMatrix(), 40, 0), origin = map(slot.getMatrix(), 0, 0);
        // After zoom out and rotate, both ends of the top edge share one x coordinate, so that
        // edge now stands vertical.
        assertEquals(origin[0], side[0], 0.01f);
        clickItem(tools, R.id.listEditor, 0); // filter
        assertTrue(content() instanceof FilterFragment);
        // The filter screen itself is skipped: onFilterApplied is called on the CollageFragment
        // found by its class-name tag, and the slot must then hold that exact bitmap.
        Bitmap filtered = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ((FilterFragment.FilterListener) activity.getSupportFragmentManager()
                .findFragmentByTag(CollageFragment.class.getSimpleName())).onFilterApplied(filtered);
        assertEquals(filtered, slot.getBitmap());
        // Popping the back stack leaves the filter screen and returns to the photo tools.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        clickItem(tools, R.id.listEditor, 1); // replace
        // Replace reopens the gallery at index 1, and answering with b again keeps b's colour in
        // the slot.
        assertEquals(1, answer(null, b, null).getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
        assertEquals(0xFF00FF00, slot.getBitmap().getPixel(1, 1));
        clickItem(tools, R.id.listEditor, 3); // frame
        assertTrue(menu() instanceof BorderEditorFragment);
        pickColour(menu(), Color.RED);
        // The frame tool's colour goes to this slot's border paint.
        assertEquals(Color.RED, slot.getBorderPaint().getColor());
        tapSlot(view, 1);
        // Delete clears the slot's bitmap and returns to the main menu. The next tap on the
        // emptied slot opens the gallery, and the list it sends has null at index 1.
        clickItem(menu().getView(), R.id.listEditor, 2); // delete
        assertNull(slot.getBitmap());
        assertTrue(menu() instanceof MenuParentFragment);
        tapSlot(view, 1);
        ArrayList<PhotoModel> sent = answer(null, null, null).getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
        assertNull(sent.get(1));
    }

    private static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs, with the second down 50 ms after the first up, so both taps land
        // inside the double-tap timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 80, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 80, t + 110, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    @Test
    public void aStickerIsAddedMovedZoomedFadedAndDeleted() {
        CollageView view = openTemplate(0, 0);
        mainMenu();
        click(R.id.btn_collage_sticker);
        // Adds the first sticker of the sticker list to the collage.
        clickItem(menu().getView(), R.id.recycler_sticker, 0);
        assertEquals(1, view.getStickerViewList().size());
        // The text panel's size event leaves an image sticker and its menu alone.
        Fragment stickers = menu();
        ((CollageFragment) content()).onSizeSelected(0);
        idle();
        assertSame(stickers, menu());
        BaseSticker sticker = view.getCurrentSticker();
        assertTrue(sticker instanceof ImageSticker);
        float[] centre = map(sticker.getMatrix(), 0, 0);
        // The sticker's matrix maps local (0, 0) to its centre, so tapping there selects the
        // sticker and opens its menu.
        tap(view, centre[0], centre[1]);
        assertTrue(menu() instanceof EditorMenuFragment);
        View tools = menu().getView();
        // In this menu, item 3 moves the sticker up 20 and item 7 zooms it by 1.1. One local unit
        // then spans 1.1 px, so the sticker started at scale 1.
        clickItem(tools, R.id.listEditor, 3); // up
        assertEquals(centre[1] - 20, map(sticker.getMatrix(), 0, 0)[1], 0.01f);
        clickItem(tools, R.id.listEditor, 7); // zoom in
        assertEquals(1.1f, map(sticker.getMatrix(), 1, 0)[0] - map(sticker.getMatrix(), 0, 0)[0], 0.001f);
        clickItem(tools, R.id.listEditor, 0); // opacity
        ((SeekBar) menu().getView().findViewById(R.id.sb_opacity_sticker)).setProgress(100);
        assertEquals(100, sticker.getOpacity());
        // The top-left corner lies at local (-width/2, -height/2); tapping it removes the sticker
        // and returns to the main menu.
        float[] corner = map(sticker.getMatrix(), -sticker.getWidth() / 2, -sticker.getHeight() / 2);
        tap(view, corner[0], corner[1]);
        assertEquals(0, view.getStickerViewList().size());
        assertTrue(menu() instanceof MenuParentFragment);
    }

    private void typeText(String text) {
        ((EditText) content().getView().findViewById(R.id.ed_input)).setText(text);
        click(R.id.btn_ok);
    }

    @Test
    public void aTextStickerIsAddedEditedAndStyled() {
        CollageView view = openTemplate(0, 0);
        mainMenu();
        click(R.id.btn_collage_text);
        assertTrue(content() instanceof TextInputFragment);
        typeText("Hi");
        TextSticker sticker = (TextSticker) view.getCurrentSticker();
        assertEquals("Hi", sticker.getText());
        assertTrue(menu() instanceof TextEditorTabsFragment);
        float[] centre = map(sticker.getMatrix(), 0, 0);
        // A double tap on the text sticker reopens the input filled with its text. Confirming then
        // edits that sticker instead of adding a new one, so the count stays 1.
        doubleTap(view, centre[0], centre[1]);
        assertEquals("Hi", ((EditText) content().getView().findViewById(R.id.ed_input)).getText().toString());
        typeText("Hello");
        assertEquals("Hello", sticker.getText());
        assertEquals(1, view.getStickerViewList().size());
        TabLayout tabs = menu().getView().findViewById(R.id.tab_layout_text);
        tabs.getTabAt(2).select();
        idle();
        assertTrue(content() instanceof TextSizeFragment);
        ((SeekBar) content().getView().findViewById(R.id.sb_size_text)).setProgress(30);
        // A seekbar progress of 30 reads back as a size progress of 44.
        assertEquals(44, sticker.getSizeProgress());
        tabs.getTabAt(1).select();
        idle();
        assertTrue(content() instanceof BackgroundTintFragment);
        pickColour(content(), Color.YELLOW);
        // The background tint tab colours the sticker's background paint.
        assertEquals(Color.YELLOW, sticker.getBackgroundPaint().getColor());
    }

    @Test
    public void saveWritesTheCollageAndOpensSaveActivity() throws Exception {
        threeColumns(photo("a.png", 20, 20, 0xFFFF0000), null, null);
        click(R.id.btn_save);
        Intent started = null;
        // Saving finishes in the background, so the test polls every 50 ms for up to 100 rounds.
        // The saved image of this square template is square, and VIEW_TYPE is "Collage".
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Collage", started.getStringExtra("VIEW_TYPE"));
        Bitmap saved = BitmapFactory.decodeFile(started.getStringExtra("save_img_file_path"));
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void backWalksTheMenusBackAndAsksBeforeLeaving() throws Exception {
        CollageView view = threeColumns(null, photo("b.png", 20, 20, 0xFF0000FF), null);
        tapSlot(view, 1);
        assertTrue(menu() instanceof EditorListFragment);
        // Back first leaves the photo tools, then the template menu, each time for the main menu.
        // Back at the main menu asks first: negative stays on the collage, and positive returns to
        // HomeFragment.
        activity.onBackPressed();
        idle();
        assertTrue(menu() instanceof MenuParentFragment);
        click(R.id.btn_template);
        activity.onBackPressed();
        idle();
        assertTrue(menu() instanceof MenuParentFragment);
        activity.onBackPressed();
        clickDialog(NEGATIVE);
        assertTrue(content() instanceof CollageFragment);
        activity.onBackPressed();
        clickDialog(POSITIVE);
        assertTrue(content() instanceof HomeFragment);
    }
}
