package ixravel.gamebooster.activity;

import static ixravel.gamebooster.BoosterTestSupport.addRow;
import static ixravel.gamebooster.BoosterTestSupport.app;
import static ixravel.gamebooster.BoosterTestSupport.installApp;
import static ixravel.gamebooster.BoosterTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ixravel.gamebooster.BoosterTestSupport;
import ixravel.gamebooster.R;

@RunWith(RobolectricTestRunner.class)
public class BoosterResultActivityTest {

    @Before
    public void setUp() throws Exception {
        BoosterTestSupport.resetSingletons();
    }

    @Test
    public void boostsByClosingTheOtherAppsThenLaunchesTheGame() {
        installApp("com.example.notes", "Notes", false);
        installApp("com.example.chat", "Chat", false);
        installApp("com.example.zracer", "Zracer", false);
        addRow("com.example.zracer", "GAME", true, true);

        BoosterResultActivity activity = Robolectric.buildActivity(BoosterResultActivity.class,
                new Intent(app(), BoosterResultActivity.class).putExtra("pkgName", "com.example.zracer"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Apps are closed in name order, so the last one closed is the last app before the game.
        assertEquals("com.example.notes", shadowOf(manager).getBackgroundPackage());
        String freed = ((TextView) activity.findViewById(R.id.percentage_text_booster)).getText().toString();
        // Nothing here frees memory, and that is what is shown.
        assertEquals("0%", freed);
        assertFalse(row("com.example.zracer").isNewGame());
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.example.zracer", launch.getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }
}
