package com.ixravel.thecleaner.activity;

import static com.ixravel.thecleaner.CleanerTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.batch.android.Batch;
import com.ixravel.thecleaner.R;
import com.ixravel.thecleaner.util.ContainerSingleton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import ixravel.gamebooster.BoosterTestSupport;

/** Opens the main screen as the app does, and changes remote-config values for one test. */
abstract class MainScreenTestBase {

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
    ActivityController<MainActivity> controller;
    private final Map<String, Object> changed = new HashMap<>();

    @Before
    public void prepareDevice() throws Exception {
        BoosterTestSupport.resetSingletons();
        // an installed app is signed; the start logs its certificate's digest
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("cafe")};
    }

    @After
    public void restore() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (Map.Entry<String, Object> entry : changed.entrySet()) {
            ContainerSingleton.getContainer().setValue(entry.getKey(), entry.getValue());
        }
        MainActivity.NUMBER_OF_GAMES_BOOSTER = 0;
        Batch.Unlock.reset();
    }

    /** Sets a remote-config value until the test ends. */
    void config(String key, Object value) throws Exception {
        if (!changed.containsKey(key)) {
            Scanner json = new Scanner(app().getResources().openRawResource(R.raw.gtm_default_container), "UTF-8");
            changed.put(key, new JSONObject(json.useDelimiter("\\A").next()).get(key));
        }
        ContainerSingleton.getContainer().setValue(key, value);
    }

    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    MainActivity launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Shows a tab and gives the view of its page; the pager makes all four, in order. */
    static View page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle(1000);
        return activity.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /** A frame of a view's animation now; Robolectric draws views only now and then. */
    static void frame(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
    }

    /** A finger's tap, which a view may refuse, unlike performClick. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        BoosterTestSupport.waitFor(condition);
    }
}
