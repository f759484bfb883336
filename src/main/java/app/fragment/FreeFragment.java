/*
 * Runs a freeform collage editor: the given images are decoded in the background, handed to a
 * FreeView canvas, and then changed through bottom-bar menus for background, blur, frame, layout
 * and stickers, plus a filter screen and an aspect-ratio toggle. Each menu reports back through
 * listener callbacks on this fragment. The background, frame and blur menus preview changes live
 * and keep a committed copy (bgIndex, savedBorderIndex, savedBlurStrength, pendingBitmap) that
 * confirm callbacks overwrite and cancel callbacks restore. The canvas size is measured from the
 * free screen area after the first layout and recomputed on each ratio toggle, which also redraws
 * the blur or layout background and the border. onDismissed closes whichever screen is open, or
 * else shows the exit dialog.
 */
package app.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.adapter.FrameAdapter;
import app.adapter.IconAdapter;
import app.adapter.LayoutAdapter;
import app.adapter.StickerAdapter;
import app.adapter.StickerGridAdapter;
import app.data.StickerRepository;
import app.exitdialog.ExitDialogFragment;
import app.image.BitmapBlur;
import app.util.BitmapDecoder;
import app.util.BitmapFileWriter;
import galrato.android.eraser.R;
import galrato.com.eraser.image.BitmapLoader;
import galrato.com.lib_blender.custom.zoom.utils.ScreenUtils;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_scrapbook.customview.border.BorderDrawer;
import galrato.com.lib_scrapbook.customview.border.BorderManager;
import galrato.com.lib_scrapbook.customview.indicators.ProgressDialogFactory;
import galrato.com.lib_scrapbook.customview.layout.BackgroundManager;
import galrato.com.lib_scrapbook.customview.layout.BackgroundRes;
import galrato.com.lib_scrapbook.customview.layout.BaseRes;
import galrato.com.lib_scrapbook.customview.layout.BitmapScaler;
import galrato.com.lib_scrapbook.customview.layout.BorderRes;
import galrato.com.lib_scrapbook.customview.layout.FreeView;
import galrato.com.lib_scrapbook.customview.layout.IgnoreRecycleImageView;

/**
 * Passes itself as the listener in every menu, adapter, filter screen and exit dialog it opens, so
 * every menu action comes back here and is applied to freeView. The ratio, blur and background
 * code assumes freeView is bound and the canvas size already measured.
 */
public class FreeFragment extends BaseFragment implements
        ListFragment.ListFragmentListener, LayoutFragment.LayoutFragmentListener,
        FrameFragment.FrameFragmentListener, LayoutAdapter.LayoutAdapterListener,
        StickerAdapter.StickerAdapterListener, FrameAdapter.FrameAdapterListener,
        IconAdapter.IconAdapterListener, BlurFragment.BlurFragmentListener,
        ExitDialogFragment.ExitListener, FilterFragment.FilterListener, FreeView.OnDeleteItemListener,
        StickerFragment.DoneListener, StickerGridAdapter.StickerClickListener {

    protected final int maxProgress = 100;
    private final int maxSize = 960;
    /**
     * Request code for the gallery chooser started by openGallery; onActivityResult ignores any
     * result that does not carry it.
     */
    private final int pickImageRequestCode = 1889;

    // Base images
    private Bitmap baseBitmap;
    /**
     * Image picked from the gallery; when set it replaces the first sticker as the source of the
     * blurred background.
     */
    private Bitmap pickedBitmap;
    /**
     * Copy of pickedBitmap taken when a blur is confirmed in onExitBlur; cancelling the blur menu
     * in onClose puts it back into pickedBitmap, undoing a gallery pick made since the last
     * confirm.
     */
    private Bitmap pendingBitmap;
    /**
     * The image last built by applyBlur, fitted into 400 by 400 and blurred, then shown as the
     * canvas background.
     */
    private Bitmap scaledBitmap;

    // Layout
    private BackgroundRes layoutItem;
    /**
     * 0 when the canvas is square and 1 for the 1.25 ratio; passed with layoutItem so the
     * background resource matches the canvas shape.
     */
    private int ratioIndex;
    public enum BackgroundStyle {BG_11, BG_54, BG_NOFG}
    /**
     * Resizes the canvas to the given height-to-width ratio inside the measured free area. When
     * the ratio-scaled height fits, it keeps the full width; otherwise it keeps the full height
     * and narrows the width. With availableWidth 1080, availableHeight 1500 and ratio 1.25 the
     * height is (int)(1350 + 0.5) = 1350, so the canvas becomes 1080 by 1350; with availableHeight
     * 1200 it becomes (int)(960 + 0.5) = 960 by 1200.
     */
    private void applyRatio(float ratio) {
        updateHandler = new Handler();
        scaleRatio = ratio;
        if (ratio == 1.0f) {
            ratioIndex = 0;
        } else {
            ratioIndex = 1;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) freeView.getLayoutParams();
        if (availableHeight > (int) (availableWidth * scaleRatio + 0.5f)) {
            lp.width = availableWidth;
            lp.height = (int) (availableWidth * scaleRatio + 0.5f);
        } else {
            lp.width = (int) (availableHeight / scaleRatio + 0.5f);
            lp.height = availableHeight;
        }

        canvasWidth = lp.width;
        canvasHeight = lp.height;
        freeView.setLayoutParams(lp);
        // canvasWidth and canvasHeight are updated before refreshScale because the blur and layout
        // background are drawn at those sizes.
        refreshScale();

        // The border kept by applyBorder is set back on a later message, 5 ms after the new layout
        // params have been handed to freeView.
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                freeView.setBorder(borderDrawer);
            }
        }, 5);
    }
    /**
     * Once the blur background is confirmed it takes priority over a layout background.
     * defaultBlur 0.2 gives a blur radius of 11.
     */
    private void refreshScale() {
        if (blurLocked) applyBlur(defaultBlur);
        else if (layoutItem != null) applyLayoutItem();
    }
    /**
     * Draws the current layoutItem at the canvas size; callers must make sure layoutItem is
     * non-null, as refreshScale and applyBackground do.
     */
    private void applyLayoutItem() {
        freeView.setBackgroundRes(layoutItem, ratioIndex);
        if ((layoutItem.getBackgroundPath() != null && !"".equals(layoutItem.getBackgroundPath()))) {
            freeView.applyBackgroundRes(layoutItem, canvasWidth, canvasHeight, ratioIndex);
        } else if (layoutItem.getForegroundPath() != null && !"".equals(layoutItem.getForegroundPath())) {
            freeView.applyBackgroundRes(layoutItem, canvasWidth, canvasHeight, ratioIndex);
        } else {
            freeView.applyBackgroundRes(layoutItem, canvasWidth, canvasHeight, ratioIndex);
        }
    }

    // Stickers list
    private List<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * Paths passed in through newInstance; buildStickers decodes each one into stickerBitmaps in
     * the same order.
     */
    private List<String> stickerPaths = new ArrayList<>();

    // Menu icon lists
    private List<String> borderList;
    private List<String> layoutList;
    private List<String> bgList;
    private List<String> stickerList;

    // callbacks & misc
    private BitmapCallback saveCallback;

    // borders
    private BorderRes stickerBorder;
    private BorderDrawer borderDrawer;

    // UI & state
    private Handler handler = new Handler();
    /**
     * Created anew by each applyRatio call and used only for its delayed border reset.
     */
    private Handler updateHandler;
    private TextView saveButton;
    private FreeView freeView;
    private ImageView randomButton;
    private RelativeLayout topBar;
    private ImageView exitButton;
    private FrameLayout container;
    private ConstraintLayout.LayoutParams containerParams;
    private RelativeLayout loadingContainer;
    /**
     * Free area for the canvas, measured in the posted block of setupViews; applyRatio reads both,
     * so they stay 0 until that block has run.
     */
    private int availableHeight;
    private int availableWidth;
    private float scaleRatio;
    /**
     * Current canvas size in pixels, used for every layoutItems and applyBackgroundRes call.
     */
    private int canvasWidth;
    private int canvasHeight;
    private DisplayMetrics displayMetrics;

    // ratio button image
    private ImageView ratioButton;

    /**
     * Background slot being previewed in the open menu, -1 until one is chosen; bgIndex only
     * takes it when the menu is confirmed.
     */
    private int pendingMenuIndex;

    // Background list data
    protected List<String> extraNames;
    /**
     * Committed background slot: 0 is plain white and n is background resource n - 1; only
     * onExitBackground changes it.
     */
    private int bgIndex;
    /**
     * Frame slot being previewed; savedBorderIndex holds the committed one, which FrameFragment
     * opens at and onCloseFrame restores.
     */
    private int borderIndex;
    private int savedBorderIndex;

    /**
     * True while showSavingState is in effect; the exit button and onDismissed do nothing while it
     * is set.
     */
    public boolean saving;
    private Drawable loadingDrawable;
    private ImageView savingImage;

    private UnifiedNativeAd nativeAd;
    private Float defaultBlur;
    /**
     * Becomes true when a blur is confirmed in onExitBlur and stays true until a background slot
     * is confirmed; while it is set, refreshScale and the menu cancels redraw the blur instead of
     * the layout background.
     */
    private Boolean blurLocked;
    /**
     * Set by checkMemoryClass; selects the larger column of sizes in stickerSizeFor.
     */
    private boolean highMemory;
    private int selectedEffect;
    private ArrayList<Integer> effectIndexes;
    private int blurStrength;
    /**
     * Committed blur strength (0 to 100); blurStrength is the live slider value.
     */
    private int savedBlurStrength;
    private BorderManager borderManager;

    // manual UI views
    private IgnoreRecycleImageView previewImage;
    /**
     * Number of background and frame slots after the blank slot 0; those menus build
     * maxBorderCount() + 1 icons, and the managers are created with the same count.
     */
    public int maxBorderCount() {
        return 9;
    }

    /**
     * Both blur strengths start at 30, so the blur slider first opens at 0.3 of its range and a
     * cancel before any confirm restores that same value.
     */
    public FreeFragment() {
        blurLocked = false;
        defaultBlur = 0.2f;
        selectedEffect = -1;
        effectIndexes = new ArrayList<>();
        highMemory = false;
        pendingMenuIndex = 0;
        bgIndex = 0;
        borderIndex = 0;
        savedBorderIndex = 0;
        blurStrength = 30;
        savedBlurStrength = 30;
        loadingDrawable = null;
        saving = false;
    }

    // Receives the rendered bitmap when saving
    public interface BitmapCallback { void onSaved(Bitmap bitmap); }

    /**
     * Only inflates the layout; views are looked up later in setupViews and onViewCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free, container, false);
        return view;
    }

    /**
     * Binds the toolbar buttons to onClick and finds the views the rest of the fragment uses. The
     * canvas size is computed in a posted runnable because view heights are only known after the
     * first layout pass.
     */
    @Override
    protected void setupViews() {
        getView().findViewById(R.id.free_btn_bg).setOnClickListener(this);
        getView().findViewById(R.id.free_btn_bg).setOnClickListener(this);
        getView().findViewById(R.id.free_btn_layout).setOnClickListener(this);
        getView().findViewById(R.id.btn_frame).setOnClickListener(this);
        getView().findViewById(R.id.btn_blur).setOnClickListener(this);
        getView().findViewById(R.id.btn_sticker).setOnClickListener(this);
        getView().findViewById(R.id.btn_scale).setOnClickListener(this);
        getView().findViewById(R.id.btn_free_filter).setOnClickListener(this);

        loadingContainer = getView().findViewById(R.id.free_container_loading);
        exitButton = getView().findViewById(R.id.free_exit);
        saveButton = getView().findViewById(R.id.free_save);
        randomButton = getView().findViewById(R.id.img_random);
        freeView = getView().findViewById(R.id.free_view);
        container = getView().findViewById(R.id.container_free);
        ratioButton = getView().findViewById(R.id.img_free_scale);

        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);

        topBar = getView().findViewById(R.id.topbar);
        ConstraintLayout parent = getView().findViewById(R.id.content_main_free);
        ratioButton.setImageResource(R.drawable.ic_ratio_45);
        parent.post(new Runnable() {
            @Override
            public void run() {
                containerParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                // The free height subtracts the top bar, the bottom bar and, when an ad is shown,
                // the ad view. The canvas then starts square at the smaller of that height and the
                // screen width: with width 1080 and free height 1400 it is 1080 by 1080, and with
                // free height 900 it is 900 by 900.
                if (nativeAd != null) {
                    availableHeight = getView().findViewById(R.id.content_main_free).getHeight() - topBar.getHeight() - getView().findViewById(R.id.add_view).getHeight() - getView().findViewById(R.id.bottombar_free).getHeight();
                } else {
                    availableHeight = getView().findViewById(R.id.content_main_free).getHeight() - topBar.getHeight() - getView().findViewById(R.id.bottombar_free).getHeight();
                }
                availableWidth = ScreenUtils.screenWidth(requireActivity());
                if (availableHeight > (int) (availableWidth + 0.5f)) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) freeView.getLayoutParams();
                    lp.width = availableWidth;
                    lp.height = (int) (availableWidth + 0.5f);
                    scaleRatio = 1.0f;
                    canvasWidth = lp.width;
                    canvasHeight = lp.height;
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) freeView.getLayoutParams();
                    lp.width = (int) (availableHeight + 0.5f);
                    lp.height = availableHeight;
                    scaleRatio = 1.0f;
                    canvasWidth = lp.width;
                    canvasHeight = lp.height;
                }
                // The params were changed in place, so the canvas only takes its size on a new pass.
                freeView.requestLayout();
            }
        });
        freeView.setonDeleteItem(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resets the ratio index, checks the memory class, starts decoding stickers off the main
     * thread and shows or hides the ad. On Lollipop and later it also installs the animated loader
     * that showSavingState starts.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ratioIndex = 0;
        checkMemoryClass();

        new LoadStickersTask().execute();

        showNativeAd();
        savingImage = getView().findViewById(R.id.image_loading);
        // On older versions loadingDrawable stays null, and the saving methods skip starting and
        // stopping it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            loadingDrawable = getResources().getDrawable(R.drawable.vector_loader_animated);
            savingImage.setImageDrawable(loadingDrawable);
        }
    }

    /**
     * The ad view is shown only when an ad was passed to newInstance; the same nativeAd check in
     * setupViews decides whether the ad's height is taken out of the canvas area.
     */
    private void showNativeAd() {
        UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
        if (nativeAd != null) {
            getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
            populateNativeAd(nativeAd, adView);
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    // File load
    private void buildStickers() {
        // Runs on the background thread of LoadStickersTask and only appends to stickerBitmaps.
        // Each image is decoded against the screen width and 1.2 times that as the height, so on a
        // screen 1080 pixels wide the bounds are 1080 by 1296.
        for (int i = 0; i < stickerPaths.size(); i++) {
            stickerBitmaps.add(new BitmapDecoder(getContext()).decode(stickerPaths.get(i), ScreenUtils.screenWidth(getContext()), (int)(ScreenUtils.screenWidth(getContext()) * 1.2f)));
        }
    }
    /**
     * Does nothing when no image was decoded. Otherwise it hands the list and the current sticker
     * border to freeView, starts at compose index 0 and lays the items out at the canvas size,
     * calling resetItems before layoutItems as showComposeIndex does.
     */
    private void refreshStickers() {
        if (stickerBitmaps.size() > 0) {
            freeView.bitmapCount = stickerBitmaps.size();
            freeView.setBitmapList(stickerBitmaps);
            freeView.setStickerBorderRes(stickerBorder);
            freeView.resetItems();
            freeView.setComposeIndex(0);
            freeView.layoutItems(canvasWidth, canvasHeight);
            freeView.invalidate();
        }
    }

    // Effects application
    private void showComposeIndex(int index) {
        // Sets the arrangement first, so that resetItems and layoutItems place the items for the
        // new index, then redraws.
        freeView.setComposeIndex(index);
        freeView.resetItems();
        freeView.layoutItems(canvasWidth, canvasHeight);
        freeView.invalidate();
    }
    /**
     * Shows a progress dialog and makes the window ignore touches. It applies the arrangement
     * after 200 ms, letting the dialog draw first, and 100 ms later dismisses the dialog and
     * restores touch. While the flag is set, taps cannot start a second arrangement.
     */
    private void applyComposeWithDelay(final int index) {
        ProgressDialog progressDialog = ProgressDialogFactory.create(getActivity());
        progressDialog.show();

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showComposeIndex(index);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 200);
    }

    // Layout adjust
    private void adjustMargins(int count) {
        // Keeps a 50 dp top margin; the bottom margin is 50 dp when count is 0 and 120 dp
        // otherwise. Does nothing before container is bound.
        if (container != null) {
            ConstraintLayout.LayoutParams paramsContainer = (ConstraintLayout.LayoutParams) container.getLayoutParams();
            if (count == 0) {
                paramsContainer.setMargins(0, ScreenUtils.dpToPx(requireActivity(), 50.0f), 0, ScreenUtils.dpToPx(requireActivity(), 50.0f));
            } else {
                paramsContainer.setMargins(0, ScreenUtils.dpToPx(requireActivity(), 50.0f), 0, ScreenUtils.dpToPx(requireActivity(), 120.0f));
            }
            container.setLayoutParams(paramsContainer);
        }
    }

    /**
     * Slot 0 means a plain white background with no resource. Slot n reads resource n-1. The
     * confirmed blur (blurLocked) is only dropped when a chosen slot is confirmed, in onExitBackground.
     */
    private void applyBackground(int index) {
        // Slot 0 sets layoutItem to null, so refreshScale skips the layout background on the next
        // resize. For slot n, each call builds a new BackgroundManager and draws item n - 1 of its
        // list, so slot 3 draws resource 2.
        if (index == 0) {
            freeView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
            freeView.clearBackground();
            layoutItem = null;
        } else {
            layoutItem = (BackgroundRes) new BackgroundManager(getActivity(), maxBorderCount()).getResList().get(index - 1);
            applyLayoutItem();
            freeView.setBackgroundRes(layoutItem, ratioIndex);
            if (layoutItem.getBackgroundPath() != null && !"".equals(layoutItem.getBackgroundPath())) {
                freeView.applyBackgroundRes(layoutItem, canvasWidth, canvasHeight, ratioIndex);
            }
        }
    }

    /**
     * Slot 0 removes the sticker border; slot n asks a new BorderManager for resource n - 1. When
     * that lookup gives null, the previous border stays on freeView.
     */
    private void applyBorder(int index) {
        BaseRes border = null;
        if (index == 0) {
            stickerBorder = null;
            freeView.setStickerBorderRes(stickerBorder);
            freeView.invalidate();
        } else {
            borderManager = new BorderManager(getActivity(), maxBorderCount());
            if (borderManager != null) {
                border = borderManager.getRes(index - 1);
            }

            if (border != null) {
                stickerBorder = (BorderRes) border;
                freeView.setStickerBorderRes(stickerBorder);
            }
        }
        // Kept so that applyRatio puts the same border back after the canvas is resized.
        borderDrawer = freeView.getBorder();
    }

    // Bottom menus
    private void showBackgroundMenu() {
        // Slot 0 gets an empty icon path for the plain white choice, followed by the fifth entry
        // of each bg_ list, giving maxBorderCount() + 1 icons that line up with applyBackground's
        // slots.
        ArrayList<String> iconPaths = new ArrayList<>();
        iconPaths.add("");
        for (int i = 1; i <= maxBorderCount(); i++) {
            bgList = StickerRepository.get("bg_" + i);
            iconPaths.add(bgList.get(4));
        }
        // Reapplies the committed slot so the preview starts from what was last confirmed; a
        // confirmed blur is what was last confirmed, so it stays. No slot is chosen yet (-1).
        pendingMenuIndex = -1;
        if (!blurLocked) applyBackground(bgIndex);
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).replace(R.id.bottombar_free, ListFragment.newInstance(null, iconPaths, bgIndex, this, this)).addToBackStack("").commit();
    }

    /**
     * Shows the blur at the current slider value before the menu opens. savedBlurStrength is passed so
     * the menu starts at the committed value.
     */
    private void showBlurMenu() {
        applyBlur(blurStrength / 100.0f);
        freeView.applyBackgroundRes(null, canvasWidth, canvasHeight, 2);
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        // applyBlur runs before BlurFragment.newInstance, so the menu receives the baseBitmap it
        // has just refreshed; with no stickers applyBlur returns early and baseBitmap keeps
        // whatever it held.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).replace(R.id.bottombar_free, BlurFragment.newInstance(null, this, baseBitmap, savedBlurStrength)).addToBackStack("").commit();
    }

    /**
     * The icons are a blank slot 0 followed by the second entry of each border_ list;
     * FrameFragment opens at savedBorderIndex, the committed frame.
     */
    private void showFrameMenu() {
        ArrayList<String> iconPaths = new ArrayList<>();
        iconPaths.add("");
        for (int i = 1; i <= maxBorderCount(); i++) {
            borderList = StickerRepository.get("border_" + i);
            iconPaths.add(borderList.get(1));
        }
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).replace(R.id.bottombar_free, FrameFragment.newInstance(null, this, this, iconPaths, savedBorderIndex)).addToBackStack("").commit();
    }

    /**
     * The layout list is looked up by the number of images freeView holds, so a canvas with three
     * images reads layout_3.
     */
    private void showLayoutMenu() {
        loadLayoutList(freeView.getCountBitmapFromList());
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).replace(R.id.bottombar_free, LayoutFragment.newInstance(null, this, this, layoutList)).addToBackStack("").commit();
    }

    /**
     * Unlike the background and frame menus, this one has no blank slot: its nine icons are the
     * first entries of sticker1 to sticker9. The back stack entry is named after StickerFragment.
     */
    private void showStickerMenu() {
        ArrayList<String> iconPaths = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            stickerList = StickerRepository.get("sticker" + i);
            iconPaths.add(stickerList.get(0));
        }
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_down));
        topBar.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.free_menu_up, R.anim.free_menu_down, R.anim.free_menu_pop_enter, R.anim.free_menu_pop_exit).replace(R.id.bottombar_free, StickerFragment.newInstance(null, iconPaths, this, this)).addToBackStack(StickerFragment.class.getSimpleName()).commit();
    }

    /**
     * Lets the user pick any openable image through the system chooser; the result arrives in
     * onActivityResult under pickImageRequestCode.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), pickImageRequestCode);
    }

    /**
     * Switches only between 1 and 1.25, the two values stored in scaleRatio, and sets the icon for
     * the new state before resizing. The items are then reset and laid out again at the new canvas
     * size.
     */
    private void toggleRatio() {
        if (scaleRatio == 1f) {
            ratioButton.setImageResource(R.drawable.ic_ratio_press_11);
            applyRatio(1.25f);
        } else if (scaleRatio == 1.25f) {
            ratioButton.setImageResource(R.drawable.ic_ratio_45);
            applyRatio(1f);
        }
        // Replaces the defaultBlur that applyRatio set through refreshScale with the user's
        // own strength.
        if (blurLocked) {
            applyBlur(blurStrength / 100f);
        }

        freeView.resetItems();
        freeView.layoutItems(canvasWidth, canvasHeight);
    }

    /**
     * strength is 0 to 1 and maps to a blur radius of strength * 55, so 0.3 gives 16 after truncation. 0
     * skips blurring. The source is the picked image, or else the first sticker. Returns early
     * when there are no stickers.
     */
    private void applyBlur(float strength) {
        if (stickerBitmaps == null || stickerBitmaps.size() <= 0) return;

        if (pickedBitmap == null) {
            if (stickerBitmaps.get(0) != null && !stickerBitmaps.get(0).isRecycled()) {
                // The first sticker is used only while it is not recycled; otherwise baseBitmap
                // keeps its previous value.
                baseBitmap = BitmapScaler.scale(stickerBitmaps.get(0), 400, 400);
            }
        } else {
            baseBitmap = pickedBitmap;
        }

        // Either source is fitted into 400 by 400 before blurring. A slider value of 50 gives
        // strength 0.5 and radius (int)27.5 = 27.
        scaledBitmap = BitmapScaler.scale(baseBitmap, 400, 400);
        if (strength != 0) {
            float radius = strength * 55.0f;
            scaledBitmap = BitmapBlur.stackBlur(scaledBitmap, (int)radius, true);
        }

        // The blurred image is installed only when it exists and is not recycled; otherwise the
        // previous background stays.
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            bmpDrawable.setDither(true);
            freeView.setBlurBackground(bmpDrawable, scaledBitmap);
        }
    }

    /**
     * Stores the list that showLayoutMenu then passes to LayoutFragment.
     */
    public void loadLayoutList(int countPhoto) {
        layoutList = StickerRepository.get("layout_" + countPhoto);
    }

    /**
     * Pops the open bottom menu off the child back stack and slides the top bar back in; the
     * confirm and cancel callbacks below all end the menu through it.
     */
    private void closeMenuShowTopBar() {
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does the same steps as closeMenuShowTopBar; used by the back handling in onDismissed and
     * onBottomBarBack.
     */
    private void closeBottomMenu() {
        getChildFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * getMemoryClass gives the app's heap limit in megabytes, and anything above 32 counts as
     * high, so 48 gives true and 32 gives false.
     */
    private void checkMemoryClass() {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        highMemory = am.getMemoryClass() <= 32 ? false : true;
    }

    /**
     * Hides the save button, shows the saving view and loader, and sets saving, so exit requests
     * are ignored until hideSavingState runs.
     */
    public void showSavingState() {
        getView().findViewById(R.id.free_save).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.VISIBLE);
        savingImage.setVisibility(View.VISIBLE);
        if (loadingDrawable != null) ((Animatable) loadingDrawable).start();
        saving = true;
    }

    /**
     * Reverses each step of showSavingState.
     */
    public void hideSavingState() {
        getView().findViewById(R.id.free_save).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.view_saving).setVisibility(View.GONE);
        savingImage.setVisibility(View.INVISIBLE);
        if (loadingDrawable != null) ((Animatable) loadingDrawable).stop();
        saving = false;
    }
    /**
     * Binds the ad's fields into adView. A missing icon leaves an invisible placeholder. Without a
     * star rating the rating bar is removed and the advertiser text is shown, or kept invisible
     * when there is none. With a rating, the advertiser view is left as it is. setNativeAd is
     * called last, after all assets are bound.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * The callback, image paths and ad are stored straight into the new instance's fields, and
     * args becomes its arguments bundle.
     */
    public static FreeFragment newInstance(Bundle args, ArrayList<String> images, BitmapCallback callback, UnifiedNativeAd nativeAd) {
        FreeFragment fragment = new FreeFragment();
        fragment.saveCallback = callback;
        fragment.stickerPaths = images;
        fragment.setArguments(args);
        fragment.nativeAd = nativeAd;
        return fragment;
    }
    /**
     * Dispatches the toolbar buttons. The filter screen opens only when freeView has a bitmap to
     * filter; it replaces the activity's main content, which onDismissed later pops from the
     * activity's manager.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_btn_bg) {
            showBackgroundMenu();

        } else if (v.getId() == R.id.free_btn_layout) {
            showLayoutMenu();
        } else if (v.getId() == R.id.btn_frame) {
            showFrameMenu();
        } else if (v.getId() == R.id.btn_blur) {
            showBlurMenu();
        } else if (v.getId() == R.id.btn_sticker) {
            showStickerMenu();
        } else if (v.getId() == R.id.btn_scale) {
            toggleRatio();
        } else if (v.getId() == R.id.btn_free_filter) {
            if (freeView.getBitmapFilter() != null) {
                requireActivity().getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(
            R.anim.free_slide_right_enter,
            R.anim.free_slide_left_exit,
            R.anim.free_slide_left_enter,
            R.anim.free_slide_left_exit)
                        .replace(R.id.content_main_free, FilterFragment.newInstance(freeView.getBitmapFilter(), this, nativeAd))
                        .addToBackStack(FilterFragment.class.getSimpleName()).commit();
            } else {
                Toast.makeText(getActivity(), R.string.done_select, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.free_save) {
            // After a 300 ms wait the canvas is rendered at its current size, and the bitmap
            // handed to saveCallback is the second render; with a null callback it goes nowhere.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = freeView.createBitmap(freeView.getWidth(), freeView.getHeight());
                    if (bitmap != null) bitmap.recycle();
                    bitmap = freeView.createBitmap(freeView.getWidth(), freeView.getHeight());
                    if (saveCallback != null) saveCallback.onSaved(bitmap);
                }
            }, 300L);
        } else if (v.getId() == R.id.free_exit) {
            // Exit is ignored while a save is in progress.
            if (saving) return;
            ExitDialogFragment exitDialogFragment = ExitDialogFragment.newInstance(this, nativeAd);
            exitDialogFragment.show(requireActivity().getSupportFragmentManager(), ExitDialogFragment.class.getSimpleName());
        } else if (v.getId() == R.id.img_random) {
            // With more than one free item, the draw is 0 to 4 and a hit on the current
            // arrangement moves it up by one, so results lie in 0 to 5 and never repeat the
            // current one; composeIndex 4 with a draw of 4 gives 5. Otherwise the draw is 0 or 1
            // and a repeat becomes the next index, so composeIndex 1 with a draw of 1 gives 2.
            Random random = new Random();
            int effectCount = freeView.getStickerFreeCount();
            int composeIndex = freeView.getComposeIndex();
            int index;
            if (effectCount > 1) {
                index = random.nextInt(5);
                if (index == composeIndex) {
                    index++;
                    if (index > 5) {
                        index -= 2;
                    }
                }
            } else {
                index = random.nextInt(2);
                if (index == composeIndex) {
                    index++;
                    if (index > 2) {
                        index -= 2;
                    }
                }
            }
            this.selectedEffect = index;
            applyComposeWithDelay(index);
        }
    }

    // Delegate methods
    @Override public void onPreviewClick() { openGallery(); }

    /**
     * A null result from the filter screen leaves the canvas unchanged.
     */
    @Override
    public void onFilterApplied(Bitmap filteredBitmap) {
        if (filteredBitmap != null) {
            freeView.setFilter(filteredBitmap);
        }
    }

    /**
     * Confirming the frame menu commits the previewed slot as savedBorderIndex.
     */
    @Override public void onExitFrame() { savedBorderIndex = borderIndex; closeMenuShowTopBar(); }
    /**
     * Cancelling restores the committed index and redraws that frame after the menu closes.
     */
    @Override public void onCloseFrame() { borderIndex = savedBorderIndex; closeMenuShowTopBar(); applyBorder(savedBorderIndex); }
    @Override public void onBorderSelected(int index) { borderIndex = index; applyBorder(index); }
    /**
     * Confirming a blur makes it the active background, commits the slider value, and records the
     * current picked image so a later cancel can return to it.
     */
    @Override public void onExitBlur() { blurLocked = true; savedBlurStrength = blurStrength; pendingBitmap = pickedBitmap; closeMenuShowTopBar(); }
    /**
     * Takes the same path as the random button: remembers the index and applies it behind the
     * progress dialog.
     */
    @Override
    public void onEffectSelected(int index) {
        selectedEffect = index;
        applyComposeWithDelay(index);
    }
    /**
     * Cancelling reverts the preview to the confirmed blur, or else to the committed background
     * slot.
     */
    @Override public void onCloseBackground() {
        closeMenuShowTopBar();
        if (blurLocked) { applyBlur(savedBlurStrength / 100f); freeView.applyBackgroundRes(null, canvasWidth, canvasHeight, 2); }
        else applyBackground(bgIndex);
    }
    /**
     * Preview only; the slot is committed by onExitBackground.
     */
    @Override public void onBackgroundSelected(int index) { pendingMenuIndex = index; applyBackground(pendingMenuIndex); }
    /**
     * Cancelling the blur menu puts back the picked image and slider value from the last confirm
     * and redraws that blur. When no blur has been confirmed, the committed background slot is
     * then drawn over it.
     */
    @Override public void onClose() { pickedBitmap = pendingBitmap; blurStrength = savedBlurStrength; applyBlur(savedBlurStrength / 100f); closeMenuShowTopBar(); if (!blurLocked) applyBackground(bgIndex); }
    /**
     * Confirming a chosen slot commits it and drops the confirmed blur; with no slot chosen, what
     * was committed stays.
     */
    @Override public void onExitBackground() { if (pendingMenuIndex >= 0) { bgIndex = pendingMenuIndex; blurLocked = false; } closeMenuShowTopBar(); }
    /**
     * Layout changes have no committed copy, so closing the menu has nothing to restore.
     */
    @Override public void onCloseLayout() { closeMenuShowTopBar(); }
    @Override public void onStickerDone() { closeMenuShowTopBar(); }
    /**
     * Decodes the chosen sticker image from resources and hands it to freeView.addSticker.
     */
    @Override public void onImageSelected(String path) {
        Bitmap bitmap = BitmapLoader.loadBitmap(getResources(), path);
        freeView.addSticker(bitmap);
    }
    /**
     * Each slider move redraws the blur at once; nothing is committed until onExitBlur.
     */
    @Override public void onBlurChanged(int progress) { blurStrength = progress; applyBlur(blurStrength / 100f); }

    /**
     * Handles only a successful result for the gallery request. A path that cannot be resolved, or
     * an image that fails to decode, ends the method with no change. The picked image is decoded
     * against the screen width and becomes the blur source at the live strength. The open blur
     * menu, if there is one, gets it as its preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || requestCode != pickImageRequestCode) return;
        String filePath = null;
        try { filePath = BitmapFileWriter.getPathFromUri(getActivity(), data.getData()); } catch (Exception e) { e.printStackTrace(); }
        if (filePath == null) return;
        displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        pickedBitmap = new BitmapDecoder(getActivity()).decode(filePath, displayMetrics.widthPixels);
        if (pickedBitmap == null) return;
        applyBlur(blurStrength / 100f);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        if (fragment instanceof BlurFragment) {
            BlurFragment blurFragment = (BlurFragment) fragment;
            blurFragment.loadPreview(pickedBitmap);
        }
    }

    /**
     * Closes the innermost open screen. A child IconFragment over the content area comes first,
     * then a filter screen in the activity, then the open bottom menu; list, frame and blur menus
     * run their own notifyClose before closing. With nothing open it shows the exit dialog.
     * Nothing happens while saving.
     */
    @Override
    public void onDismissed() {
        if (saving) return;
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment activityFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main_free);
        Fragment menuFragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        if (fragment != null) {
            if (fragment instanceof IconFragment) getChildFragmentManager().popBackStack();
        } else if (activityFragment instanceof FilterFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (menuFragment != null) {
            if (menuFragment instanceof ListFragment) {
                ((ListFragment) menuFragment).notifyClose(); closeBottomMenu();
            } else if (menuFragment instanceof LayoutFragment) { closeBottomMenu(); }
            else if (menuFragment instanceof FrameFragment) { ((FrameFragment) menuFragment).notifyClose(); closeBottomMenu();
            } else if (menuFragment instanceof BlurFragment) { ((BlurFragment) menuFragment).notifyClose(); closeBottomMenu();
            } else if (menuFragment instanceof StickerFragment) { closeBottomMenu(); }
        } else {
            ExitDialogFragment exitDialogFragment = ExitDialogFragment.newInstance(this, nativeAd);
            exitDialogFragment.show(requireActivity().getSupportFragmentManager(), ExitDialogFragment.class.getSimpleName());
        }
    }
    /**
     * Ends the host activity; this is the exit dialog's listener callback.
     */
    @Override public void onExit() { getActivity().finish(); }

    /**
     * Returns a size that falls as position rises from 1 to 9, using the larger values when
     * highMemory is set; position 3 gives 700 or 500, and any other position, including 0, gives
     * 612.
     */
    public int stickerSizeFor(int position) {
        switch (position) {
            case 1: return highMemory ? 960 : 800;
            case 2: return highMemory ? 800 : 600;
            case 3: return highMemory ? 700 : 500;
            case 4: return highMemory ? 600 : 400;
            case 5: return highMemory ? 520 : 340;
            case 6: return highMemory ? 460 : 300;
            case 7: return highMemory ? 450 : 300;
            case 8: return highMemory ? 430 : 280;
            case 9: return highMemory ? 400 : 260;
            default: return 612;
        }
    }

    /**
     * Shows the loading overlay, decodes the sticker images off the main thread, and then, on the
     * main thread in onPostExecute, hands them to freeView and hides the overlay.
     */
    class LoadStickersTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            buildStickers();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshStickers();
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the layout menu is closed here; any other open menu is left as it is.
     */
    @Override
    public void onBottomBarBack() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.bottombar_free);
        if (fragment instanceof LayoutFragment) {
            closeBottomMenu();
        }
    }
}
