package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.i_2;

/**
 * Stand-in for AdMob's AdLoader: every load ends in "no fill" through the AdListener, so no
 * native ad reaches the loaded-listener.
 */
public class AdLoader {

    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.answer(() -> listener);
    }

    public void loadAds(AdRequest request, int count) {
        NoFill.answer(() -> listener);
    }

    public static class Builder {

        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd(listener): the stand-in never fills, so it is not kept. */
        public Builder a(i_2.b listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** build() */
        public AdLoader a() {
            return new AdLoader(listener);
        }
    }
}
