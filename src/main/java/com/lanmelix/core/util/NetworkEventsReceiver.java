/*
 * Tracks whether the device is connected by WiFi, by mobile or not at all, and dispatches the
 * matching event to registered callbacks. The constructor reads the active network once through a
 * system service fetched by reflection and sets two atomic flags through applyNetworkState.
 * handleEvent updates the same flags from each matching broadcast, then dispatches the specific
 * event followed by AllNetworkEvents. storeCallback reads the flags to answer a newly stored
 * callback at once when its type matches the current state, and a third flag keeps register and
 * unregister calls from repeating.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Broadcast receiver for all network events.
 * 
 * @see GenericEventType#ConnectedByWiFi
 * @see GenericEventType#ConnectedByMobile
 * @see GenericEventType#NotConnected
 */
public class NetworkEventsReceiver extends EventBroadcastReceiver {

	/**
	 * Key and character table used by decodeString; each literal is addressed by an offset and a
	 * length into sStringData.
	 */
	private static long sStringKey = -7437339692062072037L;
	private static char[] sStringData = new char[] {};

	static {
		new Logger();
	}
	
	/**
	 * Connection state shared by the broadcast path and storeCallback; every writer sets at most
	 * one of the two flags to true.
	 */
	private AtomicBoolean mIsConnectedByWiFi = new AtomicBoolean(false);
	private AtomicBoolean mIsConnectedByMobile = new AtomicBoolean(false);
	/**
	 * True between a successful registerReceiver and the next unregisterReceiver.
	 */
	private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

	/**
	 * Constructor
	 * 
	 * @param context
	 *            is the current context of the application. A good choose is to start the receiver using the ApplicationContext in order to ensure, this will not
	 *            get lost.
	 */
	public NetworkEventsReceiver(Context context) {
		super();
		try {
			// These decoded results are discarded; only serviceName and the reflection names below
			// are used.
			decodeString(0, 22, '\0').intern();
			decodeString(22, 1, '\uaf72').intern();
			String serviceName = decodeString(23, 12, '\u5d38').intern();
			Object service;
			try {
				// invokes a method on the context by reflection
				service = Class.forName(decodeString(35, 23, '\0').intern()).getMethod(decodeString(58, 16, '\0').intern(), String.class)
						.invoke(context, serviceName);
			} catch (Throwable tr) {
				// Reflection wraps errors thrown by the invoked method, so the wrapped cause is
				// rethrown when present to surface the original error.
				Throwable cause = tr.getCause();
				if (cause != null) {
					throw cause;
				}
				throw tr;
			}
			// get current network info
			Object activeNetwork = ((ConnectivityManager) service).getActiveNetworkInfo();
			// With no active network both flags stay false, which storeCallback treats as
			// NotConnected.
			if (activeNetwork != null) {
				applyNetworkState(activeNetwork.toString());
			}
		} catch (Throwable tr) {
			// Checked and unchecked failures alike leave the constructor unwrapped.
			throw rethrowUnchecked(tr);
		}
	}

	@Override
	final boolean isSupportedType(GenericEventType type) {
		// AllNetworkEvents is accepted because handleEvent dispatches it after every specific
		// event.
		return type == GenericEventType.ConnectedByWiFi || type == GenericEventType.ConnectedByMobile || type == GenericEventType.NotConnected || type == GenericEventType.AllNetworkEvents;
	}

	@Override
	public void registerReceiver(Context context) {
		if (mIsRegistered.get()) {
			decodeString(0, 22, '\0').intern();
			decodeString(159, 41, '\uc44c').intern();
			return;
		}

		decodeString(0, 22, '\0').intern();
		decodeString(74, 30, '\0').intern();
		try {

			// The flag is set before the platform call and cleared in the catch block if that call
			// throws, so a failed attempt can be retried.
			mIsRegistered.set(true);
			context.registerReceiver(this, new IntentFilter(decodeString(104, 36, '\u76fa').intern()));

		} catch (Throwable tr) {
			decodeString(0, 22, '\0').intern();
			decodeString(140, 19, '\0').intern();
			CaughtExceptionManager.handleException(tr);

			mIsRegistered.set(false);
		}
	}

	@Override
	public void unregisterReceiver(Context context) {
		if (!mIsRegistered.get()) {
			return;
		}

		decodeString(0, 22, '\0').intern();
		decodeString(200, 21, '\0').intern();
		try {

			context.unregisterReceiver(this);

		} catch (Throwable tr) {
			decodeString(0, 22, '\0').intern();
			decodeString(200, 21, '\0').intern();
			CaughtExceptionManager.handleException(tr);

		} finally {

			// Cleared in finally, so the receiver counts as unregistered even when the platform
			// call throws.
			mIsRegistered.set(false);
		}
	}

	@Override
	final void handleEvent(Context context, Intent intent) {
		decodeString(0, 22, '\0').intern();
		decodeString(221, 17, '\u010c').intern();
		try {

			// Only broadcasts whose action equals the filter string from registerReceiver are
			// handled; others are ignored.
			if (intent.getAction().equals(decodeString(104, 36, '\u76fa').intern())) {
				final String newNetwork = intent.getExtras().get(decodeString(238, 11, '\u681d').intern()).toString();
				if (newNetwork == null) {
					decodeString(0, 22, '\0').intern();
					decodeString(249, 61, '\0').intern();
					return;
				}
				// The flags are updated first, and the branches below read them to choose the
				// events, e.g. text parsed as ConnectedByWiFi sets only the WiFi flag and leads to
				// ConnectedByWiFi, then AllNetworkEvents.
				applyNetworkState(newNetwork);

				// If parsing returned null, the flags keep their old values, so the previous state
				// is dispatched again.
				if (mIsConnectedByMobile.get()) {
					decodeString(0, 22, '\0').intern();
					decodeString(758, 31, '\0').intern();
					mIsConnectedByWiFi.set(false);
					mIsConnectedByMobile.set(true);
					dispatch(GenericEventType.ConnectedByMobile, intent);
					dispatch(GenericEventType.AllNetworkEvents, intent);
				} else {
					if (mIsConnectedByWiFi.get()) {
						decodeString(0, 22, '\0').intern();
						decodeString(729, 29, '\0').intern();
						mIsConnectedByWiFi.set(true);
						mIsConnectedByMobile.set(false);
						dispatch(GenericEventType.ConnectedByWiFi, intent);
						dispatch(GenericEventType.AllNetworkEvents, intent);
					} else {
						decodeString(0, 22, '\0').intern();
						decodeString(789, 26, '\0').intern();
						mIsConnectedByWiFi.set(false);
						mIsConnectedByMobile.set(false);
						dispatch(GenericEventType.NotConnected, intent);
						dispatch(GenericEventType.AllNetworkEvents, intent);
					}
				}
			}
		} catch (Throwable tr) {
			decodeString(0, 22, '\0').intern();
			decodeString(221, 17, '\u010c').intern();
			// Errors, such as an absent extra making toString throw, go to CaughtExceptionManager
			// instead of reaching the broadcast caller.
			CaughtExceptionManager.handleException(tr);
		}
	}

	/**
	 * Reads out and applies the event type to remember it for the next usage.
	 * @param eventString the event string like it is received by the broadcast intent.
	 */
	private void applyNetworkState(String eventString) {
		// An unrecognised string leaves both flags unchanged.
		GenericEventType eventType = parseEventType(eventString);
		if (eventType == null) {
			decodeString(0, 22, '\0').intern();
			decodeString(310, 60, '\0').intern();
			return;
		}
		switch (eventType) {
		case ConnectedByMobile:
			mIsConnectedByMobile.set(true);
			mIsConnectedByWiFi.set(false);
			break;
		case ConnectedByWiFi:
			mIsConnectedByMobile.set(false);
			mIsConnectedByWiFi.set(true);
			break;
		case NotConnected:
			mIsConnectedByMobile.set(false);
			mIsConnectedByWiFi.set(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Parses the network state and returns the equivalent to {@link GenericEventType} 
	 * @param eventString is the network state that should be parsed.
	 * @return A {@link GenericEventType} based on the specified network state string. 
	 */
	private static GenericEventType parseEventType(String eventString) {
		GenericEventType retVal = null;
		decodeString(0, 22, '\0').intern();
		decodeString(370, 33, '\0').intern();
		// Calling locale neutral toLowerCase()
		final String val = eventString.toLowerCase(Locale.US);
		// The lower-cased text counts as connected if it contains the first marker: WiFi when it
		// also contains the second marker, mobile otherwise; the third marker means NotConnected,
		// and none of them gives null.
		if (val.contains(decodeString(403, 19, '\0').intern())) {
			decodeString(422, 56, '\uae08').intern();
			if (val.contains(decodeString(478, 4, '\u3343').intern())) {
				decodeString(482, 64, '\0').intern();
				return GenericEventType.ConnectedByWiFi;
			}
			decodeString(546, 66, '\0').intern();
			retVal = GenericEventType.ConnectedByMobile;
		} else if (val.contains(decodeString(612, 25, '\u5792').intern())) {
			decodeString(637, 60, '\udb95').intern();
			retVal = GenericEventType.NotConnected;
		}
		return retVal;
	}

	@Override
	final void storeCallback(GenericEventType eventType, ICallback<Intent> callback) {
		decodeString(0, 22, '\0').intern();
		decodeString(697, 32, '\ucf4f').intern();
		
		Object[] logArgs = new Object[1];
		logArgs[0] = eventType.toString();

		// A new callback is answered at once with getCurrentIntent() only when the requested state
		// is the current one; otherwise it returns without calling the callback.
		switch (eventType) {
		case NotConnected:
			// NotConnected matches only when both flags are false.
			if (mIsConnectedByMobile.get() || mIsConnectedByWiFi.get()) { // abort
				return;
			}
			callback.onFinished(getCurrentIntent());
			break;
		case ConnectedByWiFi:
			if (!mIsConnectedByWiFi.get()) { // abort
				return;
			}
			callback.onFinished(getCurrentIntent());
			break;
		case ConnectedByMobile:
			if (!mIsConnectedByMobile.get()) { // abort
				return;
			}
			callback.onFinished(getCurrentIntent());
			break;
		case AllNetworkEvents:
			// reported in every connection state
			if (!mIsConnectedByWiFi.get()) {
				mIsConnectedByMobile.get();
			}
			// AllNetworkEvents is answered in every state.
			callback.onFinished(getCurrentIntent());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isRegistered(GenericEventType eventType, String identifier) {
		return super.isRegistered(eventType, identifier);
	}

	@Override
	public boolean hasCallbacks(GenericEventType eventType) {
		return super.hasCallbacks(eventType);
	}

	@Override
	public void setReturnCallbackOnDefaultThread(boolean returnOnDefaultThread) {
		super.setReturnCallbackOnDefaultThread(returnOnDefaultThread);
	}

	/**
	 * Decodes a string from the encoded character table.
	 */
	private static String decodeString(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// Each char is the table char XORed with the index times sStringKey and with the
			// per-string key, cut to 16 bits by the char cast; at index 0 it is just the table
			// char XOR key.
			chars[i] = (char) (int) (sStringData[offset + i] ^ i * sStringKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * Throws the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged without a throws
		// clause; callers write throw rethrowUnchecked(tr) so the compiler sees the path end.
		throw (T) thrown;
	}
}
