package com.ixravel.thecleaner.fragment;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.activity.NativeResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.service.NativeAdServer;
import ixravel.gamebooster.BoosterTestSupport;

@RunWith(RobolectricTestRunner.class)
public class NativeResultFragmentTest {

    private NativeAdServer server;
    private final String adServer = IxravelNativeAdsLoader.serverUrl;

    @Before
    public void startServer() throws Exception {
        server = new NativeAdServer();
        server.setAd(app().getResources().getInteger(R.integer.native_result_zone_id),
                "{\"title\":\"Puzzle Quest\",\"text\":\"Play now\",\"call_to_action\":\"Install\","
                        + "\"uri\":\"market://details?id=com.example.puzzle\"}");
        IxravelNativeAdsLoader.serverUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
        IxravelNativeAdsLoader.serverUrl = adServer;
    }

    private NativeResultActivity open(int style) {
        return Robolectric.buildActivity(NativeResultActivity.class, new Intent(app(), NativeResultActivity.class)
                .putExtra("nativeResultStyle", style).putExtra("tab", 1)).setup().get();
    }

    @Test
    public void theResultShowsTheServedAdAndReportsItsImpressionAndClick() throws Exception {
        NativeResultActivity activity = open(1);
        assertEquals(app().getString(R.string.result_storage), text(activity, R.id.title));

        BoosterTestSupport.waitFor(() -> activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE
                && server.hits().contains("impression 1"));
        assertEquals("Puzzle Quest", text(activity, R.id.name));
        activity.findViewById(R.id.open_app).performClick();
        assertEquals("market://details?id=com.example.puzzle", shadowOf(activity).getNextStartedActivity().getDataString());
        BoosterTestSupport.waitFor(() -> server.hits().contains("click 1"));

        activity.findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUsersAndStyleZeroGetNoAd() throws Exception {
        open(0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("is_premium", true).commit();
        NativeResultActivity activity = open(1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
        assertTrue(server.hits().isEmpty());
    }

    private static String text(NativeResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
