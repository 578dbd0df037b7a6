package ixravel.gamebooster.activity;

import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.defaultPrefs;
import static ixravel.gamebooster.BoosterTestSupport.installApp;
import static ixravel.gamebooster.BoosterTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.R;

@RunWith(RobolectricTestRunner.class)
public class NewGameActivityTest {

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
    }

    @Test
    public void listsTheNewGamesOnceAndClearsThePendingFlag() {
        installApp("com.example.racer", "Racer", false);
        addRow("com.example.racer", "GAME", true, true);
        addRow("com.example.odd", "FAIL", true, true);
        addRow("com.example.chess", "GAME", true, false);
        defaultPrefs().edit().putBoolean("new_game_pending", true).commit();

        NewGameActivity activity = Robolectric.buildActivity(NewGameActivity.class,
                new Intent(app(), NewGameActivity.class)).setup().get();

        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.recycler_layout)).getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(row("com.example.racer").isNewGame());
        assertTrue(row("com.example.odd").isNewGame());
        assertFalse(defaultPrefs().getBoolean("new_game_pending", true));

        activity.findViewById(R.id.add_new_game_btn_layout).performClick();
        assertEquals(GameBoosterMainActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
