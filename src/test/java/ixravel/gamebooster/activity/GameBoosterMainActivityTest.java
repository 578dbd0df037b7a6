package ixravel.gamebooster.activity;

import static ixravel.gamebooster.BoosterTestSupport.addLauncherActivity;
import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.boosterPrefs;
import static ixravel.gamebooster.BoosterTestSupport.defaultPrefs;
import static ixravel.gamebooster.BoosterTestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.InstallationReceiver;
import ixravel.gamebooster.R;
import ixravel.gamebooster.ShadowSyncContentResolver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSyncContentResolver.class)
public class GameBoosterMainActivityTest {

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
    }

    private static GameBoosterMainActivity open(Intent intent) {
        ActivityController<GameBoosterMainActivity> controller =
                Robolectric.buildActivity(GameBoosterMainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void showsTheChosenGamesTwelveAPageAndStartsAScan() {
        installApp("com.example.racer", "Racer", false);
        addRow("com.example.racer", "GAME", true, false);
        for (int i = 0; i < 12; i++) {
            installApp("com.example.game" + i, "Game " + i, false);
            addRow("com.example.game" + i, "GAME", true, false);
        }
        addRow("com.example.notes", "APP", false, false);

        GameBoosterMainActivity activity = open(new Intent(app(), GameBoosterMainActivity.class)
                .putExtra("fromShortcut", true));

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerIndicator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.booster_no_games_layout).getVisibility());
        RecyclerView firstPage = (RecyclerView) pager.getChildAt(0);
        assertEquals(12, firstPage.getAdapter().getItemCount());
        Account account = new Account("Gamebooster", "com.ixravel.gamebooster.syncadapter");
        assertEquals(1, ShadowContentResolver.getStatus(account, GameBoosterMainActivity.AUTHORITY).syncRequests);
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof InstallationReceiver));

        firstPage.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent boost = shadowOf(app()).getNextStartedActivity();
        assertEquals(BoosterResultActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("com.example.racer", boost.getStringExtra("pkgName"));

        activity.requestGameBoosterShortcut();
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(GameBoosterMainActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(shortcut.getBooleanExtra("fromShortcut", false));
    }

    @Test
    public void opensEditFolderAndGoesBackToTheCleanerWhenOpenedFromIt() {
        ComponentName cleaner = new ComponentName(GameBoosterMainActivity.CLEANER_PACKAGE, "com.ixravel.thecleaner.Launcher");
        addLauncherActivity(cleaner);
        GameBoosterMainActivity activity = open(new Intent(app(), GameBoosterMainActivity.class)
                .putExtra("fromCleaner", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.booster_no_games_layout).getVisibility());

        activity.findViewById(R.id.add_game).performClick();
        Intent edit = shadowOf(app()).getNextStartedActivity();
        assertEquals(EditFolderActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("fromCleaner", false));

        activity.findViewById(R.id.back).performClick();
        assertEquals(cleaner, shadowOf(app()).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingNewGamesOpenTheNewGameScreen() {
        defaultPrefs().edit().putBoolean("new_game_pending", true).putBoolean("booster_init", true).commit();
        boosterPrefs().edit().putBoolean("first_scan_complete", true).commit();
        addRow("com.example.racer", "GAME", true, true);

        GameBoosterMainActivity activity = open(new Intent(app(), GameBoosterMainActivity.class));

        assertEquals(NewGameActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
