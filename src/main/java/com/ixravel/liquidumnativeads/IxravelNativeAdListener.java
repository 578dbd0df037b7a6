package com.ixravel.liquidumnativeads;

/**
 * Receives the result of IxravelNativeAdsLoader.load(), on the main thread.
 */
public interface IxravelNativeAdListener {

    void onAdLoaded(IxravelNativeAd nativeAd);

    /**
     * @param e why no ad came: a NoFillException when the server had none, else the error met
     */
    void onAdFailedToLoad(Exception e);
}
