package com.alrano.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrano.android.advert.AppVideoView;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AppModuleActivityTest {

    /** What the module reports, to the app and to its loader, in order. */
    private final List<String> events = new ArrayList<>();
    private final AppModuleListener listener = new AppModuleListener() {
        public void onModuleFailed(String placement, String reason, boolean toCache) {
            events.add("failed " + reason);
        }

        public void onModuleLoaded(String placement) {
            events.add("loaded " + placement);
        }

        public void onModuleCached(String placement) {
            events.add("cached " + placement);
        }

        public void onModuleClicked(String placement) {
            events.add("clicked " + placement);
        }

        public void onModuleClosed(String placement) {
            events.add("closed " + placement);
        }
    };
    private final AppModuleLoaderListener loader = new AppModuleLoaderListener() {
        public void onModuleDisplayed(boolean visible) {
            events.add("displayed " + visible);
        }

        public void onModuleCompleted(String description, boolean toCache) {
            events.add(description);
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsAnHtmlModuleAndReportsItsClick() throws Exception {
        AppModuleController controller = new AppModuleController(app, loader);
        controller.setListener(listener);
        controller.loadingModule(app, "home", AppAd.createWithJsonData(new JSONObject()
                .put("html", "<a href='http://ads.example/app'>Get it</a>")
                .put("orientation", 1).put("transaction_id", "tx-42")));

        AppModuleActivity activity = Robolectric.buildActivity(AppModuleActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        WebView page = (WebView) content(activity).getChildAt(0);
        assertEquals("<a href='http://ads.example/app'>Get it</a>",
                shadowOf(page).getLastLoadDataWithBaseURL().data);

        // A link followed in the page is the click: reported to the server, opened, and the end.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://ads.example/app");
        assertEquals("[loaded home, displayed true, clicked home, displayed false, closed home]",
                events.toString());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlraNo")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("batch action tx-42"));
        assertEquals("http://ads.example/app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsAVideoModuleAndPlaysItUntilSkipped() throws Exception {
        LocalServer server = new LocalServer();
        server.answer("/ad.mp4", "video");
        AppVideoModuleController controller = new AppVideoModuleController(app, loader);
        controller.setListener(listener);
        try {
            controller.loadingModule(app, "intro", AppAd.createWithJsonData(new JSONObject()
                    .put("video", server.url("/ad.mp4"))
                    .put("allow_skip", 5)));
            Intent intent = awaitStartedActivity();
            assertEquals("[ad download ok, loaded intro]", events.toString());

            ActivityController<AppModuleActivity> screen =
                    Robolectric.buildActivity(AppModuleActivity.class, intent).setup();
            AppVideoView video = (AppVideoView) content(screen.get()).getChildAt(0);
            View skip = content(screen.get()).getChildAt(1);
            assertEquals(new File(app.getCacheDir(), "intro.mp4").getPath(), shadowOf(video).getVideoPath());
            assertTrue(video.isPlaying());
            screen.pause();
            assertFalse(video.isPlaying());
            screen.resume();
            assertTrue(video.isPlaying());

            // The skip button shows once the ad's five seconds have played.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals(View.GONE, skip.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(View.VISIBLE, skip.getVisibility());
            skip.performClick();
            assertTrue(screen.get().isFinishing());
            assertEquals("closed intro", events.get(events.size() - 1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aVideoThatCannotBeDownloadedIsADataError() throws Exception {
        LocalServer server = new LocalServer();
        try {
            new AppVideoModuleController(app, loader).loadingModule(app, "intro",
                    AppAd.createWithJsonData(new JSONObject().put("video", server.url("/ad.mp4"))));
            for (int i = 0; i < 200 && events.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        assertEquals("[data error]", events.toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aModulesLayoutParamsKeepItsOffset() {
        ViewGroup.LayoutParams params = new AppModuleController(app, loader).createLayoutParams(300, 250, 12, 34);

        assertEquals(12, ((ViewGroup.MarginLayoutParams) params).leftMargin);
        assertEquals(34, ((ViewGroup.MarginLayoutParams) params).topMargin);
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the module was not shown");
    }

    private static ViewGroup content(AppModuleActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        return (ViewGroup) content.getChildAt(0);
    }
}
