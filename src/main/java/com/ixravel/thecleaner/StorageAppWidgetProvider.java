/*
 * Drives a home-screen widget that shows how much storage can be freed, as text and a drawn
 * circle, by sending itself ACTION_UPDATE broadcasts whose "action" code steps the widget through
 * its states. Each broadcast the receiver gets goes to onReceive, which records enable and disable
 * in preferences and hands the intent to updateWidgets. A tap on the circle (555) shows scanning
 * and starts scanStorage, whose background result comes back as 111. A positive size is then
 * animated by a one-second timer that sends progress broadcasts and finally 444; a size of zero or
 * less becomes 666, which shows the all-clean text and, three seconds later, 888 for the
 * monitoring text.
 */
package com.ixravel.thecleaner;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import com.ixravel.thecleaner.activity.MainActivity;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.AppCache;
import com.ixravel.thecleaner.lib.StorageCleanerManager;
import com.ixravel.thecleaner.util.AnalyticsUtils;

import java.util.List;

public class StorageAppWidgetProvider extends BaseWidgetProvider {

    /**
     * Action of the self-addressed broadcasts; their "action", "progress", "size" and
     * "totalRecoverable" extras select and feed each widget state.
     */
    public static final String ACTION_UPDATE = "com.ixravel.thecleaner.STORAGE_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, StorageAppWidgetProvider.class));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        AnalyticsUtils.setUpGoogleAnalytics((TheCleanerApp) context.getApplicationContext());

        // use_widget_storage is true while at least one storage widget exists: ENABLED fires for
        // the first instance and DISABLED after the last is removed, while DELETED fires per
        // instance and only reports analytics.
        if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("use_widget_storage", true);
            editor.commit();
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp) context.getApplicationContext(), "storage_enabled");
        }

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp) context.getApplicationContext(), "storage_deleted");
        }

        if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("use_widget_storage", false);
            editor.commit();
            AnalyticsUtils.sendWidgetActionEvent((TheCleanerApp) context.getApplicationContext(), "storage_disabled");
        }

        // Runs for every intent, including the framework's own, so an intent matching no branch
        // still redraws each widget with the freshly inflated skin layout.
        updateWidgets(context, intent, manager, appWidgetIds);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no intent, no branch in the redraw path matches, so each widget gets the plain skin
        // layout and no scan starts.
        updateWidgets(context, null, appWidgetManager, appWidgetIds);
    }

    private void updateWidgets(final Context context, Intent intent, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Action 111 carries a scan result and touches no views: it only sends the next broadcast,
        // an animation for a positive size or 666 otherwise.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 111) {
            final long size = intent.getExtras().getLong("size");
            final long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
            if (size > 0) {
                // A one-second countdown ticking about every 30 ms; each tick sends the elapsed
                // share as progress from 0 to 100, and onFinish sends 444 with the final numbers.
                new CountDownTimer(1000, 30) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Elapsed milliseconds divided by 10: with 700 ms left, (1000 - 700) / 10
                        // gives 30. Values at or below zero are sent as 0.
                        int percentage = (int) ((1000 - millisUntilFinished) / 10.0);
                        Intent intent = new Intent(ACTION_UPDATE).putExtra("progress", (percentage <= 0 ? 0 : percentage)).putExtra("size", size).putExtra("totalRecoverable", totalRecoverable);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onFinish() {
                        Intent intent = new Intent(ACTION_UPDATE).putExtra("action", 444).putExtra("size", size).putExtra("totalRecoverable", totalRecoverable);
                        context.sendBroadcast(intent);
                    }
                }.start();
            } else {
                final Intent intent1 = new Intent(ACTION_UPDATE).putExtra("action", 666).putExtra("size", size).putExtra("totalRecoverable", totalRecoverable);
                context.sendBroadcast(intent1);
            }
        } else {
            // A fresh RemoteViews is inflated for each widget id; the branches below set its text,
            // circle and click targets before updateAppWidget pushes it. The branches are tested
            // in order, so the first match wins.
            RemoteViews views = null;
            for (int appWidgetId : appWidgetIds) {
                views = createViews(context, views);
                if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 444) {
                    long size = intent.getExtras().getLong("size");
                    long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
                    views.setTextViewText(R.id.size, Formatter.formatFileSize(context, size));
                    // The circle percentage is the selected size over the total: 50 MB of 200 MB
                    // gives 25.
                    views.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, (int) (((float) size / (float) totalRecoverable) * 100)));
                    setPendingIntents(context, views);
                    enableCleanButton(views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 333) {
                    disableCleanButton(views);
                    deletePendingIntents(context, views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("progress")) {
                    long size = intent.getExtras().getLong("size");
                    long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
                    int progress = intent.getExtras().getInt("progress");
                    // This equals size * progress / 100, so the number counts up: 200 MB at
                    // progress 30 shows 60 MB. The circle likewise scales the final ratio by
                    // progress, so 25 at progress 40 draws 10.
                    double newSize = (double) size - ((double) (100 - progress) * (double) size / (double) 100);
                    views.setTextViewText(R.id.size, Formatter.formatFileSize(context, (long) (newSize)));
                    views.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, (int) ((((float) size / (float) totalRecoverable) * 100) * (progress / (double) 100))));
                    disableCleanButton(views);
                    deletePendingIntents(context, views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 666) {
                    long size = intent.getExtras().getLong("size");
                    long totalRecoverable = intent.getExtras().getLong("totalRecoverable");
                    views.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, (int) (((float) size / (float) totalRecoverable) * 100)));
                    // A size of zero or less shows the all-clean text with the clean button off
                    // and schedules the monitoring text; otherwise the size is shown and cleaning
                    // is enabled.
                    if (size > 0) {
                        views.setTextViewText(R.id.size, Formatter.formatFileSize(context, size));
                        enableCleanButton(views);
                    } else {
                        views.setTextViewText(R.id.size, context.getString(R.string.all_celean));
                        disableCleanButton(views);
                        showMonitoring(context);
                    }
                    setPendingIntents(context, views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 777) {
                    // Action 777 resets the widget to zero with the clean button off and also
                    // schedules the monitoring text.
                    views = createViews(context, views);
                    views.setTextViewText(R.id.size, Formatter.formatFileSize(context, 0));
                    views.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, 0));
                    showMonitoring(context);
                    disableCleanButton(views);
                    setPendingIntents(context, views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 888) {
                    views.setTextViewText(R.id.size, context.getString(R.string.monitoring));
                    setPendingIntents(context, views);
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("action") && intent.getExtras().getInt("action") == 555) {
                    // Action 555 comes from tapping the circle: it shows scanning, disables clicks
                    // and starts scanStorage, whose result returns later as 111.
                    views.setTextViewText(R.id.size, context.getString(R.string.scanning));
                    views.setImageViewBitmap(R.id.pi, drawCircleToBitmap(context, 0));
                    scanStorage(context);
                    disableCleanButton(views);
                    deletePendingIntents(context, views);
                    AnalyticsUtils.sendWidgetClickEvent((TheCleanerApp) context.getApplicationContext(), "refresh");
                } else if (intent != null && intent.getAction() != null && intent.getAction().startsWith(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                    scanStorage(context);
                }
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * The circle sends action 555 back to this provider, while the clean button and the open-app
     * area both open MainActivity with type 11 from the widget. Request codes 11 and 22 keep those
     * two activity PendingIntents separate even though their intents carry the same extras.
     */
    private static void setPendingIntents(Context context, RemoteViews views) {
        PendingIntent launchAppIntent = PendingIntent.getActivity(context, 11, new Intent(context, MainActivity.class).putExtra("from", "from_widget").putExtra("type", 11), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent cleanIntent = PendingIntent.getActivity(context, 22, new Intent(context, MainActivity.class).putExtra("from", "from_widget").putExtra("type", 11), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.pi, PendingIntent.getBroadcast(context, 33, new Intent(ACTION_UPDATE).putExtra("action", 555), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.clean, cleanIntent);
        views.setOnClickPendingIntent(R.id.open_app, launchAppIntent);
    }

    /**
     * Inflates the layout for the skin_color preference and, as a side effect, stores that skin's
     * storage and base color resources in piColor and bgColor. A value outside 10 to 15 matches no
     * case, and the views argument is returned unchanged.
     */
    private RemoteViews createViews(Context context, RemoteViews views) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Load preferences
        // Default to theme "B"
        int skinValue = preferences.getInt("skin_color", 11);
        switch (skinValue) {
            case 10:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_a);
                piColor = R.color.a_key_storage;
                bgColor = R.color.a_base;
                break;
            case 11:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_b);
                piColor = R.color.b_key_storage;
                bgColor = R.color.b_base;
                break;
            case 12:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_c);
                piColor = R.color.c_key_storage;
                bgColor = R.color.c_base;
                break;
            case 13:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_d);
                piColor = R.color.d_key_storage;
                bgColor = R.color.d_base;
                break;
            case 14:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_e);
                piColor = R.color.e_key_storage;
                bgColor = R.color.e_base;
                break;
            case 15:
                views = new RemoteViews(context.getPackageName(), R.layout.widget_storage_f);
                piColor = R.color.f_key_storage;
                bgColor = R.color.f_base;
                break;
        }
        return views;
    }

    private void showMonitoring(final Context context) {
        // Waits three seconds with no ticks, then sends action 888, which replaces the size text
        // with the monitoring text.
        new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                final Intent intent1 = new Intent(ACTION_UPDATE).putExtra("action", 888);
                context.sendBroadcast(intent1);
            }
        }.start();
    }

    /**
     * Skips the scan when the last recorded one started less than 300 ms ago. The timestamp is
     * saved as soon as the task starts, not when it finishes, so a running scan does not block a
     * new one once 300 ms have passed.
     */
    private void scanStorage(final Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long timeNow = System.currentTimeMillis();
        long lastUpdateTime = preferences.getLong("last_widget_scan_storage", 0);

        if (timeNow - lastUpdateTime >= 300) {
            new AsyncTask<Context, Void, StorageCleanerManager.StorageResult>() {

                @Override
                protected StorageCleanerManager.StorageResult doInBackground(Context... params) {
                    StorageCleanerManager.StorageResult result = new StorageCleanerManager.StorageResult();
                    result.downloads = StorageCleanerManager.getDownloads();
                    result.state = StorageCleanerManager.getStorageState();
                    // The context checked and used here is the enclosing method's final parameter,
                    // because execute is called with no arguments.
                    if (context == null) {
                        result = null;
                    } else {
                        List<AppCache> apps = StorageCleanerManager.computeAppsCacheSize(context);
                        // The total sums every app's displayed size plus the whole Downloads
                        // total, while the selected amount counts checked apps plus each download
                        // category whose *_checked preference is true.
                        for (App app : apps) {
                            result.totalRecoverable += app.getDisplayedSize();
                            if (app.isChecked()) {
                                result.selectedRecoverable += app.getDisplayedSize();
                            }
                        }

                        long downloadsSize = 0;
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                        if (preferences.getBoolean("downloads_pictures_checked", false)) {
                            downloadsSize += result.downloads.pictures;
                        }

                        if (preferences.getBoolean("downloads_videos_checked", false)) {
                            downloadsSize += result.downloads.videos;
                        }
                        if (preferences.getBoolean("downloads_music_checked", false)) {
                            downloadsSize += result.downloads.music;
                        }
                        if (preferences.getBoolean("downloads_others_checked", false)) {
                            downloadsSize += result.downloads.getOthersSize();
                        }

                        result.selectedRecoverable += downloadsSize;
                        result.totalRecoverable += result.downloads.total;
                        // The total is then replaced by getTotalUsedStorage of that sum and the
                        // used storage size, and this becomes the denominator of the widget's
                        // circle percentage.
                        result.totalRecoverable = StorageCleanerManager.getTotalUsedStorage(result.totalRecoverable, result.state.getUsedSize());
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(StorageCleanerManager.StorageResult result) {
                    // Runs on the main thread and passes the result on through a 111 broadcast
                    // instead of updating views directly.
                    final Intent intent1 = new Intent(ACTION_UPDATE).putExtra("action", 111).putExtra("size", result.selectedRecoverable).putExtra("totalRecoverable", result.totalRecoverable);
                    context.sendBroadcast(intent1);
                }
            }.execute();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_widget_scan_storage", timeNow);
            editor.commit();
        }
    }
}
