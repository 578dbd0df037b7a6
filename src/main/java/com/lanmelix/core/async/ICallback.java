/*
 * Sets the error type of IBaseCallback to Throwable.
 */
package com.lanmelix.core.async;

public abstract class ICallback<T> implements IBaseCallback<T, Throwable> {

}
