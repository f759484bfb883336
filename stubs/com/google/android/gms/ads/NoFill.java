package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Part of the AdMob stand-in: answers a load with "no fill" on the main thread after the caller
 * returns, as the real SDK answers asynchronously, so listeners set after loadAd still hear it.
 */
public final class NoFill {

    private NoFill() {
    }

    /** The listener is read when the answer arrives: callers may set it after loading. */
    public static void answer(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
