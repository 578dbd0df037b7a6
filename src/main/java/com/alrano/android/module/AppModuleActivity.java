/*
 * Shows one ad module full-screen, with the module handed over through static fields instead of
 * the intent. A caller uses one of the two static startActivity overloads, which stores either a
 * module controller or a video module controller, clears the other, and launches the activity with
 * the ad's orientation as an extra. onCreate then locks the screen orientation and asks the stored
 * controller to display itself. Pause and resume go to the video controller, orientation changes
 * go to whichever controller is set, and onDestroy clears both fields, so a controller must be
 * stored again before each launch.
 */
package com.alrano.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alrano.android.util.AppFileEncryption;
import com.alrano.android.util.AppLog;

/**
 * This activity is responsible for display any module .
 */
public class AppModuleActivity extends Activity {

    /** The module controller. */
    private static AppModuleController moduleController;
    
    /** The video module controller. */
    private static AppVideoModuleController videoModuleController;

    /** The orientation. */
    private int orientation;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishes at once when started without an intent or with no stored controller, for
        // example after onDestroy has cleared both fields.
        if (intent == null || (videoModuleController == null && moduleController == null)) {
            AppLog.e("AlraNo", AppModuleControllerBase.decryptString(""));
            finish();
        } else {
            // Called before displayModule, because Android accepts window feature requests only
            // before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The extra means 1 for landscape and 2 for portrait; any other value, including the
            // default 0 when the extra is missing, lets the sensor choose freely.
            orientation = intent.getIntExtra("orientation", 0);
            if (orientation == 1) {
                // The sensor landscape and portrait constants arrived in API level 9, so older
                // devices get a fixed orientation that does not flip with the sensor.
                if (Build.VERSION.SDK_INT < 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else if (orientation == 2) {
                if (Build.VERSION.SDK_INT < 9) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            displayModule();
        }

    }

    /**
     * to prevent on back press.
     */
    @Override
    public void onBackPressed() {
        // Only logs and never calls super, so pressing back cannot close the activity.
        AppLog.d("AlraNo", AppFileEncryption.decryptString(""));
        /*
         * disable the backButton event.
         */
    }

    /**
     * to show the module set in the module controller.
     */
    private void displayModule() {
        // Both checks run independently, but startActivity leaves at most one field non-null, so
        // only one controller displays.
        if (videoModuleController != null) {
            videoModuleController.displayModuleInCurrentActity(this);
        }
        if (moduleController != null) {
            moduleController.displayModuleInCurrentActivity(this);
        }

    }

    /**
     * to set the module controller reference and show module.
     *
     * @param context the context
     * @param moduleController the module controller
     * @param ad the ad
     * @return true, if successful
     */
    public static boolean startActivity(Context context, AppModuleController moduleController,
            AppAd ad) {
        if (context == null || ad == null || moduleController == null) {
            AppLog.e("AlraNo", AppModuleControllerBase.decryptString(""));
            return false;
        } else {
            // The controller is kept in a static field because the intent carries only the
            // orientation; clearing the video field keeps a previous video module from also
            // showing.
            AppModuleActivity.moduleController = moduleController;
            AppModuleActivity.videoModuleController = null;
            Intent intent = new Intent(context, AppModuleActivity.class);
            // Needed because the context may be an application or service context rather than an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("orientation", ad.getOrientation());
            context.startActivity(intent);
            return true;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, recreating the activity without a new startActivity call takes the finish
        // branch in onCreate.
        videoModuleController = null;
        moduleController = null;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the video controller is paused here; the module controller gets no pause or resume
        // calls.
        if (videoModuleController != null) {
            videoModuleController.pause();
        }

    }

    /**
     * to set the video module controller reference and show it.
     *
     * @param context the context
     * @param videoModuleController the video module controller
     * @param ad the ad
     * @return true, if successful
     */
    public static boolean startActivity(Context context,
            AppVideoModuleController videoModuleController, AppAd ad) {

        if (context == null || ad == null || videoModuleController == null) {
            AppLog.e("AlraNo", AppFileEncryption.decryptString(""));
            return false;
        } else {
            // Mirrors the other overload: stores this controller and clears the module controller
            // so displayModule shows only the video.
            AppModuleActivity.videoModuleController = videoModuleController;
            AppModuleActivity.moduleController = null;
            Intent intent = new Intent(context, AppModuleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("orientation", ad.getOrientation());
            context.startActivity(intent);
            return true;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoModuleController != null) {
            videoModuleController.resume();
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other values, such as an undefined orientation, are ignored and leave the layout
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoModuleController != null) {
                videoModuleController
                        .updateLayout(newConfig.orientation);
            }
            if (moduleController != null) {
                // Called statically on the class, unlike the instance call on the video controller
                // above.
                AppModuleController.updateLayout(newConfig.orientation);
            }
        }
    }

}
