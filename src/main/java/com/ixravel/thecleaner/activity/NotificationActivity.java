/*
 * A settings screen where the user picks how often automatic scans, automatic cleaning and
 * idle-app scans run, and whether the game booster shows notifications. onCreate reads the stored
 * choices from the default SharedPreferences, builds one PendingIntent per schedule aimed at
 * RefreshService, and fills in the summary labels. The activity is the click listener for the rows
 * on this screen and for the rows inside the dialogs that onClick and showScanFrequencyDialog
 * build. The scanType field is set just before the frequency dialog opens, and it tells the shared
 * schedule setters whether to act on the scan or the clean preference, alarm and label. Choosing a
 * row stores it, cancels the previous alarm through AlarmManager and, unless the choice is never,
 * arms an inexact repeating alarm for the new interval.
 */
package com.ixravel.thecleaner.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.RefreshService;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.PreferencesConstants;

import ixravel.gamebooster.GameboosterApp;

public class NotificationActivity extends BillingActivity implements View.OnClickListener{

	/**
	 * Each constant is used twice: as the request code that keeps the four PendingIntents apart,
	 * and as the "action" extra put on the Intent sent to RefreshService.
	 */
	public static final int AUTO_SCAN = 11;
	public static final int AUTO_CLEAN = 22;
	public static final int AUTO_WEEKLY_SCAN_APPS = 33;
	public static final int AUTO_MONTHLY_SCAN_APPS = 44;

	/**
	 * These are created once in onCreate and reused, so later cancel calls match the same alarms
	 * that were set.
	 */
	private PendingIntent autoScanIntent;
	private PendingIntent autoCleanIntent;
	private PendingIntent weeklyIdleAppsScanIntent;
	private PendingIntent monthlyScanAppsIntent;
	private AlarmManager alarmManager;
	/**
	 * Holds the "boosterPrefs" file, whose notification_option flag this screen both reads and
	 * writes.
	 */
	private SharedPreferences gameboosterPrefs;
	/**
	 * Decides which preference key, PendingIntent and summary label the shared schedule setters
	 * act on. onClick sets it before the frequency dialog is built.
	 */
	private int scanType;  // will be one of AUTO_SCAN or AUTO_CLEAN constants

	private TextView scanFrequencyValue;
	private TextView autoCleanValue;
	private TextView weeklyIdleAppsValue;
	private TextView gameboosterOptionsValue;

	/**
	 * The dialogs are kept so that the click handlers for their rows can dismiss them after a
	 * choice is made.
	 */
	private AlertDialog scanFrequencyDialog;
	private AlertDialog idleAppsDialog;
	private AlertDialog gameboosterOptionsDialog;

	/**
	 * These point at the radio buttons of whichever dialog was built last. everyWeekRadioButton
	 * and neverRadioButton are assigned by both the frequency dialog and the idle-apps dialog, so
	 * each build overwrites them.
	 */
	private RadioButton every2HoursRadioButton;
	private RadioButton every6HoursRadioButton;
	private RadioButton everyDayRadioButton;
	private RadioButton everySecondDayRadioButton;
	private RadioButton everyWeekRadioButton;
	private RadioButton idleAppsEveryMonthRadioButton;
	private RadioButton neverRadioButton;
	private RadioButton boosterNotifOnRadioButton;
	private RadioButton boosterNotifOffRadioButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Preferences are read before super.onCreate. The three frequency values are only used
		// below to fill in the labels.
		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		boolean useNotifications = prefs.getBoolean("use_notifications", true);
		int scheduleFrequency = prefs.getInt("scan_frequency", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
		// Scan and clean use the same defaults as showScanFrequencyDialog, so a label and its
		// preselected radio button agree when nothing is stored yet.
		int autoCleanFrequency = prefs.getInt("auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);
		int currentIdleAppsScanFrequency = prefs.getInt("idle_apps_scan_frequency", PreferencesConstants.SCAN_FREQUENCY_NEVER);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// Every click is handled by this activity in onClick, which switches on the view id.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.auto_clean).setOnClickListener(this);
		findViewById(R.id.scan_frequency).setOnClickListener(this);
		findViewById(R.id.gamebooster_options).setOnClickListener(this);
		findViewById(R.id.weekly_idle_apps_scan_layout).setOnClickListener(this);

		// Falls back to this app's application context when GameboosterApp returns none.
		Context remoteContext = GameboosterApp.getContext();
		if (remoteContext == null) {
			remoteContext = getApplicationContext();
		}
		if (null != remoteContext) {
			// MODE_MULTI_PROCESS makes the platform check the file again on each
			// getSharedPreferences call, so changes written from another process are picked up.
			gameboosterPrefs = remoteContext.getSharedPreferences("boosterPrefs", MODE_MULTI_PROCESS);
			Log.i("BillingActivity", "getting preferences of Gamebooster");
		}

		scanFrequencyValue = (TextView)findViewById(R.id.scan_frequency_value);
		autoCleanValue = (TextView)findViewById(R.id.auto_clean_value);
		weeklyIdleAppsValue = (TextView)findViewById(R.id.weekly_idle_apps_scan_value);
		gameboosterOptionsValue = (TextView)findViewById(R.id.gamebooster_options_value);

		// Intents that differ only in their extras count as equal for PendingIntent lookup, so the
		// distinct request codes are what keep the four alarms separate. FLAG_UPDATE_CURRENT
		// reuses a matching PendingIntent and replaces its extras.
		autoScanIntent = PendingIntent.getService(NotificationActivity.this, AUTO_SCAN,
				new Intent(NotificationActivity.this, RefreshService.class).putExtra("action", AUTO_SCAN), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		autoCleanIntent = PendingIntent.getService(NotificationActivity.this, AUTO_CLEAN, 
				new Intent(NotificationActivity.this, RefreshService.class).putExtra("action", AUTO_CLEAN), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		weeklyIdleAppsScanIntent= PendingIntent.getService(NotificationActivity.this, AUTO_WEEKLY_SCAN_APPS,
				new Intent(NotificationActivity.this, RefreshService.class).putExtra("action", AUTO_WEEKLY_SCAN_APPS), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		monthlyScanAppsIntent= PendingIntent.getService(NotificationActivity.this, AUTO_MONTHLY_SCAN_APPS,
				new Intent(NotificationActivity.this, RefreshService.class).putExtra("action", AUTO_MONTHLY_SCAN_APPS), 
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager =  (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		// Visibility uses the flag as it was stored before this visit. The next lines then store
		// true, so the section is shown on later visits.
		findViewById(R.id.notification_sub).setVisibility(useNotifications? View.VISIBLE:View.GONE);
		// When this is false, the auto-clean row is hidden further down.
		boolean showAutoCleanOption = container.getBoolean("use_auto_clean");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("use_notifications", true);
		editor.commit();

		// Maps the stored frequency constant to a label. A value with no matching case leaves the
		// layout's own text.
		switch(scheduleFrequency){
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS: scanFrequencyValue.setText(getText(R.string.every_2_hours));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS: scanFrequencyValue.setText(getText(R.string.every_6_hours));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY: scanFrequencyValue.setText(getText(R.string.every_day));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY: scanFrequencyValue.setText(getText(R.string.every_second_day));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK: scanFrequencyValue.setText(getText(R.string.every_week));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_NEVER: scanFrequencyValue.setText(getText(R.string.never));
		break;
		}

		// The same mapping for idle-app scans, which also allows the monthly choice.
		switch(currentIdleAppsScanFrequency){
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS: weeklyIdleAppsValue.setText(getText(R.string.every_2_hours));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS: weeklyIdleAppsValue.setText(getText(R.string.every_6_hours));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY: weeklyIdleAppsValue.setText(getText(R.string.every_day));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY: weeklyIdleAppsValue.setText(getText(R.string.every_second_day));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK: weeklyIdleAppsValue.setText(getText(R.string.every_week));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_NEVER: weeklyIdleAppsValue.setText(getText(R.string.never));
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_MONTH: weeklyIdleAppsValue.setText(getText(R.string.every_month));
		break;
		}

		if(showAutoCleanOption){
			switch(autoCleanFrequency){
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS: autoCleanValue.setText(getText(R.string.every_2_hours));
			break;
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS: autoCleanValue.setText(getText(R.string.every_6_hours));
			break;
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY: autoCleanValue.setText(getText(R.string.every_day));
			break;
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY: autoCleanValue.setText(getText(R.string.every_second_day));
			break;
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK: autoCleanValue.setText(getText(R.string.every_week));
			break;
			case PreferencesConstants.SCAN_FREQUENCY_NEVER: autoCleanValue.setText(getText(R.string.never));
			break;
			}
		}else {
			// When auto clean is not offered, any alarm armed earlier for it is cancelled and its
			// row and divider are hidden, so onClick never receives R.id.auto_clean.
			alarmManager.cancel(autoCleanIntent);
			findViewById(R.id.auto_clean).setVisibility(View.GONE);
			findViewById(R.id.auto_clean_div).setVisibility(View.GONE);
		}

		// Booster notifications count as on when the flag has never been written.
		if (gameboosterPrefs.getBoolean("notification_option", true)) {
			gameboosterOptionsValue.setText(getString(R.string.activated));
		} else {
			gameboosterOptionsValue.setText(getString(R.string.deactivated));
		}

	}

	@Override
	public void onClick(View v) {
		// Covers both the rows on this screen and the rows inside the dialogs, since each dialog
		// registers this activity as its listener.
		switch(v.getId()){
		case R.id.back: this.onBackPressed();
		break;
		case R.id.scan_frequency: 
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "automatic_scan");
			// scanType must be set before the dialog is built, because the title, the preference
			// read and every schedule setter depend on it.
			scanType = AUTO_SCAN;
			showScanFrequencyDialog();
			break;
		case R.id.auto_clean: 
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "automatic_clean");
			scanType = AUTO_CLEAN;
			showScanFrequencyDialog();
			break;
		case R.id.weekly_idle_apps_scan_layout :
			// A fresh idle-apps dialog is built on each click. Its three rows route back here and
			// end in setUpWeeklyIdleAppsScan.
			AlertDialog.Builder idleAppsDialogBuilder = new AlertDialog.Builder(NotificationActivity.this);		
			View idleAppsDialogLayout = getLayoutInflater().inflate(R.layout.idle_apps_scan_frequency, null);

			// setting dialog's OnClicListeners
			idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_every_week_layout).setOnClickListener(this);
			idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_every_month_layout).setOnClickListener(this);
			idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_never_layout).setOnClickListener(this);

			// initializing dialog's radio buttons with values
			everyWeekRadioButton = (RadioButton) idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_every_week_radio_button);
			idleAppsEveryMonthRadioButton = (RadioButton)idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_every_month_radio_button);
			neverRadioButton = (RadioButton)idleAppsDialogLayout.findViewById(R.id.idle_apps_scan_never_radio_button);

			// A missing value falls back to weekly here. Any value other than weekly or monthly
			// preselects never.
			int idleAppsScanFrequency = prefs.getInt("idle_apps_scan_frequency", PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK);
			switch(idleAppsScanFrequency) {
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK :
				everyWeekRadioButton.setSelected(true);
				break;
			case PreferencesConstants.SCAN_FREQUENCY_EVERY_MONTH :
				idleAppsEveryMonthRadioButton.setSelected(true);
				break;
			default : // never
				neverRadioButton.setSelected(true);
			}

			idleAppsDialogBuilder.setView(idleAppsDialogLayout);
			idleAppsDialog = idleAppsDialogBuilder.show();
			break;
		case R.id.gamebooster_options : 
			// The dialog shows the current booster flag, and its on and off rows come back to this
			// method.
			AlertDialog.Builder gameboosterDialogBuilder = new AlertDialog.Builder(NotificationActivity.this);		
			View gamebosterDialogLayout = getLayoutInflater().inflate(R.layout.dialog_bootser_notif_options, null);

			// setting dialog's OnClicListeners
			gamebosterDialogLayout.findViewById(R.id.booster_notif_on).setOnClickListener(this);
			gamebosterDialogLayout.findViewById(R.id.booster_notif_off).setOnClickListener(this);

			// initializing dialog's radio buttons with values
			boosterNotifOnRadioButton = (RadioButton) gamebosterDialogLayout.findViewById(R.id.booster_notif_on_radio);
			boosterNotifOffRadioButton = (RadioButton) gamebosterDialogLayout.findViewById(R.id.booster_notif_off_radio);

			if (gameboosterPrefs.getBoolean("notification_option", true)) {
				boosterNotifOnRadioButton.setChecked(true);
				boosterNotifOffRadioButton.setChecked(false);
			} else {
				boosterNotifOffRadioButton.setChecked(true);
				boosterNotifOnRadioButton.setChecked(false);
			}

			gameboosterDialogBuilder.setView(gamebosterDialogLayout);
			gameboosterOptionsDialog =gameboosterDialogBuilder.show();
			break;
		// The label, the radio buttons and the stored flag are updated together, then the dialog
		// is dismissed. gameboosterOptionsDialog is already set, because this row exists only
		// inside that dialog.
		case R.id.booster_notif_on:
			gameboosterOptionsValue.setText(getString(R.string.activated));
			boosterNotifOnRadioButton.setChecked(true);
			boosterNotifOffRadioButton.setChecked(false);
			SharedPreferences.Editor gamebooster = gameboosterPrefs.edit();
			gamebooster.putBoolean("notification_option", true);
			gamebooster.commit();
			gameboosterOptionsDialog.dismiss();
			AnalyticsUtils.sendEvent(this, "gamebooster", "settings", "notification_on");
			break;
		// Mirror of the on case, storing false.
		case R.id.booster_notif_off:
			gameboosterOptionsValue.setText(getString(R.string.deactivated));
			boosterNotifOnRadioButton.setChecked(false);
			boosterNotifOffRadioButton.setChecked(true);
			SharedPreferences.Editor gamebooster2 = gameboosterPrefs.edit();
			gamebooster2.putBoolean("notification_option", false);
			gamebooster2.commit();
			gameboosterOptionsDialog.dismiss();
			AnalyticsUtils.sendEvent(this, "gamebooster", "settings", "notification_off");
			break;
		// Rows of the frequency dialog. Passing save=true stores the choice and dismisses the
		// dialog for whichever of scan or clean scanType names.
		case R.id.every_2_hours_layout :setEvery2HoursSchedule(true);
		break;
		case R.id.every_6_hours_layout :setEvery6HoursSchedule(true);
		break;
		case R.id.every_day_layout : setEveryDaySchedule(true);
		break;
		case R.id.every_second_day_layout : setEverySecondDaySchedule(true);
		break;
		case R.id.every_week_layout :setEveryWeekSchedule(true);
		break;
		case R.id.never_layout :setNeverSchedule(true);
		break;

		// The idle-app rows pass their chosen constant, and the method stores it and re-arms at
		// most one alarm.
		case R.id.idle_apps_scan_every_week_layout : setUpWeeklyIdleAppsScan(PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK);
		break;
		case R.id.idle_apps_scan_every_month_layout : setUpWeeklyIdleAppsScan(PreferencesConstants.SCAN_FREQUENCY_EVERY_MONTH);
		break;
		case R.id.idle_apps_scan_never_layout : setUpWeeklyIdleAppsScan(PreferencesConstants.SCAN_FREQUENCY_NEVER);
		break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Override transitions if API level is greater than or equal to 11
		if (Build.VERSION.SDK_INT >= 11) {
			overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
		}
	}

	/**
	 * Builds and shows the frequency dialog for the current scanType. The radio fields are
	 * assigned before the switch because every setter unchecks all six of them.
	 */
	private void showScanFrequencyDialog(){

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NotificationActivity.this);		
		View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_scan_frequency, null);

		// In this layout, the title TextView carries the id back.
		TextView title = (TextView)dialogLayout.findViewById(R.id.back);
		title.setText(getString(scanType == AUTO_SCAN?R.string.auto_scan:R.string.auto_clean));

		// setting dialog's OnClicListeners
		dialogLayout.findViewById(R.id.every_2_hours_layout).setOnClickListener(this);
		dialogLayout.findViewById(R.id.every_6_hours_layout).setOnClickListener(this);
		dialogLayout.findViewById(R.id.every_day_layout).setOnClickListener(this);
		dialogLayout.findViewById(R.id.every_second_day_layout).setOnClickListener(this);
		dialogLayout.findViewById(R.id.every_week_layout).setOnClickListener(this);
		dialogLayout.findViewById(R.id.never_layout).setOnClickListener(this);

		// initializing dialog's radio buttons with values
		every2HoursRadioButton = (RadioButton) dialogLayout.findViewById(R.id.every_2_hours_radio_button);
		every6HoursRadioButton = (RadioButton) dialogLayout.findViewById(R.id.every_6_hours_radio_button);
		everyDayRadioButton = (RadioButton) dialogLayout.findViewById(R.id.every_day_radio_button);
		everySecondDayRadioButton = (RadioButton)dialogLayout.findViewById(R.id.every_second_day_radio_button);
		everyWeekRadioButton = (RadioButton) dialogLayout.findViewById(R.id.every_week_radio_button);
		neverRadioButton = (RadioButton)dialogLayout.findViewById(R.id.never_radio_button);

		//Get current settings
		int currentSetting;
		// The same keys and defaults as in onCreate.
		if(scanType == AUTO_SCAN){
			currentSetting = prefs.getInt("scan_frequency", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
		}else{
			currentSetting = prefs.getInt("auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);
		}
		// A setter called with save=false checks the stored row without writing or dismissing. It
		// still cancels and re-arms that alarm and sets the label, so opening the dialog restarts
		// the interval from now; the never setter only cancels.
		switch(currentSetting){
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS: setEvery2HoursSchedule(false);
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS: setEvery6HoursSchedule(false);
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY: setEveryDaySchedule(false);
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY: setEverySecondDaySchedule(false);
		break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK: setEveryWeekSchedule(false);
		break;
		case PreferencesConstants.SCAN_FREQUENCY_NEVER: setNeverSchedule(false);
		break;
		}

		dialogBuilder.setView(dialogLayout);
		// The dialog is assigned only after show, which is why the setters dismiss it only when
		// save is true.
		scanFrequencyDialog =dialogBuilder.show();
	}

	/**
	 * Touches only the six frequency-dialog buttons, so it must run after showScanFrequencyDialog
	 * has assigned them.
	 */
	private void uncheckAllRadioButtons(){
		every2HoursRadioButton.setChecked(false);
		every6HoursRadioButton.setChecked(false);
		everyDayRadioButton.setChecked(false);
		everySecondDayRadioButton.setChecked(false);
		everyWeekRadioButton.setChecked(false);
		neverRadioButton.setChecked(false);
	}

	/**
	 * All the setters share one pattern: check this row, optionally persist and dismiss, then
	 * cancel and re-arm the alarm chosen by scanType and update its label.
	 */
	private void setEvery2HoursSchedule(boolean save) {
		uncheckAllRadioButtons();
		every2HoursRadioButton.setChecked(true);
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS);
			editor_one_hr.commit();
			// Dismissed only on save: with save=false the call comes from showScanFrequencyDialog
			// before the new dialog has been shown.
			scanFrequencyDialog.dismiss();
			// The event name joins the prefix and the suffix with no separator, for example
			// automatic_scanevery_2_hours.
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "every_2_hours");
		}
		cancelScanAlarm();
		// RTC uses wall-clock time and does not wake the device. The first run comes one interval
		// after now: 2 * 3600000 = 7,200,000 ms.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (2 * 3600000), (2 * 3600000), scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.every_2_hours));
	}

	private void setEvery6HoursSchedule(boolean save) {
		uncheckAllRadioButtons();
		every6HoursRadioButton.setChecked(true);
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS);
			editor_one_hr.commit();
			scanFrequencyDialog.dismiss();
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "every_6_hours");
		}
		cancelScanAlarm();
		// 6 * 3600000 = 21,600,000 ms.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (6 * 3600000), (6 * 3600000), scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.every_6_hours));
	}

	private void setEveryDaySchedule(boolean save) {
		uncheckAllRadioButtons();
		everyDayRadioButton.setChecked(true);
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
			editor_one_hr.commit();
			scanFrequencyDialog.dismiss();
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "every_day");
		}
		cancelScanAlarm();
		// 24 * 3600000 = 86,400,000 ms, which is one day.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (24 * 3600000), (24 * 3600000), scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.every_day));
	}

	private void setEverySecondDaySchedule(boolean save) {
		uncheckAllRadioButtons();
		everySecondDayRadioButton.setChecked(true);
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY);
			editor_one_hr.commit();
			scanFrequencyDialog.dismiss();
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "every_second_day");
		}
		cancelScanAlarm();
		// 48 * 3600000 = 172,800,000 ms, which is two days.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (48 * 3600000), (48 * 3600000), scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.every_second_day));
	}

	private void setEveryWeekSchedule(boolean save) {
		uncheckAllRadioButtons();
		everyWeekRadioButton.setChecked(true);		
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK);
			editor_one_hr.commit();
			scanFrequencyDialog.dismiss();
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "every_week");
		}
		cancelScanAlarm();
		// 24 * 3600000 * 7 = 604,800,000 ms, which still fits in an int (maximum 2,147,483,647).
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (24 * 3600000 * 7), (24 * 3600000 * 7), scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.every_week));
	}

	private void setNeverSchedule(boolean save) {
		uncheckAllRadioButtons();
		neverRadioButton.setChecked(true);
		if (save) {
			SharedPreferences.Editor editor_one_hr = prefs.edit();
			editor_one_hr.putInt(scanType == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);
			editor_one_hr.commit();
			scanFrequencyDialog.dismiss();
			AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), ((scanType==AUTO_SCAN)?"automatic_scan" : "automatic_clean") + "never");
		}
		// Never only cancels the existing alarm and arms no new one.
		cancelScanAlarm();
		(scanType == AUTO_SCAN?scanFrequencyValue: autoCleanValue).setText(getText(R.string.never));
	}

	/**
	 * Stores the choice first, then clears both idle-app alarms so that at most one of weekly or
	 * monthly stays armed.
	 */
	public void setUpWeeklyIdleAppsScan(int whenToNotifyFrequency) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("idle_apps_scan_frequency", whenToNotifyFrequency);
		editor.commit();

		alarmManager.cancel(weeklyIdleAppsScanIntent);
		alarmManager.cancel(monthlyScanAppsIntent);

		switch (whenToNotifyFrequency) {
		// The default case covers never and any other value, and leaves no alarm armed.
		default : 
			weeklyIdleAppsValue.setText(R.string.never);
			break;
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK : 
			alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (24 * 3600000 * 7),(24 * 3600000 * 7), weeklyIdleAppsScanIntent);
			weeklyIdleAppsValue.setText(R.string.every_week);
			break;
		// The 24L makes the product a long. 24 * 3600000 * 30 = 2,592,000,000 ms exceeds the int
		// maximum of 2,147,483,647 and would overflow in int arithmetic.
		case PreferencesConstants.SCAN_FREQUENCY_EVERY_MONTH : alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + (24L * 3600000 * 30), (24L * 3600000 * 30), monthlyScanAppsIntent);
		weeklyIdleAppsValue.setText(R.string.every_month);
		break;
		}
		// Null when this runs before the idle-apps dialog has ever been shown.
		if(null != idleAppsDialog){
			idleAppsDialog.dismiss();
		}
	}
	/**
	 * <p>cancelScanAlarm.</p> 
	 * <p>Cancels any previously set scan {@link AlarmManager}.</p>
	 */
	private void cancelScanAlarm() {
		// cancel matches alarms by PendingIntent equality, so reusing the fields built in onCreate
		// finds the alarm that was set earlier.
		alarmManager.cancel(scanType == AUTO_SCAN?autoScanIntent: autoCleanIntent);	
	}	
}
