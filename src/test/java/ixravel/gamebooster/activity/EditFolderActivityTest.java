package ixravel.gamebooster.activity;

import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.boosterPrefs;
import static ixravel.gamebooster.BoosterTestSupport.dao;
import static ixravel.gamebooster.BoosterTestSupport.defaultPrefs;
import static ixravel.gamebooster.BoosterTestSupport.installApp;
import static ixravel.gamebooster.BoosterTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.R;
import ixravel.gamebooster.adapter.EditFolderAdapter;

@RunWith(RobolectricTestRunner.class)
public class EditFolderActivityTest {

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.racer", "Racer", false);
        installApp("com.android.settings", "Settings", true);
        BoosterTestSupport.addLauncherActivity(new ComponentName("com.ixravel.thecleaner", "com.ixravel.thecleaner.Launcher"));
    }

    private static EditFolderActivity open() {
        EditFolderActivity activity = Robolectric.buildActivity(EditFolderActivity.class,
                new Intent(app(), EditFolderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(EditFolderActivity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.recycler_layout)).getChildAt(0);
    }

    @Test
    public void listsGamesThenAppsUnderHeadersAndATapPersistsTheChoice() {
        addRow("com.example.notes", "APP", false, false);
        addRow("com.example.racer", "GAME", true, false);

        EditFolderActivity activity = open();
        RecyclerView list = list(activity);
        EditFolderAdapter adapter = (EditFolderAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("com.example.racer", adapter.getItem(0).getPackageName());
        assertTrue(list.getItemDecorationAt(1) instanceof StickyRecyclerHeadersDecoration);
        EditFolderAdapter.ViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals("Games", ((TextView) header.itemView).getText().toString());
        adapter.onBindHeaderViewHolder(header, 1);
        assertEquals("Apps", ((TextView) header.itemView).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(row("com.example.notes").isChecked());

        View create = activity.findViewById(R.id.create_game_folder_layout);
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        assertTrue(defaultPrefs().getBoolean("booster_init", false));
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /** An empty database is filled offline: every launchable user app but the cleaner, unclassified. */
    @Test
    public void anEmptyDatabaseIsFilledOfflineWithTheInstalledApps() {
        EditFolderActivity activity = open();

        assertEquals(2, dao().countOf());
        assertEquals("FAIL", row("com.example.racer").getAppType());
        assertNull(row("com.android.settings"));
        assertNull(row("com.ixravel.thecleaner"));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertTrue(boosterPrefs().getBoolean("first_scan_complete", false));
        Intent bridge = shadowOf(app()).getNextStartedActivity();
        assertEquals(SendBroadcastActivity.class.getName(), bridge.getComponent().getClassName());
        assertEquals(2, bridge.getIntExtra("numberOfGames", -1));
        assertFalse(defaultPrefs().getBoolean("booster_init", false));
    }
}
