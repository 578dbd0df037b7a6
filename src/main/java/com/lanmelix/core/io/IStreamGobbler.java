package com.lanmelix.core.io;

/**
 * A runnable that reads a stream and can be started and joined
 *
 */
public interface IStreamGobbler extends Runnable {

	public void start();
	
	public void join() throws InterruptedException;

}
