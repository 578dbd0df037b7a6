package com.lanmelix.core.network;

import java.util.Map;

/**
 * A failed network request, as the SDK sees it; E is the error type it wraps.
 */
public interface INetworkError<E> {

    long getNetworkTimeMs();

    int getStatusCode();

    byte[] getResponseBody();

    Map<String, String> getResponseHeaders();
}
