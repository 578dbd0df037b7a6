package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.ShadowSyncContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class MainActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
        // an installed app is signed; the start logs its certificate's digest
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("cafe")};
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private MainActivity launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @Test
    public void scanAndCleanMemory() throws Exception {
        installApp("com.example.game", "Game", false, 0);
        MainActivity activity = launch();
        View page = page(activity, 0);

        page.findViewById(R.id.pi_chart).performClick();
        waitFor(() -> page.findViewById(R.id.cleaner_clean).isEnabled());
        page.findViewById(R.id.cleaner_clean).performClick();
        waitFor(() -> prefs.getLong("number_of_cleanes_memory", 0) == 1);

        assertEquals("com.example.game",
                shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(prefs.getLong("clean_date_m_0", 0) > 0);
        assertEquals(app().getString(R.string.freed), ((HoloCircularProgressBar) page.findViewById(R.id.pi_chart)).getSecondaryText());
    }

    @Test
    public void scanAndCleanStorage() throws Exception {
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "big.zip");
        download.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(new byte[4096]);
        }
        MainActivity activity = launch();
        View page = page(activity, 1);

        page.findViewById(R.id.pi_chart).performClick();
        ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertFalse(page.findViewById(R.id.cleaner_clean).isEnabled());
        // the downloads entry is the last row; it starts unchecked
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertTrue(page.findViewById(R.id.cleaner_clean).isEnabled());
        page.findViewById(R.id.cleaner_clean).performClick();
        waitFor(() -> prefs.getLong("number_of_cleanes_storage", 0) == 1);

        assertFalse(download.exists());
        assertEquals(4096, prefs.getLong("cleaned_size_s_0", 0));
    }

    @Test
    public void listSortAndUninstallApps() throws Exception {
        installApp("com.example.alpha", "Alpha", false, 1000);
        installApp("com.example.beta", "Beta", false, 2000);
        MainActivity activity = launch();
        View page = page(activity, 2);

        page.findViewById(R.id.pi_chart).performClick();
        ListView options = (ListView) page.findViewById(R.id.optionsListView);
        waitFor(() -> {
            idle(100);
            return options.getAdapter() != null;
        });
        // the second option lists the apps alphabetically
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ListView apps = (ListView) page.findViewById(R.id.listView);
        assertEquals("Alpha", ((App) apps.getAdapter().getItem(0)).getName());
        page.findViewById(R.id.sortButton).performClick();
        assertEquals("Beta", ((App) apps.getAdapter().getItem(0)).getName());

        apps.getAdapter().getView(0, null, apps).performClick();
        page.findViewById(R.id.clean).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());

        controller.pause();
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        idle(0);
        controller.resume();
        idle(300);
        assertEquals(app().getResources().getQuantityString(R.plurals.app, 1, 1),
                ((HoloCircularProgressBar) page.findViewById(R.id.pi_chart)).getText());
    }

    /** The view of the tab's page; the pager makes all four, in order. */
    private static View page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        idle(1000);
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        BoosterTestSupport.waitFor(condition);
    }
}
