/*
 * Settings screen for the game booster's notification and data options. onCreate reads
 * "notification_option" from the booster's own "boosterPrefs" file and "booster_data_permission"
 * from the default preferences, and shows each as activated or deactivated. Tapping a row opens a
 * dialog. The notification dialog's two choices come back through this same onClick, while the
 * data dialog has its own button listener. Each choice writes its flag, updates the row text and
 * closes the dialog.
 */
package com.ixravel.thecleaner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.AnalyticsUtils;

import ixravel.gamebooster.GameboosterApp;

public class GameboosterNotificationActivity extends BillingActivity implements View.OnClickListener {


	private TextView optionsValue;
	private SharedPreferences boosterPrefs;
	private AlertDialog optionsDialog;
	/**
	 * Set each time the notification dialog is built, and used by the booster_notif_on and
	 * booster_notif_off cases, which can only fire from that dialog.
	 */
	private RadioButton notifOnRadio;
	private RadioButton notifOffRadio;
	TextView dataValue;
	/**
	 * Kept as a field so the data button's listener, created before the dialog is shown, can
	 * dismiss it.
	 */
	AlertDialog dataDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// prefs is not declared in this class; it is assigned here before super.onCreate runs.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useNotifications = prefs.getBoolean("use_notifications", true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamebooster_notification);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.gamebooster_options).setOnClickListener(this);
		findViewById(R.id.gamebooster_options_data).setOnClickListener(this);

		// The booster module's context is used when it has one. MODE_MULTI_PROCESS makes the file
		// reload when opened, so values written by another process are seen.
		Context gContext = GameboosterApp.getContext();
		if(gContext == null)
		{
			gContext = getApplicationContext();
		}
		if(gContext !=null)
		{
			// gContext falls back to the application context when GameboosterApp has none.
			boosterPrefs = gContext.getSharedPreferences("boosterPrefs", Context.MODE_MULTI_PROCESS);
			Log.i("BillingActivity","getting preferences of Gamebooster");
		}

		optionsValue = (TextView) findViewById(R.id.gamebooster_options_value);
		dataValue = (TextView) findViewById(R.id.gamebooster_data_value);

		// Visibility follows the value read before the write just below.
		findViewById(R.id.notification_sub).setVisibility(useNotifications ? View.VISIBLE : View.GONE);
		
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("use_notifications", true);
		prefsEditor.commit(); 

		// Missing keys default to notifications on and data permission off.
		boolean notificationOption = boosterPrefs.getBoolean("notification_option", true);
		boolean dataPermission = prefs.getBoolean("booster_data_permission", false);
		if(dataPermission)
		{
			dataValue.setText(getString(R.string.activated));
		}
		else{
			dataValue.setText(getString(R.string.deactivated));
		}
		if(notificationOption)
		{
			optionsValue.setText(getString(R.string.activated));
		}
		else{

			optionsValue.setText(getString(R.string.deactivated));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.gamebooster_options:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.dialog_bootser_notif_options, null);
			view.findViewById(R.id.booster_notif_on).setOnClickListener(this);
			view.findViewById(R.id.booster_notif_off).setOnClickListener(this);

			notifOnRadio = (RadioButton) view.findViewById(R.id.booster_notif_on_radio);
			notifOffRadio = (RadioButton) view.findViewById(R.id.booster_notif_off_radio);
			
			boolean notificationOption = boosterPrefs.getBoolean("notification_option", true);
			if(notificationOption)
			{
				notifOnRadio.setChecked(true);
				notifOffRadio.setChecked(false);
			}else
			{
				notifOffRadio.setChecked(true);
				notifOnRadio.setChecked(false);
			}
			

			builder.setView(view);
			optionsDialog = builder.show();
			break;

		case R.id.gamebooster_options_data:
			AlertDialog.Builder datadialogBuilder = new AlertDialog.Builder(this);
			View dataview = getLayoutInflater().inflate(R.layout.activity_gamebooster_data, null);
			final TextView enableDataButton = (TextView) dataview.findViewById(R.id.enable_data_button);
			// Read once when the dialog opens and captured by the listener, which stores the
			// opposite value, true becoming false and false becoming true, then closes the dialog.
			// Reopening the dialog reads the new value again.
			final boolean dataPermission = prefs.getBoolean("booster_data_permission", false);
			enableDataButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(dataPermission)
					{
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putBoolean("booster_data_permission", false);
						prefsEditor.apply();
						enableDataButton.setText(getString(R.string.activate));
						dataValue.setText(getString(R.string.deactivated));
						dataDialog.dismiss();
					}
					else
					{
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putBoolean("booster_data_permission", true);
						prefsEditor.apply();
						enableDataButton.setText(getString(R.string.deactivate));
						dataValue.setText(getString(R.string.activated));
						dataDialog.dismiss();
					}

				}
			});
			// The button names the action it will perform, the opposite of the current state.
			if(dataPermission)
			{
				enableDataButton.setText(getString(R.string.deactivate));

			}	
			else{
				enableDataButton.setText(getString(R.string.activate));
			}
			
			datadialogBuilder.setView(dataview);
			dataDialog = datadialogBuilder.show();
			break;

		// These two cases are clicks on the notification dialog's rows, wired to this listener
		// when that dialog is built.
		case R.id.booster_notif_on:
			optionsValue.setText(getString(R.string.activated));
			notifOnRadio.setChecked(true);
			notifOffRadio.setChecked(false);
			SharedPreferences.Editor prefsEditor1 = boosterPrefs.edit();
			prefsEditor1.putBoolean("notification_option", true);
			// commit writes before returning, unlike the apply used for the data flag.
			prefsEditor1.commit();
			optionsDialog.dismiss();
			AnalyticsUtils.sendEvent(this, "gamebooster", "settings", "notification_on");
			break;

		case R.id.booster_notif_off:
			optionsValue.setText(getString(R.string.deactivated));
			notifOnRadio.setChecked(false);
			notifOffRadio.setChecked(true);
			SharedPreferences.Editor prefsEditor2 = boosterPrefs.edit();
			prefsEditor2.putBoolean("notification_option", false);
			prefsEditor2.commit();
			optionsDialog.dismiss();
			AnalyticsUtils.sendEvent(this, "gamebooster", "settings", "notification_off");
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
			overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
		}
	}
}
