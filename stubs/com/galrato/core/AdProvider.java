package com.galrato.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad helper's shared store of preloaded native ads. Both name pairs that the app
 * calls (addAd/getAds and addNativeAd/getNativeAds) reach one list. With the AdMob stand-in no ad
 * ever loads, so it stays empty.
 */
public class AdProvider {

    private static final AdProvider INSTANCE = new AdProvider();

    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    public static AdProvider getInstance() {
        return INSTANCE;
    }

    public List<UnifiedNativeAd> getAds() {
        return ads;
    }

    public List<UnifiedNativeAd> getNativeAds() {
        return ads;
    }

    public UnifiedNativeAd getNativeAd(int index) {
        return ads.get(index);
    }

    public void addAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public void addNativeAd(UnifiedNativeAd ad) {
        ads.add(ad);
    }

    public void clear() {
        ads.clear();
    }
}
