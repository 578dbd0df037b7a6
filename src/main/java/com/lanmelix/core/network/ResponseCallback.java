/*
 * Implements IResponseCallback with a result and an error that are always null.
 */
package com.lanmelix.core.network;

public class ResponseCallback implements IResponseCallback {
    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public INetworkError getError() {
        return null;
    }
}
