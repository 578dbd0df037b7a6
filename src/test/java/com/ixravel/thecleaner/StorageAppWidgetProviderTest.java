package com.ixravel.thecleaner;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static com.ixravel.thecleaner.CleanerTestSupport.setCacheSize;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StorageAppWidgetProviderTest {

    private static final String MAIN = "com.ixravel.thecleaner.activity.MainActivity";

    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        installApp("com.example.video", "Video", false, 0);
        setCacheSize("com.example.video", 5 << 20);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(downloads, "photo.jpg"));
        out.write(new byte[1000]);
        out.close();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("downloads_pictures_checked", true).commit();
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widgetId = widgets.createWidget(StorageAppWidgetProvider.class, R.layout.widget_storage_b);
    }

    @Test
    public void placingTheWidgetShowsTheSelectedRecoverableSize() {
        idle(1100);

        assertEquals(Formatter.formatFileSize(app(), (5 << 20) + 1000), text(R.id.size));
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.clean).getVisibility());
    }

    @Test
    public void tapOnThePieRescans() throws Exception {
        idle(1100);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("last_widget_scan_storage").commit();
        setCacheSize("com.example.video", 7 << 20);

        PendingIntent.getBroadcast(app(), 33, new Intent(StorageAppWidgetProvider.ACTION_UPDATE), PendingIntent.FLAG_NO_CREATE).send();
        idle(1100);

        assertEquals(Formatter.formatFileSize(app(), (7 << 20) + 1000), text(R.id.size));
    }

    @Test
    public void openAndCleanGoToTheStorageTab() {
        idle(1100);

        for (int requestCode : new int[] {11, 22}) {
            Intent open = shadowOf(PendingIntent.getActivity(app(), requestCode, new Intent().setClassName(app(), MAIN), PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
            assertEquals(11, open.getIntExtra("type", 0));
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }
}
