/*
 * Runs a home-screen memory widget as a chain of ACTION_UPDATE broadcasts whose integer action
 * extra picks the next step. A scan result (111) animates a pie filling into 444. A clean click
 * (222) kills apps while the pie drains into 777, and 777 or the all-clean 666 leads after 3 s to
 * monitoring (888), which rescans (555) after 60 s. Animation frames carry a progress extra from 0
 * to 100 and are sent by CountDownTimers. Every broadcast passes from onReceive into
 * updateWidgets, which renders a fresh RemoteViews for every widget id. Shared preferences hold
 * the skin, the enabled flag, the last scan time and counters.
 */
package com.ixravel.thecleaner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.lib.AppMemory;
import com.ixravel.thecleaner.lib.MemoryManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;
import com.ixravel.thecleaner.util.ContainerSingleton;

import java.text.NumberFormat;

/**
 * Each broadcast is handled from its intent extras and preferences alone; size and
 * totalRecoverable travel from step to step inside the extras rather than in fields.
 */
public class MemoryAppWidgetProvider extends BaseWidgetProvider {
    /**
     * Shared by every internal broadcast and click PendingIntent; the action or progress extra,
     * not this string, tells the states apart.
     */
    public static final String ACTION_UPDATE = "com.ixravel.thecleaner.MEMORY_UPDATE";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Ids of all placed instances are fetched on every broadcast so each state change reaches
        // all of them; with none placed, the render loop does nothing, though timers started below
        // still run.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context, MemoryAppWidgetProvider.class);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Set up on each receive, before any of the widget events below are sent.
        AnalyticsUtils.setUpGoogleAnalytics((TheCleanerApp)context.getApplicationContext());

        // First instance placed: use_widget_memory becomes true, and commit writes it
        // synchronously before the event is sent.
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("use_widget_memory", true);
            editor.commit();
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp)context.getApplicationContext(), "memory_enabled");
        }

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp)context.getApplicationContext(), "memory_deleted");
        }

        // Last instance removed: the flag is cleared again.
        if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("use_widget_memory", false);
            editor.commit();
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp)context.getApplicationContext(), "memory_disabled");
        }

        // Enabled, deleted and disabled broadcasts fall through here too; the system update
        // broadcast is handled by the last branch of updateWidgets rather than by onUpdate.
        updateWidgets(context, intent, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With a null intent no branch in updateWidgets matches, so each widget just gets a
        // freshly inflated layout from createViews.
        updateWidgets(context, null, appWidgetManager, appWidgetIds);
    }

    /**
     * Intents fall into three groups: 111 and 222 only start timers or background work and
     * broadcast follow-up codes, while every other intent goes through the per-widget loop that
     * renders one state. A 111 intent also reaches that loop, matches no branch there, and so
     * gives each widget a fresh layout until the first progress frame arrives.
     */
    private void updateWidgets(final Context context, Intent intent, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // memory scan finished - animate filling the pi
        if (intent != null && intent.getExtras() != null &&
                intent.getExtras().containsKey("action") &&
                intent.getExtras().getInt("action") == 111) {
            final long size = intent.getExtras().getLong("size");
            final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
            // size is the selected recoverable bytes; zero means nothing to clean.
            if (size > 0) {
                // Fill animation over one second with a tick every 30 ms. With 700 ms left,
                // progress is (1000 - 700) / 10 = 30. The guard keeps it from going negative, and
                // onFinish hands over to 444, which draws the full share and enables cleaning.
                new CountDownTimer(1000, 30) {
                    public void onTick(long millisUntilFinished) {
                        int progress = (int) ((1000 - millisUntilFinished) / 10.);
                        context.sendBroadcast(new Intent(ACTION_UPDATE)
                                .putExtra("progress", progress > 0 ? progress : 0)
                                .putExtra("size", size)
                                .putExtra("totalRecoverable", totalRecoverable)
                        );
                    }

                    public void onFinish() {
                        context.sendBroadcast(new Intent(ACTION_UPDATE)
                                .putExtra("action", 444)
                                .putExtra("size", size)
                                .putExtra("totalRecoverable", totalRecoverable)
                        );
                    }
                }.start();

                // nothing to recover - show the all clean state
            } else {
                // A size of zero or less skips the animation; 666 renders the all-clean text and
                // schedules monitoring.
                context.sendBroadcast(new Intent(ACTION_UPDATE)
                        .putExtra("action", 666)
                        .putExtra("size", size)
                        .putExtra("totalRecoverable", totalRecoverable)
                );
            }
        }

        // boost was clicked
        if (intent != null && intent.getExtras() != null &&
            intent.getExtras().containsKey("action") &&
                intent.getExtras().getInt("action") == 222) {
            final long size = intent.getExtras().getLong("size");
            final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
            // 333 is sent first so the widgets switch off the clean button and click intents as
            // the draining starts.
            context.sendBroadcast(new Intent(ACTION_UPDATE)
                    .putExtra("action", 333)
            );

            // killApps runs off the main thread; the animation below starts at once and does not
            // wait for it.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MemoryManager.killApps(context);
                    return null;
                }
            }.execute();
            AnalyticsUtils.sendWidgetClickEvent((TheCleanerApp)context.getApplicationContext(), "clean");
            // Draining mirrors the fill: progress = millisUntilFinished / 10, so 700 ms left gives
            // 70, falling toward 0 over one second.
            new CountDownTimer(1000, 30) {
                public void onTick(long millisUntilFinished) {
                    int progress = (int) (millisUntilFinished / 10.);
                    context.sendBroadcast(new Intent(ACTION_UPDATE)
                            .putExtra("progress", progress > 0 ? progress : 0)
                            .putExtra("size", size)
                            .putExtra("totalRecoverable", totalRecoverable)
                    );
                }

                public void onFinish() {
                    // This last frame has no size extras; getLong returns 0 for both, so the loop
                    // shows a size of 0 and draws the pie at 0.
                    context.sendBroadcast(new Intent(ACTION_UPDATE)
                            .putExtra("progress", 0)
                    );
                    // A 700 ms pause with an empty pie comes before 777 shows the result.
                    new CountDownTimer(700, 700) {
                        @Override
                        public void onTick(long millisUntilFinished) {}

                        @Override
                        public void onFinish() {
                            context.sendBroadcast(new Intent(ACTION_UPDATE)
                                    .putExtra("action", 777)
                                    .putExtra("size", size)
                                    .putExtra("totalRecoverable", totalRecoverable)
                            );
                        }
                    }.start();
                }
            }.start();

        // update different states of widget
        } else {
            // Starts as null and is passed back into createViews on each iteration; for a skin
            // value outside 10 to 15, createViews returns what it was given.
            RemoteViews remoteViews = null;
            for (int widgetId : appWidgetIds) {
                remoteViews = createViews(context, remoteViews);

                // pi filled after scan - show size of recoverable RAM and enable cleaning
                if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                        intent.getExtras().getInt("action") == 444) {
                    // Fill finished: the scanned values arrive from the 444 broadcast.
                    final long size = intent.getExtras().getLong("size");
                    final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
                    remoteViews.setTextViewText(R.id.size, Formatter.formatFileSize(context, size));
                    // The pie percentage is the selected share of used memory: size 200 MB with
                    // totalRecoverable 800 MB draws 25.
                    remoteViews.setImageViewBitmap(R.id.pi,
                            drawCircleToBitmap(context, (int) ((float)size/totalRecoverable * 100f)));
                    // setClickIntents copies this intent's size into the clean PendingIntent, so a
                    // later click carries the values scanned here.
                    setClickIntents(context, intent, remoteViews);
                    enableCleanButton(remoteViews);

                // boost started - disable controls
                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                        intent.getExtras().getInt("action") == 333) {
                    // Sent at the start of a clean: the controls are locked while the pie drains.
                    disableCleanButton(remoteViews);
                    deletePendingIntents(context, remoteViews);

                // show animated frames of the pi
                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("progress")) {
                    // Frame of either animation. The text formula reduces to size * progress /
                    // 100, so 200 MB at progress 30 shows 60 MB; with a total of 800 MB the pie
                    // gets 25 * 0.30 = 7.5, cast to 7.
                    final long size = intent.getExtras().getLong("size");
                    final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
                    int progress = intent.getExtras().getInt("progress");
                    remoteViews.setTextViewText(R.id.size, Formatter.formatFileSize(context, (long)(size - (100 - progress) * size/100.)));
                    remoteViews.setImageViewBitmap(R.id.pi,
                            drawCircleToBitmap(context, (int) ((float)size/totalRecoverable * 100f * (progress/100.))));
                    // Controls are switched off in every frame, whichever direction the pie is
                    // moving.
                    disableCleanButton(remoteViews);
                    deletePendingIntents(context, remoteViews);

                    // check state of RAM
                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                        intent.getExtras().getInt("action") == 666) {
                    // All-clean state from a scan whose selected size was not positive.
                    final long size = intent.getExtras().getLong("size");
                    remoteViews.setImageViewBitmap(R.id.pi,
                            drawCircleToBitmap(context, (int)((float)size/intent.getExtras().getLong("totalRecoverable") * 100f)));

                    if (size > 0) {
                        remoteViews.setTextViewText(R.id.size, Formatter.formatFileSize(context, size));
                        enableCleanButton(remoteViews);
                    } else {
                        remoteViews.setTextViewText(R.id.size, context.getString(R.string.all_celean));
                        disableCleanButton(remoteViews);
                        // Only the first id schedules monitoring, so one timer starts per
                        // broadcast however many widgets exist.
                        if (widgetId == appWidgetIds[0]) {
                            scheduleMonitoring(context);
                        }
                    }
                    setClickIntents(context, intent, remoteViews);

                    // stop dancing pi and empty it after being boosted
                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                        intent.getExtras().getInt("action") == 777) {
                    // Post-clean result: the text is an estimate of 0.75 of the cleaned share, at
                    // least 1%. 200 MB of 800 MB gives 0.25 * 0.75 = 0.1875, which the percent
                    // formatter shows as 19%; a tiny share still shows 1%.
                    final long size = intent.getExtras().getLong("size");
                    final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");

                    NumberFormat format = NumberFormat.getPercentInstance();
                    remoteViews = createViews(context, remoteViews);
                    remoteViews.setTextViewText(R.id.size,
                            format.format(Math.max((float)size/totalRecoverable * 0.75, 0.01)) + " " + context.getString(R.string.boost));
                    remoteViews.setImageViewBitmap(R.id.pi,
                            drawCircleToBitmap(context, 0));
                    if (widgetId == appWidgetIds[0]) {
                        scheduleMonitoring(context);
                    }
                    disableCleanButton(remoteViews);
                    setClickIntents(context, intent, remoteViews);

                    // The clean counter and the update check run once per broadcast, again only
                    // for the first id.
                    if (widgetId == appWidgetIds[0]) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("number_of_cleanes_memory", sp.getLong("number_of_cleanes_memory", 0) + 1);
                        editor.commit();

                        checkUpdate(context);
                    }

                // ready to start monitoring.
                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                        intent.getExtras().getInt("action") == 888) {
                    // Monitoring state: only the text is set; the pie image is left as the fresh
                    // layout has it.
                    remoteViews.setTextViewText(R.id.size, context.getString(R.string.monitoring));
                    setClickIntents(context, intent, remoteViews);

                    // Monitoring rescans once after 60 s via action 555; each pass through 888
                    // starts one timer, whatever the number of widgets.
                    if (widgetId == appWidgetIds[0]) {
                        new CountDownTimer(60000, 60000) {
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                context.sendBroadcast(new Intent(ACTION_UPDATE)
                                        .putExtra("action", 555));
                            }
                        }.start();
                    }

                } else if (intent != null && intent.getExtras() != null &&
                        intent.getExtras().containsKey("action") &&
                            intent.getExtras().getInt("action") == 555) {
                    // Rescan requested by the 60 s monitor or by a pie click, which
                    // setClickIntents maps to 555. If scanMemory skips because the last scan began
                    // within 300 ms, no 111 follows from this call.
                    remoteViews.setTextViewText(R.id.size, context.getString(R.string.scanning));
                    remoteViews.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, 0));
                    scanMemory(context);
                    disableCleanButton(remoteViews);
                    deletePendingIntents(context, remoteViews);
                    AnalyticsUtils.sendWidgetClickEvent((TheCleanerApp) context.getApplicationContext(), "refresh");
                    if (widgetId == appWidgetIds[0]) {
                        checkUpdate(context);
                    }

                // widget update requested - rescan memory
                } else if (intent != null && intent.getAction() != null &&
                        intent.getAction().startsWith(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                    // System update broadcast: starts a scan and leaves the fresh layout otherwise
                    // unchanged; startsWith also matches longer actions with this prefix.
                    scanMemory(context);
                }
                // Runs for every id in every branch, pushing the whole RemoteViews built in this
                // pass.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    /**
     * Binds three clicks: open_app opens MainActivity, clean broadcasts 222 with the current size,
     * and the pie broadcasts 555 to rescan. Distinct request codes keep these as separate
     * PendingIntents, and FLAG_UPDATE_CURRENT replaces the extras of an existing one, which is how
     * each render's size reaches the clean click. Callers pass only intents with non-null extras;
     * missing keys read as 0.
     */
    static private void setClickIntents(Context context, Intent intent, RemoteViews remoteViews) {
        final long size = intent.getExtras().getLong("size");
        final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
        PendingIntent openAppPI = PendingIntent.getActivity(context, 111,
                new Intent(context, MainActivity.class).putExtra("from", "from_widget").putExtra("type", 10),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent cleanfPI = PendingIntent.getBroadcast(context, 222,
                new Intent(ACTION_UPDATE)
                        .putExtra("action", 222)
                        .putExtra("size", size)
                        .putExtra("totalRecoverable", totalRecoverable),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent stopPI = PendingIntent.getBroadcast(context, 333,
                new Intent(ACTION_UPDATE)
                        .putExtra("action", 555),
                PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.pi, stopPI);
        remoteViews.setOnClickPendingIntent(R.id.clean, cleanfPI);
        remoteViews.setOnClickPendingIntent(R.id.open_app, openAppPI);
    }

    /**
     * Waits 3 s and then broadcasts 888; called from 666 and 777, so monitoring follows a clean or
     * an all-clean result.
     */
    private void scheduleMonitoring(final Context context) {
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                context.sendBroadcast(new Intent(ACTION_UPDATE)
                        .putExtra("action", 888));
            }
        }.start();
    }

    /**
     * Picks the layout from skin_color, default 11, and also sets the inherited piColor and
     * bgColor. Values 10 to 15 return a new RemoteViews; any other value returns the argument
     * unchanged, which is null on the first loop iteration.
     */
    private RemoteViews createViews(Context context, RemoteViews remoteViews) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        switch (sp.getInt("skin_color", 11)) {
            case 10:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_a);
                piColor = R.color.a_key_memory;
                bgColor = R.color.a_base;
                break;

            case 11:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_b);
                piColor = R.color.b_key_memory;
                bgColor = R.color.b_base;
                break;

            case 12:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_c);
                piColor = R.color.c_key_memory;
                bgColor = R.color.c_base;
                break;

            case 13:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_d);
                piColor = R.color.d_key_memory;
                bgColor = R.color.d_base;
                break;

            case 14:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_e);
                piColor = R.color.e_key_memory;
                bgColor = R.color.e_base;
                break;

            case 15:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_memory_f);
                piColor = R.color.f_key_memory;
                bgColor = R.color.f_base;
                break;
        }
        return remoteViews;
    }

    private void scanMemory(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final long currentTime = System.currentTimeMillis();
        // Times are in milliseconds: a call within 300 ms of the last started scan is skipped.
        // Scans at t=1000 and t=1200 skip the second; t=1300 runs.
        if (currentTime - sp.getLong("last_widget_scan_memory", 0) >= 300) {
            new AsyncTask<Void, Void, MemoryManager.MemoryResult>() {
                @Override
                protected MemoryManager.MemoryResult doInBackground(Void... params) {
                    // Sums used memory of all running apps into totalRecoverable and of the
                    // checked ones into selectedRecoverable.
                    MemoryManager.MemoryResult result = new MemoryManager.MemoryResult();
                    result.apps = MemoryManager.getRunningAppsMemory(context);
                    result.state = MemoryManager.getMemoryState(context);
                    result.selectedRecoverable = 0;
                    for (AppMemory app : result.apps) {
                        result.totalRecoverable += app.getUsedMemory();
                        if (app.isChecked()) {
                            result.selectedRecoverable += app.getUsedMemory();
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(MemoryManager.MemoryResult result) {
                    // The totalRecoverable extra carries the used size from the memory state, not
                    // the app sum above, so the pie shows selected app memory as a share of used
                    // memory.
                    context.sendBroadcast(new Intent(ACTION_UPDATE)
                            .putExtra("action", 111)
                            .putExtra("size", result.selectedRecoverable)
                            .putExtra("totalRecoverable", result.state.getUsedSize())
                    );
                }
            }.execute();

            // The timestamp is written when the task starts, not when it ends, so the 300 ms
            // window also covers a scan still in progress.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("last_widget_scan_memory", currentTime);
            editor.commit();
        }
    }

    /**
     * Compares the installed versionCode with current_version_number from the Tag Manager
     * container and counts calls in launches_before_update before notifying. With a threshold of 3
     * and an older install, the counter goes 0, 1, 2, 3 over three calls, and the fourth call
     * notifies and resets it to 0. An up-to-date install resets it on each call.
     */
    public void checkUpdate(Context context) {
        final int UPDATE_NOTIFICATION_ID = 21;
        Container container = ContainerSingleton.getContainer();

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int launchesBeforeUpdate = sp.getInt("launches_before_update", 0);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (packageInfo.versionCode < container.getLong("current_version_number") &&
                    launchesBeforeUpdate >= container.getLong("launches_before_update")) {
                Uri uri = Uri.parse(container.getString("new_update_uri"));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, UPDATE_NOTIFICATION_ID, intent, 0);

                String title = container.getString("new_update_title");
                String message = container.getString("new_update_message");

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_stat)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                                .setAutoCancel(true);
                mBuilder.setContentIntent(pendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id means a new notice replaces any earlier one still shown.
                mNotificationManager.notify(UPDATE_NOTIFICATION_ID, mBuilder.build());
                launchesBeforeUpdate = 0;


            } else if (packageInfo.versionCode >= container.getLong("current_version_number")) {
                launchesBeforeUpdate = 0;
            } else {
                launchesBeforeUpdate ++;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("launches_before_update", launchesBeforeUpdate);
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the counter is not written.
            e.printStackTrace();
        }
    }

}
