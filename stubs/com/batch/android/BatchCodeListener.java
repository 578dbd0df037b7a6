/*
 * Stand-in for the Batch SDK's listener of a promo-code redeem (see Batch).
 */
package com.batch.android;

public interface BatchCodeListener {
    void onRedeemCodeSuccess(String code, Offer offer);

    void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo errorInfo);
}
