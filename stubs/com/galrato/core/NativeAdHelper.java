package com.galrato.core;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NoFill;

/**
 * Stand-in for the ad helper that fills a container with a native ad. Like the AdMob stand-in,
 * every load answers "no fill", so the container stays empty and the app's own failure path runs.
 */
public class NativeAdHelper {

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(int code);
    }

    private Listener listener;

    private NativeAdHelper() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        NoFill.answer(() -> new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static class Builder {

        public Builder(Activity activity) {
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayout(int layoutRes) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdHelper build() {
            return new NativeAdHelper();
        }
    }
}
