package com.lanmelix.core.async;

/**
 * Generic completion callback with separate success result type T and error type E.
 */
public interface IBaseCallback<T, E> {

	/**
	 * Called when the operation finished successfully.
	 */
	void onFinished(T result);

	/**
	 * Called when the operation failed.
	 */
	void onError(E error);

}
