/*
 * Shows the image saved under the "img_path" preference inside a SplashShapeView, lets the user
 * switch its shape and style from a horizontal list, and renders the result at the decoded
 * bitmap's pixel size on save. onCreate calls AdLoader.load before the view exists, and
 * onViewCreated then fills a native ad from AdProvider, binds views, attaches the list adapter
 * built on AdLoader.splashPaths, and decodes, fits and adds the bitmap. Save puts the rendered
 * bitmap in BitmapStore.secondBitmap, calls the SplashSaveListener and pops the back stack, while
 * exit only pops. onDestroyView clears the shape view and recycles the decoded bitmap.
 */
package galrato.com.eraser.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galrato.core.AdProvider;

import java.util.Random;

import app.util.BitmapDecoder;
import galrato.android.eraser.R;
import galrato.com.eraser.adapter.SplashAdapter;
import galrato.com.eraser.custom.splash.SplashShapeView;
import galrato.com.eraser.effects.BitmapStore;
import galrato.com.eraser.image.AdLoader;
import galrato.com.eraser.image.AppLog;
import galrato.com.eraser.image.BitmapLoader;
import galrato.com.eraser.image.LayoutUtil;

public class SplashFragment extends Fragment implements SplashAdapter.SplashListener, View.OnClickListener {

  /**
   * Decoded source image. It sets the size of the saved result and is recycled in onDestroyView,
   * so it is valid only while the view exists.
   */
  private Bitmap             bitmap;
  private SplashShapeView      splashView;
  private FrameLayout        splashContainer;
  private RecyclerView       recyclerView;
  private SplashAdapter splashAdapter;

  /**
   * screenWidth and screenHeight are in dp, while viewWidth and viewHeight are the pixel area the
   * image is fitted into; setupSplashView sets all four.
   */
  private int screenWidth, screenHeight;
  private int viewWidth, viewHeight;
  private DisplayMetrics metrics;
  private String         imagePath;
  /**
   * Last shape number chosen from the list, counted from 1. Only onSplashItemClick sets it.
   */
  private int styleIndex;

  /**
   * A listener that is a fragment is also kept as the target fragment, so that the instance the
   * system recreates takes it back in onAttach. Otherwise the listener lives only in a field, and
   * save then stores the bitmap but notifies no one.
   */
  public static SplashFragment newInstance(SplashSaveListener listener) {
    SplashFragment fragment = new SplashFragment();
    fragment.listener = listener;
    if (listener instanceof Fragment) {
      fragment.setTargetFragment((Fragment) listener, 0);
    }
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The field is filled only when newInstance did not set it, as after the system recreates the
    // fragment through its empty constructor.
    if (listener == null && getTargetFragment() instanceof SplashSaveListener) {
      listener = (SplashSaveListener) getTargetFragment();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AdLoader.load();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_splash, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // bindViews must run before setupRecyclerView and setupSplashView, which use the recycler and
    // container it finds; showAd looks up its own view and can go first.
    showAd();
    bindViews();
    setupRecyclerView();
    setupSplashView();
  }


  private void setupSplashView() {
    bitmap = loadImage();
    splashView = new SplashShapeView(getActivity());

    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    float rateWidth = bitmapWidth;
    float rateHeight = bitmapHeight;
    // The area is the full screen width and the screen height less 210 dp in all, both converted
    // from dp to pixels.
    screenWidth = LayoutUtil.getScreenWidthDp(getActivity());
    screenHeight = LayoutUtil.getScreenHeightDp(getActivity());
    viewWidth = LayoutUtil.dpToPx(getActivity(), screenWidth);
    viewHeight = LayoutUtil.dpToPx(getActivity(), screenHeight -50 -160);
    rateWidth = viewWidth / rateWidth;
    rateHeight = viewHeight / rateHeight;

    // fit the bitmap inside the view area, keeping its aspect ratio
    float rate;
    int resultWidth;
    int resultHeight;
    // Compares aspect ratios to choose the limiting side. Bitmap 1000x2000 (0.5) in a 1080x1500
    // area (0.72): height limits, rate = 1500/2000 = 0.75, result 750x1500. Bitmap 2000x1000
    // (2.0): width limits, rate = 1080/2000 = 0.54, result 1080x540.
    if((float) bitmapWidth / bitmapHeight <= (float) viewWidth / viewHeight) {
      rate = rateHeight;
      resultWidth = (int) (bitmapWidth * rate);
      resultHeight = viewHeight;
    }
    else {
      rate = rateWidth;
      resultWidth = viewWidth;
      resultHeight = (int) (bitmapHeight * rate);
    }

    // Shape 1 matches list position 0, since the click handlers add one to the position.
    splashView.setShape(1);
    splashView.setBitmap(bitmap, rate);

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resultWidth, resultHeight);
    params.gravity = Gravity.CENTER;
    splashContainer.addView(splashView, params);
  }

  private Bitmap loadImage() {
    // A missing preference gives a null path, which is handed to the decoder as is, with the
    // display's full pixel width and height rather than the fitted area.
    imagePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("img_path", null);
    metrics = new DisplayMetrics();
    requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return new BitmapDecoder(requireActivity().getApplicationContext()).decode(imagePath, metrics.widthPixels, metrics.heightPixels);
  }


  private AdView adView;
  private void showAd() {

    Random random = new Random();
    // nextInt(2) gives 0 or 1, so with three or more ads one of the first two is picked at random;
    // with one or two ads the first is always used.
    int randomNumber = random.nextInt(2);

    if (!AdProvider.getInstance().getAds().isEmpty()) {
      UnifiedNativeAd nativeAd;

      if(AdProvider.getInstance().getAds().size()<3){
          nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getAds().get(0);
      }else{
        nativeAd = (UnifiedNativeAd) AdProvider.getInstance().getAds().get(randomNumber);
      }

      UnifiedNativeAdView adView = getView().findViewById(R.id.add_view);

      // A null entry in the ad list hides the ad view rather than filling it.
      if(nativeAd != null){
        getView().findViewById(R.id.add_view).setVisibility(View.VISIBLE);
        populateAdView(nativeAd, adView);
      }
      else{
        getView().findViewById(R.id.add_view).setVisibility(View.GONE);
      }
    }else{
      getView().findViewById(R.id.add_view).setVisibility(View.GONE);
    }
  }

  private void setupRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    splashAdapter = new SplashAdapter(getActivity(), AdLoader.splashPaths)
        .setOnSplashListener(this);

    recyclerView.setAdapter(splashAdapter);
  }


  private void bindViews() {
    recyclerView = getView().findViewById(R.id.splash_rview);
    splashContainer = getView().findViewById(R.id.splash_container);

    getView().findViewById(R.id.btn_splash_exit).setOnClickListener(this);
    getView().findViewById(R.id.btn_splash_save).setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public void onDestroy() {
    AppLog.log("onDestroyView 111");

    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Runs before super, and afterwards neither drawing nor saving may happen until a new view is
    // set up.
    splashView.clear();
    BitmapLoader.recycle(bitmap);

    AppLog.log("onDestroyView");
    super.onDestroyView();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_splash_save:

        // The result takes the decoded bitmap's pixel size, not the fitted on-screen size worked
        // out in setupSplashView.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        splashView.drawTo(canvas);

        final Bundle bundle = new Bundle();

        bundle.putString("fun_fragment", "SPLASH");

        // The result goes into BitmapStore.secondBitmap before the listener runs, so onSave can read
        // it.
        // It is stored even when no listener is set.
        if (result != bitmap && result != null && !result.isRecycled()) {
          BitmapStore.secondBitmap = result;
              if (listener != null) {
                listener.onSave(bundle);
                // The pop happens only after onSave, so with no listener the screen stays open
                // after saving.
                requireActivity().getSupportFragmentManager().popBackStack();
              }
        }
        break;
      case R.id.btn_splash_exit:
        // Exit pops without rendering or storing anything.
        getActivity().getSupportFragmentManager().popBackStack();
        break;
    }

  }

  /**
   * Set by newInstance or taken back from the target fragment in onAttach; it may stay null.
   */
  private SplashSaveListener listener;

  @Override
  public void onSplashStyleClick(int index) {
    AppLog.log("onChangeClickListener " + styleIndex);
    // Shape numbers are the position plus one, as in onSplashItemClick. styleIndex is not updated
    // here, so the log shows the last list selection.
    splashView.setShape(index+1);
  }

  @Override
  public void onSplashItemClick(int prevActive, int newActive) {

    // The shape number comes from the tapped position, newActive. Both positions go to select, the
    // old one first.
    styleIndex = newActive+1;
    splashView.setShape(styleIndex);

    splashAdapter.select(prevActive);
    splashAdapter.select(newActive);
  }

  @Override
  public void onSplashShapeChanged(SplashShapeView.SplashStyle style) {
    AppLog.log("StyleBtnMode " + style);
    splashView.setStyleMode(style);
  }

  /**
   * onSave is called after BitmapStore.secondBitmap is set; the bundle itself carries only the
   * "fun_fragment" entry.
   */
  public interface SplashSaveListener {
    void onSave(Bundle bundle);
  }

  private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
    // Child views have to be registered with the ad view before the getters below can return them.
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_icon));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

    ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
    ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

    NativeAd.Image icon = unifiedNativeAd.getIcon();

    // A missing icon is made INVISIBLE and keeps its space, while a missing rating is GONE.
    if (icon == null) {
      adView.getIconView().setVisibility(View.INVISIBLE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    // The advertiser is shown only when there is no star rating; when a rating exists, its view is
    // left as the layout set it.
    if (unifiedNativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.GONE);
      if (unifiedNativeAd.getAdvertiser() == null) {
        adView.getAdvertiserView().setVisibility(View.INVISIBLE);
      } else {
        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
        adView.getAdvertiserView().setVisibility(View.VISIBLE);
      }
    } else {
      ((RatingBar) adView.getStarRatingView())
          .setRating(unifiedNativeAd.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    // This method tells the Google Mobile Ads SDK that you have finished populating your
    // native ad view with this native ad.
    adView.setNativeAd(unifiedNativeAd);
  }

}
