package galrato.com.eraser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galrato.core.AdProvider;
import com.galrato.core.AnalyticsTracker;

import galrato.android.eraser.R;
import galrato.com.eraser.MainActivity;
import galrato.com.eraser.image.PrefsManager;

/**
 * Opens MainActivity only once the interstitial has loaded or failed and NATIVE_AD_TARGET native
 * ads are in.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int NATIVE_AD_TARGET = 3;

    private InterstitialAd interstitialAd;
    private int nativeAdsLoaded = 0;
    private boolean interstitialDone = false;

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClicked() {}
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed interstitial still counts as done, so the splash can move on.
                interstitialDone = true;
                goToMainIfReady();
            }
            @Override public void onAdLeftApplication() {}
            @Override public void onAdClosed() {}
            @Override public void onAdOpened() {}
            @Override
            public void onAdLoaded() {
                // This callback also marks the interstitial as done.
                interstitialDone = true;
                goToMainIfReady();
            }
        });
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_ad));
        builder.forUnifiedNativeAd(nativeAd -> {
            AdProvider.getInstance().addNativeAd(nativeAd);

            nativeAdsLoaded++;

            goToMainIfReady();
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load counts as done so the splash does not wait forever
                nativeAdsLoaded = NATIVE_AD_TARGET;
                goToMainIfReady();
            }
        }).build().loadAds(new AdRequest.Builder().build(), NATIVE_AD_TARGET);

    }

    private void goToMainIfReady() {
        // Every ad callback calls this, so whichever finishes last triggers navigation. A failed
        // load sets the count to the target and an ad may still arrive after it, so the count may
        // pass the target; finish() below makes later callbacks do nothing.
        if (interstitialDone && nativeAdsLoaded >= NATIVE_AD_TARGET && !isFinishing()) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            // Counts passes through here. The interstitial's show() runs only from the fifth onward;
            // for example, a stored 4 becomes 5 and passes.
            int showSplash = PrefsManager.getInstance().getInt("KEY_SHOW_SPLASH", 0);
            showSplash++;
            PrefsManager.getInstance().putInt("KEY_SHOW_SPLASH", showSplash);
            if (showSplash >= 5 && interstitialAd != null)
                interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Initialised before the ads load, because their callbacks reach goToMainIfReady, which
        // reads PrefsManager.
        PrefsManager.init(this);

        AnalyticsTracker.init(getApplicationContext(), getApplication().getString(R.string.ads_full));

        loadInterstitialAd();
        loadNativeAd();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
