/*
 * Unchecked exception built from either a message or a cause, so callers need not declare or catch
 * it.
 */
package com.lanmelix.core.Exceptions;

public class SecurePreferencesException extends RuntimeException {

    public SecurePreferencesException(String detailMessage) {
        super(detailMessage);
    }

    public SecurePreferencesException(Throwable throwable) {
        super(throwable);
    }
}
