package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for AdMob's InterstitialAd: every load ends in "no fill", so it is never loaded and
 * show() does nothing.
 */
public class InterstitialAd {

    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.answer(() -> listener);
    }

    /**
     * Always false here, whereas AdMob's returns true once a load has succeeded.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded. */
    public void show() {
    }
}
