/*
 * Builds the editing screen where the image path passed in the intent is decoded, drawn over a
 * second picture taken with the camera or picked from the gallery, then decorated with stickers
 * and text items on a CollageView and saved. The activity is the listener for the collage view and
 * for every bottom panel. Panel callbacks change the currently selected item and invalidate the
 * view. Selection, deselection and deletion callbacks push or pop bottom-menu fragments on the
 * back stack, and the openTextMenuPending flag carries state from a deletion to the next
 * selection. Saving flattens all layers into one bitmap in composeBitmap and hands it to
 * ImageSaveTask, whose callbacks restore the save button and open SaveActivity.
 */
package galrato.com.eraser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galrato.core.AdProvider;
import com.galrato.core.AnalyticsTracker;
import com.galrato.core.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.data.StickerRepository;
import app.util.BitmapDecoder;
import galrato.android.eraser.R;
import galrato.com.eraser.sticker.StickerEditAdapter;
import galrato.com.eraser.sticker.StickerIconAdapter;
import galrato.com.eraser.adapter.tool.ToolAdapter;
import galrato.com.eraser.custom.text.CollageItem;
import galrato.com.eraser.custom.text.CollageView;
import galrato.com.eraser.custom.text.StickerItem;
import galrato.com.eraser.custom.text.TextItem;
import galrato.com.eraser.fragment.InputTextFragment;
import galrato.com.eraser.fragment.StickerFragment;
import galrato.com.eraser.fragment.editor.OpacityFragment;
import galrato.com.eraser.editor.StickerOpacityFragment;
import galrato.com.eraser.textedit.TextEditFragment;
import galrato.com.eraser.fragment.text.TextMenuFragment;
import galrato.com.eraser.textedit.TextSettingFragment;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.BitmapLoader;
import galrato.com.eraser.image.ImageSaveTask;
import galrato.com.eraser.image.ShareHelper;
import galrato.com.eraser.model.StickerData;
import galrato.com.eraser.model.TextData;
import galrato.com.lib_blender.custom.zoom.ImageViewTouch;
import galrato.com.lib_filter.filter.FilterFragment;
import galrato.com.lib_gallery.GalleryActivity;
import galrato.com.lib_gallery.model.PhotoModel;

/**
 * Acts as the single listener for the collage view, the filter, sticker, opacity and text panels,
 * the save task and image touches, so each callback reaches the shared fields below directly.
 */
public class BackgroundActivity extends BaseActivity implements
        View.OnClickListener, FilterFragment.FilterListener,
        StickerFragment.StickerDoneListener,
        StickerIconAdapter.OnIconClickListener,
        CollageItem.Listener,
        InputTextFragment.TextSaveListener,
        TextSettingFragment.TextSettingListener,
        StickerEditAdapter.OnEditActionListener,
        StickerOpacityFragment.DoneListener,
        ToolAdapter.Listener,
        TextMenuFragment.TextMenuListener,
        TextEditFragment.TextEditListener, ImageSaveTask.SaveListener, View.OnTouchListener {

    /**
     * Multiplier on the bottom menu height in adjustBackgroundHeight; the background area is
     * shrunk by 1.8 menu heights.
     */
    private final float heightRatio = 1.8f;
    private CollageView collageView;
    private UnifiedNativeAd nativeAd;
    /**
     * Absolute path of the camera output file, set once a capture returns successfully.
     */
    private String capturedImagePath;
    /**
     * Model list sent to the gallery picker; it is filled with null placeholders the first time
     * the picker opens.
     */
    private ArrayList<PhotoModel> selectedPhotos = new ArrayList<>();
    /**
     * Path read from the "img_path_er" extra; it is decoded as the main layer and then removed
     * from the media store.
     */
    private String originalImagePath;
    /**
     * Passed unchanged to the gallery as its style extra.
     */
    private int photoStyle = 17;
    /**
     * Zoomable view showing backgroundBitmap; its image matrix positions that bitmap when the
     * result is composed.
     */
    private ImageViewTouch touchImageView;
    /**
     * Zoomable view behind the main image showing capturedBitmap, the camera or gallery picture.
     */
    private ImageViewTouch bgImageView;
    private RelativeLayout bgContainer;
    /**
     * Camera or gallery picture; it stays null until one returns, and composeBitmap then skips
     * that layer.
     */
    private Bitmap capturedBitmap;
    /**
     * Main layer from the intent image, replaced by the bitmap returned from the filter panel.
     */
    private Bitmap backgroundBitmap;
    /**
     * Content URI handed to the camera app as its output target.
     */
    private Uri cameraUri;
    private static final int REQUEST_CAPTURE = 1888;
    private static final int REQUEST_GALLERY = 1231;
    private static final int REQUEST_PERMISSION = 123;
    private List<String> stickerNames = new ArrayList<>();
    private RelativeLayout containerLayout;
    private ImageView loadingImage;
    private LinearLayout bottomMenu;
    /**
     * Last flattened result, kept so the next save can recycle it before allocating a new one.
     */
    private Bitmap composedBitmap = null;
    /**
     * Animated loader, only set on API 21 and above; null means the saving indicator shows without
     * animation.
     */
    private Drawable loadingDrawable = null;
    /**
     * True between showSaving and showSaveDone; onBackPressed ignores back presses while it is
     * set.
     */
    private boolean isSaving = false;
    /**
     * Snapshots of stickers rebuilt by collectItems on every save: bitmap, matrix and opacity.
     */
    private ArrayList<StickerData> stickerItems = new ArrayList<>();
    /**
     * Snapshots of text items rebuilt by collectItems on every save: bitmap, matrix and paint.
     */
    private ArrayList<TextData> textItems = new ArrayList<>();
    /**
     * One decoded bitmap per sticker added through addSticker; its size sets the sticker limit.
     */
    private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
    /**
     * Set by onItemDeleted so the next onItemSelected adds the item's panel directly instead of
     * checking the panel that is already open.
     */
    private boolean openTextMenuPending = false;
    private ArrayList<TextItem> textElements = new ArrayList<>();

    /**
     * Binds the layout views; it must run before any listener or content setup that touches these
     * fields.
     */
    private void initViews() {
        collageView = findViewById(R.id.container_photo);
        touchImageView = findViewById(R.id.bg_touchImage);
        bgImageView = findViewById(R.id.bg_image);
        bgContainer = findViewById(R.id.container_bg);
        containerLayout = findViewById(R.id.container_layout);
        bottomMenu = findViewById(R.id.menu_bottom);
        loadingImage = findViewById(R.id.image_loading);

        // The animated vector loader is only assigned on API 21 and above, leaving loadingDrawable
        // null on older devices.
        if (Build.VERSION.SDK_INT >= 21){
            loadingDrawable = getResources().getDrawable(R.drawable.vector_loader_animated);
            loadingImage.setImageDrawable(loadingDrawable);
        }
    }
    /**
     * Each sticker nudge callback checks that the selected item is a StickerItem, changes it by a
     * fixed step and redraws; this one moves it by -5 on y.
     */
    @Override
    public void onMoveUp() {
        // The sticker panel can show again with nothing selected, after the sticker list
        // above it is closed.
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).move(1, 0f, -5f);
        // invalidate makes the collage view redraw with the changed item.
        collageView.invalidate();
    }

    /**
     * Moves the selected sticker by +5 on x.
     */
    @Override
    public void onMoveRight() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).move(4, 5f, 0f);
        collageView.invalidate();
    }

    /**
     * The sticker panel's done action deselects all items and closes the top panel on the back
     * stack.
     */
    @Override
    public void onStickerDone() {
        clearSelection();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * A failed save only restores the save button and hides the loader, so the user can try again.
     */
    @Override
    public void onSaveFailed() {
        showSaveDone();
    }

    /**
     * Done from the opacity panel: deselects all items and pops that panel.
     */
    @Override
    public void onDone() {
        clearSelection();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Done from the text menu: deselects all items and pops the menu.
     */
    @Override
    public void onTextDone() {
        clearSelection();
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Sets the text color of the selected text item, or does nothing when a non-text item is
     * selected.
     */
    @Override
    public void onColorChanged(int i) {
        // With nothing selected getCurrentItem() can be null and getType() throws; the catch turns
        // that case into a no-op.
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) return;
            TextItem textItem = (TextItem) collageView.getCurrentItem();
            // Clears any pattern shader set by onTextChanged so the plain color shows.
            textItem.setShader((Shader) null);
            textItem.setTextColor(i);
            collageView.invalidate();
        }catch (NullPointerException e){

        }

    }

    /**
     * Fills the selected text with a pattern: s names an asset image that is decoded and tiled in
     * both directions as a shader.
     */
    @Override
    public void onTextChanged(String s) {
        // The text menu can show again with nothing selected, after a sticker's panel above it
        // is closed.
        if (!(collageView.getCurrentItem() instanceof TextItem)) return;
        Bitmap bitmap = BitmapLoader.decodeAsset(getResources(), s);
        // REPEAT on both axes tiles the pattern across text of any size instead of stretching its
        // edge pixels.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        ((TextItem) collageView.getCurrentItem()).setShader(bitmapShader);
        collageView.invalidate();
    }

    /**
     * Sets the outline color of the selected text item; a null selection is swallowed by the
     * catch, as in onColorChanged.
     */
    @Override
    public void onStrokeColorSelected(int i) {
        try {
            if (collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) return;
            ((TextItem) collageView.getCurrentItem()).setStrokeColor(i);
            collageView.invalidate();
        }catch (NullPointerException e){

        }
    }

    /**
     * Sets the fill behind the selected text item; a missing selection is handled the same way as
     * for the text color.
     */
    @Override
    public void onTextBackgroundSelected(int i) {
        try {
            if(collageView.getCurrentItem().getType() != CollageItem.ItemType.TEXT) return;
            ((TextItem) collageView.getCurrentItem()).setTextBackgroundColor(i);
            collageView.invalidate();
        }catch (NullPointerException e){

        }
    }

    /**
     * Setup order matters: views must be bound before listeners and the ad are attached, and
     * loadCapturedBitmap must set originalImagePath before it is removed from the media store at
     * the end.
     */
    private void initContent() {
        initViews();
        setClickListeners();
        showNativeAd();

        // Keeps a native ad for the filter panel when any ads are loaded; nativeAd stays null
        // otherwise.
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            // One of the first two loaded ads, or the only one.
            int n = new Random().nextInt(Math.min(2, AdProvider.getInstance().getNativeAds().size()));
            nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(n);
        }
        // Decoding reads the intent extra and also stores originalImagePath, which the media store
        // removal below depends on.
        backgroundBitmap = loadCapturedBitmap();
        // post runs the assignment after the current UI work, once the container has been laid
        // out, so the zoom view gets its size before the bitmap.
        containerLayout.post(new Runnable() {
            @Override
            public void run() {
                touchImageView.setImageBitmap(backgroundBitmap);
            }
        });

        // Both image views route touches through onTouch, which locks or unlocks zooming of the
        // main image depending on the open panel.
        touchImageView.setOnTouchListener(this);
        bgImageView.setOnTouchListener(this);

        // The source image is removed from the media store once it has been decoded into
        // backgroundBitmap.
        ShareHelper.deleteImageFromMediaStore(getContentResolver(), originalImagePath);
    }

    /**
     * Shows a native ad in the add_view container or hides it; n is 0 or 1.
     */
    private void showNativeAd() {
        int n = new Random().nextInt(2);
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd unifiedNativeAd;
            // With fewer than 3 ads the first is always used; with 3 or more, one of the first two
            // is picked at random.
            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                unifiedNativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            } else {
                unifiedNativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(n);
            }
            UnifiedNativeAdView unifiedNativeAdView = findViewById(R.id.add_view);
            // A null list entry hides the container instead of binding it.
            if (unifiedNativeAd != null) {
                findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(unifiedNativeAd, unifiedNativeAdView);
            } else {
                findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_view).setVisibility(View.GONE);
        }

    }

    /**
     * Binds the ad's headline, button, icon, rating and advertiser to the child views of adView,
     * then attaches the ad.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Headline
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Button
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Icon
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon leaves the slot INVISIBLE, so it keeps its space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Stars & Advertiser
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
        // The ad is attached only after every asset view has been set and filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Routes every toolbar button to onClick.
     */
    private void setClickListeners() {
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_bg).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_sticker).setOnClickListener(this);
        findViewById(R.id.btn_text_sticker).setOnClickListener(this);
    }

    /**
     * Asks for the camera permission through Dexter and opens the camera once it is granted.
     */
    private void checkCameraPermission() {
        Dexter.withActivity(this).withPermissions("android.permission.CAMERA").withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                // The request continues without showing an explanation first.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // When denied, the settings dialog is opened with REQUEST_PERMISSION, and
                // onActivityResult calls this method again when that request returns.
                if (report.areAllPermissionsGranted()) {
                    openCamera();
                } else {
                    PermissionHelper.showSettingsDialog(BackgroundActivity.this,
                            REQUEST_PERMISSION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // Dexter's own errors only show a short toast; the camera is not opened.
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Starts the system camera with a fixed output file; onActivityResult rebuilds the same path
     * to read the photo back.
     */
    private void openCamera() {
        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file name must match the one read in onActivityResult for the capture to be found.
        File capturedFile = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");

        cameraUri = ShareHelper.getUriForFile(capturedFile, getApplicationContext());

        // "output" is the key under which the camera app expects the target URI, so the full-size
        // photo is written to the file instead of returned as a thumbnail.
        it.putExtra("output", cameraUri);
        startActivityForResult(it, REQUEST_CAPTURE);
    }

    /**
     * Decodes the image named by the "img_path_er" extra, sampled against the screen width in
     * pixels, and records its path in originalImagePath.
     */
    private Bitmap loadCapturedBitmap() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        originalImagePath = getIntent().getExtras().getString("img_path_er", null);
        return new BitmapDecoder(this).decodeSampled(originalImagePath, displayMetrics.widthPixels);
    }

    @Override
    public void onClick(View view) {
        // The fragment currently in the bottom menu container decides which panels some buttons
        // close first.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        switch (view.getId()) {
            case R.id.btn_exit:
                onBackPressed();
                break;
            case R.id.btn_camera:
                // Before opening the camera, an open sticker, opacity or text panel is closed and
                // the selection cleared, as on a back press.
                if (f instanceof StickerFragment || f instanceof StickerOpacityFragment || f instanceof TextMenuFragment) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        clearSelection();
                        getSupportFragmentManager().popBackStack();
                    }
                }
                checkCameraPermission();
                break;
            case R.id.btn_save:
                // Nothing stays selected while the collage is flattened.
                collageView.deselectAll();
                if (f != null) {
                    // An open text menu resets the collage view state before it is popped; a
                    // sticker or opacity panel is only popped.
                    if (f instanceof TextMenuFragment) {
                        collageView.resetState();
                        getSupportFragmentManager().popBackStack();
                    }

                    if (f instanceof StickerFragment || f instanceof StickerOpacityFragment) {
                        getSupportFragmentManager().popBackStack();
                    }
                }

                // The saving indicator and isSaving are set before the task starts, and
                // showSaveDone clears them from onSaved or onSaveFailed.
                showSaving();
                // composeBitmap runs on the UI thread at this point; only the writing is left to
                // the task.
                new ImageSaveTask(this, composeBitmap(), this).execute();
                break;

            case R.id.btn_bg:
                // The event is logged only when the current millisecond count is divisible by 3,
                // roughly a third of the taps.
                if (System.currentTimeMillis() % 3 == 0) {
                    AnalyticsTracker.logEvent();
                }
                // Index 0 with a limit of 1 photo opens the picker for a single background
                // picture.
                openGallery(0, 1);
                break;
            case R.id.btn_filter:
                if (System.currentTimeMillis() % 3 == 0) {
                    AnalyticsTracker.logEvent();
                }
                // The filter panel gets the current background bitmap and reports the result
                // through onFilterApplied.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.lidow_slide_right_enter, R.anim.lidow_slide_left_exit, R.anim.lidow_slide_left_enter, R.anim.lidow_slide_left_exit).add(R.id.container_layout, FilterFragment.newInstance(backgroundBitmap, this, nativeAd)).addToBackStack("SquareFragment").commit();
                break;

            case R.id.btn_sticker:
                ArrayList<String> stickerList = new ArrayList<>();

                // First image of each of the nine sticker sets
                for (int i = 1; i <= 9; i++) {
                    stickerNames = StickerRepository.get("sticker" + i);
                    stickerList.add(stickerNames.get(0));
                }

                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                        R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerFragment.newInstance(null, stickerList, this, this, R.id.container_layout))
                        .addToBackStack(StickerFragment.class.getSimpleName())
                        .commit();

                // Opening the sticker list cancels any panel opening left pending from a deletion.
                openTextMenuPending = false;
                break;

            case R.id.btn_text_sticker:
                // A null text with isEdit false makes the input screen create a new text item when
                // it reports back through onTextSaved.
                getSupportFragmentManager().beginTransaction().add(R.id.container_layout, InputTextFragment.newInstance(this, null, false))
                        .addToBackStack(InputTextFragment.class.getSimpleName())
                        .commit();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent looks up its views.
        setContentView(R.layout.activity_background);
        // The sticker panel loads through ImageLoader, which MainActivity set up unless this
        // process started here; a second init is ignored.
        initImageLoader();
        initContent();
    }

    /**
     * Zooming of the main image is locked while a sticker, opacity or text panel is open on the
     * back stack, and unlocked when no panel is stacked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        // An empty back stack counts as no panel even if a fragment is still attached to the
        // container.
        if (f == null || getSupportFragmentManager().getBackStackEntryCount() == 0) {
            touchImageView.setLockTouch(false);
        } else if (f instanceof StickerFragment || f instanceof StickerOpacityFragment
                || f instanceof OpacityFragment || f instanceof TextMenuFragment) {
            touchImageView.setLockTouch(true);
        }
        // Returning false lets the view handle the touch itself after the lock state is set.
        return false;
    }

    /**
     * Deselects every collage item, logging instead of crashing when the view is not bound yet.
     */
    public void clearSelection() {
        try {
            collageView.deselectAll();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Flattens the screen into a new ARGB_8888 bitmap the size of the collage view, drawing from
     * bottom to top: the camera or gallery picture, the main image, stickers, then text.
     */
    public Bitmap composeBitmap() {

        // The sticker and text snapshot lists must be rebuilt first, since both loops below read
        // them.
        collectItems();

        Paint paint = new Paint();
        TextPaint textPaint = new TextPaint();
        paint.setAntiAlias(true);

        // This copy of the view's own matrix is never used for drawing; both image layers use
        // their image matrices.
        Matrix matrixImage = new Matrix();
        matrixImage.set(touchImageView.getMatrix());

        // The previous result is recycled before a new one is allocated, so only one flattened
        // bitmap is held at a time.
        if (composedBitmap != null && !composedBitmap.isRecycled()) {
            composedBitmap.recycle();
            composedBitmap = null;
            System.gc();
        }

        composedBitmap = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(composedBitmap);

        // The bottom layer is only drawn after a camera shot or gallery pick has set
        // capturedBitmap.
        if (capturedBitmap != null) {
            cv.drawBitmap(capturedBitmap, bgImageView.getImageViewMatrix(), paint);
        }

        // The main image uses the zoom view's image matrix, so the saved position and scale match
        // what is on screen.
        cv.drawBitmap(backgroundBitmap, touchImageView.getImageViewMatrix(), paint);

        for (int i = 0; i < stickerItems.size(); i++) {

            // A fresh Paint per sticker carries only that sticker's alpha.
            Paint paint1 = new Paint();
            paint1.setAlpha(stickerItems.get(i).getAlpha());
            AppLog.logWithTag("alphaaaaaaaaa=", stickerItems.get(i).getAlpha() + "");
            cv.drawBitmap(stickerItems.get(i).getBitmap(), stickerItems.get(i).getMatrix(), paint1);
        }

        // The text items are already rendered to bitmaps, so the copied color, typeface and shader
        // do not restyle them; the bitmap is drawn as it is.
        for (int i = 0; i < textItems.size(); i++) {
            textPaint.setColor(textItems.get(i).getPaint().getColor());
            textPaint.setTypeface(textItems.get(i).getPaint().getTypeface());
            textPaint.setShader(textItems.get(i).getPaint().getShader());

            cv.drawBitmap(textItems.get(i).getBitmap(), textItems.get(i).getMatrix(), textPaint);
        }

        return composedBitmap;
    }

    /**
     * Chooses the bottom panel for a newly selected item: a StickerItem gets the opacity panel, a
     * TextItem gets the text menu.
     */
    @Override
    public void onItemSelected(CollageItem collageItem, boolean b) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (collageItem instanceof StickerItem) {

            // A sticker list still open from adding a sticker is closed when a sticker is
            // selected, unless the panels were already popped by a deletion.
            if (!openTextMenuPending && fragment instanceof StickerFragment) {
                getSupportFragmentManager().popBackStack();
            }

            // After a deletion the opacity panel is added straight away, starting at the item's
            // current opacity, and the flag is cleared.
            if (openTextMenuPending) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                        R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerOpacityFragment.newInstance(null, this, this, ((StickerItem) collageItem).getOpacity()))
                        .addToBackStack(StickerOpacityFragment.class.getSimpleName())
                        .commit();

                openTextMenuPending = false;
                return;
            }

            // fragment was read before any pop above, so an opacity panel already on the back
            // stack is kept and no second one is stacked.
            if (!(fragment instanceof StickerOpacityFragment) || getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                        R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, StickerOpacityFragment.newInstance(null, this, this, ((StickerItem) collageItem).getOpacity()))
                        .addToBackStack(StickerOpacityFragment.class.getSimpleName())
                        .commit();
            }

            openTextMenuPending = false;
        } else if (collageItem instanceof TextItem) {
            // After a deletion the text menu is added at once; EXPAND_KEY is the inverse of b, and
            // the item's size and padding seed the controls.
            if (openTextMenuPending) {
                TextItem textItem = (TextItem) collageItem;
                Fragment fg = TextMenuFragment.newInstance(R.id.container_photo, this, this, this, this);
                Bundle args = new Bundle();
                args.putBoolean("EXPAND_KEY", !b);
                args.putFloat("TEXT_SIZE", textItem.getTextSize());
                args.putFloat("PADDING_TEXT", textItem.getPaddingText());
                fg.setArguments(args);
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                        R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                        .add(R.id.container_menu_bottom, fg)
                        .addToBackStack(TextMenuFragment.class.getSimpleName())
                        .commit();

                openTextMenuPending = false;
                return;
            }

            // A sticker list left open is closed before the text menu opens.
            if (fragment instanceof StickerFragment)
                getSupportFragmentManager().popBackStack();

            // A text menu already on the back stack stays as it is for the newly selected text.
            if (fragment instanceof TextMenuFragment) {
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    return;
                }
            }

            TextItem textItem = (TextItem) collageItem;
            Fragment fg = TextMenuFragment.newInstance(R.id.container_photo, this, this, this, this);
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", !b);
            args.putFloat("TEXT_SIZE", textItem.getTextSize());
            args.putFloat("PADDING_TEXT", textItem.getPaddingText());
            fg.setArguments(args);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                    R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.container_menu_bottom, fg)
                    .addToBackStack(TextMenuFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Touches need no action here; selection and updates go through the other callbacks.
     */
    @Override
    public void onItemTouched(CollageItem collageItem) {

    }

    /**
     * When a text item changes while the text menu is on its first tab, that tab is selected
     * again.
     */
    @Override
    public void onItemUpdated(CollageItem collageItem) {
        if (collageItem instanceof TextItem) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            if (fragment instanceof TextMenuFragment) {
                TextMenuFragment menuFragment = (TextMenuFragment) fragment;
                if (menuFragment.getCurrentTab() == 0) {
                    menuFragment.selectTab(0);
                }
            }
        }
    }

    /**
     * Deselecting any item closes whichever sticker, opacity or text panel was open.
     */
    @Override
    public void onItemDeselected(CollageItem collageItem) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (f instanceof TextMenuFragment) {
            getSupportFragmentManager().popBackStack();
        }
        if (f instanceof StickerFragment || f instanceof StickerOpacityFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Closes the open panel and sets openTextMenuPending, so the next selection adds its panel
     * without looking at the one being popped.
     */
    @Override
    public void onItemDeleted(CollageItem collageItem) {
        openTextMenuPending = true;
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        // The collage state is reset before the text menu is popped, as in the save path.
        if (f instanceof TextMenuFragment) {
            collageView.resetState();
            getSupportFragmentManager().popBackStack();
        }
        if (f instanceof StickerFragment || f instanceof StickerOpacityFragment) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Editing text closes the text menu and opens the input screen with the current text and
     * isEdit true, which onTextSaved applies to the selected item.
     */
    @Override
    public void onItemEdit(CollageItem collageItem) {
        if (collageItem instanceof TextItem) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
            if (f instanceof TextMenuFragment) {
                getSupportFragmentManager().popBackStack();
            }
            TextItem textItem = (TextItem) (collageItem);
            getSupportFragmentManager().beginTransaction().add(R.id.container_layout, InputTextFragment
                    .newInstance(this, textItem.getText(), true))
                    .addToBackStack(InputTextFragment.class.getSimpleName())
                    .commit();
        }
    }

    /**
     * Sets the background container height to the container height minus 1.8 bottom menu heights;
     * with 1000 and 100 pixels that is 1000 - 180 = 820.
     */
    private void adjustBackgroundHeight() {
        int height = (int) (containerLayout.getHeight() - (heightRatio * bottomMenu.getHeight()));
        bgContainer.getLayoutParams().height = height;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the camera and the gallery results are decoded against the screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // A cancelled capture is ignored; on success the fixed temp file is decoded into the lower
        // layer.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
            // Selection is cleared so no item stays selected over the new picture.
            collageView.deselectAll();
            try {
                File f = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
                capturedImagePath = f.getAbsolutePath();

                capturedBitmap = new BitmapDecoder(this).decodeSampled(capturedImagePath, displayMetrics.widthPixels);

                bgImageView.setImageBitmap(capturedBitmap);

                // The shot is removed from the media store once it is decoded.
                ShareHelper.deleteImageFromMediaStore(getContentResolver(), capturedImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returning from the settings screen checks the permission again whatever the result code.
        if (requestCode == REQUEST_PERMISSION) {
            checkCameraPermission();
        }

        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {

            ArrayList<String> strings = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>();

            ArrayList<PhotoModel> selectedList = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");

            // Null entries in the returned list are skipped when building the path and file lists.
            for (int i = 0; i < selectedList.size(); i++) {
                PhotoModel photoModel = selectedList.get(i);
                if (photoModel != null) {
                    strings.add(photoModel.path);
                    files.add(new File(photoModel.path));
                }
            }

            // Only the first returned photo becomes the lower layer, matching the one-photo limit
            // passed to the picker.
            PhotoModel selectedModel = selectedList.get(0);

            capturedBitmap = new BitmapDecoder(getApplicationContext()).decodeSampled(selectedModel.path, displayMetrics.widthPixels);
            bgImageView.setImageBitmap(capturedBitmap);
        }
    }

    /**
     * Back does nothing while saving; otherwise it closes an open panel, or leaves the screen and
     * logs an event when no panel is stacked.
     */
    @Override
    public void onBackPressed() {
        if (isSaving){
            return;
        }
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        if (f instanceof StickerFragment || f instanceof StickerOpacityFragment || f instanceof TextMenuFragment) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                clearSelection();
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
                AnalyticsTracker.logEvent();
            }
        } else {
            super.onBackPressed();
            AnalyticsTracker.logEvent();
        }
    }

    /**
     * A finished save opens SaveActivity with the written file path and restores the save button.
     */
    @Override
    public void onSaved(String filePath) {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("save_img_file_path", filePath);
        startActivity(intent);
        showSaveDone();
    }

    /**
     * Text menu slider callbacks apply to the selected item only when it is a TextItem; here the
     * text size is set.
     */
    @Override
    public void onSizeChanged(int size) {
        if (!(collageView.getCurrentItem() instanceof TextItem)) return;
        ((TextItem) collageView.getCurrentItem()).setTextSize(size);
        collageView.invalidate();
    }

    /**
     * Sets the padding of the selected text item.
     */
    @Override
    public void onPaddingChanged(int padding) {
        if (!(collageView.getCurrentItem() instanceof TextItem)) return;
        ((TextItem) collageView.getCurrentItem()).setPaddingText(padding);
        collageView.invalidate();
    }

    /**
     * Applies the chosen typeface to the selected text item.
     */
    @Override
    public void onFontSelected(Typeface typeface) {
        if (!(collageView.getCurrentItem() instanceof TextItem)) return;
        ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
        collageView.invalidate();
    }

    /**
     * Moves the selected sticker by +5 on y.
     */
    @Override
    public void onMoveDown() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).move(2, 0f, 5f);
        collageView.invalidate();
    }

    /**
     * Moves the selected sticker by -5 on x.
     */
    @Override
    public void onMoveLeft() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).move(3, -5f, 0f);
        collageView.invalidate();
    }

    /**
     * Each zoom step scales the sticker by 5 percent: 0.95 to shrink, 1.05 to grow.
     */
    @Override
    public void onZoomOut() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
        collageView.invalidate();
    }

    @Override
    public void onZoomIn() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
        collageView.invalidate();
    }

    /**
     * Each rotate step turns the sticker by 2 degrees, negative for left and positive for right.
     */
    @Override
    public void onRotateLeft() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).rotate(-2f);
        collageView.invalidate();
    }

    @Override
    public void onRotateRight() {
        if (!(collageView.getCurrentItem() instanceof StickerItem)) return;
        ((StickerItem) collageView.getCurrentItem()).rotate(2f);
        collageView.invalidate();
    }

    /**
     * Applies the opacity slider to the selected item, offset so a slider value of 0 sets opacity
     * 20.
     */
    @Override
    public void onStickerOpacityChanged(int i) {
        if (collageView.getCurrentItem() == null) return;
        // Keep a minimum opacity so the sticker never fully disappears
        ((StickerItem) collageView.getCurrentItem()).setOpacity(i + 20);
        collageView.invalidate();
    }

    /**
     * The filtered bitmap replaces the main layer, so later filters and saves start from the
     * filtered image.
     */
    @Override
    public void onFilterApplied(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        touchImageView.setImageBitmap(backgroundBitmap);
    }

    /**
     * Hides the save button, shows the saving view and the loader animation where available, and
     * sets isSaving.
     */
    private void showSaving() {
        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_saving).setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingDrawable != null){
            ((Animatable)loadingDrawable).start();
        }
        isSaving = true;
    }

    /**
     * Rebuilds stickerItems and textItems from the collage view's items in their stored order,
     * copying each item's bitmap, a matrix copy and its opacity or paint.
     */
    private void collectItems() {
        ArrayList<CollageItem> items = collageView.getListItem();
        StickerItem stickerItem = new StickerItem(collageView);
        textItems.clear();
        stickerItems.clear();
        for (int i = 0; i < items.size(); i++) {
            CollageItem item = items.get(i);
            if (item instanceof StickerItem) {
                stickerItems.add(new StickerData(item.getBitmap(), scaleMatrix(item.getMatrix(), 1.0f), ((StickerItem) item).getOpacity()));
            } else if (item instanceof TextItem) {
                textItems.add(new TextData(item.getBitmap(), scaleMatrix(item.getMatrix(), 1.0f), ((TextItem) item).getPaint()));
            }
        }
    }

    /**
     * Returns a copy of origin scaled about its own translation point; with scale 1.0, as used
     * here, postScale changes nothing and the added translation is transX * 1 - transX = 0, so the
     * copy equals origin.
     */
    private Matrix scaleMatrix(Matrix origin, float scale) {
        Matrix newMatrix = new Matrix(origin);
        float[] values = new float[9];
        origin.getValues(values);
        float transX = values[2];
        float transY = values[5];

        newMatrix.postScale(scale, scale);
        Matrix transMatrix = new Matrix();
        // Scaling also multiplies the translation, so this shifts it by transX * (scale - 1); for
        // transX 100 and scale 2 the shift is 100, pushing the origin back to where it was.
        transMatrix.postTranslate(transX * scale - transX, transY * scale - transY);
        newMatrix.postConcat(transMatrix);

        return newMatrix;
    }

    /**
     * Adds maxPhotoCount null slots that the picker fills with chosen photos.
     */
    private void fillPhotoPlaceholders(int maxPhotoCount) {
        for (int i = 0; i < maxPhotoCount; i++) {
            selectedPhotos.add(null);
        }
    }

    // Open the photo picker
    private void openGallery(int currentIndex, int maxPhotoCount) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", currentIndex);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", maxPhotoCount);
        intent.putExtra("EXTRA_PHOTO_STYPE", photoStyle);

        // The picker only opens for index 0; the placeholders are added only the first time the
        // list is empty.
        if (currentIndex < 1 && currentIndex >= 0) {
            if (selectedPhotos.isEmpty()) {
                fillPhotoPlaceholders(maxPhotoCount);
            }

            intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", selectedPhotos);
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    /**
     * Reverses showSaving: shows the save button, hides the saving view and loader, stops the
     * animation and clears isSaving.
     */
    private void showSaveDone() {
        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        findViewById(R.id.view_saving).setVisibility(View.GONE);
        loadingImage.setVisibility(View.INVISIBLE);
        if (loadingDrawable != null){
            ((Animatable)loadingDrawable).stop();
        }
        isSaving = false;
    }

    /**
     * New text is styled with the accent color, added and selected as the last item, then the text
     * menu is opened expanded with its size and padding; an edit only replaces the text of the
     * selected item.
     */
    private void addTextItem(String newText, boolean isEdit) {
        if (!isEdit) {
            final TextItem textItem = new TextItem(collageView);
            textItem.setText(newText);
            textItem.setListener(this);
            textItem.setTextColor(getResources().getColor(R.color.colorAccent));
            textElements.add(textItem);
            collageView.addItem(textItem);
            collageView.selectLastItem();
            collageView.invalidate();
            collageView.showEditBorder();

            Fragment fg = TextMenuFragment.newInstance(R.id.container_photo, this, this, this, this);
            Bundle args = new Bundle();
            args.putBoolean("EXPAND_KEY", true);
            args.putFloat("TEXT_SIZE", textItem.getTextSize());
            args.putFloat("PADDING_TEXT", textItem.getPaddingText());
            fg.setArguments(args);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                    R.anim.menu_pop_enter, R.anim.menu_pop_exit)
                    .add(R.id.container_menu_bottom, fg)
                    .addToBackStack(TextMenuFragment.class.getSimpleName())
                    .commit();
        } else {
            // An edit is dropped when the selected item is not text.
            if (collageView.getCurrentItem() instanceof TextItem) {
                ((TextItem) collageView.getCurrentItem()).setText(newText);
            }
        }
    }

    /**
     * Adds or edits the text, then hides the keyboard after 200 ms, only if a view still has
     * focus.
     */
    @Override
    public void onTextSaved(String newText, boolean isEdit) {
        addTextItem(newText, isEdit);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 200L);
    }

    /**
     * Adds a sticker decoded from the asset path while fewer than 18 are held; the check at size
     * 17 still passes, so the 18th is added and the next shows the toast.
     */
    private void addSticker(String path) {
        // The limit counts the bitmaps in stickerBitmaps, which this class only appends to.
        if (stickerBitmaps != null && stickerBitmaps.size() <= 17) {
            StickerItem stickerItem = new StickerItem(collageView);
            stickerItem.setListener(this);
            stickerBitmaps.add(BitmapLoader.decodeAsset(getResources(), path));
            stickerItem.setBitmap(BitmapLoader.decodeAsset(getResources(), path));
            collageView.addItem(stickerItem);
            // The new sticker's starting opacity is stored in a static field of AdLoader.
            AdLoader.stickerOpacity = stickerItem.getOpacity();
            collageView.invalidate();
        } else {
            Toast.makeText(this, "18 sticker max", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An icon picked in the sticker panel is added straight to the collage.
     */
    @Override
    public void onIconPicked(String s) {
        addSticker(s);
    }
}
