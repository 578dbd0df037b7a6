/*
 * Base for the booster screens. Before the activity is created, it locks phones to portrait and
 * large screens to landscape, then sets up analytics through the application's tracker.
 */
package ixravel.gamebooster.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ixravel.gamebooster.GameboosterApp;
import ixravel.gamebooster.util.AnalyticsUtil;

public class BaseBoosterActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		AnalyticsUtil.setUpGoogleAnalyticsBooster((GameboosterApp) getApplication());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public static boolean isTablet(Context context) {
		// Compares the size bits of screenLayout against LARGE, so large and extra-large screens
		// count as tablets and small and normal ones don't.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
