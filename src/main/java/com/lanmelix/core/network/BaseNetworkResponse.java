/*
 * Exposes a Volley NetworkResponse through INetworkResponse, with each getter reading the matching
 * field of the wrapped response. A null response makes every getter throw NullPointerException.
 */
package com.lanmelix.core.network;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class BaseNetworkResponse implements INetworkResponse {

    private NetworkResponse response;

    public BaseNetworkResponse(NetworkResponse response) {
        this.response = response;
    }

    @Override
    public int getStatusCode() {
        return response.statusCode;
    }

    @Override
    public byte[] getData() {
        return response.data;
    }

    @Override
    public Map<String, String> getHeaders() {
        return response.headers;
    }

    @Override
    public boolean isNotModified() {
        return response.notModified;
    }

    @Override
    public long getNetworkResponseTimeMs() {
        // Network time in milliseconds, as recorded by Volley.
        return response.networkTimeMs;
    }
}
