/*
 * Wraps an underlying request object R and exposes its settings: tag, caching, timeout, headers,
 * body, sequence, retry policy and cancellation. Setters return an IRequest so that calls can be
 * chained.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.async.ICallback;

import java.util.Map;

public interface IRequest<T, R> {

    /**
     * Registers a callback that receives an Exception.
     */
    void setErrorCallback(ICallback<Exception> callback);

    R getRequest();

    Object getRequestTag();

    IRequest<?, ?> setRequestTag(Object tag);

    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

    boolean shouldCache();

    int getTimeoutMs();

    String getRequestCacheKey();

    int getRequestTrafficStatsTag();

    Map<String, String> getRequestHeaders();

    byte[] getRequestBody();

    String getRequestBodyContentType();

    int getRequestSequence();

    /**
     * Returns an IRequest, like the other setters, so calls can be chained.
     */
    IRequest<?, ?> setRequestSequence(int requestSequence);

    IRetryPolicy getRetryPolicy();

    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy retryPolicy);

    boolean isRequestCanceled();

    void cancelRequest();
}
