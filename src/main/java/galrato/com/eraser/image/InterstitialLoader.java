/*
 * Holds a single interstitial ad. loadAd must be called first: it creates the ad with the unit id
 * from resources, requests it, and sets a listener that requests a new ad whenever one is closed.
 * showAd displays the ad only once loading has finished.
 */
package galrato.com.eraser.image;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galrato.android.eraser.R;

public class InterstitialLoader {

    private InterstitialAd interstitialAd;

    public InterstitialLoader loadAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.ads_full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Requesting again on close keeps an ad ready for the next showAd call.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        // Returning this lets construction and loading chain in one expression.
        return this;
    }

    public void showAd() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }
}
