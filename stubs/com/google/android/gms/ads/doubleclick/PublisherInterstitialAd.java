/*
 * Stand-in for Google Mobile Ads' full-screen ad (an outside ad service that can't be had). Each
 * load and show is logged under the tag "Ads". With no ad network, a load is answered on the
 * main thread as unfilled; only a test's own call to setFilled makes loads succeed. Showing an
 * ad pays or rewards no one.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

    private static volatile boolean filled;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public static void setFilled(boolean filled) {
        PublisherInterstitialAd.filled = filled;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "load " + adUnitId);
        final boolean fill = filled;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
                }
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
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
