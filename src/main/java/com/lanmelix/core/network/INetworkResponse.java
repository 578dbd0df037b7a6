/*
 * Read-only HTTP response contract: status, body bytes, headers, not-modified flag and network
 * time.
 */
package com.lanmelix.core.network;

import java.util.Map;

public interface INetworkResponse {

    int getStatusCode();

    byte[] getData();

    Map<String, String> getHeaders();

    boolean isNotModified();

    long getNetworkResponseTimeMs();
}
