/*
 * Lets a thread wait, with or without a timeout, until another thread notifies it.
 */
package com.lanmelix.core.async;

public interface ISynchronized {

	public void doWait(long msec);

	public void doNotify();

	public void doWait();
}
