package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner AdView: no banner ever fills, so the view stays empty.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private e_2 adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(e_2 adSize) {
        this.adSize = adSize;
    }

    /** loadAd(AdRequest): the stand-in never fills, and no listener is set to hear it. */
    public void a(AdRequest request) {
    }
}
