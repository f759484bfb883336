package com.galrato.core;

import android.app.Activity;

/**
 * Stand-in for the ad helper's interstitial manager. Like the AdMob stand-in, no interstitial
 * ever loads, so show() shows nothing.
 */
public class InterstitialAdManager {

    private String adUnitId;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager with(Activity activity) {
        return new InterstitialAdManager();
    }

    public InterstitialAdManager setDebug(boolean debug) {
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
