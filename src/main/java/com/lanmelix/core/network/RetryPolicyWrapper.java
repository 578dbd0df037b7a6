/*
 * Wraps a Volley RetryPolicy behind IRetryPolicy so callers can read its timeout and retry count,
 * and getPolicy returns the same object for RequestWrapper to set on a request.
 */
package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

final class RetryPolicyWrapper<RP extends RetryPolicy> implements IRetryPolicy<RP> {
    private RP policy;

    public RetryPolicyWrapper(RP policy) {
        this.policy = policy;
    }

    @Override
    public final int getCurrentTimeout() {
        return policy.getCurrentTimeout();
    }

    @Override
    public final int getCurrentRetryCount() {
        return policy.getCurrentRetryCount();
    }

    @Override
    public final RP getPolicy() {
        return policy;
    }
}
