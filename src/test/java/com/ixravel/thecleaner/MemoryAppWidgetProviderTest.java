package com.ixravel.thecleaner;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.util.ContainerSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.NumberFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoryAppWidgetProviderTest {

    private static final String MAIN = "com.ixravel.thecleaner.activity.MainActivity";

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widgetId = widgets.createWidget(MemoryAppWidgetProvider.class, R.layout.widget_memory_b);
    }

    @Test
    public void placingTheWidgetScansAndFindsNothingWhereNoProcessCanBeRead() {
        idle(0);

        assertEquals(app().getString(R.string.all_celean), text(R.id.size));
        assertEquals(View.GONE, view(R.id.clean).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.clean_disabled).getVisibility());
    }

    @Test
    public void scanResultArmsTheCleanThatKillsTheAppsAndShowsTheBoost() throws Exception {
        installApp("com.example.game", "Game", false, 0);
        idle(3100);
        send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 111)
                .putExtra("size", 100L << 20).putExtra("totalRecoverable", 400L << 20));
        idle(1100);
        assertEquals(View.VISIBLE, view(R.id.clean).getVisibility());

        PendingIntent.getBroadcast(app(), 222, new Intent(MemoryAppWidgetProvider.ACTION_UPDATE), PendingIntent.FLAG_NO_CREATE).send();
        idle(2000);

        assertTrue(prefs.getLong("timecom.example.game", 0) > 0);
        assertEquals(1, prefs.getLong("number_of_cleanes_memory", 0));
        assertEquals(NumberFormat.getPercentInstance().format(0.1875) + " " + app().getString(R.string.boost), text(R.id.size));
        idle(3000);
        assertEquals(app().getString(R.string.monitoring), text(R.id.size));
    }

    @Test
    public void aBoostCountsOnceWhateverTheNumberOfWidgets() {
        widgets.createWidget(MemoryAppWidgetProvider.class, R.layout.widget_memory_b);
        send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 777)
                .putExtra("size", 100L << 20).putExtra("totalRecoverable", 400L << 20));
        idle(0);

        assertEquals(1, prefs.getLong("number_of_cleanes_memory", 0));
    }

    @Test
    public void openGoesToTheMemoryTab() {
        send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 888));
        idle(0);

        Intent open = shadowOf(PendingIntent.getActivity(app(), 111, new Intent().setClassName(app(), MAIN), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        assertEquals(10, open.getIntExtra("type", 0));
        assertEquals("from_widget", open.getStringExtra("from"));
    }

    @Test
    public void rescanPostsTheUpdateNoticeOnlyForANewerVersion() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 555));
        idle(0);
        assertNull(shadowOf(notifications).getNotification(21));

        Container container = ContainerSingleton.getContainer();
        container.setValue("current_version_number", 2);
        container.setValue("launches_before_update", 0);
        container.setValue("new_update_title", "Update");
        container.setValue("new_update_uri", "market://details?id=com.ixravel.thecleaner");
        try {
            send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 555));
            idle(0);
        } finally {
            container.setValue("current_version_number", 1);
            container.setValue("launches_before_update", 3);
            container.setValue("new_update_title", "");
            container.setValue("new_update_uri", "");
        }
        Notification notice = shadowOf(notifications).getNotification(21);
        assertEquals("Update", shadowOf(notice).getContentTitle());
        assertEquals("market://details?id=com.ixravel.thecleaner", shadowOf(notice.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theSkinPicksTheLayout() {
        prefs.edit().putInt("skin_color", 14).commit();
        send(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).putExtra("action", 888));
        idle(0);

        assertEquals(app().getColor(R.color.e_key_memory), ((ColorDrawable) view(R.id.clean).getBackground()).getColor());
    }

    private void send(Intent intent) {
        app().sendBroadcast(intent.setClass(app(), MemoryAppWidgetProvider.class));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
