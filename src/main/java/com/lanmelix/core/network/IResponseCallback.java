/*
 * Holds a request outcome: either a result of type T or an error.
 */
package com.lanmelix.core.network;

public interface IResponseCallback<T> {

    T getResult();

    INetworkError getError();
}
