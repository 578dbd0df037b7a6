/*
 * Stand-in for the Batch SDK's listener of offers the unlock service pushes (see Batch).
 */
package com.batch.android;

public interface BatchUnlockListener {
    void onRedeemAutomaticOffer(Offer offer);
}
