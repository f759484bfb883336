package com.galrato.core;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad helper's banner loader under the name FlaresFragment uses. It is the
 * BannerAdHelper stand-in: every load answers "no fill", so the banner never fills.
 */
public final class BannerAdLoader {

    public interface Listener extends BannerAdHelper.AdListener {
    }

    private BannerAdLoader() {
    }

    public static BannerAdHelper with(Activity activity, FrameLayout container) {
        return BannerAdHelper.with(activity, container);
    }
}
