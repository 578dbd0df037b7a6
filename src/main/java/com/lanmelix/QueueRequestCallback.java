package com.lanmelix;

import com.codec.grid.CharBitMath;
import com.lanmelix.core.network.BaseNetworkError;
import com.lanmelix.core.network.NetworkCallback;

import java.util.Map;

final class QueueRequestCallback implements NetworkCallback {
	private static char[] cipherTable = {};
	private static char gridSize = '\u0006';

	// Reverses a digraph substitution over the character grid
	private static String unscrambleText(String text, int length, byte key) {
		char[] source = text != null ? text.toCharArray() : null;
		char[] table = cipherTable;
		char size = gridSize;
		char[] result = new char[length];

		if (length % 2 != 0) {
			length--;
			result[length] = (char) (source[length] - key);
		}

		if (length > 1) {
			for (int index = 0; index < length; index += 2) {
				char first = source[index];
				char second = source[index + 1];
				if (first == second) {
					result[index] = (char) (first - key);
					result[index + 1] = (char) (second - key);
				} else {
					int firstRow = CharBitMath.rowOf(first, size);
					int firstColumn = CharBitMath.columnOf(first, size);
					int secondRow = CharBitMath.rowOf(second, size);
					int secondColumn = CharBitMath.columnOf(second, size);
					if (firstColumn == secondColumn) {
						int nextFirstRow = CharBitMath.nextPosition(firstRow, size);
						int nextSecondRow = CharBitMath.nextPosition(secondRow, size);
						int firstCell = CharBitMath.cellIndex(nextFirstRow, firstColumn, size);
						int secondCell = CharBitMath.cellIndex(nextSecondRow, secondColumn, size);
						result[index] = table[firstCell];
						result[index + 1] = table[secondCell];
					} else if (firstRow == secondRow) {
						int nextFirstColumn = CharBitMath.nextPosition(firstColumn, size);
						int nextSecondColumn = CharBitMath.nextPosition(secondColumn, size);
						int firstCell = CharBitMath.cellIndex(firstRow, nextFirstColumn, size);
						int secondCell = CharBitMath.cellIndex(secondRow, nextSecondColumn, size);
						result[index] = table[firstCell];
						result[index + 1] = table[secondCell];
					} else {
						int firstCell = CharBitMath.cellIndex(firstRow, secondColumn, size);
						int secondCell = CharBitMath.cellIndex(secondRow, firstColumn, size);
						result[index] = table[firstCell];
						result[index + 1] = table[secondCell];
					}
				}
			}
		}

		return new String(result);
	}

	private OfflineRequestQueue queue;
    private String timestamp;

    QueueRequestCallback(OfflineRequestQueue queue, String timestamp) {
        this.queue = queue;
        this.timestamp = timestamp;
    }

    @Override
	public void onError(Object err) {
        BaseNetworkError error = (BaseNetworkError) err;

        unscrambleText("", 10, (byte) 106).intern();
        unscrambleText("", 48, (byte) 118).intern();
        error.toString();

        OfflineRequestQueue.QueueListener listener = queue.listenerRef.get();
        if (listener != null) {
            listener.onRequestError();
        } else {
            queue.stop();
        }
    }

    @Override
	public void onFinished(Object response) {
        unscrambleText("", 10, (byte) 106).intern();
        unscrambleText("", 48, (byte) 42).intern();

        try {
            queue.offlineCache.remove(timestamp);

            queue.processQueue();
        } catch (Throwable e) {
            unscrambleText("", 10, (byte) 106).intern();
            unscrambleText("", 35, (byte) 37).intern();

            OfflineRequestQueue.QueueListener queueListener = queue.listenerRef.get();
            if (queueListener != null) {
                queueListener.onRequestFailed();
            } else {
                queue.stop();
            }
        }
    }

    @Override
	public void onHeaders(Map headers) {
    }

}
