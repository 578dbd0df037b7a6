package ixravel.gamebooster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;

import ixravel.gamebooster.entity.BoosterDatabaseHelper;
import ixravel.gamebooster.entity.GameBoosterData;
import ixravel.gamebooster.managers.PersistenceManager;

/** Installed apps, the booster's database and preferences, and waiting for background work. */
public final class BoosterTestSupport {

    private BoosterTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one launcher activity, as the launcher would list it. */
    public static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        addLauncherActivity(new ComponentName(packageName, packageName + ".Main"));
    }

    public static void addLauncherActivity(ComponentName component) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * The database helper and the sync adapter are process-wide singletons; each test has a new
     * application, so they are dropped between tests.
     */
    public static void resetSingletons() throws Exception {
        set(BoosterDatabaseHelper.class, "instance", null);
        ((AtomicInteger) field(BoosterDatabaseHelper.class, "openCount").get(null)).set(0);
        set(SyncService.class, "syncAdapter", null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    public static RuntimeExceptionDao<GameBoosterData, Integer> dao() {
        return new PersistenceManager(app()).openHelper();
    }

    public static GameBoosterData row(String packageName) {
        List<GameBoosterData> rows = dao().queryForEq("packageName", packageName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void addRow(String packageName, String type, boolean checked, boolean newGame) {
        dao().create(new GameBoosterData(packageName, checked, type, true, newGame));
    }

    public static SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static SharedPreferences boosterPrefs() {
        return app().getSharedPreferences("boosterPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while other threads do their part. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
