/*
 * Callback that receives the exceptions CaughtExceptionManager forwards on its handler thread.
 */
package com.lanmelix.core.Exceptions;

public interface ICaughtExceptionHandler {

    void handleException(Throwable th);
}
