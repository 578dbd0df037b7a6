package com.ixravel.thecleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixravel.thecleaner.activity.GDPRDisclaimerActivity;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.lanmelix.Metro;

/**
 * GDPR helper class used to decide if GDPR applies to the user (is user in the EU)
 * Helps disabling data collecting SDKs if the user doesn't give consent
 */

public class GDPRUtils {
	public static final String GDPR_ACCEPT_AND_CONTINUE = "accept_and_continue";
	public static final String GDPR_MANAGE_DATA_SETTINGS = "manage_data_settings";
	public static final String GDPR_TOGGLE_DATA_COLLECTION = "toggle_data_collection";
	public static final String GDPR_ANALYTICS_KEY = "gdpr";

	public static boolean showGDPRDisclaimer(Context context) {
		return showGDPRDisclaimer(false, context);
	}

	/**
	 * showAnyway skips both the stored flag and the location check. This method does not set the
	 * shown flag itself.
	 */
	public static boolean showGDPRDisclaimer(boolean showAnyway, Context context) {
		boolean showingDisclaimer = false;
		if (showAnyway) {
			GDPRDisclaimerActivity.startActivity(context);
			showingDisclaimer = true;
		} else if (!isGDPRDisclaimerShown(context) && gdprAppliesToUser(context)) {
			GDPRDisclaimerActivity.startActivity(context);
			showingDisclaimer = true;
		}
		return showingDisclaimer;
	}

	public static boolean gdprAppliesToUser(Context context) {
		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		// Returns true also when the location could not be determined, so unknown users are
		// treated as in the EEA.
		return consentInformation.isRequestLocationInEeaOrUnknown();
	}

	/**
	 * Each SDK is switched off in turn; MoPub is skipped when its manager is not yet available.
	 */
	public static void disableDataCollectingSDKs(Context context) {
		// disable Google Analytics
		GoogleAnalytics.getInstance(context).setAppOptOut(true);

		// disallow Facebook Analytics
		FacebookSdk.setLimitEventAndDataUsage(context, true);

		// tell Mopub the user doesn't consent
		PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
		if (personalInfoManager != null) {
			personalInfoManager.revokeConsent();
		}
		// tell the Google consent library the user only consents to non-personalized ads
		ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

		// tell lanmelix to stop tracking
		if (Metro.isRunning(context)) {
			Metro.stop(context);
		}
	}

	public static void enableDataCollectingSDKs(Context context) {
		// re-enable Google Analytics
		GoogleAnalytics.getInstance(context).setAppOptOut(false);

		// re-allow Facebook Analytics
		FacebookSdk.setLimitEventAndDataUsage(context, false);

		// tell Mopub the user consents
		PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
		if (personalInfoManager != null) {
			personalInfoManager.grantConsent();
		}
		// tell the Google consent library the user consents
		ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);

		// Start Lanmelix tracking
		Metro.start(context);
	}

	/**
	 * All GDPR flags live in the "GDPRPreferences" file; the disclaimer counts as not shown until
	 * set.
	 */
	public static boolean isGDPRDisclaimerShown(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences
				("GDPRPreferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("gdpr_disclaimer_shown", false);
	}

	public static void setGDPRDisclaimerShown(Context context, boolean shown) {
		SharedPreferences sharedPreferences = context.getSharedPreferences
				("GDPRPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("gdpr_disclaimer_shown", shown);
		editor.apply();
	}

	public static void setUserDataCollectionAllowed(Context context, boolean allowed) {
		SharedPreferences sharedPreferences = context.getSharedPreferences
				("GDPRPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("gdpr_allow_data_collection", allowed);
		editor.apply();
	}

	public static boolean isUserDataCollectionAllowed(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences
				("GDPRPreferences", Context.MODE_PRIVATE);
		// Defaults to true, so collection counts as allowed until the user turns it off.
		return sharedPreferences.getBoolean("gdpr_allow_data_collection", true);
	}
}
