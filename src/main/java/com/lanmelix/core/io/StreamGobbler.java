package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * A utility worker class runs in its own thread to gobble I/O streams.
 */
public class StreamGobbler implements IStreamGobbler {
	// Forces the Logger class to be initialized.
	static {
		new Logger();
	}

	private BufferedReader reader = null;
	private List<String> outputList = null;
	private IOnLineListener lineListener = null;
	private Thread thread = null;

	/**
	 * Sets the stream to gobble as well as a callback to be triggered on each
	 * line.
	 * 
	 * @param stream
	 *            an output stream to gobble
	 * @param lineListener
	 *            the callback which is trigged once a new line is received
	 */
	public StreamGobbler(InputStream stream, IOnLineListener lineListener) {
		this.reader = new BufferedReader(new InputStreamReader(stream));
		this.lineListener = lineListener;
	}

	/**
	 * Sets the stream to gobble and specifies a target list for gobbled lines.
	 * 
	 * @param stream
	 *            an output stream to gobble
	 * @param outputList
	 *            a list of all lines which this gobbler gathers
	 */
	public StreamGobbler(InputStream stream, List<String> outputList) {
		this.reader = new BufferedReader(new InputStreamReader(stream));
		this.outputList = outputList;
	}

	@Override
	public void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	@Override
	public void join() throws InterruptedException {
		this.thread.join();
	}

	@Override
	public void run() {
		String line = null;
		try {
			do {
				line = reader.readLine();
				if (line != null) {
					if (this.outputList != null) {
						this.outputList.add(line);

					}
					if (this.lineListener != null) {
						this.lineListener.onLine(line);
					}
				}
			} while (line != null);
		} catch (IOException e) {
		}

		try {
			this.reader.close();
		} catch (IOException e) {
		}
	}
}
