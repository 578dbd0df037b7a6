/*
 * Holds JSON requests saved in a size-limited folder and sends them one at a time while running.
 * start enables the network manager and calls processQueue, which either tells the listener the
 * queue is idle or calls drainQueue; drainQueue takes the head item, discarding unreadable
 * entries, and sendItem posts it. On success QueueRequestCallback removes that item by timestamp
 * and calls processQueue again, so sends stay sequential. A local broadcast receiver registered in
 * the constructor calls stop, which clears the running flag and stops the network manager.
 */
package com.lanmelix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessageReceiver;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.network.NetworkCallback;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

final class OfflineRequestQueue {

	private static final ILogger logger = new Logger();

	private static long xorKey = 8971758326074332657L;
	private static char[] encryptedChars = new char[]{};

    /**
     * Callbacks the queue reports to; isBusy decides in processQueue whether the next item is
     * sent.
     */
    interface QueueListener {
        void onRequestError();

        void onRequestFailed();

        void onQueueStateChanged(boolean isQueueFinished);

		boolean isBusy();
    }

    /**
     * Held weakly, so every use null-checks it, and several paths call stop() when the listener is
     * gone.
     */
    WeakReference<QueueListener> listenerRef;
    private final Context context;
    private final INetworkManager networkManager;
    /**
     * Package-visible so QueueRequestCallback can delete a sent entry by its timestamp.
     */
    final IRestrictedFolder<JsonRequestItem> offlineCache;

    /**
     * Guards start and stop against repeats; processQueue does nothing while it is false.
     */
    private AtomicBoolean running;

    private LocalMessageReceiver messageReceiver;

    final void stop() {
        decode(0, 10, '\0').intern();
        decode(82, 9, '\u4799').intern();

        // A second stop returns here without stopping the network manager again or notifying the
        // listener.
        if (!running.get()) {
            return;
        }

        running.set(false);
        networkManager.stop();

        QueueListener listener = listenerRef.get();

        if (listener != null) {
            listener.onQueueStateChanged(false);
        }
    }

    OfflineRequestQueue(final String directoryPrefix, final Context context,
			final INetworkManager networkManager, final QueueListener queueListener) {
		// Any broadcast matching the filter registered at the end of the constructor stops the
		// queue.
		messageReceiver = new LocalMessageReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				stop();
			}
		};
		decode(0, 10, '\0').intern();
		listenerRef = new WeakReference<>(queueListener);
		running = new AtomicBoolean(false);

		this.context = context;
		// The folder name is the MD5 of the prefix, so each prefix gets its own folder, capped at
		// 10485760 (10 × 1024 × 1024).
		offlineCache = new BaseRestrictedFolder<>(new File(AppInfo.getDataDirectory(context),
				SecureUtility.md5(directoryPrefix)),
				10485760L);
		this.networkManager = networkManager;

		IntentFilter filter = new IntentFilter(decode(10, 36, '\0').intern());
		LocalMessagesManager.getInstance(context).registerReceiver(messageReceiver, filter);
	}

    final void start() throws UnsupportedEncodingException {
		decode(0, 10, '\0').intern();
		decode(46, 10, '\0').intern();

		// Only the first start starts the network manager; a repeated start just processes the
		// queue again.
		if (!running.get()) {
			networkManager.start(context);
			running.set(true);
			processQueue();
		} else {
			decode(0, 10, '\0').intern();
			decode(56, 26, '\0').intern();
			processQueue();
        }
	}

	final void processQueue() throws UnsupportedEncodingException {
		if (!running.get()) {
			decode(0, 10, '\0').intern();
			decode(183, 49, '\u205d').intern();

			return;
		}

		QueueListener listener = listenerRef.get();

		// Items are sent only when the listener is missing or reports busy; an idle listener gets
		// onQueueStateChanged(false) instead.
		if (listener != null && !listener.isBusy()) {
			decode(0, 10, '\0').intern();
			decode(91, 55, '\0').intern();
			listener.onQueueStateChanged(false);
		} else {
			decode(0, 10, '\0').intern();
			decode(146, 37, '\0').intern();
			drainQueue();
		}
	}

    private void drainQueue() throws UnsupportedEncodingException {
        decode(0, 10, '\0').intern();
        decode(232, 29, '\u640f').intern();

        JsonRequestItem item = null;
        boolean finished = false;

        // Skip entries that cannot be read until a valid item is found or the folder is empty
        do {
            boolean error = false;

            try {
                item = offlineCache.peek();
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                decode(261, 76, '\0').intern();
                error = true;
            } catch (NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decode(261, 76, '\0').intern();
                error = true;
            }

            // An unreadable entry is dropped with remove() and the loop peeks again; for entries
            // [corrupt, valid], pass one removes the corrupt one and pass two returns the valid
            // item.
            if (error) {
                offlineCache.remove();
            } else {
                // A null peek without an error means the folder is empty, which ends the loop.
                finished = (item == null);
            }
        } while (item == null && !finished);

        if (item != null) {
            decode(337, 37, '\0').intern();
            // The timestamp string travels to the callback so it can delete exactly this entry
            // after a successful send.
            sendItem(item, String.valueOf(item.getItemTimestamp()));
        } else {
            decode(374, 57, '\u7802').intern();

            QueueListener queueListener = listenerRef.get();

            // An empty queue reports true; with no listener left, the queue stops itself.
            if (queueListener != null) {
                queueListener.onQueueStateChanged(true);
            } else {
                stop();
            }
        }
    }

    private void sendItem(final JsonRequestItem item, final String timestamp)
			throws UnsupportedEncodingException {
		decode(0, 10, '\0').intern();
		decode(431, 22, '\ue2ce').intern();
		String jsonData = item.getJsonData();
		// Posts the item's JSON, gzipped, to the item's stored URL.
		IRequest request = RequestFactory.newGzipPostRequest(item.getUrl(), jsonData,
				createCallback(timestamp));

		networkManager.addToRequestQueue(
				request, decode(453, 21, '\0').intern());
    }

	private NetworkCallback<JSONObject> createCallback(final String timestamp) {
		decode(0, 10, '\0').intern();
		decode(474, 46, '\0').intern();
		// Each item gets its own callback carrying its timestamp.
		return new QueueRequestCallback(this, timestamp);
	}

	// XOR-decodes a slice of the encoded character table
	private static String decode(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// index * xorKey is a long, and the cast keeps its low 16 bits, so the mask changes
			// with each position as well as with key.
			chars[index] = (char) (encryptedChars[offset + index] ^ index * xorKey ^ key);
		}
		return new String(chars);
	}
}
