/*
 * Gathers device and install facts. It lists launcher activities and their package names, maps
 * screen density to a bucket name, treats large and extra-large screens as tablets, and decides
 * whether the user counts as new. The density mapper calls the tablet check only for its top
 * bucket.
 */
package com.ixravel.thecleaner.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class CleanerUtil {
	/**
	 * Only activities that answer a MAIN intent with the LAUNCHER category match, so apps without
	 * a launcher entry are left out; flags 0 adds no filtering.
	 */
	public static List<ResolveInfo> getInstalledAppsResolveInfo(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packageNamesList = packageManager.queryIntentActivities(mainIntent, 0);
		return packageNamesList;
	}

	public static List<String> getInstalledAppsPackageName(Context context) {
		List<ResolveInfo> packageNamesList = getInstalledAppsResolveInfo(context);
		List<String> packageNames = new ArrayList<>();
		// An app with several launcher activities adds its package name once per activity, so the
		// list can hold duplicates.
		for (ResolveInfo rInfo : packageNamesList) {
			packageNames.add(rInfo.activityInfo.packageName);
		}

		return packageNames;
	}

	/**
	 * Tries to get the density name, e.g mdpi, hdpi, etc
	 */
	public static String getScreenDentityName(Activity activity) {
		String densityName = "mdpi";
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// get the density
		int density = (int) metrics.densityDpi;
		// Each name is one step above the matched bucket: 240 dpi gives xhdpi and 160 gives hdpi.
		// Below 160 stays mdpi, and 320 or more gives xxhdpi, or xlarge on a large screen.
		if (density >= DisplayMetrics.DENSITY_XHIGH) {
			if (isTablet(activity)) {
				densityName = "xlarge";
			} else {
				densityName = "xxhdpi";
			}
		} else if (density >= DisplayMetrics.DENSITY_HIGH) {
			densityName = "xhdpi";
		} else if (density >= DisplayMetrics.DENSITY_MEDIUM) {
			densityName = "hdpi";
		}
		return densityName;
	}

	public static boolean isTablet(Context context) {
        // Screen size values are ordered, so masking the size bits and comparing with LARGE counts
        // both large and extra-large screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	@SuppressLint("NewApi")
	public static boolean isNewUser(Context context) {
		boolean isNewUser = false;
		// firstInstallTime exists from Gingerbread on, so older platforms use the stored clean
		// times instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
				// app installed less than 10 seconds ago
				if (installTime >= (System.currentTimeMillis() - (10*1000L))) {
					isNewUser = true;
				// app installed on or after a fixed cutoff date
				} else if (installTime >= 1396965600000L) {
					isNewUser = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			long cleanDateS = preferences.getLong("clean_date_s_0", -1);
			long cleanDateM = preferences.getLong("clean_date_m_0", -1);
			// Both keys default to -1. With neither stored the sum is -2 and the result is false;
			// with one stored as 5000 and the other missing it is 4999 and true.
			if (cleanDateS + cleanDateM > 0) {
				isNewUser = true;
			}
		}

		return isNewUser;
	}
}
