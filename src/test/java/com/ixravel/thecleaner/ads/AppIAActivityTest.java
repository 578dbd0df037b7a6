package com.ixravel.thecleaner.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.fragment.AppIAFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppIAActivityTest {

    private final String realServer = AppIAFragment.adsUrl;
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        AppIAFragment.adsUrl = server.url("/v2/getAds");
    }

    @After
    public void stopServer() {
        AppIAFragment.adsUrl = realServer;
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String campaign(String app, double rating, String impression) {
        return "{\"appId\":\"" + app + "\",\"productName\":\"" + app + "\",\"productDescription\":\"d\","
                + "\"productThumbnail\":\"" + server.url("/icons/" + app) + "\",\"clickProxyURL\":\"http://click.example/" + app + "\","
                + "\"impressionTrackingURL\":\"" + impression + "\",\"numberOfRatings\":\"12\",\"rating\":" + rating + "}";
    }

    private static AppIAActivity open() {
        return Robolectric.buildActivity(AppIAActivity.class).setup().get();
    }

    @Test
    public void offerwallListsTheServersCampaignsBestRatedFirstAndTracksThem() throws Exception {
        server.answer("/v2/getAds", "{\"errorMessage\":null,\"campaigns\":["
                + campaign("org.example.fair", 3.5, server.url("/imp/fair")) + ","
                + campaign("org.example.best", 4.5, server.url("/imp/best")) + "]}");
        AppIAActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertTrue(server.requests().get(0).startsWith("/v2/getAds?id="));
        AppIAAppAd best = (AppIAAppAd) list.getAdapter().getItem(0);
        assertEquals("org.example.best", best.getAppId());
        list.getAdapter().getView(0, null, list).performClick();
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://click.example/org.example.best", click.getDataString());
        await(() -> server.requests().contains("/imp/best"));
    }

    @Test
    public void serverErrorIsToldToTheUser() throws Exception {
        open(); // no answer: the request fails
        await(() -> ShadowToast.shownToastCount() == 1);
        server.answer("/v2/getAds", "{\"errorMessage\":\"no campaigns\"}");
        open(); // an answer that holds an error, parsed off the main thread
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Oops! Error", ShadowToast.getTextOfLatestToast());
    }
}
