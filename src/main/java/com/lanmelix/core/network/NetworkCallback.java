package com.lanmelix.core.network;

import com.lanmelix.core.async.IBaseCallback;

import java.util.Map;

/**
 * Callback of a network request: the parsed result, or the network error, and the response
 * headers.
 */
public interface NetworkCallback<T> extends IBaseCallback<T, INetworkError> {

    void onHeaders(Map<String, String> headers);
}
