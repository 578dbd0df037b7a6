/*
 * Installs itself as the default uncaught-exception handler for all threads, and sends an uncaught
 * exception to a Listener when any frame of its stack trace contains one of the given text
 * fragments. The constructor saves whatever default handler was set before. Exceptions with no
 * matching frame go on to that saved handler. So do all exceptions when the fragments or the
 * listener are null. A second instance saves the first one as its previous handler, so the
 * handlers form a chain.
 */
package com.lanmelix.core.Exceptions;

import com.lanmelix.core.log.Logger;

import java.util.Set;

/**
 * A set of filters of stack trace items that we are interested to track
 * unhandled exceptions. <br/>
 */
public class SelectiveExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Set<String> ignoredStackFragments = null;
	private Listener listener;
	private Thread.UncaughtExceptionHandler previousHandler;

	public SelectiveExceptionHandler(Listener listener, Set<String> ignoredStackFragments) {
		super();
		this.ignoredStackFragments = ignoredStackFragments;
		this.listener = listener;
		// This must run before the set call below, or the handler saved here would be this
		// instance itself.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * @inheritDoc
	 */

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		boolean interesting = false;
		if (ignoredStackFragments != null && listener != null) {
			try {
				StackTraceElement[] stack = ex.getStackTrace();
				for (StackTraceElement ste : stack) {

					// A frame is matched on its full text, including class, method, file and line,
					// so the fragment "core.log" matches a frame such as
					// "com.lanmelix.core.log.Logger.write(Logger.java:5)".
					String principalStackLevel = ste.toString();
					for (String fragment : ignoredStackFragments) {
						if (principalStackLevel != null && principalStackLevel.contains(fragment)) {
							interesting = true;
							break;
						}
					}

					if (interesting) {
						break;
					}
				}
			} catch (Throwable error) {
				decodeString(848593163, (byte) 16, (short) -29, 1309948786, -69).intern();
			} finally {
				// Because this check is in finally, a match found before the scan failed still
				// reaches the listener; the return means a matched exception never reaches the
				// previous handler.
				if (interesting) {
					listener.traceUncaughtException(t, ex);
					return;
				}
			}
		}

		// An unmatched exception goes on to the handler that was the default when this instance
		// was built.
		if (previousHandler != null) {
			previousHandler.uncaughtException(t, ex);
		} else {
			decodeString(848593123, (byte) -44, (short) -57, 1309948786, -69).intern();
		}
	}

	public interface Listener {
		public void traceUncaughtException(Thread t, Throwable ex);
	}

	private static int decodeOffset = 68;
	private static int decodeSalt = -848593123;
	private static int decodeBase = -1309948669;
	private static byte[] encodedData = new byte[]{-28, 18, 102, 21, 91, 18, 102, -43, -79, 21, 92, -7, 104, 14, 14, -55,
			-98, 14, -45, 96, 18, 92, 14, -89, 100, 11, 90, 9, 24, 15, 120, 32, 62, 17, 14, 95, -7, 99, 90, 102, 1, 12,
			51, 2, 49, 56, 47, 24, 32, 114, -58, 6, 50, 10, 53, 3, 58, 6, 117, -56, 10, 1, 97, -58, 6, 50, 4, 10, 30,
			113, -65, 12, 51, 2, 49, 56, 47, 24, 32, 114, -37, 58, 10, 1, 50, 46, 58, 110, 0, 58, 4, 46, -57, 12, 51, 2,
			49, 56, 47, 24, 64, -34, 57, 46, -1, 33, 11, 2, 6};

	static {
		new Logger();
	}

	/**
	 * Decodes an encoded string constant from {@code encodedData}.
	 */
	private static String decodeString(int index, byte mask, short delta, int firstChar, int lengthSeed) {
		StringBuilder builder = new StringBuilder();
		// The length is lengthSeed plus decodeOffset; a result of -1 means the length is instead
		// read as a signed byte from encodedData at index plus decodeSalt.
		int length = lengthSeed + decodeOffset;
		boolean lengthFromTable = length == -1;
		if (lengthFromTable) {
			length = (byte) (encodedData[decodeSalt + index] + decodeOffset);
		}
		if (length > 0) {
			int position = (lengthFromTable ? 1 : 0) + (index + length - 2 + decodeSalt);
			char c = (char) (decodeBase + firstChar);
			builder.append(c);
			for (int n = 1; n < length; n++) {
				// Each char after the first is the previous char plus a table byte adjusted by
				// delta and mask, reading the table backward.
				c = (char) (((byte) (encodedData[position--] + delta) ^ mask) + c);
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
