package com.lanmelix.core.io;

/**
 * Listener for every line read from a stream
 *
 */
public interface IOnLineListener {
	
	/**
	 * called for every line read
	 * @param line read
	 */
	public void onLine(String line);

}
