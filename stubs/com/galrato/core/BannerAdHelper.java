package com.galrato.core;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NoFill;

/**
 * Stand-in for the ad helper's banner loader. Like the AdMob stand-in, every load answers
 * "no fill", so the banner container stays empty and the app's failure path runs.
 */
public class BannerAdHelper {

    public interface AdListener {
        void onAdLoaded();

        void onAdFailed(int errorCode);
    }

    private AdListener listener;

    private BannerAdHelper() {
    }

    public static BannerAdHelper with(Activity activity, FrameLayout container) {
        return new BannerAdHelper();
    }

    public BannerAdHelper setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdHelper setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
        NoFill.answer(() -> new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailed(errorCode);
                }
            }
        });
    }
}
