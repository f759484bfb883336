/*
 * Edits one photo on a square canvas: after initViews measures the free space, LoadImageTask
 * decodes the image path from the arguments and builds SquareView, the inner view that draws a
 * background square, the photo under imageMatrix, an optional frame overlay and white masks
 * outside the box. Menu fragments pushed into square_bottombar (background, blur, cascade, frame,
 * popular, stickers, text) report back through the listener callbacks here, which update fields
 * and redraw; showTopBar pops such a menu and brings the top bar back. baseBitmap is the current
 * photo, workBitmap is baseBitmap with the shadow, frame and fade effects reapplied in that order,
 * and originalBitmap is the source of the background square. Stickers and text live in
 * collageView, and saving flattens SquareView and those items through renderBitmap into
 * ImageSaveTask. Callbacks that touch squareView assume onPostExecute has already created it.
 */
package galrato.com.eraser.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;
import com.galrato.core.AnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.data.StickerRepository;
import app.image.BitmapBlur;
import app.util.BitmapDecoder;
import galrato.com.eraser.activity.SaveActivity;
import galrato.com.eraser.border.BackgroundAdapter;
import galrato.com.eraser.border.PopularAdapter;
import galrato.com.eraser.border.SFrameAdapter;
import galrato.com.eraser.sticker.StickerEditAdapter;
import galrato.com.eraser.sticker.StickerIconAdapter;
import galrato.com.eraser.adapter.tool.ToolAdapter;
import galrato.com.eraser.custom.square.RotationTracker;
import galrato.com.eraser.custom.square.SquareProcessor;
import galrato.com.eraser.custom.square.SquareUtil;
import galrato.com.eraser.custom.text.CollageItem;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.dialog.LoadingDialog;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.effect.fragment.CascadeFragment;
import galrato.com.eraser.effect.fragment.PopularFragment;
import galrato.com.eraser.effect.fragment.SquareBgFragment;
import galrato.com.eraser.effect.fragment.SquareBlurFragment;
import galrato.com.eraser.effect.fragment.SquareFrameFragment;
import galrato.com.eraser.editor.OpacityFragment;
import galrato.com.eraser.editor.StickerOpacityFragment;
import galrato.com.eraser.textedit.TextEditFragment;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.eraser.textedit.TextSettingFragment;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppKeys;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.BitmapLoader;
import galrato.com.eraser.image.ExitDialog;
import galrato.com.eraser.image.ImageSaveTask;
import galrato.com.eraser.image.LayoutUtil;
import galrato.com.eraser.image.SharedState;
import galrato.com.eraser.image.SizeUtil;
import galrato.com.eraser.model.StickerModel;
import galrato.com.eraser.model.TextModel;
import galrato.com.eraser.ui.border.item.SquareBgItem;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_gallery.GalleryActivity;
import galrato.com.lib_gallery.model.PhotoModel;

public class SquareFragment extends BaseFragment implements View.OnClickListener, PopularAdapter.OnPopularClickListener,
        SquareBlurFragment.BlurListener,
        BackgroundAdapter.OnBackgroundSelectedListener,
        SFrameAdapter.OnSFrameClickListener,
        PopularFragment.PopularListener,
        CascadeFragment.CascadeListener,
        SquareBgFragment.SquareBgListener,
        SquareFrameFragment.FrameListener,
        FilterFragment.FilterListener,
        FlaresFragment.FlareSaveListener,
        StickerIconAdapter.OnIconClickListener,
        CollageItem.Listener,
        StickerEditAdapter.OnEditActionListener,
        OpacityFragment.OpacityListener,
        ToolAdapter.Listener,
        TextSettingFragment.TextSettingListener,
        ExitDialog.Listener,
        SquareBgItem,
        ImageSaveTask.SaveListener,
        StickerFragment.StickerDoneListener,
        CropFragment.CropListener,
        OverlayEditFragment.ResultListener,
        InputTextFragment.TextSaveListener,
        TextEditFragment.TextEditListener,
        StickerOpacityFragment.DoneListener,
        TextMenuFragment.TextMenuListener {
    public static final int TAB_SIX = 6;
    public static final int TAB_THREE = 3;
    public static final int TAB_FOUR = 4;
    /**
     * Bytes budgeted per tile per count in maxTileSize: the free memory is divided by count * 30
     * before the square root is taken.
     */
    private static final float SIZE_FACTOR = 30.0F;
    /**
     * Blur strength for the first background square in LoadImageTask and for mode 1 of
     * applyModeChange; it is static, so a change carries over to every instance of this fragment.
     */
    public static int defaultBlur = 15;
    /**
     * Band width in pixels handed to applyFade, so the fade runs 200 pixels in from each edge of
     * workBitmap.
     */
    public static final int BLUR_LEVEL = 200;
    public static final int CASCADE_LEVEL = 5;
    public static final int FRAME_LEVEL = 1;

    private ImageView previewImage;
    /**
     * Photo picked through requestPhoto in onActivityResult; prepareBlurBitmap prefers it over
     * originalBitmap after its first call.
     */
    private Bitmap pickedBitmap;
    private float startX;
    private float startY;
    private int startIndex;
    /**
     * Added to offsetY in SquareView.updateLayout, shifting the square box down.
     */
    private float topOffset;
    /**
     * Subtracted from the view height to give SquareView.contentHeight, the space the box must fit
     * in.
     */
    private float bottomOffset;
    /**
     * Created by the SquareView constructor and fed every unlocked touch event in onTouchEvent.
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * Output of SquareView.applyShadow; when workBitmap is null or recycled at that point, the
     * shadow from the previous call is reused.
     */
    private Bitmap shadowBitmap;
    /**
     * Null until LoadImageTask.onPostExecute builds it, so every callback that redraws depends on
     * the image having loaded.
     */
    private SquareView squareView;
    /**
     * Path read from the arguments under AppKeys.squarePicImage; LoadImageTask decodes it.
     */
    private String imagePath;
    /**
     * Frame asset stretched to workBitmap's size by applyFrameBitmap and drawn over the photo with
     * the same imageMatrix.
     */
    private Bitmap overlayBitmap;
    private RelativeLayout topBar;
    private CollageView collageView;
    private HorizontalScrollView bottomScroll;
    private StickerItem textItem;
    private ImageView originalPreview;
    private TextView originalLabel;
    /**
     * Current photo before effects: the load, filter, crop, flare and overlay-editor results
     * replace it, and refreshWorkBitmap derives workBitmap from it.
     */
    private Bitmap baseBitmap;
    private HorizontalScrollView squareScroll;
    /**
     * Native ad handed to FilterFragment; chosen in onViewCreated separately from the one bound to
     * add_view.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Created by the LoadImageTask constructor, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout contentLayout;
    private ImageView loadingImage;
    /**
     * Height left for the square after the top bar, the bottom menu and, when ads are cached, the
     * ad view; measured in the runnable posted by initViews.
     */
    private int squareHeight;
    /**
     * Screen width in pixels; the square side is the smaller of this and squareHeight.
     */
    private int screenSize;
    /**
     * Holds SquareView; its layout params are set to the square side before the image loads.
     */
    private FrameLayout containerLayout;
    /**
     * Screen metrics that bound the decode size; set in loadDisplayInfo and again in
     * onActivityResult.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Source of the background square built by setBlurSquare; starts as the loaded photo and is
     * replaced by background picks and by a photo chosen through requestPhoto.
     */
    private Bitmap originalBitmap;
    /**
     * Bitmap SquareView draws as the photo: baseBitmap itself or a copy carrying the drop shadow,
     * frame copies and edge fade.
     */
    private Bitmap workBitmap;
    /**
     * Working bitmap of prepareBlurBitmap; null only before its first call, which picks
     * originalBitmap.
     */
    private Bitmap blurBitmap;
    private SaveStateListener saveListener;
    private final int permissionRequestCode = 101;
    private Matrix transformMatrix = new Matrix();
    /**
     * Aspect pair read by computeSourceRect; with both at 1 the source region is a centred square.
     */
    private float ratioWidth = 1.0F;
    private float ratioHeight = 1.0F;
    /**
     * True while the photo covers the square (setMatrixCenter), false while it is fitted whole;
     * toggled by btn_square_original.
     */
    private boolean showingOriginal = false;
    /**
     * cascadeOn, frameOn and blurOn are each true while their effect is off: false on cascadeOn
     * means the drop shadow is applied, on frameOn the nested copies, on blurOn the edge fade.
     * applyModeChange flips them and refreshWorkBitmap reapplies every effect whose flag is false.
     */
    private boolean cascadeOn = true;
    private boolean frameOn = true;
    private boolean blurOn = true;
    /**
     * Makes onDraw paint overlayBitmap; set together with building the overlay in onSFrameSelected
     * and onFrameCancelled.
     */
    private boolean overlayEnabled = false;
    /**
     * Sticker bitmaps decoded by addSticker, one per added sticker.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * When true, SquareView consumes touches without moving the photo; onTouchEvent sets it while
     * a sticker, opacity or text menu is open and clears it once square_bottombar is empty.
     */
    private boolean isTouchLocked = false;
    /**
     * Text items created in addOrUpdateText, in creation order.
     */
    private ArrayList<TextItem> textBitmaps = new ArrayList<>();
    /**
     * textItems and stickerItems are rebuilt by collectItems on every renderBitmap from the items
     * in collageView.
     */
    private ArrayList<TextModel> textItems = new ArrayList<>();
    private ArrayList<StickerModel> stickerItems = new ArrayList<>();
    /**
     * frameIndex follows the live preview in the frame menu and savedFrame the last applied frame;
     * cancel copies savedFrame back. blurLevel with savedBlur and cascadeLevel with savedCascade
     * pair up the same way.
     */
    private int frameIndex = 0;
    private int savedFrame = 0;
    /**
     * Once a slider reports, blurLevel is at least 1, since a value of 0 is mapped to 1.
     */
    private int blurLevel = 15;
    private int savedBlur = 15;
    private int cascadeLevel = 3;
    private int savedCascade = 3;
    /**
     * Animated loader, set only on API 21 and above; below that it stays null and show/hide skip
     * the animation.
     */
    private Drawable loadingDrawable = null;
    /**
     * Request code for a gallery photo that goes through CropFragment and becomes the new
     * baseBitmap.
     */
    private final int requestGallery = 1879;
    /**
     * Request code for a gallery photo that becomes originalBitmap, the background source.
     */
    private final int requestPhoto = 1878;
    /**
     * Slot list passed to GalleryActivity; filled with count nulls on first use by fillPhotoList.
     */
    private ArrayList<PhotoModel> photoList = new ArrayList<>();
    /**
     * Set by onItemDeleted so the next onItemSelected adds a fresh menu instead of reusing one.
     */
    private boolean reopenMenu = false;
    /**
     * True between showLoading and hideLoading; back and exit do nothing while it is set.
     */
    public boolean isSaving = false;
    private int thumbSize = 30;
    private Handler handler = new Handler();

    /**
     * Mode 0 switches to a plain colour background, mode 1 to the blurred square, and modes 2 to 4
     * toggle the shadow, frame and fade effects; other modes do nothing. Each toggle restarts
     * workBitmap from baseBitmap and reapplies the other effects whose flags are false, so an
     * effect is not drawn over its own earlier output. For example, with the frame applied
     * (frameOn false) and mode 2 pressed while cascadeOn is true, the shadow is drawn from
     * baseBitmap, the frame copies are drawn from that, and cascadeOn becomes false.
     */
    private void applyModeChange(int mode) {
        switch (mode) {
            // -1 is the int value of opaque white, so mode 0 resets the background to white.
            case 0: {
                SquareView view = squareView;
                view.squareMode = SquareView.MODE_COLOR;
                view.setBgColor(-1);
                squareView.invalidate();
                return;
            }
            case 1:
                squareView.setBlurSquare(0, false, defaultBlur);
                return;
            case 2:
                if (cascadeOn) {
                    workBitmap = baseBitmap;
                    squareView.applyShadow(15, false);
                    if (!frameOn)
                        squareView.applyFrame(workBitmap, false);
                    if (!blurOn)
                        squareView.applyFade(BLUR_LEVEL, false);
                    cascadeOn = false;
                    return;
                }
                // Turning the shadow off: the reset points workBitmap back at baseBitmap, then any
                // frame and fade still on are rebuilt from it.
                squareView.applyShadow(0, true);
                if (!frameOn) {
                    workBitmap = baseBitmap;
                    squareView.applyFrame(workBitmap, false);
                }
                if (!blurOn)
                    squareView.applyFade(BLUR_LEVEL, false);
                cascadeOn = true;
                return;
            case 3:
                if (frameOn) {
                    workBitmap = baseBitmap;
                    if (!cascadeOn)
                        squareView.applyShadow(15, false);
                    squareView.applyFrame(workBitmap, false);
                    if (!blurOn)
                        squareView.applyFade(BLUR_LEVEL, false);
                    frameOn = false;
                    return;
                }
                // Turning the frame off: applyFrame with reset restores baseBitmap, then the
                // shadow and fade that remain on are reapplied.
                workBitmap = baseBitmap;
                squareView.applyFrame(workBitmap, true);
                if (!cascadeOn)
                    squareView.applyShadow(15, false);
                if (!blurOn)
                    squareView.applyFade(BLUR_LEVEL, false);
                frameOn = true;
                return;
            case 4:
                if (blurOn) {
                    workBitmap = baseBitmap;
                    if (!cascadeOn)
                        squareView.applyShadow(15, false);
                    if (!frameOn)
                        squareView.applyFrame(workBitmap, false);
                    squareView.applyFade(BLUR_LEVEL, false);
                    blurOn = false;
                    return;
                }
                // Turning the fade off: the reset restores baseBitmap before the shadow and frame
                // that remain on are reapplied.
                workBitmap = baseBitmap;
                squareView.applyFade(BLUR_LEVEL, true);
                if (!cascadeOn)
                    squareView.applyShadow(15, false);
                if (!frameOn)
                    squareView.applyFrame(workBitmap, false);
                blurOn = true;
                return;
            default:
                return;
        }
    }

    /**
     * Pops the top back-stack entry, which is the menu an effect button added, and slides the top
     * bar back in; the effect buttons hid the bar when they opened their menu. Callers rely on
     * that menu being the top entry.
     */
    private void showTopBar() {
        requireActivity().getSupportFragmentManager().popBackStack();
        topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), galrato.android.eraser.R.anim.free_topbar_up));
        topBar.setVisibility(View.VISIBLE);
    }

    /**
     * When getArguments() returns null, displayMetrics and imagePath stay null, and LoadImageTask then
     * decodes nothing.
     */
    private void loadDisplayInfo() {
        if (getArguments() != null) {
            displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            imagePath = getArguments().getString(AppKeys.squarePicImage, null);
        }
    }

    /**
     * Bytes still available: Java heap ceiling minus the Java heap in use, minus native heap
     * allocations. For example, 256 MB max, 100 MB total, 20 MB free and 30 MB native give 256 -
     * 80 - 30 = 146 MB. The result can be negative.
     */
    private double availableMemory() {
        double javaMax = Double.valueOf(Runtime.getRuntime().maxMemory());
        return ((javaMax - (Double.valueOf(Runtime.getRuntime().totalMemory()) - Double.valueOf(Runtime.getRuntime().freeMemory()))) - Double.valueOf(Debug.getNativeHeapAllocatedSize()));
    }

    /**
     * Rebuilds workBitmap from baseBitmap with the active effects in a fixed order: shadow, then
     * frame copies, then edge fade, each reading the previous step's output. Called after any step
     * that replaces baseBitmap.
     */
    private void refreshWorkBitmap() {
        workBitmap = baseBitmap;
        if (!cascadeOn)
            squareView.applyShadow(15, false);
        if (!frameOn)
            squareView.applyFrame(workBitmap, false);
        if (!blurOn)
            squareView.applyFade(BLUR_LEVEL, false);
    }

    /**
     * Reverses showLoading: restores the save button, hides the saving overlay, stops the
     * animation if one exists and clears isSaving so back and exit work again.
     */
    private void hideLoading() {
        getView().findViewById(galrato.android.eraser.R.id.btn_square_save).setVisibility(View.VISIBLE);
        getView().findViewById(galrato.android.eraser.R.id.view_saving).setVisibility(View.GONE);
        loadingImage.setVisibility(View.INVISIBLE);
        if (loadingDrawable != null)
            ((Animatable) loadingDrawable).stop();
        isSaving = false;
    }

    /**
     * Result is 0 or 1. With fewer than three cached ads the first one is used, otherwise index 0
     * or 1. add_view is shown only when an ad is bound into it; an empty cache hides it.
     */
    private void loadNativeAd() {
        UnifiedNativeAd nativeAd;
        int Low = 0;
        int High = 2;
        int Result = new Random().nextInt(High - Low) + Low;
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            } else nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(Result);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getView().findViewById(galrato.android.eraser.R.id.add_view);
            if (nativeAd != null) {
                getView().findViewById(galrato.android.eraser.R.id.add_view).setVisibility(View.VISIBLE);
                bindNativeAd(nativeAd, adView);
            } else getView().findViewById(galrato.android.eraser.R.id.add_view).setVisibility(View.GONE);
        } else getView().findViewById(galrato.android.eraser.R.id.add_view).setVisibility(View.GONE);
    }

    /**
     * Looks up the views and wires every bar button to onClick. The image load is deferred to a
     * runnable posted on contentLayout, so it runs after layout and the heights it reads are
     * measured.
     */
    private void initViews() {
        squareScroll = getView().findViewById(galrato.android.eraser.R.id.square_scroll);
        originalPreview = getView().findViewById(galrato.android.eraser.R.id.img_square_original);
        originalLabel = getView().findViewById(galrato.android.eraser.R.id.tv_square);
        topBar = getView().findViewById(galrato.android.eraser.R.id.square_topbar);
        collageView = getView().findViewById(galrato.android.eraser.R.id.collageview_square);
        loadingImage = getView().findViewById(galrato.android.eraser.R.id.image_loading);
        if (Build.VERSION.SDK_INT >= 21) {
            loadingDrawable = getResources().getDrawable(galrato.android.eraser.R.drawable.vector_loader_animated);
            loadingImage.setImageDrawable(loadingDrawable);
        }
        getView().findViewById(galrato.android.eraser.R.id.btn_square_original).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_popular).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_blur).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_bg).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_cascade).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_frame).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_tools).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_sticker).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_text).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_save).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_exit).setOnClickListener(this);
        getView().findViewById(galrato.android.eraser.R.id.btn_square_filter).setOnClickListener(this);
        containerLayout = getView().findViewById(galrato.android.eraser.R.id.container_square);

        contentLayout = getView().findViewById(galrato.android.eraser.R.id.content_square);
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 1600 px content area with a 150 px top bar and a 200 px bottom menu
                // leaves 1250; with ads and a 250 px ad view it leaves 1000.
                squareHeight = contentLayout.getHeight() - getView().findViewById(galrato.android.eraser.R.id.square_topbar).getHeight()
                        - getView().findViewById(galrato.android.eraser.R.id.menu_bottom).getHeight();
                if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
                    squareHeight = contentLayout.getHeight() - getView().findViewById(galrato.android.eraser.R.id.square_topbar).getHeight()
                            - getView().findViewById(galrato.android.eraser.R.id.menu_bottom).getHeight() -
                            getView().findViewById(galrato.android.eraser.R.id.add_view).getHeight();
                }
                screenSize = LayoutUtil.getScreenWidthPx(requireActivity());
                FrameLayout.LayoutParams params;
                // The square side is the smaller of the free height and the screen width: 1000 on
                // a 1080 px screen gives 1000 x 1000, while 1400 would give 1080 x 1080.
                if (squareHeight > screenSize) {
                    params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
                    params.width = screenSize;
                    params.height = screenSize;
                } else {
                    params = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();
                    params.width = squareHeight;
                    params.height = squareHeight;
                }
                // LoadImageTask receives the same side as width and height and sizes SquareView
                // with it.
                new LoadImageTask(getActivity(), params.width, params.height).execute(new Void[0]);
            }
        });
    }

    /**
     * True on API level 9 and above.
     */
    private boolean hasMultiTouch() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /**
     * On API 16 and above without read access, asks for it with a rationale and lets
     * onRequestPermissionsResult open the gallery once granted; otherwise opens the gallery at
     * once for one photo under requestPhoto.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ContextCompat.checkSelfPermission(requireActivity(),
                "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale("android.permission.READ_EXTERNAL_STORAGE",
                    getString(galrato.android.eraser.R.string.permission_read_storage_rationale), permissionRequestCode);
        } else openGallery(0, 1, requestPhoto);

    }

    /**
     * Hides the save button and shows the saving overlay and animated loader; setting isSaving
     * makes handleBack and the exit button ignore input until hideLoading runs.
     */
    private void showLoading() {
        getView().findViewById(galrato.android.eraser.R.id.btn_square_save).setVisibility(View.INVISIBLE);
        getView().findViewById(galrato.android.eraser.R.id.view_saving).setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingDrawable != null)
            ((Animatable) loadingDrawable).start();
        isSaving = true;
    }

    /**
     * Deselects every collage item; a NullPointerException thrown there is logged and ignored.
     */
    private void clearCollageSelection() {
        try {
            collageView.deselectAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Arrow buttons move the selected item 5 px per press: up is (0, -5), right (5, 0), left (-5,
     * 0), down (0, 5), with the first argument a direction code passed to StickerItem.move. The
     * selected item must be a StickerItem or the cast throws.
     */
    @Override
    public void onMoveUp() {
        ((StickerItem) this.collageView.getCurrentItem()).move(1, 0.0F, -5.0F);
        this.collageView.invalidate();
    }

    @Override
    public void onPreviewClicked() {
        checkStoragePermission();
    }

    @Override
    public void onItemSelected(int mode) {
        applyModeChange(mode);
    }

    @Override
    public void onMoveRight() {
        ((StickerItem) this.collageView.getCurrentItem()).move(4, 5.0F, 0.0F);
        this.collageView.invalidate();
    }

    /**
     * cellCount is one more than the slider value, so 0 draws one cascade copy and 3 draws four.
     * cascadeRects holds four RectF, so count must stay at or below 3.
     */
    @Override
    public void onCountChanged(int count) {
        this.cascadeLevel = count;
        SquareView view = squareView;
        view.cellCount = this.cascadeLevel + 1;
        view.postInvalidate();
    }

    /**
     * Commits the previewed frame, so a later cancel and the next frame menu both start from it.
     */
    @Override
    public void onFrameApplied() {
        savedFrame = frameIndex;
        showTopBar();
    }

    /**
     * Closes the calling menu after deselecting collage items and unlocking touch on the photo.
     */
    @Override
    public void onDone() {
        isTouchLocked = false;
        clearCollageSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Reverts to the frame index saved by the last apply and redraws it. StickerRepository must
     * hold a square_frame list with an entry at that index, or list.get throws.
     */
    @Override
    public void onFrameCancelled() {
        frameIndex = savedFrame;
        overlayEnabled = true;
        new ArrayList<>();
        ArrayList list = new ArrayList<>();
        List<String> frames = StickerRepository.assetLists.get("square_frame");
        if (frames != null) {
            list.addAll(frames);
        }
        // applyFrameBitmap stretches the asset to workBitmap's size into overlayBitmap.
        applyFrameBitmap(BitmapLoader.getBitmapFromAsset(requireActivity().getResources(), (String) list.get(frameIndex)));
        showTopBar();
    }

    /**
     * Commits the previewed blur; onBlurCancelled would otherwise restore savedBlur.
     */
    @Override
    public void onBlurApplied() {
        savedBlur = blurLevel;
        showTopBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Closing or saving from this menu only closes it and shows the top bar; a flare result
     * arrives separately in onFlareSaved.
     */
    @Override
    public void onCloseClicked() {
        showTopBar();
    }

    @Override
    public void onSaveClicked() {
        showTopBar();
    }

    /**
     * The filter result replaces the photo, and the active effects are reapplied to it.
     */
    @Override
    public void onFilterApplied(Bitmap bitmap) {
        // BitmapStore.firstBitmap is what the filter button hands to FilterFragment, so the next
        // filter session starts from this result.
        BitmapStore.firstBitmap = baseBitmap = bitmap;
        refreshWorkBitmap();
        squareView.invalidate();
    }

    /**
     * A granted storage permission opens the gallery that checkStoragePermission asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery(0, 1, requestPhoto);
        }
    }

    /**
     * The slider value plus 20 is used, so a slider at 0 still gives an opacity of 20.
     */
    @Override
    public void onOpacityChanged(int value) {
        ((StickerItem) collageView.getCurrentItem()).setOpacity(value + 20);
        collageView.invalidate();
    }

    /**
     * Resets collageView's interaction state whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        collageView.resetState();
    }

    /**
     * Previews the frame at index in the square_frame asset list; frameIndex stays uncommitted
     * until onFrameApplied copies it to savedFrame. The list must hold an entry at index.
     */
    @Override
    public void onSFrameSelected(int index) {
        this.frameIndex = index;
        overlayEnabled = true;
        ArrayList list = new ArrayList<>();
        List<String> frames = StickerRepository.assetLists.get("square_frame");
        if (frames != null) {
            list.addAll(frames);
        }
        applyFrameBitmap(BitmapLoader.getBitmapFromAsset(requireActivity().getResources(), (String) list.get(index)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A radius of 0 becomes 1 and others pass through, so 0 gives 1 and 8 gives 8. Redraws in
     * cascade mode, keeping the current squareType.
     */
    @Override
    public void onBlurRadiusChanged(int i) {
        blurLevel = i == 0 ? i + 1 : i;
        SquareView view = squareView;
        view.setBlurSquare(view.squareType, true, blurLevel);
    }

    /**
     * Opens the gallery under requestGallery; the photo goes through CropFragment and then
     * replaces baseBitmap.
     */
    @Override
    public void onDefaultSelected() {
        openGallery(0, 1, requestGallery);
    }

    @Override
    public void onBackgroundClosed() {
        showTopBar();
    }

    /**
     * The cascade menu edits both blur and cell count, so applying commits both.
     */
    @Override
    public void onCascadeApplied() {
        savedBlur = blurLevel;
        savedCascade = cascadeLevel;
        showTopBar();
    }

    /**
     * Closes the top-most editing layer on back. Effect menus close through showTopBar; the
     * background menu first steps back from an open sub-list; sticker and text menus also unlock
     * touch and clear the selection; a FilterFragment in content_square is popped. Nothing happens
     * while saving.
     */
    @Override
    public void handleBack() {
        if (isSaving) {
            return;
        }
        // The bottom bar holds the menus, while content_square holds the filter screen.
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
        Fragment contentFragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.content_square);
        if (bottomFragment != null) {
            if (bottomFragment instanceof PopularFragment) {
                showTopBar();
            } else if (bottomFragment instanceof SquareBlurFragment) {
                showTopBar();
            } else if (bottomFragment instanceof SquareBgFragment) {
                SquareBgFragment bgFragment = (SquareBgFragment) bottomFragment;
                // an open sub menu goes back to the item list first
                if (bgFragment.hasChanged) {
                    bgFragment.showSquares(AdLoader.backgroundList, true);
                    bgFragment.hasChanged = false;
                } else {
                    showTopBar();
                }
            } else if (bottomFragment instanceof CascadeFragment) {
                showTopBar();
            } else if (bottomFragment instanceof SquareFrameFragment) {
                showTopBar();
            } else if (bottomFragment instanceof StickerFragment) {
                isTouchLocked = false;
                clearCollageSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bottomFragment instanceof StickerOpacityFragment) {
                isTouchLocked = false;
                clearCollageSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bottomFragment instanceof TextMenuFragment) {
                isTouchLocked = false;
                clearCollageSelection();
                requireActivity().getSupportFragmentManager().popBackStack();
            } else if (bottomFragment instanceof OpacityFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (contentFragment instanceof FilterFragment) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Routes every bar button. Effect buttons hide the top bar and add their menu to
     * square_bottombar on the back stack, so showTopBar can later pop it. Here contentFragment is
     * looked up in content_main, not content_square as in handleBack.
     */
    @Override
    public void onClick(View view) {
        Fragment contentFragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.content_main);
        Fragment bottomFragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
        // Logs an analytics event when the current millisecond count is divisible by 3, so on
        // roughly a third of clicks, and never for the save, sticker, text or exit buttons.
        if (System.currentTimeMillis() % 3L == 0L && view.getId() != galrato.android.eraser.R.id.btn_square_save
                && view.getId() != galrato.android.eraser.R.id.btn_square_sticker
                && view.getId() != galrato.android.eraser.R.id.btn_square_text
                && view.getId() != galrato.android.eraser.R.id.btn_square_exit) {
            AnalyticsTracker.logEvent();
        }
        int id = view.getId();
        int index = 0;
        switch (id) {
            case galrato.android.eraser.R.id.btn_square_bg: {
                isTouchLocked = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        galrato.android.eraser.R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.free_menu_up,
                                galrato.android.eraser.R.anim.free_menu_down,
                                galrato.android.eraser.R.anim.free_menu_pop_enter,
                                galrato.android.eraser.R.anim.free_menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                SquareBgFragment.newInstance(this, this, this))
                        .addToBackStack(SquareBgFragment.class.getSimpleName()).commit();
                break;
            }
            // The blur menu receives the background source and the last committed blur, so its
            // preview starts from them.
            case galrato.android.eraser.R.id.btn_square_blur: {
                isTouchLocked = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        galrato.android.eraser.R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.free_menu_up,
                                galrato.android.eraser.R.anim.free_menu_down,
                                galrato.android.eraser.R.anim.free_menu_pop_enter,
                                galrato.android.eraser.R.anim.free_menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                SquareBlurFragment.newInstance(this, originalBitmap, savedBlur))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            }
            case galrato.android.eraser.R.id.btn_square_cascade: {
                isTouchLocked = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        galrato.android.eraser.R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                // Switches to cascade mode with the committed blur before the menu opens, so the
                // preview is already in place.
                SquareView square = squareView;
                square.setBlurSquare(square.squareType, true, savedBlur);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.free_menu_up,
                                galrato.android.eraser.R.anim.free_menu_down,
                                galrato.android.eraser.R.anim.free_menu_pop_enter,
                                galrato.android.eraser.R.anim.free_menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                CascadeFragment.newInstance(this, savedBlur, cascadeLevel))
                        .addToBackStack(CascadeFragment.class.getSimpleName()).commit();
                break;
            }
            // Exit first closes open item menus, and shows ExitDialog only when square_bottombar
            // is empty and content_main holds a SquareFragment; with any other menu open, exit
            // does nothing.
            case galrato.android.eraser.R.id.btn_square_exit:
                if (isSaving) {
                    return;
                }
                if (contentFragment != null) {
                    if (bottomFragment != null) {
                        if (bottomFragment instanceof TextMenuFragment) {
                            isTouchLocked = false;
                            clearCollageSelection();
                            requireActivity().getSupportFragmentManager().popBackStack();
                        }
                        // A text menu stops here after being popped; effect menus stop here with
                        // no change.
                        if (!(bottomFragment instanceof StickerFragment) && !(bottomFragment instanceof StickerOpacityFragment)
                                && !(bottomFragment instanceof OpacityFragment)) {
                            break;
                        }
                        if (bottomFragment instanceof StickerOpacityFragment) {
                            isTouchLocked = false;
                            clearCollageSelection();
                        }
                        // lastEntry ends as the last index below the entry count. A value of 0, 1
                        // or 2 pops one, two or three times; any other value pops none.
                        FragmentManager manager = requireActivity().getSupportFragmentManager();
                        int lastEntry = 0;
                        for (; index < manager.getBackStackEntryCount(); index++) {
                            lastEntry = index;
                        }
                        if (lastEntry == 0) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (lastEntry == 1) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else if (lastEntry == 2) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        break;
                    }
                    if (contentFragment instanceof SquareFragment) {
                        ExitDialog.newInstance(this)
                                .show(requireActivity().getSupportFragmentManager(), ExitDialog.class.getSimpleName());
                    }
                }
                break;
            // The filter screen covers content_square and works on BitmapStore.firstBitmap; its
            // result arrives in onFilterApplied.
            case galrato.android.eraser.R.id.btn_square_filter: {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.lidow_slide_right_enter,
                                galrato.android.eraser.R.anim.lidow_slide_left_exit,
                                galrato.android.eraser.R.anim.lidow_slide_left_enter,
                                galrato.android.eraser.R.anim.lidow_slide_left_exit)
                        .add(galrato.android.eraser.R.id.content_square,
                                FilterFragment.newInstance(BitmapStore.firstBitmap, this, nativeAd))
                        .addToBackStack("SquareFragment").commit();
                break;
            }
            // Frame picks arrive in onSFrameSelected, and applying or cancelling in onFrameApplied
            // or onFrameCancelled.
            case galrato.android.eraser.R.id.btn_square_frame: {
                isTouchLocked = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        galrato.android.eraser.R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.free_menu_up,
                                galrato.android.eraser.R.anim.free_menu_down,
                                galrato.android.eraser.R.anim.free_menu_pop_enter,
                                galrato.android.eraser.R.anim.free_menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                SquareFrameFragment.newInstance(this, this, baseBitmap, savedFrame))
                        .addToBackStack(SquareFrameFragment.class.getSimpleName()).commit();
                break;
            }
            case galrato.android.eraser.R.id.btn_square_original:
                // Pressing while the photo covers the square fits it whole again
                // (transformImage(0), smaller scale); otherwise it covers the square
                // (transformImage(1), larger scale, overflow hidden by the masks). The icon and
                // label then name the mode the next press selects.
                if (showingOriginal) {
                    squareView.transformImage(0);
                    originalPreview.setImageResource(galrato.android.eraser.R.drawable.ic_insquare);
                    originalLabel.setText(getString(galrato.android.eraser.R.string.original));
                    showingOriginal = false;
                    break;
                }
                squareView.transformImage(1);
                originalPreview.setImageResource(galrato.android.eraser.R.drawable.ic_original);
                originalLabel.setText(getString(galrato.android.eraser.R.string.insquare));
                showingOriginal = true;
                break;
            case galrato.android.eraser.R.id.btn_square_popular: {
                isTouchLocked = false;
                topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        galrato.android.eraser.R.anim.free_topbar_down));
                topBar.setVisibility(View.GONE);
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.free_menu_up,
                                galrato.android.eraser.R.anim.free_menu_down,
                                galrato.android.eraser.R.anim.free_menu_pop_enter,
                                galrato.android.eraser.R.anim.free_menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                PopularFragment.newInstance(this, this))
                        .addToBackStack(PopularFragment.class.getSimpleName()).commit();
                break;
            }
            case galrato.android.eraser.R.id.btn_square_save: {
                // Clears the selection and closes an open text or sticker menu, then shows the
                // loading state and saves renderBitmap's output in ImageSaveTask; onSaved opens
                // SaveActivity and onSaveFailed only hides the loader.
                collageView.deselectAll();
                if (contentFragment != null && bottomFragment != null) {
                    if (bottomFragment instanceof TextMenuFragment) {
                        collageView.resetState();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    if (bottomFragment instanceof StickerFragment || bottomFragment instanceof StickerOpacityFragment) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                showLoading();
                new ImageSaveTask(getActivity(), squareView.renderBitmap(), this).execute(new Void[0]);
                break;
            }
            case galrato.android.eraser.R.id.btn_square_sticker: {
                // Collects the first asset of each of the lists sticker1 to sticker9 for
                // StickerFragment; each of the nine lists must exist in StickerRepository. Picked
                // stickers come back through onIconPicked.
                ArrayList list = new ArrayList<>();
                new ArrayList<>();
                for (int i = 1; i <= 9; i++) {
                    list.add(StickerRepository.assetLists.get("sticker" + i).get(0));
                }
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                                galrato.android.eraser.R.anim.menu_pop_enter,
                                galrato.android.eraser.R.anim.menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                StickerFragment.newInstance(null, list, this, this, galrato.android.eraser.R.id.content_square))
                        .addToBackStack(StickerFragment.class.getSimpleName()).commit();
                break;
            }
            case galrato.android.eraser.R.id.btn_square_text: {
                // InputTextFragment is created with update false, so onTextSaved adds a new text
                // item.
                getActivity().getSupportFragmentManager().beginTransaction().add(galrato.android.eraser.R.id.content_main, InputTextFragment.newInstance(this, null, false))
                        .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
                break;
            }
            // The overlay editor receives workBitmap with its effects included, and its result
            // replaces baseBitmap in onBitmapReady.
            case galrato.android.eraser.R.id.btn_square_tools: {
                Bundle bundle = new Bundle();
                bundle.putString("overlay", "TEXTURE");
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.lidow_slide_right_enter,
                                galrato.android.eraser.R.anim.lidow_slide_left_exit,
                                galrato.android.eraser.R.anim.lidow_slide_left_enter,
                                galrato.android.eraser.R.anim.lidow_slide_left_exit)
                        .add(galrato.android.eraser.R.id.content_main, OverlayEditFragment.newInstance(bundle, this, workBitmap))
                        .addToBackStack("OverlayOldFragment").commit();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSaveFailed() {
        hideLoading();
    }

    /**
     * Restores the committed blur and redraws in plain blur mode with square type 0.
     */
    @Override
    public void onBlurCancelled() {
        int level = blurLevel = savedBlur;
        squareView.setBlurSquare(0, false, level);
        showTopBar();
    }

    /**
     * Zoom buttons scale the selected sticker by 0.95 or 1.05 per press, so two zoom-outs give
     * 0.9025.
     */
    @Override
    public void onZoomOut() {
        ((StickerItem) collageView.getCurrentItem()).scale(0.95F);
        collageView.invalidate();
    }

    /**
     * Draws bitmap stretched to exactly workBitmap's size, with separate x and y scales, into a
     * new overlayBitmap; because onDraw maps it with imageMatrix like the photo, it lines up with
     * the photo. For example, a 500 x 500 frame over a 1000 x 800 photo is scaled by 2 and 1.6.
     */
    private void applyFrameBitmap(Bitmap bitmap) {
        overlayBitmap = Bitmap.createBitmap(workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        float scaleX = (float) workBitmap.getWidth() / bitmap.getWidth();
        float scaleY = (float) workBitmap.getHeight() / bitmap.getHeight();
        matrix.reset();
        matrix.postScale(scaleX, scaleY);
        new Canvas(overlayBitmap).drawBitmap(bitmap, matrix, paint);
        squareView.postInvalidate();
    }

    /**
     * Each picked asset becomes a new StickerItem that reports to this fragment, and
     * SharedState.stickerAlpha records its starting opacity. The asset is decoded separately for
     * stickerBitmaps, for the log line and for the item.
     */
    private void addSticker(String path) {
        StickerItem sticker = new StickerItem(collageView);
        sticker.setListener(this);
        stickerBitmaps.add(BitmapLoader.getBitmapFromAsset(getResources(), path));
        AppLog.logWithTag("addStickerView ", " " + BitmapLoader.getBitmapFromAsset(getResources(), path));
        sticker.setBitmap(BitmapLoader.getBitmapFromAsset(getResources(), path));
        collageView.addItem(sticker);
        SharedState.stickerAlpha = sticker.getOpacity();
        collageView.invalidate();
    }

    /**
     * The arguments should carry the photo path under AppKeys.squarePicImage.
     */
    public static SquareFragment newInstance(Bundle bundle) {
        SquareFragment fragment = new SquareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets reopenMenu so the next onItemSelected builds a fresh menu for the pressed item.
     */
    @Override
    public void onItemDeleted(CollageItem item) {
        reopenMenu = true;
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
        if (fragment instanceof TextMenuFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
            collageView.resetState();
            return;
        }
        if (fragment instanceof StickerFragment || fragment instanceof StickerOpacityFragment) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Opens SaveActivity with the saved file path, then clears the loading state.
     */
    @Override
    public void onSaved(String path) {
        Intent intent = new Intent(requireContext(), SaveActivity.class);
        intent.putExtra("save_img_file_path", path);
        startActivity(intent);
        hideLoading();
    }

    /**
     * Fills the selected text item with the asset tiled through a repeating BitmapShader; the
     * current item must be a TextItem. onColorChanged removes the shader again.
     */
    @Override
    public void onTextChanged(String path) {
        Bitmap bitmap = BitmapLoader.getBitmapFromAsset(getResources(), path);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((TextItem) collageView.getCurrentItem()).setShader(shader);
        collageView.invalidate();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * The scaled asset becomes both the tiled colour-mode background and originalBitmap, so a
     * later blur or cascade square is built from it too.
     */
    @Override
    public void onBackgroundPicked(String path) {
        squareView.squareMode = SquareView.MODE_COLOR;
        Bitmap bitmap = originalBitmap = loadAssetBitmap(path);
        squareView.setBackgroundPattern(0, bitmap);
    }

    @Override
    public void onStickerDone() {
        isTouchLocked = false;
        clearCollageSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Same offset as onOpacityChanged: the slider value plus 20.
     */
    @Override
    public void onStickerOpacityChanged(int value) {
        ((StickerItem) collageView.getCurrentItem()).setOpacity(value + 20);
        collageView.invalidate();
    }

    /**
     * Same 0-to-1 mapping as onBlurRadiusChanged, but redraws in plain blur mode with square type
     * 0.
     */
    @Override
    public void onBlurChanged(int i) {
        blurLevel = i == 0 ? i + 1 : i;
        squareView.setBlurSquare(0, false, blurLevel);
    }

    @Override
    public void onMoveLeft() {
        ((StickerItem) this.collageView.getCurrentItem()).move(3, -5.0F, 0.0F);
        this.collageView.invalidate();
    }

    @Override
    public void onMoveDown() {
        ((StickerItem) this.collageView.getCurrentItem()).move(2, 0.0F, 5.0F);
        this.collageView.invalidate();
    }

    @Override
    public void onZoomIn() {
        ((StickerItem) collageView.getCurrentItem()).scale(1.05F);
        collageView.invalidate();
    }

    /**
     * The gallery gets the selected slot, the photo count, a style of 0 and the slot list; its
     * result comes back to onActivityResult under requestCode.
     */
    private void openGallery(int selectedIndex, int count, int requestCode) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", selectedIndex);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", count);
        intent.putExtra("EXTRA_PHOTO_STYPE", 0);
        if (photoList.isEmpty()) {
            fillPhotoList(count);
        }
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoList);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Switches to colour mode with the chosen colour; setBgColor drops any pattern shader.
     */
    @Override
    public void onBackgroundColorSelected(int color) {
        SquareView view = squareView;
        view.squareMode = SquareView.MODE_COLOR;
        view.setBgColor(color);
        squareView.invalidate();
    }

    /**
     * The flare screen leaves its result in BitmapStore.secondBitmap, which becomes the new
     * baseBitmap with the active effects reapplied.
     */
    @Override
    public void onFlareSaved(Bundle bundle) {
        baseBitmap = BitmapStore.secondBitmap;
        refreshWorkBitmap();
        squareView.postInvalidate();
    }

    /**
     * Scales bitmap to fit inside SquareView, keeping its aspect: the side whose ratio to the view
     * is larger is set to the view's size. A 2000 x 1000 bitmap in a 1000 x 1000 view has ratios 2
     * and 1, giving 1000 x 500. Needs a laid-out SquareView with nonzero size.
     */
    public Bitmap scaleToView(Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if ((float) bitmap.getWidth() / squareView.getWidth() > (float) bitmap.getHeight() / squareView.getHeight()) {
            return Bitmap.createScaledBitmap(bitmap, squareView.getWidth(),
                    bitmap.getHeight() * squareView.getWidth() / bitmap.getWidth(), false);
        }
        int height = squareView.getHeight();
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * squareView.getHeight() / bitmap.getHeight(), height, false);
    }

    /**
     * size divided by the square root of count, truncated: count 4 and size 30 give 15.
     */
    private int sizeForCount(int count, float size) {
        double value = size;
        double sqrt = Math.sqrt(count);
        return (int) (value / sqrt);
    }

    private void fillPhotoList(int count) {
        for (int i = 0; i < count; i++) {
            photoList.add(null);
        }
    }

    /**
     * Opens and decodes the asset, closes the stream, then fits the bitmap to the view with
     * scaleToView. An open failure is logged and the null stream is passed on to decodeStream.
     */
    private Bitmap loadAssetBitmap(String path) {
        AssetManager assets = requireContext().getAssets();
        InputStream stream;
        try {
            stream = assets.open(path);
        } catch (IOException e) {
            e.printStackTrace();
            stream = null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaleToView(bitmap);
    }

    @Override
    public void onIconPicked(String path) {
        addSticker(path);
    }

    /**
     * Rotate buttons turn the selected sticker by 2 degrees per press, left negative and right
     * positive.
     */
    @Override
    public void onRotateLeft() {
        ((StickerItem) collageView.getCurrentItem()).rotate(-2.0F);
        collageView.invalidate();
    }

    /**
     * The type check limits this to text items, and a NullPointerException is swallowed; the other
     * text setters below follow the same pattern.
     */
    public void onTextAlphaChanged(int value) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setTextAlpha(value);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    @Override
    public void onColorChanged(@ColorInt int color) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            TextItem currentItem = (TextItem) collageView.getCurrentItem();
            // Clearing the shader removes a texture set by onTextChanged, so the solid colour
            // shows.
            currentItem.setShader(null);
            currentItem.setTextColor(color);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    /**
     * Chooses a blur source, shrinks it with SquareUtil.resize to 400 x 400 and, for a nonzero
     * radius, stack-blurs it with radius * 55 truncated, so 0.5 gives 27. The first call takes
     * originalBitmap; later calls prefer pickedBitmap and fall back to originalBitmap.
     */
    private void prepareBlurBitmap(float radius) {
        if (blurBitmap == null) {
            blurBitmap = originalBitmap;
        } else {
            Bitmap picked = pickedBitmap;
            if (picked != null) {
                blurBitmap = picked;
            } else {
                blurBitmap = originalBitmap;
            }
        }
        blurBitmap = SquareUtil.resize(blurBitmap, 400, 400);
        if (radius != 0.0F) {
            blurBitmap = BitmapBlur.stackBlur(blurBitmap, (int) (radius * 55.0F), true);
        }
    }

    /**
     * When a text item changes, an open text menu is switched back to its first tab.
     */
    @Override
    public void onItemUpdated(CollageItem item) {
        if (item instanceof TextItem) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
            if (fragment instanceof TextMenuFragment) {
                ((TextMenuFragment) fragment).selectTab(0);
            }
        }
    }

    /**
     * Same as onBackgroundPicked, after scaling the bitmap to the view.
     */
    @Override
    public void onBackgroundBitmapSelected(Bitmap bitmap) {
        squareView.squareMode = SquareView.MODE_COLOR;
        Bitmap scaled = originalBitmap = scaleToView(bitmap);
        squareView.setBackgroundPattern(0, scaled);
    }

    public void onTextSpacingChanged(int value) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setTextSpacing(value);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    @Override
    public void onSizeChanged(int size) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setTextSize(size);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    @Override
    public void onPaddingChanged(int padding) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setPaddingText(padding);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    /**
     * Restores blur and cell count from the last apply, redraws the cascade and closes the menu;
     * cellCount follows the same count + 1 rule as onCountChanged.
     */
    @Override
    public void onCascadeCancelled() {
        blurLevel = savedBlur;
        cascadeLevel = savedCascade;
        SquareView view = squareView;
        view.setBlurSquare(view.squareType, true, blurLevel);
        squareView.cellCount = cascadeLevel + 1;
        showTopBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(galrato.android.eraser.R.layout.fragment_square, group, false);
    }

    @Override
    public void onStrokeColorSelected(int color) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setStrokeColor(color);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    @Override
    public void onTextBackgroundSelected(int color) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
                return;
            }
            ((TextItem) collageView.getCurrentItem()).setTextBackgroundColor(color);
            collageView.invalidate();
        } catch (NullPointerException e) {
            // no item selected
        }
    }

    @Override
    public void onTextDone() {
        isTouchLocked = false;
        clearCollageSelection();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Keeps the soft keyboard hidden while this screen is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before initViews, because the load task that initViews posts reads imagePath
        // and displayMetrics.
        loadDisplayInfo();
        initViews();
        loadNativeAd();
        // This ad is the one later passed to FilterFragment: nextInt(2) gives 0 or 1, and the
        // index falls back to 0 when only one ad is cached.
        int adIndex = new Random().nextInt(2);
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            if (adIndex >= AdProvider.getInstance().getNativeAds().size()) {
                adIndex = 0;
            }
            nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(adIndex);
        }
    }

    /**
     * Result of OverlayEditFragment: replaces the photo and reapplies the active effects.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        this.baseBitmap = bitmap;
        refreshWorkBitmap();
        squareView.invalidate();
    }

    /**
     * A confirmed exit from ExitDialog closes the whole activity.
     */
    @Override
    public void onExit() {
        getActivity().finish();
    }

    @Override
    public void onRotateRight() {
        ((StickerItem) collageView.getCurrentItem()).rotate(2.0F);
        collageView.invalidate();
    }

    /**
     * A text menu gets resetState. Sticker, sticker menu and opacity fragments get the same
     * back-stack count that the exit button uses.
     */
    @Override
    public void onItemDeselected(CollageItem item) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
        if (fragment != null) {
            if (fragment instanceof TextMenuFragment) {
                collageView.resetState();
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (fragment instanceof StickerFragment || fragment instanceof StickerOpacityFragment
                    || fragment instanceof OpacityFragment) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                int lastEntry = 0;
                for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                    lastEntry = i;
                }
                if (lastEntry == 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (lastEntry == 1) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (lastEntry == 2) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * With update false, creates a text item in the accent colour, selects it, shows its edit
     * border and opens an expanded TextMenuFragment seeded with its size and padding. With update
     * true, only the text of the selected item changes, and nothing happens if that item is not
     * text.
     */
    private void addOrUpdateText(String text, boolean update) {
        if (!update) {
            TextItem item = new TextItem(collageView);
            item.setText(text);
            item.setListener(this);
            item.setTextColor(requireActivity().getResources().getColor(galrato.android.eraser.R.color.colorAccent));
            textBitmaps.add(item);
            collageView.addItem(item);
            collageView.selectLastItem();
            collageView.invalidate();
            collageView.showEditBorder();
            Fragment fragment = TextMenuFragment.newInstance(galrato.android.eraser.R.id.collageview_square, this,
                    this, this, this);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXPAND_KEY", true);
            bundle.putFloat("TEXT_SIZE", item.getTextSize());
            bundle.putFloat("PADDING_TEXT", item.getPaddingText());
            fragment.setArguments(bundle);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                            galrato.android.eraser.R.anim.menu_pop_enter, galrato.android.eraser.R.anim.menu_pop_exit)
                    .add(galrato.android.eraser.R.id.square_bottombar, fragment)
                    .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
        } else if (collageView.getCurrentItem() instanceof TextItem) {
            ((TextItem) collageView.getCurrentItem()).setText(text);
        }
    }

    /**
     * Binds headline, call-to-action, icon and rating or advertiser into the ad layout, then
     * registers the ad with the view. A missing icon is hidden as INVISIBLE; when a star rating
     * exists it is shown and the advertiser view is left as is, otherwise the rating is hidden and
     * the advertiser shown if present.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(galrato.android.eraser.R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(galrato.android.eraser.R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(galrato.android.eraser.R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(galrato.android.eraser.R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(galrato.android.eraser.R.id.ad_advertiser));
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
     * Largest tile side memory allows: sqrt(available bytes / (count * 30)), capped by
     * sizeForCount(count, size). A nonpositive root, including a negative memory estimate whose
     * root is NaN and casts to 0, falls back to the cap. Example: 120,000,000 bytes and count 4
     * give sqrt(1,000,000) = 1000; with size 2048 the cap is 1024, so the result is 1000.
     */
    private int maxTileSize(Context context, int count, float size) {
        double memory = availableMemory();
        double perTile = count * SIZE_FACTOR;
        int tileSize = (int) Math.sqrt(memory / perTile);
        return Math.min(tileSize <= 0 ? sizeForCount(count, size) : tileSize, sizeForCount(count, size));
    }

    /**
     * Two passes: the first reads only the bounds, the second decodes with a power-of-two
     * inSampleSize. The sample doubles while half the longer side still exceeds maxSize, so a 4000
     * x 3000 asset with maxSize 1024 gets 2 and decodes near 2000 x 1500; the longer side can end
     * up to twice maxSize. A missing asset returns null.
     */
    private Bitmap decodeSampledAsset(Resources resources, String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        try {
            BitmapFactory.decodeStream(resources.getAssets().open(path), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        while (Math.max(outWidth, outHeight) / 2 > maxSize) {
            outWidth /= 2;
            outHeight /= 2;
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        Log.d("decodeFile ", " " + sampleSize);
        try {
            bitmap = BitmapFactory.decodeStream(resources.getAssets().open(path), null, decodeOptions);
        } catch (IOException e) {
            // a missing asset leaves the result null
        }
        return bitmap;
    }

    /**
     * Editing a text item reopens InputTextFragment with its text and update true, so onTextSaved
     * changes that item in place.
     */
    @Override
    public void onItemEdit(CollageItem item) {
        if (item instanceof TextItem) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .add(galrato.android.eraser.R.id.content_main,
                            InputTextFragment.newInstance(this, ((TextItem) item).getText(), true))
                    .addToBackStack(InputTextFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * If an effect menu is in square_bottombar, showTopBar runs first. For stickers and text,
     * reopenMenu (set by onItemDeleted) forces a new menu and is then cleared; otherwise a menu is
     * added only when the matching one is not already there. EXPAND_KEY is true only when the
     * item was not already the selected one.
     */
    @Override
    public void onItemSelected(CollageItem item, boolean reselected) {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
        if (fragment != null && (fragment instanceof PopularFragment
                || fragment instanceof SquareBlurFragment
                || fragment instanceof SquareBgFragment
                || fragment instanceof CascadeFragment
                || fragment instanceof SquareFrameFragment)) {
            showTopBar();
        }
        if (item instanceof StickerItem) {
            // Without reopenMenu, an open sticker picker is closed before the opacity menu is
            // considered.
            if (!reopenMenu && fragment instanceof StickerFragment) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            if (reopenMenu) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                                galrato.android.eraser.R.anim.menu_pop_enter,
                                galrato.android.eraser.R.anim.menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                StickerOpacityFragment.newInstance(null, this, this, ((StickerItem) item).getOpacity()))
                        .addToBackStack(StickerOpacityFragment.class.getSimpleName()).commit();
                reopenMenu = false;
                return;
            }
            // Adds the opacity menu only if one is not already showing, so reselecting a sticker
            // does not stack menus.
            if (!(fragment instanceof StickerOpacityFragment)) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                                galrato.android.eraser.R.anim.menu_pop_enter,
                                galrato.android.eraser.R.anim.menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar,
                                StickerOpacityFragment.newInstance(null, this, this, ((StickerItem) item).getOpacity()))
                        .addToBackStack(StickerOpacityFragment.class.getSimpleName()).commit();
            }
        } else if (item instanceof TextItem) {
            // Selecting text closes an open sticker picker first.
            if (fragment instanceof StickerFragment) {
                requireActivity().getSupportFragmentManager().popBackStack();
            }
            if (reopenMenu) {
                TextItem text = (TextItem) item;
                Fragment menuFragment = TextMenuFragment.newInstance(galrato.android.eraser.R.id.collageview_square,
                        this, this, this, this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXPAND_KEY", !reselected);
                bundle.putFloat("TEXT_SIZE", text.getTextSize());
                bundle.putFloat("PADDING_TEXT", text.getPaddingText());
                menuFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                                galrato.android.eraser.R.anim.menu_pop_enter,
                                galrato.android.eraser.R.anim.menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar, menuFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
                reopenMenu = false;
                return;
            }
            if (!(fragment instanceof TextMenuFragment)) {
                TextItem text = (TextItem) item;
                Fragment menuFragment = TextMenuFragment.newInstance(galrato.android.eraser.R.id.collageview_square,
                        this, this, this, this);
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXPAND_KEY", !reselected);
                bundle.putFloat("TEXT_SIZE", text.getTextSize());
                bundle.putFloat("PADDING_TEXT", text.getPaddingText());
                menuFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(galrato.android.eraser.R.anim.menu_up, galrato.android.eraser.R.anim.menu_down,
                                galrato.android.eraser.R.anim.menu_pop_enter,
                                galrato.android.eraser.R.anim.menu_pop_exit)
                        .add(galrato.android.eraser.R.id.square_bottombar, menuFragment)
                        .addToBackStack(TextMenuFragment.class.getSimpleName()).commit();
            }
        }
    }

    /**
     * A selected item must exist here; the method returns unless it is text.
     */
    @Override
    public void onFontSelected(Typeface typeface) {
        if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) {
            return;
        }
        ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
        collageView.invalidate();
    }

    /**
     * The crop result also goes to BitmapStore.secondBitmap, the slot onFlareSaved reads.
     */
    @Override
    public void onCropSaved(Bitmap bitmap) {
        BitmapStore.secondBitmap = bitmap;
        baseBitmap = BitmapStore.secondBitmap;
        refreshWorkBitmap();
        squareView.invalidate();
    }

    @Override
    public void onTextSaved(String text, boolean update) {
        addOrUpdateText(text, update);
    }

    /**
     * resultCode -1 is RESULT_OK. requestPhoto replaces originalBitmap, the background source,
     * redraws in blur mode and updates an open SquareBlurFragment; a null decode changes nothing.
     * requestGallery decodes at screen size and hands the photo to CropFragment, whose result
     * arrives in onCropSaved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == requestPhoto) {
            String path = ((PhotoModel) data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS").get(0)).path;
            this.displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            BitmapDecoder decoder = new BitmapDecoder(getActivity());
            DisplayMetrics metrics = this.displayMetrics;
            pickedBitmap = decoder.decode(path, metrics.widthPixels, metrics.heightPixels);
            Bitmap bitmap = pickedBitmap;
            if (bitmap != null) {
                originalBitmap = bitmap;
                squareView.setBlurSquare(0, false, this.blurLevel);
                squareView.invalidate();
                Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
                if (fragment instanceof SquareBlurFragment) {
                    ((SquareBlurFragment) fragment).loadPreview(pickedBitmap);
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == requestGallery) {
            if (data == null) {
                return;
            }
            ArrayList photos = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            Bitmap bitmap = new BitmapDecoder(getContext())
                    .decode(((PhotoModel) photos.get(0)).path, LayoutUtil.getScreenWidthPx(requireContext()),
                            LayoutUtil.getScreenHeightPx(requireContext()));
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(galrato.android.eraser.R.anim.lidow_slide_right_enter,
                            galrato.android.eraser.R.anim.lidow_slide_left_exit,
                            galrato.android.eraser.R.anim.lidow_slide_left_enter,
                            galrato.android.eraser.R.anim.lidow_slide_left_exit)
                    .add(galrato.android.eraser.R.id.content_main,
                            CropFragment.newInstance(bitmap, this, false))
                    .addToBackStack(CropFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Cancelling the exit dialog leaves the screen as it is.
     */
    public void onExitCancelled() {
    }

    public void onCropCancelled() {
    }

    @Override
    public void onItemTouched(CollageItem item) {
    }

    /**
     * Callback for handing saved state out as a Bundle; the saveListener field has this type.
     */
    public interface SaveStateListener {
        void onSaveState(Bundle bundle);
    }

    /**
     * Draws the square canvas and moves the photo by touch. Layers in onDraw, bottom to top:
     * colour or pattern background in colour mode, the background square and its cascade copies in
     * blur and cascade modes, workBitmap under imageMatrix, overlayBitmap, extraLayer, dashed
     * centre guides while a rotation snaps, then white masks over everything outside the box.
     * Drag, pinch and two-finger rotation all edit imageMatrix, and renderBitmap repeats the
     * layers into a larger bitmap for saving.
     */
    class SquareView extends View {
        /**
         * squareMode values: MODE_COLOR fills the box with backgroundPaint, MODE_BLUR draws
         * squareBitmap, MODE_CASCADE draws it plus cellCount nested copies.
         */
        public static final int MODE_BLUR = 1;
        public static final int MODE_CASCADE = 2;
        public static final int MODE_COLOR = 0;
        private static final int INVALID_POINTER = -1;
        public static final int COLOR_NONE = -1;
        private static final int MAX_SIZE = 2048;
        /**
         * ratioMode values: RATIO_SQUARE makes the box a square, RATIO_ORIGINAL gives it the
         * image's aspect.
         */
        public static final int RATIO_ORIGINAL = 1;
        public static final int RATIO_SQUARE = 0;
        /**
         * Optional layer drawn over the photo with imageMatrix whenever it is set and not
         * recycled.
         */
        Bitmap extraLayer;
        /**
         * Last position of the dragging pointer; ACTION_MOVE translates by the difference.
         */
        float lastTouchX;
        float lastTouchY;
        /**
         * Top-left corner of the box in view pixels, set by updateLayout.
         */
        int offsetX;
        int offsetY;
        Bitmap patternBitmap;
        /**
         * Background made by SquareProcessor from originalBitmap in setBlurSquare.
         */
        Bitmap squareBitmap;
        SquareProcessor squareProcessor;
        int squareMode;
        Paint guidePaint;
        /**
         * Guides mapped through imageMatrix, refilled on every draw while showGuides is set.
         */
        Path transformedVerticalGuide;
        Path transformedHorizontalGuide;
        /**
         * Set while a rotation is snapped to a right angle; cleared when fingers lift.
         */
        boolean showGuides;
        /**
         * A quarter of the box size, recomputed in each onDraw; the cascade steps divide it.
         */
        float insetX;
        float insetY;
        RectF[] cascadeRects;
        RectF[] frameRects;
        /**
         * Number of cascade copies; onCountChanged sets it to the slider value plus 1.
         */
        int cellCount;
        int ratioMode;
        /**
         * Region of squareBitmap copied into each cascade cell.
         */
        Rect srcRect;
        /**
         * Square type reported by the processor after each build, reused when the cascade is
         * redrawn.
         */
        private int squareType;
        float[] centerPoints;
        PointF center;
        /**
         * Id of the dragging pointer, or INVALID_POINTER between gestures.
         */
        private int activePointerId;
        /**
         * Scratch rectangle reset to the image size and mapped through imageMatrix in
         * isInsideImage.
         */
        private RectF imageBounds;
        private RectF tempBounds;
        float[] touchPoint;
        Matrix tempMatrix;
        /**
         * Scratch array for Matrix.getValues in getMatrixAngle.
         */
        float[] matrixValues;
        /**
         * Per-event pinch factor, clamped to 0.1..5 before it is applied.
         */
        float scaleFactor;
        /**
         * Angle the rotation tracker reported at the previous event; each event rotates by the
         * difference, and a pointer-up resets it to 0.
         */
        float lastAngle;
        /**
         * Snap window in degrees around 0, 90, 180, -90 and -180.
         */
        float snapThreshold;
        RotationTracker.OnRotationListener rotationListener;
        int viewWidth;
        /**
         * View height minus the fragment's bottomOffset; the box has to fit in it.
         */
        int contentHeight;
        int viewHeight;
        Paint bitmapPaint;
        /**
         * Maps workBitmap, the overlays and the guides into the view; every gesture and
         * transformImage edits it.
         */
        Matrix imageMatrix;
        Matrix baseMatrix;
        /**
         * Box size in view pixels, square or image-shaped according to ratioMode.
         */
        int boxWidth;
        int boxHeight;
        /**
         * Size of workBitmap when the view was built, updated by crop; layout, guides and
         * hit-tests use it.
         */
        float imageWidth;
        float imageHeight;
        Path verticalGuide;
        Path horizontalGuide;
        private RotationTracker rotationTracker;
        /**
         * Opaque white paint that covers the margins around the box.
         */
        Paint maskPaint;
        Paint highlightPaint;
        /**
         * Places squareBitmap so it covers the box; set by setMatrixCenter.
         */
        Matrix squareMatrix;
        Paint backgroundPaint;

        /**
         * workBitmap must already be set, since its size becomes imageWidth and imageHeight;
         * LoadImageTask sets it just before calling this. The constructor also installs the
         * fragment's ScaleGestureDetector and the rotation tracker and lays out the box through
         * updateLayout.
         */
        public SquareView(Context context, int width, int height) {
            super(context);
            squareMode = MODE_COLOR;
            guidePaint = new Paint();
            transformedVerticalGuide = new Path();
            transformedHorizontalGuide = new Path();
            showGuides = false;
            insetX = 120.0F;
            insetY = 120.0F;
            // frameRects and cascadeRects name one shared array of four RectF. onDraw fills it for
            // the cascade cells and applyFrame fills it for the frame copies, each just before
            // drawing. Neither may index past 3.
            frameRects = cascadeRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cellCount = 4;
            ratioMode = RATIO_SQUARE;
            srcRect = new Rect();
            squareType = 14;
            centerPoints = new float[2];
            center = new PointF();
            activePointerId = INVALID_POINTER;
            imageBounds = new RectF();
            tempBounds = new RectF();
            touchPoint = new float[2];
            tempMatrix = new Matrix();
            matrixValues = new float[9];
            scaleFactor = 1.0F;
            lastAngle = 0.0F;
            snapThreshold = 4.0F;
            // Turns the tracker's running angle into per-event rotation of imageMatrix about the
            // image centre, snapping to right angles.
            rotationListener = new RotationTracker.OnRotationListener() {
                @Override
                public void onRotation(RotationTracker tracker) {
                    float angle = tracker.getAngle();
                    // getMatrixAngle reads atan2 of MSKEW_X over MSCALE_X, which moves by -d for
                    // postRotate(d); so current - lastAngle + angle is the angle it will read
                    // after this event's postRotate(lastAngle - angle).
                    float current = getMatrixAngle(imageMatrix);
                    // snap the rotation to the nearest right angle
                    if (current == 0.0F || current == 90.0F || current == 180.0F || current == -180.0F || current == -90.0F) {
                        // Already on a right angle: a move under 4 degrees since the last applied
                        // event is dropped, holding the snap and showing the guides. lastAngle is
                        // not updated, so small moves add up until they leave the window.
                        if (Math.abs(lastAngle - angle) < snapThreshold) {
                            showGuides = true;
                            return;
                        }
                    }
                    // Within 4 degrees of a target, angle is rewritten so the read angle lands
                    // exactly on it. Example: current 2, lastAngle 10 and tracker 9 give 1, so
                    // angle becomes 8 and the photo turns by postRotate(2), reading 0 afterwards.
                    if (Math.abs(current - lastAngle + angle) < snapThreshold) {
                        angle = lastAngle - current;
                        showGuides = true;
                    } else if (Math.abs(90.0F - (current - lastAngle + angle)) < snapThreshold) {
                        angle = lastAngle + 90.0F - current;
                        showGuides = true;
                    } else if (Math.abs(180.0F - (current - lastAngle + angle)) < snapThreshold) {
                        angle = lastAngle + 180.0F - current;
                        showGuides = true;
                    } else if (Math.abs(-180.0F - (current - lastAngle + angle)) < snapThreshold) {
                        angle = lastAngle - 180.0F - current;
                        showGuides = true;
                    } else if (Math.abs(-90.0F - (current - lastAngle + angle)) < snapThreshold) {
                        angle = lastAngle - 90.0F - current;
                        showGuides = true;
                    } else {
                        showGuides = false;
                    }
                    // The pivot is the mapped image centre, so the photo turns in place.
                    PointF pivot = getImageCenter();
                    imageMatrix.postRotate(lastAngle - angle, pivot.x, pivot.y);
                    lastAngle = angle;
                    SquareView.this.invalidate();
                }
            };
            viewWidth = width;
            contentHeight = (int) (height - SquareFragment.this.bottomOffset);
            viewHeight = height;
            bitmapPaint = new Paint();
            imageMatrix = new Matrix();
            baseMatrix = new Matrix();
            bitmapPaint.setColor(-1);
            boxHeight = boxWidth = Math.min(width, height);
            new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
            imageWidth = SquareFragment.this.workBitmap.getWidth();
            imageHeight = SquareFragment.this.workBitmap.getHeight();
            imageBounds.set(0.0F, 0.0F, imageWidth, imageHeight);
            // Guide stroke and dash length follow the view width: 1080 px wide gives 9 px strokes,
            // 9 on and 9 off; a nonpositive width falls back to 5.
            float strokeWidth = viewWidth / 120.0F;
            if (strokeWidth <= 0.0F) {
                strokeWidth = 5.0F;
            }
            guidePaint.setStrokeWidth(strokeWidth);
            Paint paint = guidePaint;
            float[] intervals = {strokeWidth, strokeWidth};
            paint.setPathEffect(new DashPathEffect(intervals, 0.0F));
            verticalGuide = new Path();
            horizontalGuide = new Path();
            updateLayout();
            // The fragment's scaleDetector is created here, so it exists only once a SquareView
            // does.
            SquareFragment.this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            rotationTracker = new RotationTracker(rotationListener);
            maskPaint = new Paint();
            maskPaint.setColor(-1);
            highlightPaint = new Paint();
            highlightPaint.setColor(-256);
            highlightPaint.setStrokeWidth(20.0F);
            squareMatrix = new Matrix();
            backgroundPaint = new Paint(1);
            backgroundPaint.setColor(-1);
            guidePaint.setColor(-1);
            guidePaint.setStyle(Paint.Style.STROKE);
            updateGuides();
        }

        /**
         * Redraws the box contents into a new bitmap for saving: the translate moves the box's
         * corner to the origin, then scale maps the box's longer side to
         * SizeUtil.scaleSize(MAX_SIZE). cascadeRects keeps the positions from the last onDraw.
         * Collage items are converted by collectItems and drawn last, stickers with their opacity
         * as alpha, then text.
         */
        private Bitmap renderBitmap() {
            bitmapPaint.setAntiAlias(true);
            float maxSide = Math.max(boxHeight, this.boxWidth);
            float scale = SizeUtil.scaleSize(MAX_SIZE) / maxSide;
            int boxWidth = this.boxWidth;
            int width = (int) (boxWidth * scale);
            int height = (int) (boxHeight * scale);
            // Width and height are boxWidth * scale and boxHeight * scale truncated, e.g. a 1000
            // px box with a scale of 2.048 gives 2048; a product that truncates to 0 falls back to
            // the box size.
            Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : boxWidth, height <= 0 ? boxHeight : height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.reset();
            // postTranslate then postScale: a view point (x, y) lands at ((x - offsetX) * scale,
            // (y - offsetY) * scale).
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);
            if (squareMode == MODE_COLOR) {
                int left = offsetX;
                int top = offsetY;
                canvas.drawRect(left, top, left + this.boxWidth, top + boxHeight, backgroundPaint);
            }
            Bitmap square = this.squareBitmap;
            int index = 0;
            if (square != null && !square.isRecycled()) {
                int mode = squareMode;
                if (mode == MODE_BLUR || mode == MODE_CASCADE) {
                    canvas.drawBitmap(this.squareBitmap, squareMatrix, bitmapPaint);
                    if (squareMode == MODE_CASCADE) {
                        for (int i = 0; i < cellCount; i++) {
                            canvas.drawBitmap(this.squareBitmap, srcRect, cascadeRects[i], bitmapPaint);
                        }
                    }
                }
            }
            canvas.drawBitmap(SquareFragment.this.workBitmap, imageMatrix, bitmapPaint);
            // Here the overlay is drawn whenever it exists and is not recycled, whatever
            // overlayEnabled holds.
            if (SquareFragment.this.overlayBitmap != null && !SquareFragment.this.overlayBitmap.isRecycled()) {
                canvas.drawBitmap(SquareFragment.this.overlayBitmap, imageMatrix, bitmapPaint);
            }
            AppLog.log("newBtmWidth " + this.boxWidth);
            collectItems(this.boxWidth);
            TextPaint paint = new TextPaint();
            for (int i = 0; i < SquareFragment.this.stickerItems.size(); i++) {
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha(SquareFragment.this.stickerItems.get(i).getAlpha());
                canvas.drawBitmap(SquareFragment.this.stickerItems.get(i).getBitmap(),
                        SquareFragment.this.stickerItems.get(i).getMatrix(), alphaPaint);
            }
            for (; index < SquareFragment.this.textItems.size(); index++) {
                paint.setColor(SquareFragment.this.textItems.get(index).getPaint().getColor());
                paint.setTypeface(SquareFragment.this.textItems.get(index).getPaint().getTypeface());
                paint.setShader(SquareFragment.this.textItems.get(index).getPaint().getShader());
                canvas.drawBitmap(SquareFragment.this.textItems.get(index).getBitmap(),
                        SquareFragment.this.textItems.get(index).getMatrix(), paint);
            }
            return bitmap;
        }

        /**
         * Both guides pass through the image centre and extend a fifth of the image beyond each
         * edge, in image coordinates, and onDraw maps them with imageMatrix. For a 1000 x 500
         * image the vertical line runs at x 500 from y -100 to 600.
         */
        private void updateGuides() {
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(imageWidth / 2.0F, -imageHeight / 5.0F);
            verticalGuide.lineTo(imageWidth / 2.0F, imageHeight * 6.0F / 5.0F);
            horizontalGuide.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            horizontalGuide.lineTo(imageWidth * 6.0F / 5.0F, imageHeight / 2.0F);
        }

        /**
         * Drops every effect by pointing workBitmap back at baseBitmap; callers then reapply the
         * effects still wanted.
         */
        private void resetWorkBitmap() {
            SquareFragment.this.workBitmap = SquareFragment.this.baseBitmap;
            postInvalidate();
        }

        /**
         * Recomputes the box, centres it in the content area, fits the photo inside it and refits
         * the background square. Example: view 1000 wide, content 1200 high, square mode: box
         * 1000, offsetX 0, offsetY topOffset + 100; a 2000 x 1000 image gets scale 0.5 and sits
         * 250 px below the box top.
         */
        public void updateLayout() {
            int ratioMode = this.ratioMode;
            if (ratioMode == RATIO_SQUARE) {
                boxHeight = boxWidth = Math.min(viewWidth, contentHeight);
            } else if (ratioMode == RATIO_ORIGINAL) {
                // RATIO_ORIGINAL scales the image to fit the content area and gives the box that
                // size.
                float fit = Math.min(viewWidth / imageWidth, contentHeight / imageHeight);
                boxWidth = (int) (imageWidth * fit);
                boxHeight = (int) (imageHeight * fit);
            }
            offsetX = Math.abs(viewWidth - boxWidth) / 2;
            Log.d("setViewSize ", " " + offsetX + "__" + viewWidth + "___" + boxWidth);
            offsetY = (int) (SquareFragment.this.topOffset + Math.abs(contentHeight - boxHeight) / 2);
            Log.d("setViewSize ", " 11111111 " + offsetY + "__" + contentHeight + "___" + boxHeight + "__" + SquareFragment.this.topOffset);
            float scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
            float left = offsetX + (boxWidth - imageWidth * scale) / 2.0F;
            float top = offsetY + (boxHeight - imageHeight * scale) / 2.0F;
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(left, top);
            updateGuides();
            // The background square is refitted only when one exists and is not recycled.
            Bitmap square = this.squareBitmap;
            if (square != null && !square.isRecycled()) {
                setMatrixCenter(squareMatrix, this.squareBitmap.getWidth(), this.squareBitmap.getHeight());
                updateSourceRect(this.squareBitmap.getWidth(), this.squareBitmap.getHeight());
            }
            invalidate();
        }

        /**
         * Draws the layers listed on the class; the cascade rectangles are recomputed here on
         * every frame before use.
         */
        @Override
        public void onDraw(Canvas canvas) {
            int boxWidth = this.boxWidth;
            this.insetX = boxWidth / 4;
            int boxHeight = this.boxHeight;
            insetY = boxHeight / 4;
            if (squareMode == MODE_COLOR) {
                int left = offsetX;
                int top = offsetY;
                canvas.drawRect(left, top, left + boxWidth, top + boxHeight, backgroundPaint);
            }
            int index = 0;
            if (squareMode == MODE_CASCADE) {
                // Each cascade copy is inset by (i + 1) steps, a step being a quarter of the box
                // divided by cellCount + 1. For a 1000 px box and cellCount 4 the step is 50,
                // giving insets of 50, 100, 150 and 200 per side.
                float stepX = this.insetX / (this.cellCount + 1);
                float stepY = insetY / (this.cellCount + 1);
                for (int i = 0; i < this.cellCount; i++) {
                    RectF rect = cascadeRects[i];
                    float position = i + 1;
                    float dx = position * stepX;
                    float dy = position * stepY;
                    rect.set(offsetX + dx, offsetY + dy, offsetX + this.boxWidth - dx, offsetY + this.boxHeight - dy);
                }
            }
            Bitmap square = this.squareBitmap;
            if (square != null && !square.isRecycled()) {
                int mode = squareMode;
                if (mode == MODE_BLUR || mode == MODE_CASCADE) {
                    canvas.drawBitmap(this.squareBitmap, squareMatrix, bitmapPaint);
                    if (squareMode == MODE_CASCADE) {
                        for (; index < this.cellCount; index++) {
                            canvas.drawBitmap(this.squareBitmap, srcRect, cascadeRects[index], bitmapPaint);
                        }
                    }
                }
            }
            canvas.drawBitmap(SquareFragment.this.workBitmap, imageMatrix, bitmapPaint);
            // overlayBitmap is drawn whenever overlayEnabled is set. onSFrameSelected and
            // onFrameCancelled set the flag and build the bitmap in the same call on the UI
            // thread.
            if (SquareFragment.this.overlayEnabled) {
                canvas.drawBitmap(SquareFragment.this.overlayBitmap, imageMatrix, bitmapPaint);
            }
            Bitmap bitmap = extraLayer;
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(extraLayer, imageMatrix, bitmapPaint);
            }
            if (showGuides) {
                verticalGuide.transform(imageMatrix, transformedVerticalGuide);
                horizontalGuide.transform(imageMatrix, transformedHorizontalGuide);
                canvas.drawPath(transformedVerticalGuide, guidePaint);
                canvas.drawPath(transformedHorizontalGuide, guidePaint);
            }
            // Four white rectangles cover the strips above, below, left and right of the box,
            // hiding any part of the photo dragged outside it.
            canvas.drawRect(0.0F, 0.0F, viewWidth, offsetY, maskPaint);
            canvas.drawRect(offsetX, offsetY + this.boxHeight, viewWidth, viewHeight, maskPaint);
            canvas.drawRect(0.0F, 0.0F, offsetX, viewHeight, maskPaint);
            canvas.drawRect(offsetX + this.boxWidth, offsetY, viewWidth, viewHeight, maskPaint);
        }

        /**
         * Touch is locked whenever a sticker, opacity or text menu sits in square_bottombar and
         * unlocked once the bar is empty; with another menu open the previous lock state holds.
         * When unlocked, every event goes to the pinch detector and the rotation tracker before
         * the drag handling below.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Fragment fragment = SquareFragment.this.getActivity().getSupportFragmentManager().findFragmentById(galrato.android.eraser.R.id.square_bottombar);
            int pointerIndex = 0;
            if (fragment == null) {
                SquareFragment.this.isTouchLocked = false;
            } else if (fragment instanceof StickerFragment || fragment instanceof StickerOpacityFragment
                    || fragment instanceof OpacityFragment
                    || fragment instanceof TextMenuFragment) {
                AppLog.log("onTouchEvent " + fragment + "__" + SquareFragment.this.isTouchLocked);
                SquareFragment.this.isTouchLocked = true;
            }
            if (SquareFragment.this.isTouchLocked) {
                return true;
            }
            AppLog.log("onTouchEvent ");
            SquareFragment.this.scaleDetector.onTouchEvent(event);
            rotationTracker.onTouchEvent(event);
            int action = event.getAction();
            int actionMasked = action & MotionEvent.ACTION_MASK;
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                // A touch that starts outside the photo's bounding box returns false, so the rest
                // of that gesture is not delivered here.
                if (!isInsideImage(x, y)) {
                    return false;
                }
                lastTouchX = x;
                lastTouchY = y;
                activePointerId = event.getPointerId(0);
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                showGuides = false;
                activePointerId = INVALID_POINTER;
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                // If activePointerId is not in this event, findPointerIndex returns -1 and reading
                // with it throws; the catch logs and skips that move.
                try {
                    int findPointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(findPointerIndex);
                    float y = event.getY(findPointerIndex);
                    imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                showGuides = false;
                activePointerId = INVALID_POINTER;
            } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                showGuides = false;
                lastAngle = 0.0F;
                // If the lifting pointer was the dragging one, dragging moves to another pointer:
                // index 1 when index 0 lifts, otherwise index 0.
                int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (event.getPointerId(upIndex) == activePointerId) {
                    if (upIndex == 0) {
                        pointerIndex = 1;
                    }
                    lastTouchX = event.getX(pointerIndex);
                    lastTouchY = event.getY(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                }
            }
            postInvalidate();
            return true;
        }

        /**
         * Switches between a square and an image-shaped box and lays out again.
         */
        public void toggleRatio() {
            ratioMode = ratioMode == RATIO_SQUARE ? RATIO_ORIGINAL : RATIO_SQUARE;
            updateLayout();
        }

        void setBgColor(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(1);
            }
            // Clearing the shader means a colour replaces any pattern.
            backgroundPaint.setShader(null);
            backgroundPaint.setColor(color);
            postInvalidate();
        }

        /**
         * With reset, workBitmap goes back to baseBitmap. Otherwise four copies of bitmap are
         * drawn into a new same-size bitmap, copy i inset by i steps, a step being a sixth of the
         * box's integer quarter. A 1000 px box gives a step of 41.67 and horizontal insets 0,
         * 41.67, 83.33 and 125, and each copy's top edge starts at offsetX plus its vertical
         * inset.
         */
        public void applyFrame(Bitmap bitmap, boolean reset) {
            if (reset) {
                resetWorkBitmap();
                return;
            }
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            float quarterWidth = boxWidth / 4;
            float quarterHeight = boxHeight / 4;
            Paint paint = new Paint();
            int index = 0;
            paint.setColor(0);
            paint.setAntiAlias(true);
            canvas.drawRect(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight(), paint);
            new RectF().set(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
            float stepX = quarterWidth / 6.0F;
            float stepY = quarterHeight / 6.0F;
            for (int i = 0; i < 4; i++) {
                RectF rect = this.frameRects[i];
                float position = i;
                float dx = position * stepX;
                float top = offsetX;
                float dy = position * stepY;
                rect.set(dx, top + dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                for (; index < 4; index++) {
                    canvas.drawBitmap(bitmap, null, this.frameRects[index], new Paint());
                }
            }
            SquareFragment.this.workBitmap = result;
            postInvalidate();
        }

        /**
         * Returns a copy of bitmap whose outer bands of size pixels are masked by gradients; a
         * null or recycled bitmap is returned as given. The copy is filled with -1 (opaque white),
         * the bitmap is drawn over it, then each band is drawn with DST_IN, which keeps the copy
         * only as far as the gradient's alpha allows. Each gradient reaches -1 at the band's inner
         * edge, so the interior is untouched; width 1000 and size 200 give bands 0 to 200 and 800
         * to 1000, and corners are masked twice.
         */
        private Bitmap fadeEdges(int size, Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap result;
                try {
                    // If allocating a full-size bitmap fails (an Exception or OutOfMemoryError),
                    // half size and then quarter size are tried.
                    result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (Exception | OutOfMemoryError e) {
                    try {
                        result = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                                Bitmap.Config.ARGB_8888);
                    } catch (Exception | OutOfMemoryError e1) {
                        result = Bitmap.createBitmap(bitmap.getWidth() / 4, bitmap.getHeight() / 4,
                                Bitmap.Config.ARGB_8888);
                    }
                }
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                paint.setColor(-1);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawRect(rect, paint);
                canvas.drawBitmap(bitmap, null, rect, paint);
                Paint fadePaint = new Paint();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float edge = size;
                fadePaint.setShader(new LinearGradient(0.0F, 0.0F, edge, 0.0F, 16777215, -1, Shader.TileMode.CLAMP));
                fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                float bottom = height;
                canvas.drawRect(0.0F, 0.0F, edge, bottom, fadePaint);
                float rightStart = width - size;
                float right = width;
                fadePaint.setShader(new LinearGradient(rightStart, 0.0F, right, 0.0F, -1, 16777215,
                        Shader.TileMode.CLAMP));
                canvas.drawRect(rightStart, 0.0F, right, bottom, fadePaint);
                fadePaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, edge, 16777215, -1, Shader.TileMode.CLAMP));
                canvas.drawRect(0.0F, 0.0F, right, edge, fadePaint);
                float bottomStart = height - size;
                fadePaint.setShader(new LinearGradient(0.0F, bottomStart, 0.0F, bottom, -1, 16777215,
                        Shader.TileMode.CLAMP));
                canvas.drawRect(0.0F, bottomStart, right, bottom, fadePaint);
                return result;
            }
            return bitmap;
        }

        /**
         * Ratio of width to collageView's width, e.g. 1000 over 800 gives 1.25; collectItems
         * scales item matrices by it.
         */
        private float widthRatio(int width) {
            return width * 1.0F / SquareFragment.this.collageView.getWidth();
        }

        /**
         * resId -1 clears the pattern to white; otherwise the decoded resource is tiled, and a
         * failed decode leaves the shader as it was.
         */
        void setPatternResource(int resId) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(1);
                backgroundPaint.setColor(-1);
            }
            if (resId == -1) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(-1);
                postInvalidate();
                return;
            }
            this.patternBitmap = BitmapFactory.decodeResource(getResources(), resId);
            Bitmap pattern = this.patternBitmap;
            if (pattern != null) {
                backgroundPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            postInvalidate();
        }

        /**
         * Centres a region of ratioWidth : ratioHeight aspect in a width x height bitmap. With
         * both ratios at 1 it is the centred square of the shorter side, so 400 x 300 gives (50,
         * 0, 350, 300).
         */
        void computeSourceRect(float width, float height) {
            float targetHeight;
            float targetWidth;
            if (SquareFragment.this.ratioWidth * width / SquareFragment.this.ratioHeight < height) {
                targetHeight = SquareFragment.this.ratioWidth * width / SquareFragment.this.ratioHeight;
                targetWidth = width;
            } else {
                targetWidth = SquareFragment.this.ratioHeight * height / SquareFragment.this.ratioWidth;
                targetHeight = height;
            }
            int left = (int) ((width - targetWidth) / 2.0F);
            int top = (int) ((height - targetHeight) / 2.0F);
            srcRect.set(left, top, (int) (left + targetWidth), (int) (top + targetHeight));
        }

        /**
         * Action 0 fits the image inside the box, 1 makes it cover the box, 2 and 3 rotate by +90
         * and -90 degrees about the image centre, 4 mirrors left to right and 5 top to bottom;
         * other values only redraw. The pivot is taken before any reset.
         */
        public void transformImage(int action) {
            PointF pivot = getImageCenter();
            if (action == 0) {
                imageMatrix.reset();
                float scale = Math.min(boxWidth / imageWidth, boxHeight / imageHeight);
                float left = offsetX + (boxWidth - imageWidth * scale) / 2.0F;
                float top = offsetY + (boxHeight - imageHeight * scale) / 2.0F;
                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate(left, top);
            } else if (action == 1) {
                setMatrixCenter(imageMatrix, imageWidth, imageHeight);
            } else if (action == 3) {
                imageMatrix.postRotate(-90.0F, pivot.x, pivot.y);
            } else if (action == 2) {
                imageMatrix.postRotate(90.0F, pivot.x, pivot.y);
            } else if (action == 4) {
                imageMatrix.postScale(-1.0F, 1.0F, pivot.x, pivot.y);
            } else if (action == 5) {
                imageMatrix.postScale(1.0F, -1.0F, pivot.x, pivot.y);
            }
            postInvalidate();
        }

        /**
         * A positive size without reset replaces workBitmap with a shadowed copy of itself;
         * anything else resets to baseBitmap. If workBitmap is null or recycled, shadowBitmap from
         * an earlier call is used.
         */
        public void applyShadow(int size, boolean reset) {
            if (size > 0 && !reset) {
                if (SquareFragment.this.workBitmap != null && !SquareFragment.this.workBitmap.isRecycled()) {
                    SquareFragment.this.shadowBitmap = createShadowBitmap(SquareFragment.this.workBitmap.getWidth(),
                            SquareFragment.this.workBitmap.getHeight(), 0.0F, size, 0.0F, 0.0F, -12303292, -1);
                }
                SquareFragment.this.workBitmap = SquareFragment.this.shadowBitmap;
                postInvalidate();
                return;
            }
            resetWorkBitmap();
        }

        /**
         * Returns a copy of matrix scaled about the origin: preScale scales the linear part, then
         * the shift multiplies the translation by the same factor, matching postScale(scale,
         * scale). Translation (100, 50) with scale 2 becomes (200, 100).
         */
        private Matrix scaleMatrix(Matrix matrix, float scale) {
            Matrix result = new Matrix(matrix);
            float[] values = new float[9];
            matrix.getValues(values);
            float translateX = values[2];
            float translateY = values[5];
            result.preScale(scale, scale);
            Matrix shift = new Matrix();
            shift.setTranslate(translateX * scale - translateX, translateY * scale - translateY);
            result.postConcat(shift);
            return result;
        }

        /**
         * Square mode takes the centred square of the shorter side; otherwise a centred region
         * with the image's aspect. Example: 400 x 400 with a 2000 x 1000 image has ratio 2, not
         * below 1, so the height is 200 and the rect is (0, 100, 400, 300).
         */
        void updateSourceRect(float width, float height) {
            if (ratioMode == RATIO_SQUARE) {
                float min = Math.min(width, height);
                int left = (int) ((width - min) / 2.0F);
                int top = (int) ((height - min) / 2.0F);
                srcRect.set(left, top, (int) (left + min), (int) (top + min));
                return;
            }
            float imageRatio = imageWidth / imageHeight;
            int left;
            int right;
            int bottom;
            int top;
            if (imageRatio < width / height) {
                float targetWidth = imageRatio * height;
                left = (int) ((width - targetWidth) / 2.0F);
                right = (int) (left + targetWidth);
                bottom = (int) height;
                top = 0;
            } else {
                float targetHeight = width / imageRatio;
                top = (int) ((height - targetHeight) / 2.0F);
                bottom = (int) (top + targetHeight);
                right = (int) width;
                left = 0;
            }
            srcRect.set(left, top, right, bottom);
        }

        /**
         * Rebuilds stickerItems and textItems from collageView on each render, scaling each item
         * matrix by width over collageView's width; stickers keep their opacity and text items
         * their paint.
         */
        private void collectItems(int width) {
            ArrayList listItem = SquareFragment.this.collageView.getListItem();
            SquareFragment.this.textItem = new StickerItem(SquareFragment.this.collageView);
            SquareFragment.this.textItems.clear();
            SquareFragment.this.stickerItems.clear();
            for (int i = 0; i < listItem.size(); i++) {
                CollageItem item = (CollageItem) listItem.get(i);
                if (item instanceof StickerItem) {
                    SquareFragment.this.stickerItems.add(new StickerModel(item.getBitmap(), scaleMatrix(item.getMatrix(), widthRatio(width)),
                            ((StickerItem) item).getOpacity()));
                } else if (item instanceof TextItem) {
                    SquareFragment.this.textItems.add(new TextModel(item.getBitmap(), scaleMatrix(item.getMatrix(), widthRatio(width)),
                            ((TextItem) item).getPaint()));
                }
            }
        }

        /**
         * Type -1 clears the pattern to plain white; any other type tiles pattern, and a null or
         * recycled pattern is ignored.
         */
        void setBackgroundPattern(int type, Bitmap pattern) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(1);
                backgroundPaint.setColor(-1);
            }
            if (type == -1) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(-1);
                postInvalidate();
            } else if (pattern != null && !pattern.isRecycled()) {
                backgroundPaint.setAntiAlias(true);
                this.patternBitmap = pattern;
                backgroundPaint.setShader(new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                postInvalidate();
            }
        }

        /**
         * Returns the image centre in view coordinates; the same PointF is reused on every call,
         * so callers read it at once.
         */
        PointF getImageCenter() {
            if (center == null) {
                center = new PointF();
            }
            if (centerPoints == null) {
                centerPoints = new float[2];
            }
            float centerY = imageHeight / 2.0F;
            float[] points = centerPoints;
            points[0] = imageWidth / 2.0F;
            points[1] = centerY;
            imageMatrix.mapPoints(points);
            center.set(centerPoints[0], centerPoints[1]);
            return center;
        }

        /**
         * With reset, workBitmap returns to baseBitmap; otherwise it becomes fadeEdges of itself
         * with bands of size pixels.
         */
        public void applyFade(int size, boolean reset) {
            if (reset) {
                resetWorkBitmap();
                return;
            }
            Bitmap bitmap = fadeEdges(size, SquareFragment.this.workBitmap);
            SquareFragment.this.workBitmap = bitmap;
            postInvalidate();
        }

        /**
         * Draws workBitmap into a rect inset by shadowRadius on every side, plus |dx| and |dy| on
         * their axes, over a filled rounded rect that casts a shadow layer, skipped in the layout
         * editor. Width 1000 and shadowRadius 15 give a rect from 15 to 985. The same paint,
         * shadow included, draws the bitmap.
         */
        private Bitmap createShadowBitmap(int width, int height, float radius, float shadowRadius, float dx, float dy,
                                          int shadowColor, int fillColor) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            RectF rect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
            if (dy > 0.0F) {
                rect.top += dy;
                rect.bottom -= dy;
            } else if (dy < 0.0F) {
                rect.top += Math.abs(dy);
                rect.bottom -= Math.abs(dy);
            }
            if (dx > 0.0F) {
                rect.left += dx;
                rect.right -= dx;
            } else if (dx < 0.0F) {
                rect.left += Math.abs(dx);
                rect.right -= Math.abs(dx);
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            if (!isInEditMode()) {
                paint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
            }
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.drawBitmap(SquareFragment.this.workBitmap, null, rect, paint);
            return bitmap;
        }

        /**
         * These two constructors leave the drawing state unset; only the (Context, int, int)
         * constructor prepares the view for onDraw.
         */
        public SquareView(@Nullable Context context, AttributeSet set) {
            super(context, set);
        }

        public SquareView(@Nullable Context context, AttributeSet set, int defStyle) {
            super(context, set, defStyle);
        }

        /**
         * cascade true selects MODE_CASCADE, false MODE_BLUR, and squareBitmap is rebuilt from
         * originalBitmap with type and blur. When the processor returns a bitmap it is placed to
         * cover the box and srcRect is recomputed; a null result leaves the old placement.
         */
        public void setBlurSquare(int type, boolean cascade, int blur) {
            if (squareProcessor == null) {
                squareProcessor = new SquareProcessor();
            }
            if (cascade) {
                squareMode = MODE_CASCADE;
            } else {
                squareMode = MODE_BLUR;
            }
            this.squareBitmap = squareProcessor.createSquare(SquareFragment.this.originalBitmap, type, blur);
            AppLog.log("mBitmapSquare " + String.valueOf(SquareFragment.this.originalBitmap) + "___ " + this.squareBitmap);
            squareType = squareProcessor.getType();
            Bitmap square = this.squareBitmap;
            if (square != null) {
                setMatrixCenter(squareMatrix, square.getWidth(), this.squareBitmap.getHeight());
                computeSourceRect(this.squareBitmap.getWidth(), this.squareBitmap.getHeight());
                postInvalidate();
            }
        }

        /**
         * Cuts workBitmap to the given rectangle, clamping right and bottom to the image size; an
         * empty or inverted rectangle does nothing. The old bitmap is recycled when a new one was
         * created, then the layout is redone and the image refitted.
         */
        public void crop(int left, int top, int right, int bottom) {
            Bitmap bitmap = SquareFragment.this.workBitmap;
            float width = imageWidth;
            if (right > width) {
                right = (int) width;
            }
            float bottomValue = bottom;
            float height = imageHeight;
            if (bottomValue > height) {
                bottom = (int) height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    if (Build.VERSION.SDK_INT < 12) {
                        SquareFragment.this.workBitmap = SquareProcessor.cropBitmap(bitmap, left, top, cropWidth, cropHeight, false);
                    } else {
                        SquareFragment.this.workBitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    }
                    if (bitmap != SquareFragment.this.workBitmap) {
                        bitmap.recycle();
                    }
                    imageHeight = SquareFragment.this.workBitmap.getHeight();
                    imageWidth = SquareFragment.this.workBitmap.getWidth();
                    imageBounds.set(0.0F, 0.0F, imageWidth, imageHeight);
                    updateLayout();
                    updateGuides();
                    transformImage(0);
                }
            }
        }

        /**
         * Covers the box: the larger of the two scale factors, centred. A 400 x 300 bitmap in a
         * 1000 px box scales by 3.33 to 1333 x 1000 and starts 166.7 px left of offsetX.
         */
        void setMatrixCenter(Matrix matrix, float width, float height) {
            matrix.reset();
            float scale = Math.max(boxWidth / width, boxHeight / height);
            float left = offsetX + (boxWidth - width * scale) / 2.0F;
            float top = offsetY + (boxHeight - height * scale) / 2.0F;
            Log.d("setMatrixCenter ", " " + left + "__" + top);
            matrix.postScale(scale, scale);
            matrix.postTranslate(left, top);
        }

        /**
         * Tests the mapped image's axis-aligned bounding box, so for a rotated photo the empty
         * corners of that box also count as inside.
         */
        public boolean isInsideImage(float x, float y) {
            imageBounds.set(0.0F, 0.0F, imageWidth, imageHeight);
            float[] point = this.touchPoint;
            point[0] = x;
            point[1] = y;
            imageMatrix.mapRect(imageBounds);
            if (imageBounds.contains(x, y)) {
                return true;
            }
            return false;
        }

        /**
         * Rotation of matrix in whole degrees from atan2 of the skew-x and scale-x values;
         * 57.2957... is degrees per radian.
         */
        float getMatrixAngle(Matrix matrix) {
            matrix.getValues(this.matrixValues);
            float[] values = this.matrixValues;
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        /**
         * Each scale event multiplies imageMatrix by that event's factor, clamped to 0.1..5, about
         * the image centre; the in-progress check leads to the same action either way.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                SquareView.this.scaleFactor = detector.getScaleFactor();
                if (detector.isInProgress()) {
                    SquareView view = SquareView.this;
                    view.scaleFactor = Math.max(0.1F, Math.min(view.scaleFactor, 5.0F));
                    PointF pivot = SquareView.this.getImageCenter();
                    Matrix matrix = SquareView.this.imageMatrix;
                    float scale = SquareView.this.scaleFactor;
                    matrix.postScale(scale, scale, pivot.x, pivot.y);
                    SquareView.this.invalidate();
                } else {
                    SquareView view = SquareView.this;
                    view.scaleFactor = Math.max(0.1F, Math.min(view.scaleFactor, 5.0F));
                    PointF pivot = SquareView.this.getImageCenter();
                    Matrix matrix = SquareView.this.imageMatrix;
                    float scale = SquareView.this.scaleFactor;
                    matrix.postScale(scale, scale, pivot.x, pivot.y);
                    SquareView.this.invalidate();
                }
                return true;
            }
        }
    }

    /**
     * Decodes the photo off the UI thread, then builds SquareView with the square size measured in
     * initViews. The progress dialog is created in the constructor, shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Void> {
        private int width = 0;
        private int height = 0;
        private Context context;

        public LoadImageTask(Context context, int width, int height) {
            this.context = context;
            this.height = height;
            this.width = width;
            Context taskContext = this.context;
            SquareFragment.this.progressDialog = LoadingDialog.createDialog(taskContext,
                    taskContext.getString(galrato.android.eraser.R.string.Please));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When imagePath is null nothing is decoded. A null originalBitmap then leads
            // onPostExecute to show the error toast and call finish() on getActivity().
            if (SquareFragment.this.imagePath != null) {
                SquareFragment.this.originalBitmap = new BitmapDecoder(context).decode(SquareFragment.this.imagePath,
                        SquareFragment.this.displayMetrics.widthPixels, SquareFragment.this.displayMetrics.heightPixels);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SquareFragment.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (SquareFragment.this.progressDialog != null && SquareFragment.this.progressDialog.isShowing()) {
                SquareFragment.this.progressDialog.dismiss();
            }
            if (SquareFragment.this.originalBitmap == null) {
                Toast.makeText(context, galrato.android.eraser.R.string.imgerror, Toast.LENGTH_SHORT).show();
                SquareFragment.this.getActivity().finish();
            } else {
                // workBitmap must be set before the SquareView constructor, which reads its size;
                // the new view then starts in blur mode with defaultBlur.
                BitmapStore.firstBitmap = SquareFragment.this.originalBitmap;
                SquareFragment.this.baseBitmap = BitmapStore.firstBitmap;
                SquareFragment.this.workBitmap = SquareFragment.this.baseBitmap;
                SquareFragment.this.squareView = new SquareView(SquareFragment.this.getActivity(), width, height);
                SquareFragment.this.containerLayout.addView(SquareFragment.this.squareView);
                SquareFragment.this.squareView.setBlurSquare(0, false, SquareFragment.defaultBlur);
            }
        }
    }
}
