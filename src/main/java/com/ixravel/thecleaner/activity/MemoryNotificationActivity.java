/*
 * Lets the user choose how often an automatic scan and an automatic clean run, shows the current
 * choice for each, and arms a repeating AlarmManager alarm that starts RefreshService with an
 * action extra of AUTO_SCAN or AUTO_CLEAN. onCreate reads the stored frequencies and fills the two
 * labels. Tapping a row sets targetMode and opens a dialog with six radio rows. Each row's setter
 * then saves the choice under the key picked by targetMode, replaces that mode's alarm and updates
 * its label, so targetMode must be set before the dialog is shown.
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
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.RefreshService;
import com.ixravel.thecleaner.TheCleanerApp;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.PreferencesConstants;

public class MemoryNotificationActivity extends BillingActivity implements View.OnClickListener {

    /**
     * Each value serves as the PendingIntent request code, as the action extra and as a targetMode
     * value. The two codes differ so the scan and clean PendingIntents stay distinct, because
     * their intents differ only in extras, which PendingIntent matching ignores.
     */
    public static final int AUTO_SCAN = 11;
    public static final int AUTO_CLEAN = 22;

    /**
     * These six are reassigned from the newly inflated dialog view each time showFrequencyDialog
     * runs. The setters use them, so they are null until the first dialog has been built.
     */
    private RadioButton every2HoursRadio;
    private RadioButton every6HoursRadio;
    private RadioButton everyDayRadio;
    private RadioButton everySecondDayRadio;
    private RadioButton everyWeekRadio;
    private RadioButton neverRadio;

    private TextView scanFrequencyValue;
    private TextView autoCleanValue;

    /**
     * Holds which setting the open dialog edits, AUTO_SCAN or AUTO_CLEAN. In every setter it picks
     * the preference key, the PendingIntent and the label to update.
     */
    private int targetMode;
    /**
     * Kept so that a setter can dismiss the dialog after a row is tapped.
     */
    private AlertDialog frequencyDialog;
    private PendingIntent scanPendingIntent;
    private PendingIntent autoCleanPendingIntent;
    private AlarmManager alarmManager;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited prefs field is assigned and read here, before super.onCreate runs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean useNotifications = prefs.getBoolean("use_notifications", true);
        // When nothing is stored yet, the scan defaults to every day and auto clean defaults to
        // never.
        int scanFrequency = prefs.getInt("scan_frequency", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
        int autoClean = prefs.getInt("auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_notification);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.auto_clean).setOnClickListener(this);
        findViewById(R.id.scan_frequency).setOnClickListener(this);

        scanFrequencyValue = (TextView) findViewById(R.id.scan_frequency_value);
        autoCleanValue = (TextView) findViewById(R.id.auto_clean_value);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
        // refreshes its extras. The object built here therefore matches the one armed on an
        // earlier visit, so alarmManager.cancel can remove that alarm.
        scanPendingIntent = PendingIntent.getService(this, AUTO_SCAN,
                new Intent(this, RefreshService.class)
                        .putExtra("action", AUTO_SCAN),
                PendingIntent.FLAG_UPDATE_CURRENT);
        autoCleanPendingIntent = PendingIntent.getService(this, AUTO_CLEAN,
                new Intent(this, RefreshService.class)
                        .putExtra("action", AUTO_CLEAN),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // The sub-panel's visibility follows the flag read before super.onCreate, not the true
        // value written just below.
        findViewById(R.id.notification_sub).setVisibility(useNotifications ? View.VISIBLE : View.GONE);
        // useAutoClean decides below whether the auto clean row and its divider are shown at all.
        boolean useAutoClean = container.getBoolean("use_auto_clean");

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("use_notifications", true);
        editor.commit();

        // A stored value outside the six constants falls to default and leaves the label with
        // whatever text the layout gave it.
        switch (scanFrequency) {
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS:
                scanFrequencyValue.setText(getText(R.string.every_2_hours));
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS:
                scanFrequencyValue.setText(getText(R.string.every_6_hours));
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY:
                scanFrequencyValue.setText(getText(R.string.every_day));
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY:
                scanFrequencyValue.setText(getText(R.string.every_second_day));
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK:
                scanFrequencyValue.setText(getText(R.string.every_week));
                break;
            case PreferencesConstants.SCAN_FREQUENCY_NEVER:
                scanFrequencyValue.setText(getText(R.string.never));
                break;
            default:
                break;
        }

        // The auto clean label is filled only when auto clean is available. Otherwise any armed
        // auto clean alarm is cancelled and the row is hidden with its divider, so AUTO_CLEAN
        // can't be picked from this screen.
        if (useAutoClean) {
            switch (autoClean) {
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS:
                    autoCleanValue.setText(getText(R.string.every_2_hours));
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS:
                    autoCleanValue.setText(getText(R.string.every_6_hours));
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY:
                    autoCleanValue.setText(getText(R.string.every_day));
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY:
                    autoCleanValue.setText(getText(R.string.every_second_day));
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK:
                    autoCleanValue.setText(getText(R.string.every_week));
                    break;
                case PreferencesConstants.SCAN_FREQUENCY_NEVER:
                    autoCleanValue.setText(getText(R.string.never));
                    break;
                default:
                    break;
            }
        } else {
            alarmManager.cancel(autoCleanPendingIntent);
            findViewById(R.id.auto_clean).setVisibility(View.GONE);
            findViewById(R.id.auto_clean_div).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This handles both the screen's rows and the six dialog rows, because showFrequencyDialog
        // registers this activity as their listener. The dialog-row cases pass true, so the choice
        // is saved and the dialog closes.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.scan_frequency:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "automatic_scan");
                // targetMode must be set before the dialog is built, because the dialog title, the
                // preselected radio and the later setters all read it.
                targetMode = AUTO_SCAN;
                showFrequencyDialog();
                break;
            case R.id.auto_clean:
                AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), "automatic_clean");
                targetMode = AUTO_CLEAN;
                showFrequencyDialog();
                break;
            case R.id.every_2_hours_layout:
                setEvery2Hours(true);
                break;
            case R.id.every_6_hours_layout:
                setEvery6Hours(true);
                break;
            case R.id.every_day_layout:
                setEveryDay(true);
                break;
            case R.id.every_second_day_layout:
                setEverySecondDay(true);
                break;
            case R.id.every_week_layout:
                setEveryWeek(true);
                break;
            case R.id.never_layout:
                setNever(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade-back exit animation is applied after finishing, and only on API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overridePendingTransition(R.anim.activity_fade_in_back, R.anim.activity_fade_out_back);
        }
    }

    private void showFrequencyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_scan_frequency, null);

        // The dialog layout's title view carries the id back. Looking it up on the inflated view
        // finds that title and not the activity's back button.
        TextView title = (TextView) view.findViewById(R.id.back);
        title.setText(getString(targetMode == AUTO_SCAN ? R.string.auto_scan : R.string.auto_clean));

        view.findViewById(R.id.every_2_hours_layout).setOnClickListener(this);
        view.findViewById(R.id.every_6_hours_layout).setOnClickListener(this);
        view.findViewById(R.id.every_day_layout).setOnClickListener(this);
        view.findViewById(R.id.every_second_day_layout).setOnClickListener(this);
        view.findViewById(R.id.every_week_layout).setOnClickListener(this);
        view.findViewById(R.id.never_layout).setOnClickListener(this);

        every2HoursRadio = (RadioButton) view.findViewById(R.id.every_2_hours_radio_button);
        every6HoursRadio = (RadioButton) view.findViewById(R.id.every_6_hours_radio_button);
        everyDayRadio = (RadioButton) view.findViewById(R.id.every_day_radio_button);
        everySecondDayRadio = (RadioButton) view.findViewById(R.id.every_second_day_radio_button);
        everyWeekRadio = (RadioButton) view.findViewById(R.id.every_week_radio_button);
        neverRadio = (RadioButton) view.findViewById(R.id.never_radio_button);

        // This uses the same keys and defaults as onCreate: scan_frequency defaults to every day
        // and auto_clean defaults to never.
        int freq = prefs.getInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", targetMode == AUTO_SCAN ? PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY : PreferencesConstants.SCAN_FREQUENCY_NEVER);
        // The setters are called with false here to preselect the stored choice without saving or
        // dismissing. They still cancel and re-arm the alarm, so opening the dialog restarts that
        // mode's interval from the current time. An unknown value leaves no radio checked.
        switch (freq) {
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS:
                setEvery2Hours(false);
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS:
                setEvery6Hours(false);
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY:
                setEveryDay(false);
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY:
                setEverySecondDay(false);
                break;
            case PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK:
                setEveryWeek(false);
                break;
            case PreferencesConstants.SCAN_FREQUENCY_NEVER:
                setNever(false);
                break;
            default:
                break;
        }

        builder.setView(view);
        // show() both creates and displays the dialog, and the returned instance is kept for
        // dismiss.
        frequencyDialog = builder.show();
    }

    /**
     * The radios are checked and cleared by hand, so all six are cleared before one is checked,
     * leaving exactly one selected.
     */
    private void uncheckAllRadios() {
        every2HoursRadio.setChecked(false);
        every6HoursRadio.setChecked(false);
        everyDayRadio.setChecked(false);
        everySecondDayRadio.setChecked(false);
        everyWeekRadio.setChecked(false);
        neverRadio.setChecked(false);
    }

    /**
     * When hide is true (a tap), the choice is committed under the targetMode key, the dialog
     * closes and an event such as automatic_scanevery_2_hours is sent. Either way, the old alarm
     * is then cancelled and a new inexact RTC alarm is armed. RTC alarms do not wake the device.
     * The first trigger is now plus 7,200,000 ms, and it repeats every 7,200,000 ms.
     */
    private void setEvery2Hours(boolean hide) {
        uncheckAllRadios();
        every2HoursRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_2_HOURS);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "every_2_hours");
        }
        // The previous schedule for this mode is removed before the new one is armed.
        cancelAlarm();
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_HOUR, 2 * AlarmManager.INTERVAL_HOUR, targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.every_2_hours));
    }

    private void setEvery6Hours(boolean hide) {
        uncheckAllRadios();
        every6HoursRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_6_HOURS);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "every_6_hours");
        }
        cancelAlarm();
        // For six hours, the first delay and the repeat interval are both 21,600,000 ms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 6, AlarmManager.INTERVAL_HOUR * 6, targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.every_6_hours));
    }

    private void setEveryDay(boolean hide) {
        uncheckAllRadios();
        everyDayRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_DAY);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "every_day");
        }
        cancelAlarm();
        // For one day, the first delay and the interval are both 86,400,000 ms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.every_day));
    }

    private void setEverySecondDay(boolean hide) {
        uncheckAllRadios();
        everySecondDayRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_SECOND_DAY);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "every_second_day");
        }
        cancelAlarm();
        // For two days, the first delay and the interval are both 172,800,000 ms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_DAY, 2 * AlarmManager.INTERVAL_DAY, targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.every_second_day));
    }

    private void setEveryWeek(boolean hide) {
        uncheckAllRadios();
        everyWeekRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_EVERY_WEEK);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "every_week");
        }
        cancelAlarm();
        // For seven days, the delay and interval are 604,800,000 ms, so the first run is a full
        // week from now, not at a calendar boundary.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 7, targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.every_week));
    }

    /**
     * Unlike the other setters, this one only cancels, so no alarm stays armed for the mode.
     */
    private void setNever(boolean hide) {
        uncheckAllRadios();
        neverRadio.setChecked(true);
        if (hide) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(targetMode == AUTO_SCAN ? "scan_frequency" : "auto_clean", PreferencesConstants.SCAN_FREQUENCY_NEVER);
            editor.commit();
            frequencyDialog.dismiss();
            AnalyticsUtils.sendUIClickEvent((TheCleanerApp) getApplication(), (targetMode == AUTO_SCAN ? "automatic_scan" : "automatic_clean") + "never");
        }
        cancelAlarm();
        (targetMode == AUTO_SCAN ? scanFrequencyValue : autoCleanValue).setText(getText(R.string.never));
    }

    /**
     * AlarmManager.cancel matches on request code and intent, not on extras, so this also removes
     * an alarm armed on an earlier visit.
     */
    private void cancelAlarm() {
        alarmManager.cancel(targetMode == AUTO_SCAN ? scanPendingIntent : autoCleanPendingIntent);
    }
}
