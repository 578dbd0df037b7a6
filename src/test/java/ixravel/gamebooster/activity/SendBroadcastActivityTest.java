package ixravel.gamebooster.activity;

import static ixravel.gamebooster.BoosterTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendBroadcastActivityTest {

    @Test
    public void passesTheBoosterDataOnAsALocalBroadcast() {
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.ixravel.thecleaner.GAMEBOOSTER_DATA"));

        SendBroadcastActivity activity = Robolectric.buildActivity(SendBroadcastActivity.class,
                new Intent(app(), SendBroadcastActivity.class).putExtra("gamebooster", true)
                        .putExtra("numberOfGames", 3)).setup().get();

        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("gamebooster", false));
        assertEquals(3, received.get(0).getIntExtra("numberOfGames", 0));
        assertTrue(activity.isFinishing());
    }
}
