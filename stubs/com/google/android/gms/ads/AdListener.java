package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (AdMob can't run here): the callbacks that the app overrides.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
