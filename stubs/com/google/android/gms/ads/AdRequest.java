/*
 * Stand-in for Google Mobile Ads' (AdMob) ad request (an outside ad service that can't be had):
 * an empty request, built by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
