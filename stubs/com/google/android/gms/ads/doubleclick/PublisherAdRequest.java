/*
 * Stand-in for Google Mobile Ads' ad request (an outside ad service that can't be had): an
 * empty request, built by its Builder.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    /** The error code of a request that no ad filled. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
