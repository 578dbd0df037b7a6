/*
 * Stand-in for Google Mobile Ads' (AdMob) full-screen ad (an outside ad service that can't be
 * had). Each load and show is logged under the tag "Ads". With no ad network, a load is answered on
 * the main thread as unfilled; only a test's own call to setFilled makes loads succeed. Showing an
 * ad pays or rewards no one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private static volatile boolean filled;

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static void setFilled(boolean filled) {
        InterstitialAd.filled = filled;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "load " + adUnitId);
        final boolean fill = filled;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "show " + adUnitId);
    }
}
