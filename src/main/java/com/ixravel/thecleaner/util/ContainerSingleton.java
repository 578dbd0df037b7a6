/*
 * Loads a Tag Manager container once, caches it and its holder in static volatile fields, and
 * registers a getCountryCode function-call macro on every container it receives. getContainer
 * starts a load that prefers a saved or network container over the bundled default. It waits up to
 * two seconds for it on an AsyncTask thread, and polls on the calling thread until that task
 * stores the container. Later calls reuse the holder. The macro answers with the SIM country, else
 * the locale country, else an empty string.
 */
package com.ixravel.thecleaner.util;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContainerSingleton {

	/**
	 * Volatile so that the calling thread's polling loop sees the values written by the background
	 * task.
	 */
	private static volatile ContainerHolder containerHolder;
	private static volatile Container container;
	private static final String CONTAINER_ID = GTMUtils.CONTAINER_ID;

	private ContainerSingleton() { }

	public static Container getContainer() {
		if(containerHolder == null || containerHolder.getContainer() == null) {
			TagManager tagManager = TagManager.getInstance(TheCleanerApp.getContext());
			final PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(
					CONTAINER_ID, R.raw.gtm_default_container);
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object[] arg0) {
					containerHolder = pendingResult.await(2, TimeUnit.SECONDS);
					container = containerHolder.getContainer();
					registerCallbacksForContainer(container);

					// The listener registers the macro again on each newer container the holder
					// receives.
					containerHolder.setContainerAvailableListener(new ContainerAvailableCallback());

					return null;
				}
			}.execute();
			// block until the background task has set the container
			while(container == null) {
				try {
					// Checks every 100 ms; an interrupt is only logged and the waiting goes on.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return container;
		} else {
			// Reads the holder again, since it may have swapped in a newer container.
			container = containerHolder.getContainer();
			return container;
		}
	}

	/**
	 * Called when a container becomes available; registers the macros for that container.
	 */
	static final class ContainerAvailableCallback implements ContainerHolder.ContainerAvailableListener {
		@Override
		public void onContainerAvailable(ContainerHolder holder, String containerVersion) {
			registerCallbacksForContainer(holder.getContainer());
		}
	}

	/**
	 * Registers the function call macros used by the container.
	 */
	public static void registerCallbacksForContainer(Container container) {
		container.registerFunctionCallMacroCallback("getCountryCode", new CountryCodeMacroCallback());
	}

	public static String getCountryCode() {
		Context context = TheCleanerApp.getContext();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// try getting country from sim card
		String countryCodeValue;
		if (tm != null && tm.getSimCountryIso() != null) {
			countryCodeValue = tm.getSimCountryIso().toUpperCase(Locale.getDefault());
		} else {
			countryCodeValue = context.getResources().getConfiguration().locale.getCountry();
		}

		// Null or empty codes become an empty string, so callers never get null.
		if (countryCodeValue == null || countryCodeValue.length() <= 0) {
			countryCodeValue = "";
		}

		return countryCodeValue;
	}

	/**
	 * Returns the country code for the "getCountryCode" macro, an empty string otherwise.
	 */
	static final class CountryCodeMacroCallback implements Container.FunctionCallMacroCallback {
		@Override
		public Object getValue(String name, Map<String, Object> parameters) {
			if ("getCountryCode".equals(name)) {
				return getCountryCode();
			}
			return "";
		}
	}
}
