package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static com.ixravel.thecleaner.CleanerTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravel.thecleaner.MemoryAppWidgetProvider;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.StorageAppWidgetProvider;
import com.ixravel.thecleaner.lib.App;
import com.ixravel.thecleaner.lib.hexlock.AppLockerNotificationManager;
import com.ixravel.thecleaner.lib.hexlock.HexlockPersistenceManager;
import com.ixravel.thecleaner.receiver.UninstallReceiver;
import com.ixravel.thecleaner.widget.HoloCircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import ixravel.gamebooster.ShadowSyncContentResolver;
import ixravel.gamebooster.activity.GameBoosterMainActivity;
import ixravel.gamebooster.activity.SendBroadcastActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class MainActivityTest extends MainScreenTestBase {

    @Test
    public void theLauncherOpensTheMemoryTabAndSetsUpTheBackgroundWork() {
        MainActivity activity = launch();

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.memory_tab)).isChecked());
        // the first start asks for the data-collection choice
        next(activity, GDPRDisclaimerActivity.class);
        assertEquals(1, AccountManager.get(app()).getAccountsByType(MainActivity.ACCOUNT_TYPE).length);
        assertFalse(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(1, prefs.getLong("number_of_launches", 0));
    }

    @Test
    public void scanAndCleanMemory() throws Exception {
        installApp("com.example.game", "Game", false, 0);
        prefs.edit().putBoolean("first_run", false).commit();
        View page = page(launch(), 0);

        tap(page.findViewById(R.id.pi_chart));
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
        prefs.edit().putLong("clean_date_s_0", 5).putLong("cleaned_size_s_0", 7).commit();
        View page = page(launch(), 1);

        page.findViewById(R.id.pi_chart).performClick();
        ListView list = (ListView) page.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertFalse(page.findViewById(R.id.cleaner_clean).isEnabled());
        // the downloads are the last entry; they start unchecked
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // the storage widget's selection counts the downloads chosen here
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widget = widgets.createWidget(StorageAppWidgetProvider.class, R.layout.widget_storage_b);
        waitFor(() -> {
            idle(100);
            return Formatter.formatFileSize(app(), 4096).equals(
                    ((TextView) widgets.getViewFor(widget).findViewById(R.id.size)).getText().toString());
        });
        page.findViewById(R.id.cleaner_clean).performClick();
        waitFor(() -> prefs.getLong("number_of_cleanes_storage", 0) == 1);

        assertFalse(download.exists());
        assertEquals(4096, prefs.getLong("cleaned_size_s_0", 0));
        assertEquals(5, prefs.getLong("clean_date_s_1", 0));
        assertEquals(7, prefs.getLong("cleaned_size_s_1", 0));
    }

    @Test
    public void listSortAndUninstallApps() throws Exception {
        installApp("com.example.alpha", "Alpha", false, 1000);
        PackageStats beta = new PackageStats("com.example.beta");
        // over 2 GB, the most that an int can count
        beta.codeSize = 3_000_000_000L;
        shadowOf(app().getPackageManager()).addPackage(installApp("com.example.beta", "Beta", false, 2000), beta);
        MainActivity activity = launch();
        View page = page(activity, 2);

        page.findViewById(R.id.pi_chart).performClick();
        ListView options = (ListView) page.findViewById(R.id.optionsListView);
        waitFor(() -> {
            idle(100);
            frame(page.findViewById(R.id.pi_chart));
            return options.getAdapter() != null;
        });
        // the second option lists the apps alphabetically; the sort button turns the order
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ListView apps = (ListView) page.findViewById(R.id.listView);
        assertEquals("Alpha", ((App) apps.getAdapter().getItem(0)).getName());
        page.findViewById(R.id.sortButton).performClick();
        assertEquals("Beta", ((App) apps.getAdapter().getItem(0)).getName());

        apps.getAdapter().getView(0, null, apps).performClick();
        page.findViewById(R.id.clean).performClick();
        Intent uninstall;
        do {
            uninstall = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_UNINSTALL_PACKAGE.equals(uninstall.getAction()));
        assertEquals("package:com.example.beta", uninstall.getDataString());

        controller.pause();
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        idle(0);
        controller.resume();
        idle(300);
        assertEquals(app().getResources().getQuantityString(R.plurals.app, 1, 1),
                ((HoloCircularProgressBar) page.findViewById(R.id.pi_chart)).getText());
        idle(4000);
        assertEquals(Formatter.formatShortFileSize(app(), 3_000_000_000L),
                ((HoloCircularProgressBar) page.findViewById(R.id.pi_chart)).getText());
    }

    @Test
    public void theLockTabSetsAPinThenLocksAndUnlocksAnApp() {
        installApp("com.example.chat", "Chat", false, 0);
        MainActivity activity = launch();

        page(activity, 3).findViewById(R.id.pi_chart).performClick();
        enterPin(activity, "1234");
        enterPin(activity, "1234");
        View row = lockRow(activity, "Chat");
        row.performClick();
        assertTrue(HexlockPersistenceManager.isAppLocked(app(), "com.example.chat"));
        assertEquals(1, HexlockPersistenceManager.getLockedAppsCount(app()));
        row.performClick();
        assertFalse(HexlockPersistenceManager.isAppLocked(app(), "com.example.chat"));
    }

    @Test
    public void settingsStayLockedWhileUninstallIsPrevented() {
        installApp(SETTINGS, "Settings", true, 0);
        HexlockPersistenceManager.setPin(app(), "1234");
        HexlockPersistenceManager.setAppLocked(app(), SETTINGS, true);
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), UninstallReceiver.class));
        MainActivity activity = launch();
        page(activity, 3);
        enterPin(activity, "1234");

        lockRow(activity, "Settings").performClick();
        idle(0);
        assertTrue(HexlockPersistenceManager.isAppLocked(app(), SETTINGS));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_unlock_settings"));
    }

    @Test
    public void theAppLockNoticeOpensTheLockTab() {
        Notification notice = AppLockerNotificationManager.getProfileNotification(app());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        MainActivity activity = launch(new Intent(tap));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());

        // once: a later resume stays where the user went
        pager.setCurrentItem(0, false);
        controller.pause().resume();
        assertEquals(0, pager.getCurrentItem());

        // tapped again while the screen is open (singleTask)
        controller.pause().newIntent(new Intent(tap)).resume();
        idle(1000);
        assertEquals(3, pager.getCurrentItem());
    }

    private static final String SETTINGS = "com.android.settings";

    private static void enterPin(MainActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pin_input)).setText(pin);
        activity.findViewById(R.id.pin_ok).performClick();
        idle(100);
    }

    private static View lockRow(MainActivity activity, String label) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.apps_list_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    @Test
    public void aDeepLinkOpensItsTab() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("thecleaner://open/storage")));

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView storage = (ListView) page(activity, 1).findViewById(R.id.listView);
        waitFor(() -> storage.getAdapter() != null);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("thecleaner://open/premium")));
        assertEquals("deeplink", next(activity, BuyPremiumActivity.class).getStringExtra("from"));
    }

    @Test
    public void theMemoryWidgetsOpenShowsTheMemoryTab() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app())).createWidget(MemoryAppWidgetProvider.class, R.layout.widget_memory_b);
        app().sendBroadcast(new Intent(MemoryAppWidgetProvider.ACTION_UPDATE).setClass(app(), MemoryAppWidgetProvider.class)
                .putExtra("action", 888));
        idle(0);
        Intent open = shadowOf(PendingIntent.getActivity(app(), 111, new Intent(app(), MainActivity.class),
                PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
        MainActivity activity = launch();
        page(activity, 2);

        // the activity is single-task: the widget's intent reaches the running screen
        activity.onNewIntent(open);

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        ListView memory = (ListView) page(activity, 0).findViewById(R.id.listView);
        waitFor(() -> memory.getAdapter() != null);
    }

    @Test
    public void theGameBoosterCountReachesTheMemoryTabWhoseEntryOpensTheBoosterThatComesBack() {
        MainActivity activity = launch();
        Robolectric.buildActivity(SendBroadcastActivity.class, new Intent().putExtra("gamebooster", true)
                .putExtra("numberOfGames", 3)).setup();
        page(activity, 1);
        TextView booster = (TextView) page(activity, 0).findViewById(R.id.booster);

        assertEquals(app().getString(R.string.game_booster, 3), booster.getText().toString());
        booster.performClick();
        Intent open = next(activity, GameBoosterMainActivity.class);
        assertTrue(open.getBooleanExtra("fromCleaner", false));

        GameBoosterMainActivity gameBooster = Robolectric.buildActivity(GameBoosterMainActivity.class, open).setup().get();
        gameBooster.findViewById(ixravel.gamebooster.R.id.back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gameBooster).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePopupMenuOpensTheSettingsAndTheFaq() {
        MainActivity activity = launch();
        activity.findViewById(R.id.settings_social).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.settings));
        assertEquals(MainActivity.SETTINGS_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.faqs));
        next(activity, FaqActivity.class);
    }

    @Test
    public void aNewGiftCampaignShowsTheBadgeAndTheGiftOffersPremium() throws Exception {
        config("offer_campaign_number", 2);
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_new).getVisibility());

        activity.findViewById(R.id.gift).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.gift_new).getVisibility());
        assertEquals("gift", next(activity, BuyPremiumActivity.class).getStringExtra("from"));
    }

    @Test
    public void anOutdatedAppOffersTheUpdate() throws Exception {
        config("current_version_number", 2);
        config("launches_before_update", 0);
        config("new_update_title", "Version 2");
        MainActivity activity = launch();

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2", ((TextView) update.findViewById(R.id.title)).getText().toString());
        update.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theWidgetPromptComesOnceOnTheLaunchAfterTheFreeTheme() {
        prefs.edit().putBoolean("free_theme", true).commit();
        launch();
        controller.pause().stop().destroy();

        MainActivity activity = launch();
        ActivateWidgetActivity prompt = Robolectric.buildActivity(ActivateWidgetActivity.class,
                next(activity, ActivateWidgetActivity.class)).setup().get();
        prompt.findViewById(R.id.button).performClick();
        assertTrue(prompt.isFinishing());
        assertTrue(prefs.getBoolean("already_activate_widget_shown", false));
    }

    @Test
    public void aNewSkinUpdatesTheWidgetsAndRestarts() {
        MainActivity activity = launch();
        prefs.edit().putInt("skin_color", 13).commit();

        activity.onActivityResult(MainActivity.SETTINGS_REQUEST_CODE, Activity.RESULT_OK, null);

        boolean memoryWidgetTold = false;
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            memoryWidgetTold |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                    && MemoryAppWidgetProvider.class.getName().equals(sent.getComponent().getClassName());
        }
        assertTrue(memoryWidgetTold);
        assertTrue(activity.isFinishing());
        next(activity, MainActivity.class);
    }

    /** The next screen of that class the activity started; the ones before it are skipped. */
    static Intent next(Activity activity, Class<?> screen) {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!screen.getName().equals(started.getComponent().getClassName()));
        return started;
    }
}
