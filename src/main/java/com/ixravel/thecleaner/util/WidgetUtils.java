/*
 * Decides whether to prompt the user to add a home screen widget. It returns false once
 * ALREADY_ACTIVATE_WIDGET_SHOWN is set. If any memory or storage widget already exists, it sets
 * that flag and returns false. Otherwise it returns true only when the stored launch, memory-clean
 * and storage-clean counts all reach thresholds read from the Tag Manager container.
 */
package com.ixravel.thecleaner.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.MemoryAppWidgetProvider;
import com.ixravel.thecleaner.StorageAppWidgetProvider;

public class WidgetUtils {
	/**
	 * cont must be non-null whenever no widget exists and the flag is unset. For example, with
	 * thresholds 5, 2 and 1 and counts 5, 2 and 0, the storage count falls short and the method
	 * returns false.
	 */
	public static boolean willShowActivateWidgets(Context context, Container cont) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.getBoolean(PreferencesConstants.ALREADY_ACTIVATE_WIDGET_SHOWN, false)) {
			return false;
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int memokWidgetCount = appWidgetManager.getAppWidgetIds(new ComponentName(context, MemoryAppWidgetProvider.class)).length;
		int strokWidgetCount = appWidgetManager.getAppWidgetIds(new ComponentName(context, StorageAppWidgetProvider.class)).length;
		// Finding a widget sets the flag permanently. Later calls then return at the first check
		// without querying AppWidgetManager.
		if (memokWidgetCount + strokWidgetCount > 0) {
			activateWidgetsPrefs(preferences);
			return false;
		}
		long requiredLaunches = cont.getLong("show_at_launches");
		long requiredMemoryCleans = cont.getLong("show_rating_min_memory_clean");
		long requiredStorageCleans = cont.getLong("show_rating_min_storage_clean");
		// The counts default to 0, so on a fresh install the result is true only if every
		// container threshold is 0 or below.
		long numberOfLaunches = preferences.getLong(PreferencesConstants.NUMBER_OF_LAUNCHES, 0);
		long numberOfCleanesMemory = preferences.getLong(PreferencesConstants.NUMBER_OF_CLEANES_MEMORY, 0);
		long numberOfCleanesStorage = preferences.getLong(PreferencesConstants.NUMBER_OF_CLEANES_STORAGE, 0);
		if (numberOfLaunches >= requiredLaunches && numberOfCleanesMemory >= requiredMemoryCleans && numberOfCleanesStorage >= requiredStorageCleans) {
			return true;
		}
		return false;
	}
	/**
	 * Sets the flag that stops the widget prompt for good. It is also meant for callers to use
	 * once the prompt has been shown. commit() writes synchronously.
	 */
	public static void activateWidgetsPrefs(SharedPreferences preferences) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(PreferencesConstants.ALREADY_ACTIVATE_WIDGET_SHOWN, true);
		edit.commit();
		
	}
}
