/*
 * Error listener contract taking an INetworkError and exposing a wrapped listener.
 */
package com.lanmelix.core.network;

public interface IErrorListener<T> {

    void onErrorResponse(INetworkError error);

    T getListener();
}
