/*
 * Shows a two-stage rating dialog. The first tap on option1 or option2 hides both choices and
 * reveals either the rate button or the feedback button. Tapping rate opens the store listing, and
 * tapping feedback opens a mail chooser. Both paths set ALREADY_RATE_OR_FEEDBACK. Cancelling the
 * dialog instead calls checkHeart, which sets or clears HEART_PENDING based on HEART_SHOWN_COUNT.
 * Every analytics event is tagged according to whether the host activity is the settings screen.
 */
package com.ixravel.thecleaner.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.TheCleanerApp;

public class RatingUtils {

	/**
	 * Returns a dialog that is already showing. The activity's application context must be a
	 * TheCleanerApp, because every listener casts it when sending analytics.
	 */
	public static AlertDialog showRatingDialog(final Activity activity, Container cont) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogView =inflater.inflate(R.layout.dialog_rating_image,null);
        builder.setView(dialogView);
        builder.create();
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(android.R.anim.fade_in);
        
        dialog.show();
        Log.i("TAG", " class name: " + activity.getComponentName().getClassName());
		final boolean fromSettings;
        // The settings screen is detected by an exact class-name string match. If SettingsActivity
        // is renamed or moved, every event silently reports the non-settings variant.
        if (activity.getComponentName().getClassName().equals("com.ixravel.thecleaner.activity.SettingsActivity")) {
			Log.i("TAG", "inside if get class name");
        	fromSettings = true;
		} else {
			fromSettings = false;
		}

        // btnrate becomes visible only through the option1 path, and btnfeedback only through the
        // option2 path.
        dialogView.findViewById(R.id.btnrate).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				// The store is opened before the dialog is dismissed. goToStore also writes
				// ALREADY_RATE_OR_FEEDBACK.
				goToStore(activity);
    			dialog.dismiss();
    			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "go_to_store");

    		}
    	});
        dialogView.findViewById(R.id.btnfeedback).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Unlike the rate path, this one dismisses the dialog first and then launches the
    			// mail chooser.
    			dialog.dismiss();
    			feedback(activity);
    			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "feedback_send");

    		}
    	});
        dialogView.findViewById(R.id.option1).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				if (fromSettings) {
					Log.i("TAG", "Rating Recorded: settings yes");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_yes_settings");
				} else {
					Log.i("TAG", "Rating Recorded: heart yes");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_yes_heart");
				}
    			// The dialog stays open. The choices and the neutral image are swapped out for the
    			// "yes" image and the rate button.
    			dialogView.findViewById(R.id.option1).setVisibility(View.GONE);
    			dialogView.findViewById(R.id.option2).setVisibility(View.GONE);
    			dialogView.findViewById(R.id.rating_image).setVisibility(View.GONE);
				dialogView.findViewById(R.id.rating_image_yes).setVisibility(View.VISIBLE);
    			dialogView.findViewById(R.id.btnrate).setVisibility(View.VISIBLE);
    		}
    	});
    	dialogView.findViewById(R.id.option2).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
				if (fromSettings) {
					Log.i("TAG", "Rating Recorded: settings no");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_no_settings");
				} else {
					Log.i("TAG", "Rating Recorded: heart no");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_no_heart");
				}
				// Mirrors option1, but reveals the "no" image and the feedback button instead.
				dialogView.findViewById(R.id.option1).setVisibility(View.GONE);
    			dialogView.findViewById(R.id.option2).setVisibility(View.GONE);
    			dialogView.findViewById(R.id.rating_image).setVisibility(View.GONE);
    			dialogView.findViewById(R.id.rating_image_no).setVisibility(View.VISIBLE);
    			dialogView.findViewById(R.id.btnfeedback).setVisibility(View.VISIBLE);
    		}
    	});
        // Android fires OnCancelListener when the user presses back or touches outside the dialog,
        // not when dismiss() is called. The rate and feedback paths therefore never reach
        // checkHeart.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (fromSettings) {
					Log.i("TAG", "Rating Recorded: settings cancel");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_cancel_settings");
				} else {
					Log.i("TAG", "Rating Recorded: heart cancel");
					AnalyticsUtils.sendUIClickEvent((TheCleanerApp) activity.getApplicationContext(), "enjoying_cancel_heart");
				}
				checkHeart(activity);
				Log.i("TAG", "Check Heart");

			}
		});
        return dialog;
	}

	/**
	 * Reads HEART_SHOWN_COUNT, defaulting to 0. A count of 0, 1 or 2 sets HEART_PENDING to true,
	 * and any count of 3 or more sets it to false. For example, a count of 2 gives true and a
	 * count of 3 gives false. This method never increments the count itself.
	 */
	public static void checkHeart(Activity activity) {
		Log.i("TAG", "Inside Check Heart");
		int heartShownCount = PreferenceManager.getDefaultSharedPreferences(activity).getInt(PreferencesConstants.HEART_SHOWN_COUNT, 0);
		if (heartShownCount < 3) {
			Log.i("TAG", "sending pending Heart");
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			edit.putBoolean(PreferencesConstants.HEART_PENDING, true);
			// commit() writes synchronously on the calling thread, which is the UI thread when
			// this is called from the dialog.
			edit.commit();
		} else {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			edit.putBoolean(PreferencesConstants.HEART_PENDING, false);
			edit.commit();
		}
	}

	public static void goToStore(Activity activity) {
		// The market: scheme asks an installed store app to open this package's listing. If no
		// activity handles it, ActivityNotFoundException sends control to the web fallback.
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(goToMarket);
			// The custom fade transition is applied only on API 11 and above.
			if (Build.VERSION.SDK_INT >= 11) { 
				activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
			}
		} catch (ActivityNotFoundException e) {
			// The fallback opens the Play Store web page for the same package. An exception from
			// this call propagates, so the flag below is written only after one of the two
			// launches succeeds.
			activity.startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
		// The flag records that the store was opened, not that a rating was actually left.
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		edit.putBoolean(PreferencesConstants.ALREADY_RATE_OR_FEEDBACK, true );
		edit.commit();
	}

	public static void feedback(Activity activity) {
		// ACTION_SENDTO with a mailto URI limits the match to mail apps. The subject comes from a
		// string resource.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@cleaner.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				activity.getResources().getString(R.string.support_mail_subject));
		// The chooser title is the feedback string. The flag below is set as soon as the chooser
		// is started, whether or not a mail is sent.
		activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.feedback)));
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		edit.putBoolean(PreferencesConstants.ALREADY_RATE_OR_FEEDBACK, true );
		edit.commit();
	}
}
