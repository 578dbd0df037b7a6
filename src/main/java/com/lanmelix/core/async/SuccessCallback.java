/*
 * Its onError does nothing, so subclasses need only implement onFinished.
 */
package com.lanmelix.core.async;

public abstract class SuccessCallback<T> extends ICallback<T> {

	/**
	 * @inheritDoc
	 */
	@Override
	public void onError(Throwable error) {
	}

}
