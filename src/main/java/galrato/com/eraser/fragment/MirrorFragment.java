/*
 * Shows one decoded photo as a mirrored composition and saves it as a PNG. Tab buttons swap the
 * horizontal list between 2D layouts, 3D layouts with a drawable overlay, and aspect ratios. Each
 * pick sets the inner view's mode or the fragment's ratioWidth:ratioHeight, then calls
 * refreshLayout, which rebuilds the flip matrices, destination rectangles, source crops and the
 * transforms table in that order. onDraw renders through transforms[mode], and dragging shifts
 * that transform's source crop. Saving runs SaveTask, whose background save redraws at a larger
 * size into the cache file img_mirror and then reports a Bundle to the ResultListener passed to
 * newInstance.
 */
package galrato.com.eraser.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import app.util.BitmapDecoder;
import galrato.android.eraser.R;
import galrato.com.eraser.adapter.MirrorAdapter;
import galrato.com.eraser.background.RatioAdapter;
import galrato.com.eraser.mirror.MirrorTransform;
import galrato.com.eraser.common.task.ProgressTask;
import galrato.com.eraser.dialog.LoadingDialog;
import galrato.com.eraser.image.PathProcess;
import galrato.com.lib_blender.custom.zoom.utils.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MirrorFragment extends Fragment implements View.OnClickListener, MirrorAdapter.MirrorSelectListener, RatioAdapter.RatioListener {

    /**
     * Selected tab: 1 is 2D, 2 is 3D, 3 is ratio. onMirrorSelected uses it to decide how a list
     * position is applied, and updateTabs uses it to decide which label and underline are
     * highlighted.
     */
    private int currentTab = 1;

    /**
     * Recycler View
     */
    private RecyclerView recyclerView;

    /**
     * These numbers are slots in MirrorView.transforms and also the codes stored in splitMode,
     * quadMode and ratioFitMode. Slot 0 is the plain fitted image without mirroring.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int RATIO_DEFAULT = 5;
    public static final int MODE_THREE = 3;
    public static final int MODE_SEVEN = 7;
    public static final int MODE_FOUR = 4;
    public static final int MODE_TWO = 2;
    public static final int MODE_SIX = 6;
    public static final int MODE_FIVE = 5;
    /**
     * Static, so it outlives this fragment instance. It is set to ratioMode on save and copied
     * back in onViewCreated, so the next mirror screen opens with the last saved ratio. The
     * default of 5 is the 1:1 position in applyRatio.
     */
    public static int savedMode = MODE_FIVE;


    /**
     * Mirror Adapter
     */
    private MirrorAdapter mirrorAdapter;

    /**
     * ID Mirror 2D
     */
    private int index2d = 0;

    /**
     * ID Mirror 3D
     */
    private int index3d = -1;

    /**
     * Ratio list position last applied. It is passed to RatioAdapter as the selected item and
     * becomes savedMode on save.
     */
    private int ratioMode = MODE_FIVE;

    /**
     * Path Source Image
     */
    private String imagePath;

    /**
     * Bitmap Process
     */
    Bitmap processedBitmap;

    /**
     * Bitmap Source
     */
    private Bitmap sourceBitmap;

    /**
     * Matrix
     */
    Matrix flipHorizontal = new Matrix();
    /**
     * resetMatrices rebuilds these matrices in place for the current width and height, before
     * buildTransforms passes them to the transforms.
     */
    Matrix flipVertical = new Matrix();
    Matrix flipBoth = new Matrix();
    /**
     * Nothing ever changes this matrix after construction, so it stays the identity, and
     * transforms D and E draw their second half unflipped.
     */
    Matrix flipNone = new Matrix();

    /**
     * Photo Container
     */
    private RelativeLayout photoContainer;

    /**
     * Mirror Canvas
     */
    private MirrorView mirrorView;
    /**
     * Added to the top edge computed by each build method. With 0, the layouts are centred
     * vertically in the height they are given.
     */
    int verticalOffset = 0;

    /**
     * Bottom Bar
     */
    private LinearLayout bottomBar;

    /**
     * Tab Labels
     */
    private TextView text2d;
    private TextView text3d;
    private TextView textRatio;
    /**
     * Set in onViewCreated to 92dp and 140dp in pixels. bottomMargin shrinks the fit area for mode
     * 0, and topMargin shifts the mode 0 crop in save.
     */
    private float topMargin;
    private float bottomMargin;

    /**
     * Image path handed over by newInstance and decoded by loadSourceBitmap.
     */
    private String pendingPath = "";

    private RatioAdapter ratioAdapter;

    /**
     * Notified from SaveTask.onPostExecute once the PNG has been written.
     */
    private ResultListener resultListener;

    private android.util.DisplayMetrics displayMetrics;

    /**
     * Native ad container. Its height, plus the bottom bar's height, is taken off the screen
     * height to get the mirror canvas height.
     */
    private UnifiedNativeAdView adView;

    /**
     * Display size in pixels, read in onViewCreated. Both are used for every relayout, for touch
     * halves and for the save size.
     */
    int screenHeight, screenWidth;

    /**
     * Decodes a 3D overlay drawable into mirrorView.overlayBitmap, reusing that bitmap's memory
     * through inBitmap. When there is no usable overlay, a bounds-only pass sizes a new ARGB_8888
     * bitmap to decode into. If decoding into the reused bitmap throws, the old bitmap is recycled
     * and the drawable is decoded into a fresh one.
     */
    @SuppressLint("NewApi")
    private void loadMirrorBitmap(int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mirrorView.overlayBitmap == null || mirrorView.overlayBitmap.isRecycled()) {
            // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
            // returns no pixels.
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            BitmapFactory.decodeResource(getResources(), drawableId, options);
            mirrorView.overlayBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.ARGB_8888);
        }

        options.inJustDecodeBounds = false;
        // Decodes at full size. BitmapFactory reuse on older platforms accepts only sample size 1
        // and matching dimensions.
        options.inSampleSize = 1;
        options.inBitmap = mirrorView.overlayBitmap;
        try {
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), drawableId, options);
        } catch (Exception e) {
            if (mirrorView.overlayBitmap != null && !mirrorView.overlayBitmap.isRecycled())
                mirrorView.overlayBitmap.recycle();
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        }
    }

    /**
     * Maps a 3D list position to a mode and loads the overlay drawn over the clip. Positions 16 to
     * 19 use the position itself as the mode, and 20 to 23 use position minus 4, so both ranges
     * land on modes 16 to 19. Below 16, even positions use mode 1 and odd positions use mode 2.
     * Examples: position 5 gives mode 2 (transformP) with mirror_3d_3, and position 21 gives mode
     * 17 (transformI) with mirror_3d_10.
     */
    private void apply3DMirror(int position) {
        mirrorView.showOverlay = true;

        if (position > 15 && position < 20) {
            mirrorView.setMode(position);
        } else if (position > 19) {
            mirrorView.setMode(position - 4);
        } else {
            if (position % 2 == 0)
                mirrorView.setMode(1);
            else
                mirrorView.setMode(2);
        }

        // Passes no redraw flag because postInvalidate is called at the end, once the overlay has
        // been loaded.
        mirrorView.refreshLayout(screenWidth, screenHeight - adView.getHeight() - bottomBar.getHeight(), false);
        // Bitmap reuse through inBitmap needs API 11, so older systems decode a fresh overlay each
        // time.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            if (mirrorView.overlayBitmap != null && !mirrorView.overlayBitmap.isRecycled())
                mirrorView.overlayBitmap.recycle();
            mirrorView.overlayBitmap = BitmapFactory.decodeResource(getResources(),
                    mirrorDrawables[position]);
        } else {
            loadMirrorBitmap(mirrorDrawables[position]);
        }
        mirrorView.postInvalidate();
    }

    /**
     * The mode is taken straight from the position, which onMirrorSelected has already shifted by
     * one. The overlay is hidden and the view is relaid out and redrawn.
     */
    private void apply2DMirror(int position) {
        mirrorView.setMode(position);
        mirrorView.showOverlay = false;
        int height = screenHeight - adView.getHeight() - bottomBar.getHeight();
        mirrorView.refreshLayout(screenWidth, height, true);
    }

    /**
     * Indexed by 3D list position, 24 entries for positions 0 to 23. Positions 0 to 15 come in
     * pairs that share a drawable, with the even and odd member of each pair choosing modes 1 and
     * 2. Positions 16 to 19 and 20 to 23 each share one drawable across four modes.
     */
    private int[] mirrorDrawables = {
            R.drawable.mirror_3d_1,
            R.drawable.mirror_3d_1,
            R.drawable.mirror_3d_2,
            R.drawable.mirror_3d_2,
            R.drawable.mirror_3d_3,
            R.drawable.mirror_3d_3,
            R.drawable.mirror_3d_4,
            R.drawable.mirror_3d_4,
            R.drawable.mirror_3d_5,
            R.drawable.mirror_3d_5,
            R.drawable.mirror_3d_6,
            R.drawable.mirror_3d_6,
            R.drawable.mirror_3d_7,
            R.drawable.mirror_3d_7,
            R.drawable.mirror_3d_8,
            R.drawable.mirror_3d_8,
            R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_9,
            R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_10,
            R.drawable.mirror_3d_10,
    };

    int defaultSpacing = 24;
    int defaultMargin = 16;
    int defaultGap = 11;

    // Ratio
    float ratioWidth = 16;
    /**
     * ratioWidth:ratioHeight is the output aspect ratio read by all three MirrorView build
     * methods. The initial 16:16 is simply 1:1.
     */
    float ratioHeight = 16;
    int noSelection = -1;
    int defaultRatio = MODE_FIVE;

    /**
     * Maps ratio positions 0 to 10 to width:height pairs, from the tallest, 1:2, through 1:1 at
     * position 5, to the widest, 2:1. Any other position keeps the previous pair. The view is then
     * relaid out and redrawn.
     */
    private void applyRatio(int position) {
        if (position == 0) {
            ratioWidth = 1;
            ratioHeight = 2;
        } else if (position == 1) {
            ratioWidth = 9;
            ratioHeight = 16;
        } else if (position == 2) {
            ratioWidth = 2;
            ratioHeight = 3;
        } else if (position == 3) {
            ratioWidth = 3;
            ratioHeight = 4;
        } else if (position == 4) {
            ratioWidth = 4;
            ratioHeight = 5;
        } else if (position == 5) {
            ratioWidth = 1;
            ratioHeight = 1;
        } else if (position == 6) {
            ratioWidth = 5;
            ratioHeight = 4;
        } else if (position == 7) {
            ratioWidth = 4;
            ratioHeight = 3;
        } else if (position == 8) {
            ratioWidth = 3;
            ratioHeight = 2;
        } else if (position == 9) {
            ratioWidth = 16;
            ratioHeight = 9;
        } else if (position == 10) {
            ratioWidth = 2;
            ratioHeight = 1;
        }
        // Mode 0 draws the fitted image and ignores the ratio rectangles, so the view is moved to
        // mode 1 so that the chosen ratio becomes visible.
        if (mirrorView.mode == MODE_NONE)
            mirrorView.setMode(MODE_ONE);
        mirrorView.refreshLayout(screenWidth, screenHeight - adView.getHeight() - bottomBar.getHeight(), true);
    }

    /**
     * Decodes the pending path, sampled down toward the display's pixel size. It must run before
     * MirrorView is constructed, because MirrorView's field initializers read sourceBitmap's width
     * and height.
     */
    private Bitmap loadSourceBitmap() {
        imagePath = pendingPath;
        displayMetrics = new android.util.DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        BitmapDecoder decoder = new BitmapDecoder(getActivity());
        return decoder.decodeSampled(imagePath, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
    }

    /**
     * Callback from RatioAdapter. The ratio is applied first and then recorded as the current
     * selection.
     */
    @Override
    public void onRatioSelected(int position) {
        applyRatio(position);
        ratioMode = position;
    }

    /**
     * Click Item Mirror Adapter
     */
    @Override
    public void onMirrorSelected(int itemOld, int itemNew) {
        switch (currentTab) {
            case 1:
                // Canvas height is the screen height minus the ad and the bottom bar. Those
                // heights are 0 until the views have been laid out.
                int height = screenHeight - adView.getHeight() - bottomBar.getHeight();
                mirrorView.refreshLayout(screenWidth, height, false);
                int index = itemNew + 1;
                apply2DMirror(index);
                index2d = itemNew;
                break;
            case 2:
                apply3DMirror(itemNew);
                index3d = itemNew;
                break;
            case 3:
                applyRatio(itemNew);
                ratioMode = itemNew;
                break;
        }
        // Refreshes the previously selected and newly selected items.
        mirrorAdapter.notifyItemChanged(itemOld);
        mirrorAdapter.notifyItemChanged(itemNew);
    }

    /**
     * The current tab's label turns white and its underline becomes visible. The other two labels
     * use the translucent colour and their underlines become invisible. getView() must be
     * non-null, which holds while the fragment's view exists.
     */
    private void updateTabs() {
        switch (currentTab) {
            case 1:
                text2d.setTextColor(getContext().getResources().getColor(R.color.white));
                text3d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                textRatio.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                getView().findViewById(R.id.view_line_2d).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.view_line_3d).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.view_line_ratio).setVisibility(View.INVISIBLE);
                break;
            case 2:
                text2d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                text3d.setTextColor(getContext().getResources().getColor(R.color.white));
                textRatio.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                getView().findViewById(R.id.view_line_2d).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.view_line_3d).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.view_line_ratio).setVisibility(View.INVISIBLE);
                break;
            case 3:
                text2d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                text3d.setTextColor(getContext().getResources().getColor(R.color.color_white_alpha));
                textRatio.setTextColor(getContext().getResources().getColor(R.color.white));
                getView().findViewById(R.id.view_line_2d).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.view_line_3d).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.view_line_ratio).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Interface Click Button
     */
    @Override
    public void onClick(View v) {
        // The tab buttons rebuild the list adapter with that tab's data and remembered selection
        // before updating the labels. The 3D tab passes index3d, which stays -1 until a 3D item
        // has been picked.
        switch (v.getId()) {
            case R.id.btn_mirror2d:
                currentTab = 1;
                setupMirrorAdapter(PathProcess.paths2D, index2d, false);
                updateTabs();
                break;
            case R.id.btn_mirror_3d:
                currentTab = 2;
                setupMirrorAdapter(PathProcess.paths3D, index3d, true);
                updateTabs();
                break;
            case R.id.btn_mirror_rario:
                currentTab = 3;
                setupRatioAdapter(PathProcess.getRatios());
                updateTabs();
                break;
            case R.id.btn_mirror_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_mirror_save:
                // The task is started before the back stack is popped. Its result reaches the
                // caller through resultListener in onPostExecute, not through this fragment's
                // view.
                new SaveTask().execute();
                getActivity().getSupportFragmentManager().popBackStack();
                savedMode = ratioMode;
                break;
            default:
                break;
        }
    }

    /**
     * The listener and the image path are stored in instance fields rather than in the fragment
     * arguments.
     */
    public static MirrorFragment newInstance(ResultListener resultListener, String path) {
        MirrorFragment fragment = new MirrorFragment();
        fragment.resultListener = resultListener;
        fragment.pendingPath = path;
        return fragment;
    }

    /**
     * Get View
     */
    private void bindViews(View view) {
        recyclerView = getView().findViewById(R.id.mirror_recycler);
        photoContainer = getView().findViewById(R.id.mirror_photo);
        bottomBar = getView().findViewById(R.id.mirror_bottombar);
        adView = getView().findViewById(R.id.add_view);
        view.findViewById(R.id.btn_mirror2d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_3d).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_rario).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_mirror_save).setOnClickListener(this);
        text2d = view.findViewById(R.id.txt_2d);
        text3d = view.findViewById(R.id.txt_3d);
        textRatio = view.findViewById(R.id.txt_ratio);

        // Runs on each layout pass of the bottom bar. These passes come after onViewCreated has
        // created mirrorView. The canvas height is recomputed once the ad and bar have real
        // heights, without asking for a redraw.
        bottomBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = screenHeight - adView.getHeight() - bottomBar.getHeight();
                mirrorView.refreshLayout(screenWidth, height, false);
            }
        });
    }

    /**
     * Registers each asset view with the ad view, then fills the headline and the call to action.
     * The icon is made invisible when the ad has none. setNativeAd comes last so that it registers
     * the ad with views that are already filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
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
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The star rating takes precedence. The advertiser line is filled only when there is no
        // rating, and is left unchanged when a rating is shown.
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
     * Chooses an ad from AdProvider. With fewer than three ads, the first one is used. With three
     * or more, index 0 or 1 is picked at random by nextInt(2); for example, with five ads only the
     * first two can appear. The ad container is hidden when the list is empty or the chosen entry
     * is null.
     */
    private void loadNativeAd() {
        UnifiedNativeAd nativeAd = null;
        Random random = new Random();
        int randomInt = random.nextInt(2);
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            if (AdProvider.getInstance().getNativeAds().size() < 3)
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(0);
            else
                nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getNativeAds().get(randomInt);
            if (nativeAd != null) {
                getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
                populateAdView(nativeAd, adView);
            } else {
                getView().findViewById(R.id.add_view).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.add_view).setVisibility(View.GONE);
        }
    }

    /**
     * Create View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mirror, container, false);
    }

    /**
     * View Created
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PathProcess.loadMirror2D();
        PathProcess.loadMirror3D();
        PathProcess.loadRatios();
        PathProcess.loadFrames();
        // Restores the ratio that was saved by the previous mirror screen.
        ratioMode = savedMode;
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        bindViews(view);
        loadNativeAd();
        setupMirrorAdapter(PathProcess.paths2D, index2d, false);

        sourceBitmap = loadSourceBitmap();

        // These locals shadow the fields. They only fill in a field that the display metrics left
        // at zero or less.
        int screenWidth = 0;
        int screenHeight = 0;

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Display.getSize is available from API 13. Older systems use the deprecated getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth(); // deprecated
            screenHeight = display.getHeight(); // deprecated
        }

        // Converts dp to pixels. At a density of 2.0, these give 184px and 280px.
        topMargin = outMetrics.density * 92;
        bottomMargin = outMetrics.density * 140;

        // fall back to the display size when the metrics gave no size
        if (this.screenWidth <= 0) {
            this.screenWidth = screenWidth;
        }

        if (this.screenHeight <= 0) {
            this.screenHeight = screenHeight;
        }

        // Before the first layout pass, both views report height 0, so the first canvas uses the
        // full screen height. The bottom bar's layout listener corrects it later.
        int height = this.screenHeight - adView.getHeight() - bottomBar.getHeight();
        // The constructor builds every rectangle with the current field ratio. applyRatio then
        // rebuilds them with the saved ratio.
        mirrorView = new MirrorView(getActivity(), this.screenWidth, height);
        photoContainer.addView(mirrorView);

        applyRatio(ratioMode);
    }

    /**
     * Set Adapter Mirror
     */
    private void setupMirrorAdapter(ArrayList<String> paths, int index, boolean is3d) {

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mirrorAdapter = new MirrorAdapter(getActivity(), paths, index, is3d).setOnMirrorSelectedListener(this);
        recyclerView.setAdapter(mirrorAdapter);
        recyclerView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.requestLayout();
    }

    /**
     * Reuses the same RecyclerView as the mirror lists. ratioMode tells the adapter which ratio
     * starts selected, and the fragment receives onRatioSelected.
     */
    private void setupRatioAdapter(int[][] ratios) {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ratioAdapter = new RatioAdapter(getActivity(), ratios, recyclerView, ratioMode).setListener(this);
        recyclerView.setAdapter(ratioAdapter);
    }

    /**
     * Draws the source or processed bitmap through transforms[mode]. Each transform describes a
     * source crop and the destination rectangles that its copies are drawn into. All geometry is
     * derived from the size passed to refreshLayout and from the fragment's ratio. onDraw, save
     * and refreshLayout synchronize on this view.
     */
    class MirrorView extends View {
        Paint paint = new Paint();
        boolean locked = false;
        int selectedIndex = -1;

        MirrorTransform transformA;
        MirrorTransform transformB;
        MirrorTransform transformC;
        MirrorTransform transformD;
        MirrorTransform transformE;
        MirrorTransform transformF;
        MirrorTransform transformG;
        MirrorTransform transformH;
        MirrorTransform transformI;
        MirrorTransform transformJ;
        MirrorTransform transformK;
        MirrorTransform transformL;
        MirrorTransform transformM;
        MirrorTransform transformN;
        MirrorTransform transformO;
        MirrorTransform transformP;
        MirrorTransform transformQ;
        MirrorTransform transformR;
        MirrorTransform transformS;
        MirrorTransform transformT;

        /**
         * There are 21 slots, indexed by mode 0 to 20. setMode does no range check, so callers
         * must stay within these indexes.
         */
        MirrorTransform[] transforms = new MirrorTransform[MODE_ONE + 20];

        int defaultMode = MODE_ONE;
        int mode = defaultMode;
        boolean dirty = false;
        boolean showOverlay = false;
        Bitmap overlayBitmap;
        Bitmap frameBitmap;
        Paint overlayPaint = new Paint();
        /**
         * Scales the source uniformly to fit within w by (h - bottomMargin) and centres it. Only
         * mode 0 and the mode 0 frame placement use it.
         */
        Matrix fitMatrix;

        /**
         * These are read once at construction, so they keep the size of the sourceBitmap loaded
         * before this view was created.
         */
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        /**
         * Builds the geometry in the same order as refreshLayout, but does not invalidate. For
         * example, with w=1080, h=1700, bottomMargin=280 and a 1000x2000 bitmap, scaleX is 1.08
         * and scaleY is 0.71. The scale is therefore 0.71, which gives a 710x1420 image placed at
         * x=185, y=0.
         */
        public MirrorView(Context context, int w, int h) {
            super(context);

            // viewWidth and viewHeight keep the construction size. refreshLayout does not update
            // them, and save's mode 0 path relies on them.
            viewWidth = w;
            viewHeight = h;

            resetMatrices(viewWidth, h);
            buildSplitRects(w, h);
            buildRatioRects(w, h);
            buildQuadRects(w, h);
            buildTransforms();

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            float scaleX = w / (float) bitmapWidth;
            float scaleY = (h - bottomMargin) / (float) bitmapHeight;
            float scale = Math.min(scaleX, scaleY);

            if (fitMatrix == null)
                fitMatrix = new Matrix();
            fitMatrix.reset();
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate((w - scale * bitmapWidth) / 2, ((h - bottomMargin) - scale * bitmapHeight) / 2);

        }

        private void setMode(int mode) {
            this.mode = mode;
        }

        /**
         * Creates every transform from the current rectangles, crops, fit codes and flip matrices,
         * so it must run after resetMatrices and the three build methods. Transforms A, L, N, S,
         * T, B, C, H, I, J, K and M are given 4 and four destination rectangles. Transforms O, P,
         * Q, R, D, E, F and G are given 2 and two halves.
         */
        private void buildTransforms() {
            transformA = new MirrorTransform(4, previewSquare, topLeft,
                    topLeft, bottomLeft, bottomLeft,
                    flipHorizontal, drawMatrix,
                    flipHorizontal, quadMode, fullRect);

            transformL = new MirrorTransform(4, previewSquare, topLeft,
                    bottomRight, topLeft, bottomRight,
                    flipHorizontal, flipHorizontal,
                    drawMatrix, quadMode, fullRect);

            transformN = new MirrorTransform(4, previewSquare, bottomLeft,
                    topRight, bottomLeft, topRight,
                    flipHorizontal, flipHorizontal,
                    drawMatrix, quadMode, fullRect);

            transformS = new MirrorTransform(4, previewSquare, topLeft,
                    topLeft, topLeft, topLeft,
                    flipHorizontal, flipVertical,
                    flipBoth, quadMode, fullRect);

            transformT = new MirrorTransform(4, previewSquare, topRight,
                    topRight, topRight, topRight,
                    flipHorizontal, flipVertical,
                    flipBoth, (quadMode == 0 ? 0 : 4), fullRect);

            transformB = new MirrorTransform(4, previewSquare, bottomLeft,
                    bottomLeft, bottomLeft, bottomLeft,
                    flipHorizontal, flipVertical,
                    flipBoth, (quadMode == 1 ? 1 : 3), fullRect);

            transformC = new MirrorTransform(4, previewSquare, bottomRight,
                    bottomRight, bottomRight, bottomRight,
                    flipHorizontal, flipVertical,
                    flipBoth, (quadMode == 0) ? 3 : 4, fullRect);

            transformO = new MirrorTransform(2, previewSplit, leftHalf,
                    leftHalf, flipHorizontal, splitMode, splitRect);

            transformP = new MirrorTransform(2, previewSplit, rightHalf,
                    rightHalf, flipHorizontal,
                    (splitMode == 0) ? 0 : ((splitMode == 5) ? 5 : 4), splitRect);

            transformQ = new MirrorTransform(2, previewRatio, upperRect,
                    upperRect, flipVertical, ratioFitMode, ratioRect);

            transformR = new MirrorTransform(2, previewRatio, lowerRect,
                    lowerRect, flipVertical,
                    ((ratioFitMode == 1) ? 1 : ((ratioFitMode == 6) ? 6 : 3)), ratioRect);


            transformD = new MirrorTransform(2, previewSplit, leftHalf,
                    rightHalf, flipNone, splitMode, splitRect);
            transformE = new MirrorTransform(2, previewRatio, upperRect,
                    lowerRect, flipNone, ratioFitMode, ratioRect);

            transformF = new MirrorTransform(2, previewSplit, leftHalf,
                    leftHalf, flipBoth, splitMode, splitRect);
            transformG = new MirrorTransform(2, previewRatio, upperRect,
                    upperRect, flipBoth, ratioFitMode, ratioRect);

            transformH = new MirrorTransform(4, previewHalf, quarterA, quarterB, quarterC, quarterD,
                    flipHorizontal, flipHorizontal,
                    drawMatrix, splitMode, splitRect);

            transformI = new MirrorTransform(4, previewHalf, quarterA, quarterC, quarterC, quarterA,
                    drawMatrix, flipHorizontal,
                    flipHorizontal, splitMode, splitRect);

            transformJ = new MirrorTransform(4, previewHalf, quarterB, quarterD, quarterB, quarterD,
                    drawMatrix, flipHorizontal, flipHorizontal,
                    splitMode, splitRect);

            transformK = new MirrorTransform(4, previewHalf, quarterA, quarterB, quarterB, quarterA,
                    drawMatrix, flipHorizontal, flipHorizontal,
                    splitMode, splitRect);

            transformM = new MirrorTransform(4, previewHalf, quarterD, quarterC, quarterC, quarterD,
                    drawMatrix, flipHorizontal, flipHorizontal,
                    splitMode, splitRect);

            // Mode table: modes 0 and 1 share O. Then 2 is P, 3 is Q, 4 is R, 5 is S, 6 is T, 7 is
            // B, 8 is C, 9 is D, 10 is E, 11 is F, 12 is G, 13 is A, 14 is L, 15 is N, 16 is R,
            // and 17 to 20 are I, J, K and M.
            transforms[MODE_NONE] = transforms[MODE_ONE] = transformO;
            transforms[MODE_TWO] = transformP;
            transforms[MODE_THREE] = transformQ;
            transforms[MODE_FOUR] = transformR;
            transforms[MODE_FIVE] = transformS;
            transforms[MODE_SIX] = transformT;
            transforms[MODE_SEVEN] = transformB;
            transforms[MODE_SEVEN + 1] = transformC;
            transforms[MODE_SEVEN + 2] = transformD;
            transforms[MODE_SEVEN + 3] = transformE;
            transforms[MODE_SEVEN + 4] = transformF;
            transforms[MODE_SEVEN + 5] = transformG;
            transforms[MODE_SEVEN + 6] = transformA;
            transforms[MODE_SEVEN + 7] = transformL;
            transforms[MODE_SEVEN + 8] = transformN;
            transforms[MODE_SEVEN + 9] = transformR;
            transforms[MODE_SEVEN + 10] = transformI;
            transforms[MODE_SEVEN + 11] = transformJ;
            transforms[MODE_SEVEN + 12] = transformK;
            transforms[MODE_SEVEN + 13] = transformM;
        }

        /**
         * Base matrix for on-screen drawing. resetMatrices sets it back to the identity.
         */
        Matrix drawMatrix = new Matrix();

        /**
         * splitMode becomes MODE_ONE when the split crop trims the source width, and MODE_FIVE
         * when it trims the height. quadMode and ratioFitMode record the same choice for their own
         * layouts.
         */
        int splitMode;
        private RectF splitRect;
        RectF leftHalf;
        RectF rightHalf;
        RectF quarterA;
        RectF quarterB;
        RectF quarterC;
        RectF quarterD;

        RectF topLeft;
        RectF topRight;
        RectF bottomLeft;
        RectF bottomRight;
        RectF fullRect;
        int quadMode;

        RectF upperRect;
        RectF lowerRect;
        int ratioFitMode;
        private RectF ratioRect;

        RectF previewSplit;
        RectF previewHalf;
        RectF previewSquare;
        RectF previewRatio;

        // Two halves side by side; the source crop is the left half of the chosen ratio
        private void buildSplitRects(int w, int h) {
            float width = w;
            float ratioW = MirrorFragment.this.ratioWidth;
            float ratioH = MirrorFragment.this.ratioHeight;
            float height = ratioH / ratioW * width;
            float halfScreen = width / 2f;
            float viewH = h;
            float sourceTop = 0;
            float halfW;
            float l;
            if (height > viewH) {
                halfW = ratioW / ratioH * viewH / 2f;
                l = halfScreen - halfW;
                height = viewH;
            } else {
                halfW = halfScreen;
                l = 0;
            }
            float t = verticalOffset + (viewH - height) / 2f;
            float sourceRight = bitmapWidth;
            float sourceBottom = bitmapHeight;
            float cx = halfW + l;
            float b = height + t;
            leftHalf = new RectF(l, t, cx, b);
            float r = halfW + cx;
            rightHalf = new RectF(cx, t, r, b);
            splitRect = new RectF(l, t, r, b);
            splitMode = MODE_ONE;
            float sourceLeft;
            // Each half has an aspect of (ratioW/2):ratioH. A source at least that wide gets a
            // centred width crop; otherwise it gets a centred height crop. Example: ratio 1:1 and
            // a 1000x800 source give a crop from x=300 to x=700 over the full height. previewHalf
            // is then 300 to 500.
            if (bitmapHeight * ratioW <= ratioH * 2f * bitmapWidth) {
                sourceLeft = (bitmapWidth - ratioW / ratioH * bitmapHeight / 2f) / 2f;
                sourceRight = sourceLeft + ratioW / ratioH * bitmapHeight / 2f;
            } else {
                sourceTop = (bitmapHeight - bitmapWidth * 2 * (ratioH / ratioW)) / 2f;
                splitMode = MODE_FIVE;
                sourceBottom = sourceTop + bitmapWidth * 2 * (ratioH / ratioW);
                sourceLeft = 0;
            }

            previewSplit = new RectF(sourceLeft, sourceTop, sourceRight, sourceBottom);
            previewHalf = new RectF(sourceLeft, sourceTop, (sourceRight - sourceLeft) / 2f + sourceLeft, sourceBottom);

            // The four strips each have a quarter of the total width and span the full height of
            // the layout.
            float quarterW = halfW / 2f;
            float x1 = quarterW + l;
            quarterA = new RectF(l, t, x1, b);
            float x2 = quarterW + x1;
            quarterB = new RectF(x1, t, x2, b);
            float x3 = quarterW + x2;
            quarterC = new RectF(x2, t, x3, b);
            quarterD = new RectF(x3, t, quarterW + x3, b);
        }

        // Two halves one above the other; the source crop is the upper half of the chosen ratio
        private void buildRatioRects(int w, int h) {
            float width = w;
            float ratioW = MirrorFragment.this.ratioWidth;
            float ratioH = MirrorFragment.this.ratioHeight;
            float halfH = ratioH / ratioW * width / 2f;
            float viewH = h;
            float sourceTop = 0;
            float rectWidth;
            float l;
            if (halfH > viewH) {
                rectWidth = ratioW / ratioH * viewH / 2f;
                l = width / 2f - rectWidth;
                halfH = viewH;
            } else {
                rectWidth = width;
                l = 0;
            }
            float t = verticalOffset + (viewH - halfH * 2f) / 2f;
            float r = rectWidth + l;
            float middle = halfH + t;
            upperRect = new RectF(l, t, r, middle);
            float b = halfH + middle;
            lowerRect = new RectF(l, middle, r, b);
            ratioRect = new RectF(l, t, r, b);

            float sourceRight = bitmapWidth;
            float sourceBottom = bitmapHeight;
            ratioFitMode = MODE_NONE;
            float sourceLeft;
            // Each half has an aspect of ratioW:(ratioH/2). A narrower source gets a centred
            // height crop with mode NONE; otherwise it gets a centred width crop with MODE_SIX.
            // Example: ratio 1:1 and a 1000x800 source give 1600 > 1000, so the crop runs from
            // y=150 to y=650 over the full width.
            if (ratioW * 2f * bitmapHeight > bitmapWidth * ratioH) {
                sourceTop = (bitmapHeight - ratioH / ratioW * bitmapWidth / 2f) / 2f;
                sourceBottom = sourceTop + ratioH / ratioW * bitmapWidth / 2f;
                sourceLeft = 0;
            } else {
                sourceLeft = (bitmapWidth - bitmapHeight * 2 * (ratioW / ratioH)) / 2f;
                sourceRight = bitmapHeight * 2 * (ratioW / ratioH) + sourceLeft;
                ratioFitMode = MODE_SIX;
            }

            previewRatio = new RectF(sourceLeft, sourceTop, sourceRight, sourceBottom);
        }

        // Four quadrants; the source crop fills one quadrant of the chosen ratio
        private void buildQuadRects(int w, int h) {
            float width = w;
            float ratioW = MirrorFragment.this.ratioWidth;
            float ratioH = MirrorFragment.this.ratioHeight;
            float halfH = ratioH / ratioW * width / 2f;
            float halfScreen = width / 2f;
            float viewH = h;
            float sourceTop = 0;
            float halfW;
            float l;
            if (halfH > viewH) {
                halfW = ratioW / ratioH * viewH / 2f;
                l = halfScreen - halfW;
                halfH = viewH;
            } else {
                halfW = halfScreen;
                l = 0;
            }
            float t = verticalOffset + (viewH - halfH * 2f) / 2f;
            float sourceRight = bitmapWidth;
            float sourceBottom = bitmapHeight;
            float cx = halfW + l;
            float cy = halfH + t;
            topLeft = new RectF(l, t, cx, cy);
            float r = halfW + cx;
            topRight = new RectF(cx, t, r, cy);
            float b = halfH + cy;
            bottomLeft = new RectF(l, cy, cx, b);
            bottomRight = new RectF(cx, cy, r, b);
            fullRect = new RectF(l, t, r, b);
            float sourceLeft;
            // The crop matches one quadrant's ratioW:ratioH aspect. Example: ratio 4:5 and a
            // 1000x1000 source give 4000 <= 5000, so the crop is 800 wide, from x=100 to x=900,
            // and quadMode is MODE_ONE.
            if (bitmapHeight * ratioW <= bitmapWidth * ratioH) {
                sourceLeft = (bitmapWidth - ratioW / ratioH * bitmapHeight) / 2f;
                sourceRight = sourceLeft + ratioW / ratioH * bitmapHeight;
                quadMode = MODE_ONE;
            } else {
                sourceTop = (bitmapHeight - bitmapWidth * (ratioH / ratioW)) / 2f;
                sourceBottom = sourceTop + bitmapWidth * (ratioH / ratioW);
                quadMode = MODE_NONE;
                sourceLeft = 0;
            }
            previewSquare = new RectF(sourceLeft, sourceTop, sourceRight, sourceBottom);
        }

        /**
         * Scratch objects reused on every draw, so onDraw allocates no matrices or rectangles.
         */
        Matrix mirrorMatrix = new Matrix();
        Matrix matrixA = new Matrix();
        Matrix matrixB = new Matrix();
        RectF tempRect = new RectF();
        float offsetX;
        int viewWidth, viewHeight;

        /**
         * In mode 0, the bitmap is drawn once through fitMatrix. Otherwise the crop from getBounds
         * is drawn into frame, then drawn again under transform.matrix into guide. When
         * transform.mode is 4, it is drawn twice more, under matrixA and matrixB. matrix is
         * post-concatenated after each transform matrix, so a base shift or scale moves all copies
         * together, which is how save frames its output. Each draw is skipped when the bitmap is
         * null or recycled.
         */
        private void drawLayer(Canvas canvas, Bitmap bitmap, MirrorTransform transform, Matrix matrix) {
            canvas.setMatrix(matrix);
            if (mode == 0) {
                if (bitmap != null && !bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, fitMatrix, paint);
            } else {
                if (bitmap != null && !bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, transform.getBounds(), transform.frame, paint);
                mirrorMatrix.set(transform.matrix);
                mirrorMatrix.postConcat(matrix);
                canvas.setMatrix(mirrorMatrix);
                if (bitmap != null && !bitmap.isRecycled())
                    canvas.drawBitmap(bitmap, transform.getBounds(), transform.guide, paint);

                if (transform.mode == 4) {
                    matrixA.set(transform.matrixA);
                    matrixA.postConcat(matrix);
                    canvas.setMatrix(matrixA);
                    if (bitmap != null && !bitmap.isRecycled())
                        canvas.drawBitmap(bitmap, transform.getBounds(), transform.previewRect, paint);
                    matrixB.set(transform.matrixB);
                    matrixB.postConcat(matrix);
                    canvas.setMatrix(matrixB);
                    if (bitmap != null && !bitmap.isRecycled())
                        canvas.drawBitmap(bitmap, transform.getBounds(), transform.previewBounds, paint);
                }
            }
        }

        @Override
        public synchronized void onDraw(Canvas canvas) {

            // The processed bitmap replaces the source whenever one has been set.
            if (processedBitmap == null)
                drawLayer(canvas, sourceBitmap, transforms[mode], drawMatrix);
            else
                drawLayer(canvas, processedBitmap, transforms[mode], drawMatrix);

            // The 3D overlay is stretched over the clip of the current transform.
            if (showOverlay) {
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.setMatrix(drawMatrix);
                    canvas.drawBitmap(overlayBitmap, null, transforms[mode].clip, paint);
                }
            }
            // In mode 0, the frame covers the fitted image's rectangle. For example, the 1000x2000
            // case in the constructor maps to (185, 0, 895, 1420). In other modes, the frame
            // covers the transform's clip.
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (mode == 0) {
                    tempRect.set(0, 0, bitmapWidth, bitmapHeight);
                    fitMatrix.mapRect(tempRect);
                    canvas.setMatrix(drawMatrix);
                    canvas.drawBitmap(frameBitmap, null, tempRect, paint);
                } else {
                    canvas.setMatrix(drawMatrix);
                    canvas.drawBitmap(frameBitmap, null, transforms[mode].clip, paint);
                }
            }
            super.onDraw(canvas);
        }

        /**
         * Previous touch point. Each move event shifts the crop by the difference from this point.
         */
        float lastX;
        float lastY;

        /**
         * Records which half of the screen the gesture started in. moveTransform uses this to
         * reverse the drag direction.
         */
        boolean touchTop;
        boolean touchLeft;

        /**
         * Runs on the save task's thread and rebuilds the transforms and flip matrices that onDraw
         * reads, so it holds the view's lock, as onDraw and refreshLayout do.
         */
        private synchronized void save(boolean internal, int w, int h) {

            Bitmap bitmap;
            Canvas tempCanvas;
            Matrix m = new Matrix();

            if (mode == 0) {
                float sourceWidth = bitmapWidth;
                float sourceHeight = bitmapHeight;

                int screenWidth = viewWidth;
                // Excludes bottomMargin, which matches the fit area used to build fitMatrix.
                int screenHeight = (int) (viewHeight - bottomMargin);

                float tempSx = ((float) screenWidth) / sourceWidth;
                float tempSy = ((float) screenHeight) / sourceHeight;
                float tempS = Math.min(tempSx, tempSy);

                float destWidth = sourceWidth * tempS;
                float destHeight = sourceHeight * tempS;

                float destX = (screenWidth - destWidth) / 2f;
                float destY = (topMargin) + (screenHeight - destHeight) / 2f;

                int bw = (int) destWidth;
                int bh = (int) destHeight;

                // Scales the crop so that its longer side equals ScreenUtils.getMaxSize(). For
                // example, a 710x1420 fit and a max size of 2840 give a ratio of 2.0 and a
                // 1420x2840 bitmap.
                float ratio = ((float) ScreenUtils.getMaxSize()
                        / Math.max(bh, bw));
                bw *= ratio;
                bh *= ratio;
                // When the scaling truncates a side to 0, that side falls back to its on-screen
                // size.
                if (bw <= 0)
                    bw = (int) destWidth;
                if (bh <= 0)
                    bh = (int) destHeight;

                bitmap = Bitmap.createBitmap(bw, bh,
                        Bitmap.Config.ARGB_8888);


                tempCanvas = new Canvas(bitmap);

                m.reset();
                // The translation moves the fitted image's top-left corner to the origin, and the
                // scale then enlarges it to fill the bitmap.
                m.postTranslate(-destX, -destY);
                m.postScale(ratio, ratio);
                tempCanvas.setMatrix(m);
                MirrorTransform transform = transforms[mode];
                // When a processed bitmap exists, both bitmaps are drawn, and the source is drawn
                // last so it ends up on top.
                if (processedBitmap != null && !processedBitmap.isRecycled())
                    drawLayer(tempCanvas, processedBitmap, transform, m);
                drawLayer(tempCanvas, sourceBitmap, transform, m);

            } else {

                int screenWidth = w;
                int screenHeight = h;

                // The shorter layout side is scaled up to getMaxSize. For portrait ratios, the
                // factor is then divided by the ratioHeight value itself, and the result is never
                // below 1. Example: w=1080 and a max size of 2160 give 2.0. With 9:16, this
                // becomes 0.125, which is clamped to 1.
                float ratio = ScreenUtils.getMaxSize()
                        / (float) Math.min(screenWidth, screenHeight);
                if (MirrorFragment.this.ratioHeight > MirrorFragment.this.ratioWidth) {
                    ratio = ratio * 1f / MirrorFragment.this.ratioHeight;
                }

                if (ratio <= 1) {
                    ratio = 1;
                }

                screenWidth = Math.round(w * ratio);
                screenHeight = Math.round(h * ratio);
                // The dragged crop is captured before refreshLayout recentres every crop, and is
                // put back at setSource below.
                RectF destRect = transforms[mode].getSource();
                refreshLayout(screenWidth, screenHeight, false);

                int bw = Math.round(mirrorView.getCurrentTransform().clip
                        .width());
                int bh = Math.round(mirrorView.getCurrentTransform().clip
                        .height());
                // Rounds odd sizes down to even. For example, 1081 becomes 1080.
                if (bw % 2 == 1) {
                    bw -= 1;
                }
                if (bh % 2 == 1) {
                    bh -= 1;
                }

                bitmap = Bitmap.createBitmap(bw, bh,
                        Bitmap.Config.ARGB_8888);

                tempCanvas = new Canvas(bitmap);

                m.reset();
                // All layouts are centred in the enlarged size when verticalOffset is 0. Shifting
                // by half the leftover space therefore puts the clip at the bitmap's origin.
                m.postTranslate(-(screenWidth - bw) / 2f, -(screenHeight - bh) / 2f);
                MirrorTransform transform = transforms[mode];
                transform.setSource(destRect);

                if (processedBitmap == null)
                    drawLayer(tempCanvas, sourceBitmap, transform, m);
                else
                    drawLayer(tempCanvas, processedBitmap, transform, m);

                // Adds the 3D overlay over the clip in the same way as onDraw.
                if (showOverlay) {
                    if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                        tempCanvas.setMatrix(m);
                        tempCanvas.drawBitmap(overlayBitmap, null, transforms[mode].clip, paint);
                    }
                }
            }
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                if (mode == 0) {
                    RectF rectF = new RectF();
                    rectF.set(0, 0, bitmapWidth, bitmapHeight);
                    fitMatrix.mapRect(rectF);
                    tempCanvas.setMatrix(m);
                    tempCanvas.drawBitmap(frameBitmap, null, rectF, paint);
                } else {
                    RectF rectF = new RectF();
                    rectF.set(transforms[mode].clip);
                    tempCanvas.setMatrix(m);
                    tempCanvas.drawBitmap(frameBitmap, null, rectF, paint);
                }
            }
            // PNG is lossless, so the quality of 100 has no effect. Each save overwrites the same
            // cache file.
            if (internal) {
                File filename;

                filename = new File(getContext().getCacheDir(),
                        "img_mirror");
                try {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                filename);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream);

                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null)
                if (!bitmap.isRecycled())
                    bitmap.isRecycled();
            // Rebuilds the geometry at the on-screen size, so the view draws at its normal scale
            // again. This does not request a redraw.
            refreshLayout(w, h, false);
            RectF rect = transforms[mode].getSource();
            transforms[mode].setSource(rect);
        }

        /**
         * A down event records the start point and the screen halves, using the fragment's screen
         * size rather than this view's size. A move event shifts the current crop by the finger
         * delta and recomputes its bounds. Every event is consumed and triggers a redraw.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchLeft = x < screenWidth / 2;
                    touchTop = y < screenHeight / 2;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveTransform(transforms[mode].getSource(), x - lastX, y - lastY);
                    transforms[mode].updateBounds();
                    lastX = x;
                    lastY = y;
                    break;
                default:
                    break;
            }
            postInvalidate();
            return true;
        }

        /**
         * Flags 1, 4 and 6 drag the crop horizontally, and flags 0, 3 and 5 drag it vertically;
         * any other flag leaves it unchanged. The delta is negated for flag 4 and, unless the flag
         * is 6, once more when the touch started on the left. With flag 4 and a left-side touch,
         * the two negations therefore cancel out. Example: a crop from 300 to 700 in a 1000-wide
         * bitmap with dx=350 is clamped to dx=300, giving 600 to 1000.
         */
        void moveTransform(RectF source, float dx, float dy) {
            if (transforms[mode].flags == 1
                    || transforms[mode].flags == 4
                    || transforms[mode].flags == 6) {

                if (transforms[mode].flags == 4)
                    dx = -dx;
                if (touchLeft && transforms[mode].flags != 6) {
                    dx = -dx;
                }

                if (source.left + dx < 0) {
                    dx = -source.left;
                }

                if (source.right + dx >= bitmapWidth) {
                    dx = bitmapWidth - source.right;
                }

                source.left += dx;
                source.right += dx;
            } else if (transforms[mode].flags == 0
                    || transforms[mode].flags == 3
                    || transforms[mode].flags == 5) {

                if (transforms[mode].flags == 3)
                    dy = -dy;
                if (touchTop && transforms[mode].flags != 5)
                    dy = -dy;

                if (source.top + dy < 0) {
                    dy = -source.top;
                }

                if (source.bottom + dy >= bitmapHeight) {
                    dy = bitmapHeight - source.bottom;
                }

                source.top += dy;
                source.bottom += dy;
            }
        }

        public MirrorTransform getCurrentTransform() {
            return transforms[mode];
        }

        /**
         * Builds the drawing cache, takes a bitmap from it, and then turns the cache off again.
         */
        public Bitmap captureBitmap() {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return bitmap;
        }

        /**
         * Synchronized so that onDraw never reads the transforms while they are being rebuilt.
         * isRedraw controls whether a redraw is posted.
         */
        private synchronized void refreshLayout(int w, int h, boolean isRedraw) {

            resetMatrices(w, h);
            buildSplitRects(w, h);
            buildRatioRects(w, h);
            buildQuadRects(w, h);
            buildTransforms();


            if (isRedraw) {
                postInvalidate();
            }
        }

        /**
         * flipHorizontal maps x to w-x, flipVertical maps y to h-y, and flipBoth does both. For
         * example, with w=1080, x=100 becomes 980.
         */
        private void resetMatrices(int w, int h) {
            drawMatrix.reset();

            flipHorizontal.reset();
            flipHorizontal.postScale(-1, 1);
            flipHorizontal.postTranslate(w, 0);

            flipVertical.reset();
            flipVertical.postScale(1, -1);
            flipVertical.postTranslate(0, h);

            flipBoth.reset();
            flipBoth.postScale(-1, -1);
            flipBoth.postTranslate(w, h);
        }

        /**
         * Recycles and clears any frame bitmap. Both branches only request a redraw, so any
         * frameIndex leaves the view without a frame.
         */
        public void resetFrame(int frameIndex) {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if (frameIndex == 0) {
                postInvalidate();
            } else {
                postInvalidate();
            }
        }
    }

    /**
     * Receives a Bundle whose fun_fragment key is EDITTOR once the save has finished.
     */
    public interface ResultListener {
        void onResult(Bundle bundle);
    }

    // Task saving the mirrored image
    private class SaveTask extends ProgressTask<Void, Void, Void> {
        String path = null;
        ProgressDialog progressDialog;

        public SaveTask() {
            progressDialog = LoadingDialog.createDialog(getActivity(),
                    getString(R.string.Please));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Passes the full screen size rather than the canvas height. The view's layout is
            // rebuilt with this size when save finishes.
            mirrorView.save(true, screenWidth, screenHeight);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed only while it is still showing.
            if (progressDialog != null)
                if (progressDialog.isShowing()) progressDialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("fun_fragment", "EDITTOR");

            if (resultListener != null) {
                resultListener.onResult(bundle);
            }
        }
    }

    /**
     * These lifecycle overrides only call the superclass, and outState gets nothing beyond what
     * Fragment writes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
