package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (AdMob can't run here). The callbacks keep the names the app
 * overrides: a() closed, c() left application, d() loaded, e() opened, q() clicked.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void q() {
    }
}
