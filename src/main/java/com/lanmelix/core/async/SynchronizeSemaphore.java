/*
 * Implements ISynchronized with wait and notify on a private monitor, so outside code cannot lock
 * on that monitor. doWait blocks until doNotify, a timeout or an interrupt. An interrupt is passed
 * to CaughtExceptionManager and the method then returns as if it had been woken. A private helper
 * builds strings by running pairs of ints through BlockCipher with a fixed key table.
 */
package com.lanmelix.core.async;

import com.strings.cipher.BlockCipher;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

public class SynchronizeSemaphore implements ISynchronized {
	private final Object monitor = new Object();

	/**
	 * @inheritDoc
	 */
	@Override
	public void doWait(long msec) {
		synchronized (monitor) {
			try {
				// By the Object.wait contract, msec 0 waits with no limit and a negative msec
				// throws IllegalArgumentException, which is not caught here.
				monitor.wait(msec);
			} catch (InterruptedException ex) {
				CaughtExceptionManager.handleException(ex);
				decodeString(new int[]{-451619271, 1660989678, -1705399821, -1155355294, 1663872598, 1459553727,
						314279565, -372051730, 1880497503, 1932638825, -1056350219, 499666309, 1197978659,
						1727708647}, 28).intern();
				(new Object[1])[0] = ex.getMessage();
			}
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void doNotify() {
		synchronized (monitor) {
			// Wakes at most one waiting thread; if no thread is waiting, the signal is lost,
			// because nothing records it.
			monitor.notify();
		}

	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void doWait() {
		synchronized (monitor) {
			try {
				monitor.wait();
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);
				decodeString(new int[]{-451619271, 1660989678, 1198862072, -1991819681, 1664120211, 813746321,
						204481145, -175527725, 600488138, -564633047, 1025322536, -440425653}, 23).intern();
				(new Object[1])[0] = e.getMessage();
			}
		}
	}

	private static int[] decodeKeys = new int[]{-1910886992, -158752951, 1834789776, 788796264, 1406668770,
			-355490760, -147783653, -1773599971, 560384397, -1873991553, -526438104, 1701089934, 773761121, 780380031,
			-503037608, -2145465152, -802495363, -1235851386};

	static {
		new Logger();
	}

	/**
	 * Decodes an encoded string constant, two ints (four chars) per block.
	 */
	private static String decodeString(int[] encoded, int length) {
		char[] block = new char[4];
		// Each int holds two chars, high 16 bits first, so the buffer is twice the int count; the
		// length argument cuts off the unused tail.
		char[] chars = new char[encoded.length << 1];
		// The keys are cloned on each call, so any change processBlock makes to them stays within
		// that call.
		int[] keys = (int[]) decodeKeys.clone();
		// The loop steps by two ints, so encoded must have an even length.
		for (int i = 0; i < encoded.length; i += 2) {
			block[0] = (char) (encoded[i] >> 16);
			block[1] = (char) encoded[i];
			block[2] = (char) (encoded[i + 1] >> 16);
			block[3] = (char) encoded[i + 1];
			BlockCipher.processBlock(block, keys, false);
			chars[i << 1] = block[0];
			chars[(i << 1) + 1] = block[1];
			chars[(i << 1) + 2] = block[2];
			chars[(i << 1) + 3] = block[3];
		}
		return new String(chars, 0, length);
	}
}
