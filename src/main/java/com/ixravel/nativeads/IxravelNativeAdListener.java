package com.ixravel.nativeads;

/**
 * Receives the result of IxravelNativeAdsLoader.load(), on the main thread.
 */
public interface IxravelNativeAdListener {

    void onAdLoaded(IxravelNativeAd nativeAd);

    /**
     * @param e why no ad came: a NoFillException when the server had none for the zone, else the
     *          error met on the way
     */
    void onAdFailedToLoad(Exception e);
}
