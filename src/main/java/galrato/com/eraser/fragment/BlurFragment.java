/*
 * Blur editor screen that decodes the image whose path is stored under "img_path" in the default
 * shared preferences and shows it in a BlurShapeView, scaled to fit the space left on screen. A
 * horizontal list picks the blur frame, and a 0–100 seek bar sets the intensity, applied when the
 * thumb is released. Save draws the final result into a new bitmap at the decoded image's size,
 * stores it in BitmapStore.secondBitmap and, when a listener exists, hands it over and pops the
 * back stack. onDestroyView releases the view's bitmaps and recycles the decoded image.
 */
package galrato.com.eraser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import java.util.Random;

import app.util.BitmapDecoder;
import galrato.android.eraser.R;
import galrato.com.eraser.adapter.BlurAdapter;
import galrato.com.eraser.custom.blur.BlurShapeView;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.LayoutUtil;

public class BlurFragment extends Fragment implements BlurAdapter.BlurClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private String imagePath;
    private Bitmap image;
    private AppCompatSeekBar intensitySeekBar;
    private BlurShapeView blurView;

    private RecyclerView blurRecycler;
    private BlurAdapter adapter;

    private DisplayMetrics metrics;
    private FrameLayout container;

    private int selectedIndex = 0;
    /**
     * Starting seek bar position, and the level used until the user first releases the thumb.
     */
    private int intensity = 70;
    private int screenWidth;
    private int screenHeight;
    private int previewHeight;
    private int previewWidth;
    private Bitmap sourceBitmap;

    private BlurListener listener;


    /**
     * Seek bar maximum, so intensity runs from 0 to 100.
     */
    public static final int MAX_INTENSITY = 100;

    /**
     * The listener lives only in this field, not in the arguments; onAttach takes it back when the
     * system recreates the fragment.
     */
    public static BlurFragment newInstance(BlurListener listener) {
        BlurFragment fragment = new BlurFragment();
        fragment.listener = listener;
        return fragment;
    }


    /**
     * Needs bindViews to have run first, because the view is added to container. The view is sized
     * from the screen in dp, minus 210 dp held back for the rest of the layout, then converted to
     * pixels.
     */
    private void setupPreview() {
        image = loadBitmap();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        float imageRatio = (float) imageWidth / (float) imageHeight;

        screenWidth = LayoutUtil.getScreenWidthDp(getActivity());
        screenHeight = LayoutUtil.getScreenHeightDp(getActivity());

        previewWidth = LayoutUtil.dpToPx(getActivity(), screenWidth);
        previewHeight = LayoutUtil.dpToPx(getActivity(), (screenHeight - 50 - 160));
        float previewRatio = (float) previewWidth / (float) previewHeight;

        // Fit the image inside the preview area, keeping its aspect ratio
        int finalWidth;
        int finalHeight;
        float scale;
        // Worked example: a 1000x2000 image (ratio 0.5) in a 1080x1500 px area (ratio 0.72) is
        // height-bound, so scale = 0.75 and it shows at 750x1500. A 2000x1000 image (ratio 2) is
        // width-bound instead: scale = 0.54 and it shows at 1080x540.
        if (imageRatio <= previewRatio) {
            scale = (float) previewHeight / (float) imageHeight;
            finalWidth = (int) (imageWidth * scale);
            finalHeight = previewHeight;
        } else {
            scale = (float) previewWidth / (float) imageWidth;
            finalWidth = previewWidth;
            finalHeight = (int) (imageHeight * scale);
        }

        // Frame 1 matches list item 0 under the index + 1 mapping in onBlurClick.
        blurView.setFrame(1);
        long start = System.currentTimeMillis();
        // The scale lets the view map the full-resolution bitmap onto the smaller on-screen size.
        blurView.setSourceBitmap(image, scale);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(finalWidth, finalHeight);
        lp.gravity = Gravity.CENTER;
        container.addView(blurView, lp);
    }

    /**
     * The display's pixel width and height are passed to the decoder as the target size, and the
     * decoded bitmap is also the size of the saved result.
     */
    private Bitmap loadBitmap() {
        imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null);
        AppLog.log("mImageBlur " + imagePath);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new BitmapDecoder(getActivity().getApplicationContext())
                .decode(imagePath, metrics.widthPixels, metrics.heightPixels);
    }

    private void loadNativeAd() {
        // Either 0 or 1, so with three or more cached ads only the first two are ever picked. With
        // one or two ads the first is always used.
        int idxBanner = new Random().nextInt(2);
        if (!AdProvider.getInstance().getNativeAds().isEmpty()) {
            UnifiedNativeAd nativeAd = null;
            if (AdProvider.getInstance().getNativeAds().size() < 3) {
                nativeAd = AdProvider.getInstance().getNativeAds().get(0);

            } else {
                nativeAd = AdProvider.getInstance().getNativeAds().get(idxBanner);
            }

            UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);
            // A null entry in the provider's list hides the ad slot instead of filling it.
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
     * The asset views must be registered on the ad view before they are filled, and setNativeAd
     * comes last.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The advertiser line is only set when there is no star rating. When a rating exists, the
        // advertiser view keeps whatever state the layout gives it.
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


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    private void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        blurRecycler.setLayoutManager(llm);
        // Items come from AdLoader.blurItems, filled by AdLoader.prepare() in onViewCreated before
        // this runs.
        adapter = new BlurAdapter(getActivity(), AdLoader.blurItems)
                .setOnBlurClickListener(this);
        blurRecycler.setAdapter(adapter);
    }

    private void bindViews() {
        blurRecycler = getView().findViewById(R.id.blur_recycler);
        container = getView().findViewById(R.id.blur_container);
        intensitySeekBar = getView().findViewById(R.id.blur_intencity);
        getView().findViewById(R.id.btn_blur_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_blur_save).setOnClickListener(this);
        // The seek bar is configured before the listener is attached, so setProgress(intensity)
        // here does not trigger onProgressChanged.
        intensitySeekBar.setThumb(getResources().getDrawable(R.drawable.ic_oval));
        intensitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        intensitySeekBar.setMax(MAX_INTENSITY);
        intensitySeekBar.setProgress(intensity);
        intensitySeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onDestroy() {
        AppLog.log("onDestroy ");
        super.onDestroy();
        AppLog.log("onDestroy ");
    }

    @Override
    public void onDestroyView() {
        // The blur view is given a null source and told to release its bitmaps before the decoded
        // image is recycled, and the field is nulled so nothing reuses the recycled bitmap.
        if (blurView != null) {
            blurView.setSourceBitmap(null, 0);
            blurView.releaseBitmaps();
        }
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
        super.onDestroyView();
    }

    @Override
    public void onBlurClick(int index) {
        // List positions start at 0, but frame numbers start at 1, so item 0 selects frame 1.
        selectedIndex = index + 1;
        blurView.setFrame(selectedIndex);
        adapter.setSelectedPosition(index);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value. The blur itself is recomputed once, on release.
        intensity = progress;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.blur_intencity) {
            // Applies the blur once per drag instead of on every progress step.
            blurView.setBlurLevel(intensity, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // When the system recreates the fragment, the field set by newInstance is lost, so the
        // host activity or a sibling fragment implementing BlurListener is looked up instead.
        if (listener == null) listener = BaseFragment.findListener(this, BlurListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setupRecycler, which reads AdLoader.blurItems.
        AdLoader.prepare();
        blurView = new BlurShapeView(getActivity());
        bindViews();
        setupRecycler();
        setupPreview();
        loadNativeAd();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur_exit:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_blur_save:
                // The output has the decoded image's dimensions, not the preview's, and drawFinal
                // renders the full-size result onto it.
                Bitmap bgMaskedBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bgMaskedBitmap);
                blurView.drawFinal(c);
                Bundle param = new Bundle();
                param.putString("fun_fragment", "BLUR");
                if (bgMaskedBitmap != image && bgMaskedBitmap != null && !bgMaskedBitmap.isRecycled()) {
                    // Stored even when no listener is set. The back stack is only popped when a
                    // listener receives the result.
                    BitmapStore.secondBitmap = bgMaskedBitmap;
                    if (listener != null) {
                        listener.onBlurSaved(bgMaskedBitmap);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            default:
                break;
        }
    }

    public interface BlurListener {
        void onBlurSaved(Bitmap result);
    }
}
