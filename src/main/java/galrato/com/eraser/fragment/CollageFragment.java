/*
 * Runs the collage editing screen: it hosts a CollageView and answers the callbacks of the editor
 * panels it opens in the activity's bottom_menu and content_main containers. Panels change through
 * the activity's fragment manager, and most of them are pushed under their class's simple name so
 * Back can close them. photoList keeps one PhotoModel per photo slot, in the same order as the
 * collage's PhotoViewList, with null marking an empty slot. removedPhotoList holds models trimmed
 * off when a template with fewer slots is chosen. onViewCreated must run first, because it assigns
 * collageView and the template; onDestroyView sets them and the lists back to null.
 */
package galrato.com.eraser.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lib.collageview.CollageView;
import com.lib.collageview.helpers.svg.SVGItem;
import com.lib.collageview.listener.CollageViewListener;
import com.lib.collageview.photo.list.PhotoViewList;
import com.lib.collageview.photo.view.PhotoView;
import com.lib.collageview.sticker.BaseSticker;
import com.lib.collageview.sticker.image.ImageSticker;
import com.lib.collageview.sticker.text.TextSticker;
import com.lib.collageview.util.LogUtils;
import com.lib.collageview.utils.bitmap.BitmapUtils;
import com.galrato.core.AdProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.callback.BitmapListener;
import galrato.com.eraser.callback.EditActionListener;
import galrato.com.eraser.callback.MenuActionListener;
import galrato.com.eraser.custom.collage.CollageDialog;
import galrato.com.eraser.custom.collage.CollageToast;
import galrato.com.eraser.custom.collage.MyCardView;
import galrato.com.eraser.sticker.StickerIconAdapter.OnIconClickListener;
import galrato.com.eraser.effects.TemplateLoader;
import galrato.com.eraser.fragment.editor.BorderEditorFragment;
import galrato.com.eraser.fragment.editor.EditorFragment;
import galrato.com.eraser.fragment.editor.EditorListFragment;
import galrato.com.eraser.fragment.editor.EditorMenuFragment;
import galrato.com.eraser.fragment.editor.EditorTabsFragment;
import galrato.com.eraser.fragment.editor.HomeFragment;
import galrato.com.eraser.fragment.editor.MenuParentFragment;
import galrato.com.eraser.fragment.editor.OpacityFragment;
import galrato.com.eraser.fragment.editor.TemplateFragment;
import galrato.com.eraser.textedit.tabs.BackgroundTintFragment;
import galrato.com.eraser.textedit.tabs.TextEditorFragment;
import galrato.com.eraser.textedit.tabs.TextEditorTabsFragment;
import galrato.com.eraser.textedit.tabs.TextInputFragment;
import galrato.com.eraser.textedit.tabs.TextSizeFragment;
import galrato.com.eraser.textedit.tabs.TextStyleFragment;
import galrato.com.eraser.textedit.tabs.TextTabFragment;
import galrato.com.eraser.image.BitmapLoadTask;
import galrato.com.eraser.image.BlurTask;
import galrato.com.eraser.image.PrefsManager;
import galrato.com.eraser.image.ShareHelper;
import galrato.com.eraser.model.TemplateModel;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_gallery.GalleryActivity;
import galrato.com.lib_gallery.model.PhotoModel;
import galrato.com.lib_blender.custom.zoom.utils.ScreenUtils;
import galrato.com.lib_gallery.utils.StorageUtils;
import app.adapter.StickerGridAdapter;
import app.data.StickerRepository;
import app.fragment.StickerFragment;

public class CollageFragment extends BaseFragment implements EditActionListener, CollageViewListener,
        MenuActionListener, OpacityFragment.OnOpacityChangedListener,
        View.OnClickListener, BorderEditorFragment.BorderEditorListener, TextEditorTabsFragment.Listener,
        EditorTabsFragment.EditorTabListener, BitmapLoadTask.ImageLoadListener, EditorFragment.EditorListener,
        BitmapListener, FilterFragment.FilterListener, OnIconClickListener, StickerFragment.DoneListener, StickerGridAdapter.StickerClickListener {

    /**
     * Request code that openGallery passes to startActivityForResult; onActivityResult handles
     * only results that carry it.
     */
    public static final int GALLERY_REQUEST_CODE = 2017;
    public static final String KEY_URI_FILE_SAVE = "key_uri_file_save";
    public static final String VIEW_TYPE_COLLAGE = "Collage";
    private static final String TAG = CollageFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated and set to null in onDestroyView. Callbacks that dereference it
     * without a null check require the view to be alive.
     */
    private CollageView collageView = null;
    private RelativeLayout parentLayout;
    /**
     * Card that wraps the collage. Its aspect ratio starts at 1 and changes with a magazine
     * picture or onRatioChanged.
     */
    private MyCardView cardView ;
    /**
     * Layout for the slots. It comes from the arguments in onViewCreated, or from the chosen
     * template in setTemplate.
     */
    private SVGItem svgItem = null;

    /**
     * Current template. Its photo count sets how many slots openGallery offers and how long
     * updateFooterGallery makes photoList.
     */
    private TemplateModel templateModel = null;
    /**
     * Each index matches the same index in collageView's PhotoViewList, and a null entry is an
     * empty slot. The list goes to the gallery and is replaced wholesale by the gallery's result.
     */
    private ArrayList<PhotoModel> photoList = new ArrayList<>();
    /**
     * Models that updateFooterGallery moved off the end of photoList when a template had fewer
     * slots. They are appended back when a larger template follows, then the list is cleared.
     */
    private ArrayList<PhotoModel> removedPhotoList = new ArrayList<>();
    private int unusedIndex = 0;
    /**
     * Starts at -1 and is read from the arguments in onViewCreated. Types 17, 18 and 19 pick the
     * title, type 19 sets up photo views without a template, and the value is handed to
     * MenuParentFragment and TextInputFragment.
     */
    private int collageType = -1;
    /**
     * Written by the layout listener from EditorListFragment.getListHeight; in the code shown it
     * is only read for a log line in addBackgroundFragment.
     */
    private int visibleFragmentHeight;
    /**
     * The layout listener that onViewCreated registers after a failed load; onDestroyView removes
     * it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener menuHeightListener;
    private int unusedCounter = 0;
    private UnifiedNativeAd nativeAd = null;
    /**
     * List position of the last ratio chosen in onRatioChanged. It is sent to EditorTabsFragment
     * as INDEX_POSITION_RATIO. Its start value 5 is one of the positions hasRatioTemplate accepts.
     */
    private int ratioIndex = 5;


    /**
     * Does nothing when EditorMenuFragment is already in bottom_menu, so repeated focus events do
     * not stack copies on the back stack. The transaction is added to the back stack, so Back
     * returns the previous menu.
     */
    private void openBottomMenu() {
        if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu) instanceof EditorMenuFragment) {
            return;
        }

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, EditorMenuFragment.newInstance().setListener(this))
                .addToBackStack(EditorMenuFragment.class.getSimpleName()).commit();

        // The text panels live in content_main, a separate container, so replacing bottom_menu
        // alone would leave them showing under the editor menu.
        removeContentFragments();
    }

    private void openTextFragment() {
        LogUtils.log(TAG, "getTextBackgroundColor()=" + getTextBackgroundColor());

        // The colour is stored before the early returns below, so the preference is updated even
        // when no panel is opened. Without a text sticker it stores 30212, the fallback of
        // getTextBackgroundColor.
        PrefsManager.getInstance().putInt("KEY_BG_COLOR_TEXT", getTextBackgroundColor());

        Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        // When a text editor or opacity panel is already open, only its values are refreshed for
        // the selected sticker. This keeps another TextEditorTabsFragment from being pushed each
        // time a text sticker gains focus.
        if (frag instanceof TextEditorTabsFragment || frag instanceof OpacityFragment) {
            LogUtils.log(TAG, "upFragmentTextTabState");
            updateTextTabState();
            return;
        }

        LogUtils.log(TAG, "openTextFragment");

        BaseSticker currentSticker = collageView.getCurrentSticker();
        // An image sticker, or no selection at all, opens nothing.
        if (!(currentSticker instanceof TextSticker)) {
            return;
        }

        TextSticker currentStickerText = (TextSticker) currentSticker;

        int progressSizeValue = currentStickerText.getSizeProgress();
        int progressPaddingValue = currentStickerText.getPaddingProgress();
        LogUtils.log(TAG, "progressSizeValue=" + progressSizeValue + "_progressPaddingValue=" + progressPaddingValue);
        Fragment textEditor = new TextEditorTabsFragment()
                .setListener(this)
                .setEventListener(this);

        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SIZE_PROGRESS", progressSizeValue);
        bundle.putInt("EXTRA_PADDING_PROGRESS", progressPaddingValue);

        bundle.putInt("EXTRA_TEXT_COLOR_2", getTextBackgroundColor());

        textEditor.setArguments(bundle);
        // The tag and the back stack name are both the simple class name, and hideTabTextVisible
        // pops by that same name.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_menu, textEditor, TextEditorTabsFragment.class.getSimpleName())
                .addToBackStack(TextEditorTabsFragment.class.getSimpleName()).commit();
    }

    /**
     * Remove text style, text sizes, tint background fragment when editor menu is opening
     */
    private void removeContentFragments() {
        Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (frag instanceof TextStyleFragment || frag instanceof BackgroundTintFragment ||
                frag instanceof TextSizeFragment || frag instanceof TextEditorFragment) {
            // This is a separate transaction with no back stack entry, so Back does not bring the
            // removed panel back.
            requireActivity().getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    /**
     * Copies the selected text sticker's values into whichever text panel sits in content_main, so
     * the panel shows the newly selected sticker rather than the previous one. Without a selected
     * text sticker, or with content_main empty, nothing changes.
     */
    private void updateTextTabState() {
        BaseSticker stickerView = collageView.getCurrentSticker();
        LogUtils.log(TAG, "upFragmentTextTabState: stickerView=" + stickerView + "_index=" + collageView.getStickerViewList().getCurrentIndex());
        if (stickerView == null || !(stickerView instanceof TextSticker)) {
            return;
        }
        Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (frag == null) {
            return;
        }
        LogUtils.log(TAG, "upFragmentTextTabState: fragment=" + frag);
        if (frag instanceof TextSizeFragment) {
            TextSticker itemStickerText = ((TextSticker) stickerView);
            // The size panel shows the sticker's size progress minus 14; for example, a sticker
            // progress of 30 is shown as 16.
            int sizeProgress = itemStickerText.getSizeProgress();
            ((TextSizeFragment) frag).setSizeProgress(sizeProgress - 14);
            ((TextSizeFragment) frag).setPaddingProgress(itemStickerText.getPaddingProgress());
        } else if (frag instanceof TextEditorFragment) {
            // In the TextEditorFragment case the opacity control lives in bottom_menu, and it is
            // updated only when an OpacityFragment is open there.
            Fragment fragBottom = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
            if (fragBottom instanceof OpacityFragment) {
                int alpha = stickerView.getOpacity();
                ((OpacityFragment) fragBottom).setOpacity(alpha);
            }
        } else if (frag instanceof BackgroundTintFragment) {
            // The tint panel is seeded with the colour of the sticker's background paint.
            int pickerColor = ((TextSticker) stickerView).getBackgroundPaint().getColor();
            ((BackgroundTintFragment) frag).setPickerColor(pickerColor);
        }
    }

    /**
     * Makes photoList as long as the template's photo count after a template change. When
     * shrinking, empty slots go first, then real photos from the end move into removedPhotoList.
     * When growing, removed photos come back and the rest is padded with nulls. Example: ps=4,
     * rs=2, list [A,B,null,C] gives size 2 and empties [2]; index 2 is removed, then C moves to
     * removedPhotoList, leaving [A,B].
     */
    private void updateFooterGallery() {
        int ps = photoList.size();
        int rs = templateModel.getPhotoCount();
        LogUtils.log(TAG, "upFooterGallery: ps=" + ps + "_rs=" + rs);
        if (ps > rs) {
            int size = ps - rs;
            int[] emptyIndexes = findEmptyPhotoIndexes();
            // Branches on whether removing every null is enough to reach the template count, or
            // whether real photos must go too.
            if (size >= emptyIndexes.length) {
                // remove all null values
                for (int i = emptyIndexes.length - 1; i >= 0; i--) {
                    // The loop goes from the highest index down, so each removal does not shift
                    // the positions still waiting in emptyIndexes. The int argument selects remove
                    // by position.
                    photoList.remove(emptyIndexes[i]);
                }
                // remove remain values
                int remained = size - emptyIndexes.length;
                // Removes `remained` real photos from the end of the list. Example: [A,B,C,D] with
                // rs=2 moves D, then C, into removedPhotoList as [D,C].
                for (int i = 0; i < remained; i++) {
                    int lastIndex = photoList.size() - 1;
                    removedPhotoList.add(photoList.get(lastIndex));
                    photoList.remove(lastIndex);
                }

            } else {
                // just remove some null values
                for (int i = emptyIndexes.length - 1; i > emptyIndexes.length - 1 - size; i--) {
                    // Fewer nulls are needed than exist, so only the `size` highest-indexed nulls
                    // go. Example: empties [0,2,5] with size 1 removes index 5 only.
                    photoList.remove(emptyIndexes[i]);
                }
            }

        } else if (ps < rs) {
            // Growing: `size` slots are missing.
            int size = rs - ps;
            if (size >= removedPhotoList.size()) {
                // removedPhotoList is read from its end, which restores the original order.
                // Example: [D,C] appends C, then D.
                for (int i = removedPhotoList.size() - 1; i >= 0; i--) {
                    PhotoModel removed = removedPhotoList.get(i);
                    photoList.add(removed);
                }
                // Pads with nulls from the new length up to rs. Example: ps=2 with two restored
                // models and rs=5 adds one null, at i=4.
                for (int i = ps + removedPhotoList.size(); i < rs; i++) {
                    photoList.add(null);
                }

            } else {
                // Only the last `size` entries are appended, which are the models removed first.
                // Example: removed [D,C] with size 1 appends only C, and the clear below drops D.
                for (int i = removedPhotoList.size() - 1; i >= removedPhotoList.size() - size; i--) {
                    PhotoModel removed = removedPhotoList.get(i);
                    photoList.add(removed);
                }
            }
            // Runs after both growing branches, so models not restored are dropped. The shrinking
            // branch does not clear, so repeated shrinks keep adding to the list.
            removedPhotoList.clear();
        }
    }

    /**
     * Used by openGallery to give an empty photoList one null per template slot.
     */
    private void addEmptyPhotos(int numOfEmptyPhoto) {
        for (int i = 0; i < numOfEmptyPhoto; i++) {
            photoList.add(null);
        }
    }

    /**
     * Opens the gallery only for a slot index in [0, photo count). An index of -1, meaning no slot
     * is selected, does nothing. The selected index, the slot count and the whole photoList are
     * sent, and the answer comes back through onActivityResult.
     */
    private void openGallery(int curIdx) {
        Intent i = new Intent(requireActivity(), GalleryActivity.class);
        int size = templateModel.getPhotoCount();
        if (curIdx < size && curIdx >= 0) {
            i.putExtra("EXTRA_CURRENT_INDEX_SELECTED", curIdx);
            i.putExtra("EXTRA_NUM_OF_PHOTOS", size);
            LogUtils.log(TAG, "Size List New " + photoList.size() + "_temp size=" + templateModel.getPhotoCount() + "_curIdx=" + curIdx);
            // An empty list is filled with nulls first, so the gallery always receives one entry
            // per slot.
            if (photoList.isEmpty()) {
                addEmptyPhotos(size);
            }

            i.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoList);
            startActivityForResult(i, GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Runs only while EditorListFragment is in bottom_menu. It replaces that list with a
     * BorderEditorFragment seeded with the selected photo's solid border colour, and pushes it so
     * Back returns to the list.
     */
    private void addBackgroundFragment() {
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        LogUtils.log(TAG, "addBackgroundFragment fragment=" + curFrag);
        if (curFrag == null || !(curFrag instanceof EditorListFragment)) {
            return;
        }

        LogUtils.log(TAG, "addBackgroundFragment heightTab=" + visibleFragmentHeight);
        Fragment frag = new BorderEditorFragment().setListener(this);
        Bundle b = new Bundle();
        b.putInt("EXTRA_BORDER_PHOTO_COLOR", getPhotoBorderColor());
        frag.setArguments(b);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, frag)
                .addToBackStack(BorderEditorFragment.class.getSimpleName()).commit();
    }


    /**
     * Returns the tallest image height among the slot files that exist, capped at 1280. Null
     * models, empty paths and missing files are skipped. Example: heights 900 and 1100 give 1100,
     * a 3000-pixel image gives 1280, and no readable file leaves maxHeight at 0, which also
     * returns 1280.
     */
    private int getMaxResolution() {
        if (photoList == null) {
            return 0;
        }
        LogUtils.log(TAG, "getMaxResolution=" + photoList.size());
        int maxHeight = 0;
        for (int i = 0; i < photoList.size(); i++) {
            PhotoModel p = photoList.get(i);
            if (p == null) {
                LogUtils.log(TAG, "model at " + i + " is null");
                continue;
            }

            LogUtils.log(TAG, "path at " + i + " :" + p.path);

            if (p.path.isEmpty() || !new File(p.path).exists()) {
                LogUtils.log(TAG, "path at " + i + " is invalid");
                continue;
            }

            // Reads only the image header, so no pixel memory is allocated for the measurement.
            int[] size = getImageSize(p.path);
            LogUtils.log(TAG, "size: w=" + size[0] + "_h=" + size[1]);
            if (maxHeight < size[1]) {
                maxHeight = size[1];
            }
        }
        if (maxHeight > 0 && maxHeight <= 1280) {
            return maxHeight;
        }
        return 1280;
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
     * bitmap; a file it cannot decode leaves them at -1. The result is {width, height}.
     */
    private int[] getImageSize(String path) {
        int[] result = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        result[0] = options.outWidth;
        result[1] = outHeight;
        return result;
    }

    /**
     * Counts the null slots first so the array can be sized exactly, then fills it. The indexes
     * come out ascending, which updateFooterGallery relies on when it removes from the end.
     */
    private int[] findEmptyPhotoIndexes() {
        int num = 0;
        for (int i = 0; i < photoList.size(); i++) {
            if (photoList.get(i) == null) {
                num++;
            }
        }
        int[] indexes = new int[num];
        int counter = 0;
        for (int i = 0; i < photoList.size(); i++) {
            PhotoModel photo = photoList.get(i);
            if (photo == null) {
                indexes[counter] = i;
                counter++;
            }
        }
        return indexes;
    }

    /**
     * Walks the back stack while a text panel is in content_main and calls popBackStack with
     * TextEditorTabsFragment's name for each matching entry.
     */
    private void hideTabTextVisible() {
        LogUtils.log(TAG, "hideTabTextVisible");
        Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_main);
        if (frag instanceof TextStyleFragment || frag instanceof BackgroundTintFragment ||
                frag instanceof TextSizeFragment || frag instanceof TextEditorFragment) {
            LogUtils.log(TAG, "1 requireActivity().getSupportFragmentManager()=" + requireActivity().getSupportFragmentManager());
            int len = requireActivity().getSupportFragmentManager().getBackStackEntryCount();
            LogUtils.log(TAG, "len=" + len);
            for (int i = 0; i < len; i++) {
                String name = requireActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
                LogUtils.log(TAG, "name at " + i + "=" + name);

                // Matches either fragment name but always passes TextEditorTabsFragment's name to
                // popBackStack.
                if (name.equals(TextEditorTabsFragment.class.getSimpleName()) || name.equals(TextTabFragment.class.getSimpleName())) {
                    LogUtils.log(TAG, "filter=" + name);
                    // A flags value of 0 pops only the entries above the named one, leaving the
                    // TextEditorTabsFragment entry in place. popBackStack is asynchronous, so each
                    // match in the loop queues another pop.
                    requireActivity().getSupportFragmentManager().popBackStack(TextEditorTabsFragment.class.getSimpleName(), 0);
                }
            }
            LogUtils.log(TAG, "remove action done!");
        }
    }

    /**
     * Picks a loaded native ad from AdProvider: the first one when fewer than three are loaded,
     * otherwise index 0 or 1 at random. The ad is then shown in add_view. The container is hidden
     * when the list is empty or the chosen entry is null. It reads getView, so it must run after
     * the view exists, as it does in onViewCreated.
     */
    private void loadNativeAd() {
        Random rn = new Random();
        int index = rn.nextInt(2);
        if (!(AdProvider.getInstance().getNativeAds().isEmpty())) {
            UnifiedNativeAd ad;
            if (AdProvider.getInstance().getNativeAds().size()<3){
                ad = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            }else {
                ad = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(index);
            }

            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);

            if (ad!=null){
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);

                bindAdView(ad,adView);
            }else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }

        }else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * The selection is cleared before the check, so tapping the collage background deselects even
     * when the menu is already showing. The menu replaces bottom_menu without a back stack entry.
     */
    private void openMenuFragment() {
        clearCollageSelection();
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        LogUtils.log(TAG, "bottom curFrag=" + curFrag + "_typeCollage1=" + collageType);
        if (curFrag instanceof MenuParentFragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this))
                .commit();
        removeContentFragments();
    }

    private void openBackgroundMenu() {
        // The text panels are removed even when the list is already shown. commitAllowingStateLoss
        // keeps the transaction from throwing if the activity state has already been saved.
        removeContentFragments();
        if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu) instanceof EditorListFragment) {
            return;
        }
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, EditorListFragment.newInstance().setListener(this))
                .addToBackStack(EditorListFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Dispatches on the focus code reported by the collage view: 258 opens the editor menu, 274
     * the text panel, 306 the gallery for the current slot, and -1 the main menu. 290 only logs,
     * and any other code is ignored.
     */
    @Override
    public void onFocusedView(int type) {
        LogUtils.log(TAG, "onFocusedView: " + type);
        if (type == 258) {
            openBottomMenu();
        } else if (type == 274) {
            openTextFragment();
        } else if (type == 290) {
            LogUtils.log(TAG, "openPhotoviewEditor 1");
        } else if (type == 306) { // on photo action
            int photoIndex = collageView.getPhotoViewList().getCurrentIndex();
            Log.i("onFocusedTYPE", "onFocusedView: " + photoIndex);
            openGallery(photoIndex);

            // While the gallery activity is open, bottom_menu is also reset to the main menu, with
            // no back stack entry.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this))
                    .commit();


        } else if (type == -1) { // non sticker action
            openMenuFragment();
        }
    }

    @Override
    public void onAlignRight() {
        setStickerMode(TextSticker.MODE_RIGHT);
    }

    @Override
    public void onMoveUpPhoto() {
        LogUtils.log(TAG, "onMoveUpPhoto");
        collageView.moveUpPhoto();
    }

    @Override
    public void onAlignLeft() {
        setStickerMode(TextSticker.MODE_LEFT);
    }

    /**
     * Unlike openMenuFragment, this keeps the current selection and does not remove content_main
     * panels.
     */
    @Override
    public void onMenuRequested() {
        // Open a menu

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuParentFragment.newInstance(collageType, this)).commit();
    }

    /**
     * The index is only logged; the background list acts on the slot currently selected in the
     * collage view.
     */
    @Override
    public void onPhotoEditorOpened(int index) {
        LogUtils.log(TAG, "openPhotoviewEditor 2 at pos=" + index);
        openBackgroundMenu();
        if (collageView != null)
            collageView.invalidate();
    }

    /**
     * Zoom-in icon of the sticker tool bar (ToolAdapter); the rotate icons turn the sticker by 5
     * degrees.
     */
    @Override
    public void onStickerZoomIn() {
        // Scale factor 1.1 with no rotation; onStickerZoomOut uses 0.9, and the rotate callbacks
        // use scale 1 with ±5.
        collageView.getCurrentSticker().transform(1.1f, 0);
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The int overload applies to any selected sticker. The float overload further down only
        // changes a text sticker's text alpha.
        setStickerOpacity(opacity);
    }

    @Override
    public void onExpand() {
        // Treated the same as pressing Back.
        requireActivity().onBackPressed();
    }

    @Override
    public void onRotate90Photo() {
        LogUtils.logMessage("roate90");
        collageView.rotatePhoto90();
    }

    @Override
    public void onMoveDownPhoto() {
        // Photo moves use 20-unit steps; a positive y moves the photo down, matching the other
        // three move callbacks.
        collageView.movePhoto(0, 20);
    }

    /**
     * Releases the collage view, removes the layout listener of a failed load and drops the
     * template and photo lists. After this collageView, photoList and removedPhotoList are null.
     * When the collage is being removed, the menu in its bottom_menu goes too, so no menu is left
     * without its container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment menu = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        // isRemoving is checked so the menu is kept when the view is torn down for another reason,
        // such as being replaced onto the back stack.
        if (isRemoving() && menu != null) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(menu).commitAllowingStateLoss();
        }
        PrefsManager.removeLegacyKeys();
        if (menuHeightListener != null) {
            // The listener was added to the activity's view_parent, so it must be detached with
            // the same object or it would keep firing on later layouts.
            requireActivity().findViewById(R.id.view_parent).getViewTreeObserver().removeOnGlobalLayoutListener(menuHeightListener);
            menuHeightListener = null;
        }
        if (collageView != null) {
            // Releases the collage view's resources before the reference is dropped.
            collageView.release();
            collageView = null;
        }
        if (templateModel != null) {
            templateModel = null;
        }
        if (photoList != null) {
            photoList.clear();
            photoList = null;
        }
        if (removedPhotoList != null) {
            removedPhotoList.clear();
            removedPhotoList = null;
        }
        if (cardView != null) {
            cardView = null;
        }

    }

    @Override
    public void onMirrorPhoto() {
        LogUtils.logMessage("roate90 onMirror90Photo");
        collageView.mirrorPhoto();
    }

    /**
     * Marks the slot whose image could not be decoded as empty in photoList, so the gallery later
     * treats it as free, and clears its bitmap. An index outside photoList is ignored. The toast
     * appends the slot index to the failure text.
     */
    @Override
    public void onOutOfMemory(int index) {
        LogUtils.log(TAG, "outOfMemoryError at " + index + "_size=" + photoList.size());
        if (index < 0 || index >= photoList.size()) {
            return;
        }
        photoList.set(index, null);
        CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail) + " " + index);
        collageView.getPhotoViewList().get(index).clearBitmap();
    }

    @Override
    public void onSaveFailed() {
        CollageToast.show(requireActivity(), requireActivity(), getString(R.string.save_fail));
        // Only when MainActivity.activeFunction is 17 is content_main also switched to
        // HomeFragment.
        if (MainActivity.activeFunction == 17) {
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, HomeFragment.newInstance()).commit();
        }
    }

    /**
     * Rotate icon of the photo tool bar (EditorAdapter); each of its other icons arrives under the
     * on...Photo callback of its own name.
     */
    @Override
    public void onRotatePhoto() {
        collageView.rotatePhoto90();
    }

    @Override
    public void onStickerMoveRight() {
        collageView.getCurrentSticker().moveBy(20, 0);
    }

    @Override
    public void onStickerMoveUp() {
        collageView.getCurrentSticker().moveBy(0, -20);
    }

    @Override
    public void onBorderPhoto() {
        LogUtils.log(TAG, "onChangedPathBorderPhoto 123");
        addBackgroundFragment();
    }

    /**
     * Requires a selected slot. Its current bitmap goes to FilterFragment together with the ad
     * chosen in onViewCreated. The panel is added over content_main rather than replacing it, and
     * its back stack entry lets Back reveal the collage again. The filtered bitmap returns through
     * onFilterApplied.
     */
    @Override
    public void onFilterPhoto() {
        if (collageView == null) {
            return;
        }
        PhotoViewList photoviewList = collageView.getPhotoViewList();

        if (photoviewList == null || photoviewList.getCurrentIndex() == -1
                || photoviewList.get(photoviewList.getCurrentIndex()) == null)
            return;
        Fragment fragment = FilterFragment.newInstance(collageView.getPhotoViewList().get(photoviewList.getCurrentIndex()).getBitmap(),
                this,nativeAd);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left)
                .add(R.id.content_main, fragment)
                .addToBackStack("FilterFragment").commit();

    }


    /**
     * Applies to whatever sticker is selected, of any type. An index of -1 means no selection and
     * changes nothing.
     */
    public void setStickerOpacity(int opacity) {
        if (collageView.getStickerViewList().getCurrentIndex() != -1) {
            collageView.getCurrentSticker().setOpacity(opacity);
        }

    }

    @Override
    public void openSaveActivity(String uriFileSave) {
        // The saved file path goes under "save_img_file_path", and the view type under
        // "VIEW_TYPE".
        Intent saveActivity = new Intent(requireActivity(), SaveActivity.class);
        saveActivity.putExtra("save_img_file_path", uriFileSave);
        saveActivity.putExtra("VIEW_TYPE", "Collage");
        requireActivity().startActivity(saveActivity);
    }

    public void setStickerMode(int mode) {
        BaseSticker currentStickerText = collageView.getCurrentSticker();
        if (currentStickerText != null && currentStickerText instanceof TextSticker) {
            ((TextSticker) currentStickerText).setMode(mode);
        }

    }

    @Override
    public void onBackgroundSelected(String bgName) { // set background pattern
        // Every background change resets the stored blur radius to 1; the colour handler and
        // onImageLoaded do the same.
        PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        // The name "ic_bag_0.jpg" means a plain white background. Any other name is decoded from
        // assets/bg as a pattern, and an unreadable asset leaves the background as it was.
        if (!bgName.equals("ic_bag_0.jpg")) {
            try (InputStream in = getResources().getAssets().open("bg/" + bgName)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                collageView.setBackgroundPattern(bmp);
                collageView.invalidate();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            collageView.setBackgroundColor(Color.WHITE);
            collageView.invalidate();
        }
    }

    /**
     * Changes the text colour of a selected text sticker; other sticker types are left alone.
     */
    public void setStickerColor(@ColorInt int color) {
        BaseSticker currentStickerText = collageView.getCurrentSticker();
        if (currentStickerText instanceof TextSticker) {
            ((TextSticker) currentStickerText).setColor(color);
        }

    }

    @Override
    public void onInputTextSticker(int index) {
        LogUtils.log(TAG, "onInputTextSticker idx=" + index + "_cur idx=" + collageView.getStickerViewList().getCurrentIndex());
        // Ignores indexes outside the sticker list and stickers that are not text.
        if (collageView == null || index < 0 || index >= collageView.getStickerViewList().size()) {
            return;
        }
        BaseSticker sticker = collageView.getStickerViewList().get(index);
        if (sticker == null || !(sticker instanceof TextSticker)) {
            return;
        }

        String curText = ((TextSticker) sticker).getText();
        LogUtils.log(TAG, "onInputTextSticker curText=" + curText);
        Fragment curFrag = new TextInputFragment();
        Bundle b = new Bundle();
        b.putInt("EXTRA_COLLAGE_TYPE", collageType);
        // Input state 1 is sent together with the sticker's current text. The text button in
        // onClick uses state 2 and sends no text.
        b.putInt("EXTRA_TEXT_INPUT_STATE", 1);
        b.putString("EXTRA_CURRENT_TEXT_STICKER", curText);
        curFrag.setArguments(b);
        // Added over content_main with slide animations, and pushed, so Back closes the input and
        // shows the collage.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right,  // enter
                        R.anim.slide_out_left,  // exit
                        R.anim.slide_in_left,   // popEnter
                        R.anim.slide_out_right)
                .add(R.id.content_main, curFrag)
                .addToBackStack(TextInputFragment.class.getSimpleName())
                .commit();
    }

    /**
     * Sets the alpha of a text sticker's letters only, unlike setStickerOpacity.
     */
    public void setStickerAlpha(int alpha) {
        BaseSticker currentStickerText = collageView.getCurrentSticker();
        if (currentStickerText != null && currentStickerText instanceof TextSticker) {
            ((TextSticker) currentStickerText).setTextAlpha(alpha);
        }
    }

    public void onSizeSelected(int size) {
        openTextFragment();

    }

    public void setStickerTextSize(int size) {
        Log.d("setTextSize ", " " + size);

        BaseSticker currentStickerText = collageView.getCurrentSticker();
        // Passes the size through unchanged; updateTextTabState shows it in the size panel with 14
        // subtracted.
        if (currentStickerText != null && currentStickerText instanceof TextSticker) {
            ((TextSticker) currentStickerText).setTextSize(size);
        }
    }

    /**
     * When the selected slot already holds a bitmap, nothing more happens beyond logging. With no
     * selection, or an empty slot, the main menu opens.
     */
    public void onPhotoEditClicked() {
        LogUtils.log(TAG, "openPhotoviewEditor 2");
        int curPhotoIdx = collageView.getPhotoViewList().getCurrentIndex();
        if (curPhotoIdx >= 0 && curPhotoIdx < collageView.getPhotoViewList().size()) {
            PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
            if (photoView != null && photoView.getBitmap() != null) {
                LogUtils.log(TAG, "openPhotoviewEditor 3");
                return;
            }
        }
        LogUtils.log(TAG, "openMenuFragment 4");
        openMenuFragment();
    }

    @Override
    public void onTextChanged(String text) {
        // The argument is an asset path for a letter texture. Both calls cast the current sticker,
        // so a text sticker must be selected.
        setStickerBitmap(text);
        ((TextSticker) collageView.getCurrentSticker()).applyTexture();
    }

    @Override
    public void onMoveLeftPhoto() {
        collageView.movePhoto(-20, 0);
    }


    @Override
    public void onSizeChanged(int size) {
        setStickerTextSize(size);
    }

    @Override
    public void onPaddingChanged(int padding) {
        // The padding progress is stored on the sticker, and updateTextTabState reads it back into
        // the size panel.
        BaseSticker sticker = collageView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            ((TextSticker) sticker).setPaddingProgress(padding);
        }
    }

    /** A bag icon from the text background tab fills the text's box. */
    @Override
    public void onBackgroundPatternChanged(String bgName) {
        BaseSticker sticker = collageView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            ((TextSticker) sticker).setBackgroundPattern(BitmapUtils.loadFromAssets(requireActivity(), "bg/" + bgName));
        }
    }

    @Override
    public void onBackgroundColorChanged(int color) {
        BaseSticker sticker = collageView.getCurrentSticker();
        if (sticker instanceof TextSticker) {
            ((TextSticker) sticker).setBackgroundColor(color);
        }
    }

    /**
     * Sets a border pattern on the selected photo. Each guard returns without change when there is
     * no collage view, no photo view list, no valid selection, or no photo view.
     */
    @Override
    public void onBackgroundPicked(String bgName) {// path background at bgName
        LogUtils.log(TAG, "onPathBorderPatternListener bgName=" + bgName);

        if (collageView == null) {
            return;
        }
        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList == null || photoViewList.isEmpty()) {
            return;
        }
        int curPhotoIdx = photoViewList.getCurrentIndex();
        LogUtils.log(TAG, "onPathBorderPatternListener curPhotoIdx=" + curPhotoIdx);
        if (curPhotoIdx < 0 || curPhotoIdx >= photoViewList.size()) {
            return;
        }
        PhotoView photoView = photoViewList.get(curPhotoIdx);
        LogUtils.log(TAG, "onPathBorderPatternListener photoView=" + photoView);
        if (photoView == null) {
            return;
        }
        // This one name gives a solid white border instead of a pattern.
        if (bgName.equals("ic_bag_0.png")) {
            photoView.setBorderColor(Color.WHITE);
            collageView.invalidate();
            return;
        }

        try (InputStream is = requireActivity().getResources().getAssets().open("bg/" + bgName)) {
            if (is == null) {
                return;
            }

            // Decoding failures, a null bitmap, an IOException or an OutOfMemoryError all leave
            // the border unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return;
            }

            photoView.setBorderPattern(bitmap);
            collageView.invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBorderColorChosen(int color) {
        // Colours the frame of the whole collage, not a single photo; onBorderColorChanged handles
        // one slot.
        collageView.setFrameColor(color);
        collageView.invalidate();
    }

    /**
     * Unlike openBottomMenu, this has no check for an open EditorMenuFragment and no back stack
     * entry.
     */
    public void openEditMenu() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, EditorMenuFragment.newInstance().setListener(this))
                .commit();
    }

    @Override
    public void onBackgroundColorSelected(int color) {
        // Resets the stored blur radius to 1, as every background change does.
        PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        collageView.setBackgroundColor(color);
        collageView.invalidate();

    }

    /**
     * Both getters read straight from collageView, so they can only be called while the view
     * exists.
     */
    public int getBackgroundColor() {
        return collageView.getBackgroundColor();
    }


    /**
     * A colour picked in the background editor's colour tab fills the background.
     */
    @Override
    public void onSelect(int color) {
        onBackgroundColorSelected(color);
    }

    /**
     * Returns the selected photo's border colour when it is a plain colour. The fallback 30212 is
     * returned when there are no photo views, no valid selection, no border paint, or when the
     * paint carries a shader, as it does after a pattern was set.
     */
    public int getPhotoBorderColor() {
        int pathColorText = 30212;

        if (collageView.getPhotoViewList() == null || collageView.getPhotoViewList().isEmpty()) {
            return pathColorText;
        }
        int curPhotoIdx = collageView.getPhotoViewList().getCurrentIndex();
        if (curPhotoIdx < 0 || curPhotoIdx >= collageView.getPhotoViewList().size()) {
            return pathColorText;
        }
        PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
        if (photoView == null) {
            return pathColorText;
        }
        if (photoView.getBorderPaint() == null || photoView.getBorderPaint().getShader() != null) {
            return pathColorText;
        }
        return photoView.getBorderPaint().getColor();
    }

    @Override
    public void onZoomOutPhoto() {
        collageView.zoomPhoto(0.9f);
    }

    public TemplateModel getTemplateModel() {
        return templateModel;
    }



    /**
     * Loads the asset at `path` into a new image sticker and adds it to the collage.
     */
    public void addStickerFromAsset(String path) {
        ImageSticker sticker = new ImageSticker(collageView);
        sticker.setBitmap(BitmapUtils.loadFromAssets(requireActivity(), path));
        collageView.addSticker(sticker);
    }

    @Override
    public void onZoomInPhoto() {
        collageView.zoomPhoto(1.1f);
    }

    public void clearCollageSelection() {
        // Safe to call after onDestroyView, because it returns when collageView is null.
        if (collageView == null) {
            return;
        }
        collageView.clearSelection();
        collageView.invalidate();
    }

    public void addStickerTextFragment(String text) {
        LogUtils.logMessage("addStickerTextFragment");
        // The sticker is added before its text is set. openTextFragment then opens the panel only
        // if the collage reports a TextSticker as current.
        TextSticker textSticker = new TextSticker(collageView);
        collageView.addSticker(textSticker);
        textSticker.setText(text);
        openTextFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                // The editor tabs get the frame colour, the background colour and the last ratio
                // position, so their controls start from the collage's current state.
                Fragment editorTabs = new EditorTabsFragment().setListener(this);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_COLOR_FRAME_COLLAGEVIEW", collageView.getFrameBorderColor());
                bundle.putInt("EXTRA_BG_COLLAGEVIEW_COLOR_2", getBackgroundColor());
                bundle.putInt("INDEX_POSITION_RATIO", ratioIndex);
                editorTabs.setArguments(bundle);

                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, editorTabs, EditorTabsFragment.class.getSimpleName())
                        .addToBackStack(EditorTabsFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_save:
                // When storage is full, a dialog shows the no-space text, formatted with the value
                // 2, and nothing is saved.
                if (StorageUtils.isStorageFull()) {
                    CollageDialog.show(requireActivity(),
                            String.format(getResources()
                                    .getString(R.string.no_space_left_on_device), 2),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    return;
                }
                int maxSizeW = ScreenUtils.getScreenSize(requireActivity())[0];
                int maxSizeH = ScreenUtils.getScreenSize(requireActivity())[1];
                // The screen size is passed as the largest output width and height.
                collageView.saveCollage(maxSizeW, maxSizeH);
                // The flag is set right after saveCollage is called, whatever that call's outcome.
                ShareHelper.sharingEnabled = true;
                break;
            case R.id.btn_template:
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                        .replace(R.id.bottom_menu, TemplateFragment.newInstance(templateModel))
                        .addToBackStack(TemplateFragment.class.getSimpleName()).commit();
                break;
            case R.id.btn_bg_editor:
                Fragment bgEditorFrag = new EditorFragment().setListener(CollageFragment.this);
                Bundle b = new Bundle();
                bgEditorFrag.setArguments(b);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottom_menu, bgEditorFrag, EditorFragment.class.getSimpleName())
                        .addToBackStack(EditorFragment.class.getSimpleName())
                        .commit();
                break;
            // Opens text input for a new sticker: state 2 with no current text, unlike
            // onInputTextSticker.
            case R.id.btn_collage_text:
                Fragment curFrag = new TextInputFragment();
                Bundle inputArgs = new Bundle();
                inputArgs.putInt("EXTRA_TEXT_INPUT_STATE", 2);
                inputArgs.putInt("EXTRA_COLLAGE_TYPE", collageType);
                curFrag.setArguments(inputArgs);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_right,  // enter
                                R.anim.slide_out_left,  // exit
                                R.anim.slide_in_left,   // popEnter
                                R.anim.slide_out_right)
                        .add(R.id.content_main, curFrag)
                        .addToBackStack(TextInputFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_collage_sticker:
                // Takes the first entry of each of the groups "sticker1" to "sticker9", nine items
                // in all, as the list shown by StickerFragment.
                ArrayList stickers = new ArrayList<>();
                for(int i =1;i<=9;i++){
                    stickers.add(StickerRepository.get("sticker"+i).get(0));
                }
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(
                                R.anim.free_menu_up,// enter
                                R.anim.free_menu_down,
                                R.anim.free_menu_pop_enter,
                                R.anim.free_menu_pop_exit
                        )
                        .replace(R.id.bottom_menu, StickerFragment.newInstance(null, stickers, this,this))
                        .addToBackStack(StickerFragment.class.getSimpleName())
                        .commit();
                break;

            case R.id.btn_back:
                requireActivity().onBackPressed();
                break;

        }
    }

    @Override
    public void onStickerRotateLeft() {
        collageView.getCurrentSticker().transform(1, -5);
    }

    public int getFrameBorderColor() {
        return collageView.getFrameBorderColor();
    }

    @Override
    public void onAlignCenter() {
        setStickerMode(TextSticker.MODE_CENTER);
    }

    @Override
    public void onStickerMoveLeft() {
        collageView.getCurrentSticker().moveBy(-20, 0);
    }

    /**
     * Returns the current text sticker's background colour, or 30212 when no text sticker is
     * selected.
     */
    public int getTextBackgroundColor() {
        int pathColorText = 30212;

        BaseSticker currentStickerText = collageView.getCurrentSticker();
        if (!(currentStickerText instanceof TextSticker)) {
            return pathColorText;
        }
        return ((TextSticker) currentStickerText).getBackgroundPaint().getColor();
    }

    @Override
    public void onDeletePhoto() {
        // Works only when photoList and the collage's photo view list have the same length, so the
        // two indexes point at the same slot.
        if (collageView == null || collageView.getPhotoViewList() == null
                || collageView.getPhotoViewList().isEmpty()) {
            return;
        }
        int curPhotoIdx = collageView.getPhotoViewList().getCurrentIndex();
        LogUtils.log(TAG, "onDeletePhoto curPhotoIdx=" + curPhotoIdx);
        LogUtils.log(TAG, "s1=" + collageView.getPhotoViewList().size() + "_s2=" + photoList.size());
        if (curPhotoIdx < 0 || photoList.size() != collageView.getPhotoViewList().size()
                || curPhotoIdx >= collageView.getPhotoViewList().size()) {
            return;
        }
        PhotoView photoView = collageView.getPhotoViewList().get(curPhotoIdx);
        LogUtils.log(TAG, "photoView=" + photoView);
        if (photoView == null) {
            return;
        }
        // The slot is emptied, with a black border, so a tap on it opens the gallery again.
        photoView.clearBitmap();
        photoView.setBorderColor(Color.BLACK);
        // photoList is updated too, so the gallery sees this slot as empty.
        photoList.set(curPhotoIdx, null);
        collageView.invalidate();
        // Afterwards the main menu opens.
        openMenuFragment();
    }

    /** Fills the letters with the pattern at the asset path. */
    public void setStickerBitmap(String name) {
        BaseSticker currentSticker = collageView.getCurrentSticker();
        Bitmap bitmap = BitmapUtils.loadFromAssets(requireActivity(), name);
        ((TextSticker) currentSticker).setTextureBitmap(bitmap);
    }

    @Override
    public void onStickerOpacity() {
        Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
        // Does nothing when bottom_menu is empty or already shows the opacity panel. Otherwise the
        // panel starts at the selected sticker's opacity and is pushed so Back closes it.
        if (curFrag == null || curFrag instanceof OpacityFragment) {
            return;
        }
        // Requires a selected sticker; getCurrentSticker is dereferenced without a check.
        int opacity = collageView.getCurrentSticker().getOpacity();
        Fragment frag = new OpacityFragment().setOnOpacityChangedListener(this);
        Bundle b = new Bundle();
        b.putInt("OPACITY", opacity);
        frag.setArguments(b);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, frag)
                .addToBackStack(OpacityFragment.class.getSimpleName()).commit();
    }

    public void updateStickerTextFragment(String text) {
        LogUtils.logMessage("updateStickerTextFragment text=" + text + "_idx=" + collageView.getStickerViewList().getCurrentIndex());
        BaseSticker currentSticker = collageView.getCurrentSticker();
        // Sets the new text on a selected text sticker, then opens its editor panel, or refreshes
        // it if one is already open.
        if (currentSticker != null && currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setText(text);
            openTextFragment();
        }
    }

    @Override
    public void onStickerZoomOut() {
        collageView.getCurrentSticker().transform(0.9f, 0);
    }

    @Override
    public void onBorderColorChanged(int color) {

        LogUtils.log(TAG, "onPathBorderColorListener color=" + color);

        if (collageView == null) {
            return;
        }
        PhotoViewList photoViewList = collageView.getPhotoViewList();
        if (photoViewList == null || photoViewList.isEmpty()) {
            return;
        }
        int curPhotoIdx = photoViewList.getCurrentIndex();
        LogUtils.log(TAG, "onPathBorderColorListener curPhotoIdx=" + curPhotoIdx);
        // Only a slot index inside the list is recoloured; any other index returns without change.
        if (curPhotoIdx >= 0 && curPhotoIdx < photoViewList.size()) {
            PhotoView photoView = photoViewList.get(curPhotoIdx);
            LogUtils.log(TAG, "onPathBorderColorListener photoView=" + photoView);
            if (photoView == null) {
                return;
            }

            photoView.setBorderColor(color);
            collageView.invalidate();
        }
    }

    @Override
    public void onStickerRotateRight() {
        collageView.getCurrentSticker().transform(1, 5);
    }

    @Override
    public void onStickerMoveDown() {
        collageView.getCurrentSticker().moveBy(0, 20);
    }

    @Override
    public void onReplacePhoto() {
        // A current index of -1 is ignored by openGallery's range check.
        openGallery(collageView.getPhotoViewList().getCurrentIndex());
    }


    /**
     * Applies the gallery's full result list. If its length differs from photoList, the result is
     * ignored. A slot counts as changed when exactly one side is null, when the trimmed paths
     * differ, or when its photo view was edited by a filter, so the filtered image is replaced by
     * a fresh load. Example: old [A,null,B], new [A,C,B] with slot 0 edited gives indexes [0,1]
     * and paths [A.path, C.path].
     */
    public void handleOnImagePicked(Intent data) {

        ArrayList<PhotoModel> changedImageList = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");

        LogUtils.log(TAG, "handleOnImagePicked size list models = " + photoList.size());
        if (photoList.size() != changedImageList.size()){
            return;
        }
        int maxSize = changedImageList.size();

        ArrayList<Integer> changedIndexes = new ArrayList<>();
        ArrayList<String> changedPaths = new ArrayList<>();

        for (int i = 0; i < maxSize; i++) {
            PhotoModel newPhoto = changedImageList.get(i);
            PhotoModel oldPhoto = photoList.get(i);
            if (newPhoto == null && oldPhoto == null) {
                continue;
            }

            if (newPhoto == null || oldPhoto == null || !newPhoto.path.trim().equals(oldPhoto.path.trim())
                    || collageView.getPhotoViewList().get(i).isEdited()) {
                LogUtils.log(TAG, "changeddd at " + i);
                changedIndexes.add(i);
                // An emptied slot gets a null path at the same position, so changedIndexes and
                // changedPaths stay parallel.
                changedPaths.add(newPhoto != null ? newPhoto.path : null);
            }
        }

        // The whole list is replaced, not just the changed entries, so photoList matches the
        // gallery's answer exactly.
        photoList.clear();
        photoList.addAll(changedImageList);

        collageView.updatePhotos(changedIndexes, changedPaths);

    }

    @Override
    public void swapPhotos(int curIdx1, int curIdx2) { // index of photo slot user switch
        // Mirrors a slot swap in the collage view so photoList stays aligned with it. A pair
        // outside the list leaves photoList unchanged.
        if (curIdx1 < 0 || curIdx2 < 0) {
            return;
        }
        if (photoList.isEmpty() || curIdx1 >= photoList.size() || curIdx2 >= photoList.size()) {
            return;
        }
        PhotoModel curPhoto = photoList.get(curIdx1);
        photoList.set(curIdx1, photoList.get(curIdx2));
        photoList.set(curIdx2, curPhoto);
    }


    @Override
    public void onMoveRightPhoto() {
        collageView.movePhoto(20, 0);
    }


    /**
     * The type, layout and template travel as arguments and are read back in onViewCreated.
     */
    public static CollageFragment newInstance(int collageType,
                                              TemplateModel templateModel,
                                              SVGItem svgItem) {
        CollageFragment collageFragment = new CollageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_COLLAGE_TYPE", collageType);
        bundle.putParcelable("EXTRA_CURRENT_SVG_ITEM", svgItem);
        bundle.putParcelable("EXTRA_CURRENT_TEMPLATE_MODEL", templateModel);
        collageFragment.setArguments(bundle);
        return collageFragment;
    }

    @Override
    public void onStickerDone() {
        clearCollageSelection();

        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.no_anim, R.anim.slide_in_up, R.anim.slide_down)
                .replace(R.id.bottom_menu, MenuParentFragment.newInstance(MainActivity.activeFunction, this))
                .commit();
    }

    public void setStickerTypeface(Typeface typeface) {
        BaseSticker currentStickerText = collageView.getCurrentSticker();
        if (currentStickerText != null && currentStickerText instanceof TextSticker) {
            ((TextSticker) currentStickerText).setTypeface(typeface);
        }
    }

    @Override
    public void onOpacityChanged(float alpha) {
        // Only a text sticker's letter alpha changes; the value is truncated to an int.
        setStickerAlpha((int) alpha);
    }

    @Override
    public void onRoundChanged(int styleType, int resId, int ratioTxt) {
        collageView.setBorderStyle(styleType,resId,ratioTxt );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Only inflates the layout; all wiring happens in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_collage, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets up the ad, then the title, then the collage view, then the template layout. With no
        // arguments, or a collage type of -1, it stops early and collageView stays null.
        super.onViewCreated(view, savedInstanceState);
        loadNativeAd();
        Random rn = new Random();
        // The ad index is 0 or 1 and falls back to 0 when only one ad is loaded. This draw is
        // separate from loadNativeAd's, so FilterFragment may get a different ad from the one
        // shown here.
        int index = rn.nextInt(2);
        if (!(AdProvider.getInstance().getNativeAds().isEmpty())) {
            int adCount = AdProvider.getInstance().getNativeAds().size();
            nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(index < adCount ? index : 0);


        }
        if (getArguments() == null) {
            return;
        }
        collageType = getArguments().getInt("EXTRA_COLLAGE_TYPE");
        if (collageType == -1) {
            return;
        }
        if (collageType == 19) {
            TextView tv = getView().findViewById(R.id.tv_title);
            tv.setText(requireActivity().getString(R.string.collage_text));
        } else if (collageType == 17) {
            TextView tv = getView().findViewById(R.id.tv_title);
            tv.setText(requireActivity().getString(R.string.collage_photo));
        } else if (collageType == 18) {
            TextView tv = getView().findViewById(R.id.tv_title);
            tv.setText(requireActivity().getString(R.string.collage_magazine));
        }
        svgItem = getArguments().getParcelable("EXTRA_CURRENT_SVG_ITEM");
        templateModel = getArguments().getParcelable("EXTRA_CURRENT_TEMPLATE_MODEL");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);

        parentLayout = view.findViewById(R.id.view_parent);
        cardView = view.findViewById(R.id.parent_collageview);

        // The card starts square; a magazine picture or onRatioChanged changes the ratio later.
        cardView.setCollageViewRatio(1f);
        collageView = view.findViewById(R.id.collageview);

        collageView = view.findViewById(R.id.collageview);
        collageView.setScreenSize(ScreenUtils.getScreenSize(requireActivity())[0]
                ,ScreenUtils.getScreenSize(requireActivity())[1]);
        collageView.setTypeCollage(collageType);
        // Type 19 gets its listener and photo views here without any template; the other types get
        // them after their layout is set below.
        if (collageType == 19) {
            collageView.setCollageViewListener(this);
            collageView.initPhotoViews();
        }

        boolean loadFailed = false;
        // Touching the collage area opens the main menu. Returning false lets the touch go on to
        // the views underneath.
        view.findViewById(R.id.main_collage_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtils.log(TAG, "R.id.main_collage_view");
                openMenuFragment();
                return false;
            }
        });
        try {
            if (svgItem != null && templateModel != null) {
                // For template type 8466 the picture is read from magazine/picture/<photo
                // count>/<pictureName>, and both the collage and the card take its width/height
                // ratio. Example: a 1080×1350 picture gives 0.8.
                if (templateModel.getType() == 8466) {
                    String magazinePath = templateModel.pictureName;
                    String picturePath = "magazine/picture/" + templateModel.getPhotoCount() + "/" + magazinePath;
                    try (InputStream in = getResources().getAssets().open(picturePath)) {
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        collageView.setMagazine(bmp);
                        float ratio = bmp.getWidth() * 1.0f / bmp.getHeight();
                        LogUtils.log(TAG, "ratio=" + ratio);
                        collageView.setCollageViewRatio(ratio);
                        cardView.setCollageViewRatio(ratio);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                collageView.setLayoutStyle(svgItem);
                collageView.setCollageViewListener(CollageFragment.this);
                collageView.initPhotoViews();
            }
        } catch (Exception e) {
            loadFailed = true;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            loadFailed = true;
            e.printStackTrace();
        }
        if (loadFailed) {
            CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail));

            // Registered only when loading failed. It records the visible height of
            // EditorListFragment when that is in bottom_menu, until the view is destroyed.
            requireActivity().findViewById(R.id.view_parent).getViewTreeObserver().addOnGlobalLayoutListener(menuHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Returns when the activity has no fragment manager, before it is used below.
                    if (requireActivity().getSupportFragmentManager() == null) {
                        return;
                    }
                    Fragment curFrag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.bottom_menu);
                    LogUtils.log(TAG, "onGlobalLayout fragment=" + curFrag);
                    if (curFrag == null || !(curFrag instanceof EditorListFragment)) {
                        return;
                    }
                    visibleFragmentHeight = ((EditorListFragment) curFrag).getListHeight();
                    LogUtils.log(TAG, "onGlobalLayout mVisibleFragmentHeight=" + visibleFragmentHeight);
                }
            });
        }
    }

    @Override
    public void onFontChanged(Typeface typeface) {
        setStickerTypeface(typeface);
    }

    @Override
    public void onFramePatternChosen(String bgName) {
        // This name clears the frame to transparent instead of setting a pattern. An unreadable
        // asset leaves the frame unchanged.
        if (bgName.equals("ic_bag_0.png")) {
            collageView.setFrameColor(Color.TRANSPARENT);
            collageView.invalidate();
            return;
        }

        try (InputStream in = getResources().getAssets().open("bg/" + bgName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            collageView.setFramePattern(bitmap);
            collageView.invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdjust(int value, int min, int max) { // blur bg
        LogUtils.log(TAG, "onRadiusBlurChanged: value=" + value + "_min=" + min + "_max=" + max);
        if (collageView == null) {
            return;
        }
        Bitmap bgGalleryBmp = collageView.getOriginBgGalleryBmp();
        if (bgGalleryBmp == null || bgGalleryBmp.isRecycled()) {
            return;
        }
        new BlurTask(requireActivity())
                .setRadius(value)
                .setPasses(4)
                .setListener(this)
                .execute(bgGalleryBmp);
    }

    @Override
    public void onColorChanged(int color) {
        setStickerColor(color);
    }

    @Override
    public void onBitmapReady(Bitmap blurBitmap) {
        // Only the displayed background changes, so the original stays available for the next
        // blur.
        collageView.setBgGallery(blurBitmap);
    }

    @Override
    public void onIconPicked(String pathIconStickerAssets) {
        addStickerFromAsset(pathIconStickerAssets);
        // After the sticker is added, the top back stack entry is popped, closing the panel it
        // came from.
        requireActivity().getSupportFragmentManager().popBackStack();

    }

    /** A sticker tapped in the sticker panel's grid. */
    @Override
    public void onImageSelected(String path) {
        onIconPicked(path);
    }

    /**
     * Links each asset view to the ad, fills in the headline and button text, and shows or hides
     * the icon. A star rating, when present, is shown instead of the advertiser name, and the
     * advertiser view is then left untouched. setNativeAd is called after the views are filled in.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image iconImage = nativeAd.getIcon();
        if (iconImage == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconImage.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);

    }
    /**
     * Ignored until collageView exists or when no template is given. The template and layout
     * fields are updated before the magazine picture is read. If the picture runs out of memory, a
     * toast shows and the method returns, so the collage layout and photoList are not changed.
     */
    public void setTemplate(TemplateModel templateModel) {
        if (collageView == null || templateModel == null) {
            return;
        }
        this.svgItem = templateModel.getSvgItem();
        this.templateModel = templateModel;
        if (templateModel.getType() == 8466) {
            String magazinePath = templateModel.pictureName;
            String picturePath = "magazine/picture/" + templateModel.getPhotoCount() + "/" + magazinePath;
            try (InputStream in = getResources().getAssets().open(picturePath)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                collageView.setMagazine(bmp);
                float ratio = bmp.getWidth() * 1.0f / bmp.getHeight();
                LogUtils.log(TAG, "ratio=" + ratio);
                collageView.setCollageViewRatio(ratio);
                cardView.setCollageViewRatio(ratio);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CollageToast.show(requireActivity(), requireActivity(), getString(R.string.load_fail));
                return;
            }
        }
        if (svgItem != null) {
            // Switches the collage to the new layout; updateFooterGallery then sizes photoList to
            // the new slot count.
            collageView.setChangedLayout(svgItem);
        }
        updateFooterGallery();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("funcition","2222222222");
        // Only a gallery result with RESULT_OK is applied; a cancelled gallery leaves photoList as
        // it was.
        if (requestCode == GALLERY_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                Log.i("onActivityResultCollage", "onActivityResult: ");
                handleOnImagePicked(data);
            }

        }

    }

    @Override
    public void onMarginChanged(int styleType, int layoutId, int ratioTxt) {
        collageView.setCollageStyle(styleType,layoutId,ratioTxt);
    }

    /**
     * Stores the position and reshapes the card. For type 19, or a position without its own
     * template, the current layout is simply fitted to the new ratio. For positions 3, 4 and 5,
     * the same template file is loaded from that ratio's folder.
     */
    @Override
    public void onRatioChanged(int position, float ratio) {
        this.ratioIndex = position;
        cardView.setCollageViewRatio(ratio);
        if (collageType == 19) {
            collageView.setChangedRatioLayout(ratio);
            return;
        }

        if (!hasRatioTemplate(position)) {
            collageView.setChangedRatioLayout(ratio);
            return;
        }

        TemplateModel templateModel = this.templateModel;
        if (templateModel == null) {
            return;
        }
        LogUtils.log(TAG, "template path=" + templateModel.getPath());
        try {
            String templatePath = templateModel.getPath();
            // Keeps the path from its first "/" onward. Example: "11/layout_3.svg" at position 4
            // becomes "45/layout_3.svg". A path with no "/" throws here, and the catch below falls
            // back to fitting the current layout.
            templatePath = templatePath.substring(templatePath.indexOf("/"));
            String changedPath = getRatioFolder(position) + templatePath;
            LogUtils.log(TAG, "changedPath=" + changedPath);

            SVGItem svgChanged = TemplateLoader.loadSvg(requireActivity(), changedPath);
            collageView.setLayoutWithRatio(svgChanged, ratio);
        } catch (Exception e) {
            LogUtils.log(TAG, "onRatioChanged exception.............");
            e.printStackTrace();
            collageView.setChangedRatioLayout(ratio);
        }
    }



    @Override
    public void onImageLoaded(int index, Bitmap bitmap, boolean isOutOfMemory) {
        LogUtils.log(TAG, "onImageLoaded="+ isOutOfMemory);
        // A failed, null or recycled bitmap leaves the background alone.
        if (isOutOfMemory || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        LogUtils.log(TAG, "onImageLoaded bmp: w=" + bitmap.getWidth() + "_h=" + bitmap.getHeight());
        PrefsManager.getInstance().putInt("KEY_RADIUS_BLUR", 1);
        // Sets the original and the displayed background together, so onAdjust can blur from the
        // original later.
        collageView.setOriginBgGalleryBmp(bitmap);
        collageView.setBgGallery(bitmap);
    }

    @Override
    public void onFilterApplied(Bitmap bitmap) {
        if (collageView == null || collageView.getPhotoViewList() == null) {
            return;
        }

        int curPhoto = collageView.getPhotoViewList().getCurrentIndex();
        if (curPhoto < 0 || curPhoto >= collageView.getPhotoViewList().size()) {
            return;
        }
        Bitmap curBitmap = collageView.getPhotoViewList().get(curPhoto).getBitmap();
        for (int i = 0; i < photoList.size(); i++) {
            LogUtils.log(TAG, i + "=" + photoList.get(i));
        }
        LogUtils.log(TAG, ("--------------------------"));
        // Applies the result only when it is a different bitmap object. The slot is marked edited,
        // so handleOnImagePicked treats it as changed next time even if its path is the same.
        // photoList itself is not changed; the loop above only logs it.
        if (bitmap != curBitmap) {
            collageView.getPhotoViewList().get(curPhoto).setEdited(true);
            collageView.getPhotoViewList().get(curPhoto).setBitmap(bitmap);
            collageView.invalidate();
        }
    }

    // these ratios load a matching template from their own folder
    private boolean hasRatioTemplate(int position) {
        return position == 5 ||
                position == 3  ||
                position == 4;
    }

    /**
     * Maps ratio list positions 1 to 9 to template folder names; any other position gives an empty
     * string. onRatioChanged only calls it with 3, 4 or 5, which give "34", "45" and "11".
     */
    private String getRatioFolder(int position) {
        switch (position) {
            case 1:
                return "916";
            case 2:
                return "23";
            case 3:
                return "34";
            case 4:
                return "45";
            case 5:
                return "11";
            case 6:
                return "54";
            case 7:
                return "43";
            case 8:
                return "32";
            case 9:
                return "169";
        }
        return "";
    }

    public void onPatternSelected(int current) {

    }

    @Override
    public void handleBack() {

    }
}
