/*
 * Exposes the current timeout and retry count of a wrapped Volley RetryPolicy.
 */
package com.lanmelix.core.network;

import com.android.volley.RetryPolicy;

public interface IRetryPolicy<T extends RetryPolicy> {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    T getPolicy();
}
