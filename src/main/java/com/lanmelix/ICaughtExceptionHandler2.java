/*
 * Callback that receives a Throwable to handle.
 */
package com.lanmelix;

public interface ICaughtExceptionHandler2 {

    void handleException(Throwable exception);

}
