package com.galrato.core;

import com.google.android.gms.ads.formats.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad helper's shared store of preloaded native ads. Both name pairs that the app
 * calls (addAd/getAds and addNativeAd/getNativeAds) reach one list. With the AdMob stand-in no ad
 * ever loads, so it stays empty.
 */
public class AdProvider {

    private static final AdProvider INSTANCE = new AdProvider();

    private final List<i_2> ads = new ArrayList<>();

    public static AdProvider getInstance() {
        return INSTANCE;
    }

    public List<i_2> getAds() {
        return ads;
    }

    public List<i_2> getNativeAds() {
        return ads;
    }

    public i_2 getNativeAd(int index) {
        return ads.get(index);
    }

    public void addAd(i_2 ad) {
        ads.add(ad);
    }

    public void addNativeAd(i_2 ad) {
        ads.add(ad);
    }

    public void clear() {
        ads.clear();
    }
}
