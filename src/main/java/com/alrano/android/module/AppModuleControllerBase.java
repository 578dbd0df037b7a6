package com.alrano.android.module;

import android.content.Context;
import android.view.ViewGroup;

import com.alrano.android.listener.AppListener;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppDeviceParamaters;
import com.alrano.android.util.AppLog;

import java.util.ArrayList;

/**
 * base class for AppModuleController and AppVideoModuleController.
 * Parent class for AppModuleController and AppVideoModuleController.
 */
public abstract class AppModuleControllerBase {

    /** The ad. */
    protected AppAd ad;

    /** The module to cache. */
    protected boolean moduleToCache = false;

    /**
     * resume video/audio when the activity is resumed.
     */
    public void resume() {

    }

    /**
     * pause video/audio when the activity is paused.
     */
    public void pause() {
    }

    /*
     * set listener.
     */
    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public abstract void setListener(AppModuleListener listener);

    /*
     * loading ad asset
     */
    /**
     * Loading module.
     *
     * @param ctx the ctx
     * @param moduleName the module name
     * @param ad the ad
     */
    public abstract void loadingModule(Context ctx, String moduleName, AppAd ad);

    /*
     * destroy the ad module
     */
    /**
     * Destroy module.
     */
    public abstract void destroyModule();

    /**
     * set whether the module should be cached on request.
     *
     * @param moduleToCache the new module to cache request
     */
    public void setModuleToCacheRequest(boolean moduleToCache) {
        this.moduleToCache = moduleToCache;
    }

    /**
     * Called when module is loaded 
     * and gives callback to the module listener.
     *
     * @param moduleListener the module listener
     * @param moduleName the module name
     */
    public static void onLoaded(AppModuleListener moduleListener, String moduleName) {
        AppLog.ui(AppDeviceParamaters.decryptString("")
                + moduleName + AppDeviceParamaters.decryptString(""));
        if (moduleListener != null) {
            moduleListener.onModuleLoaded(moduleName);
        }

    }

    /**
     * Called when module is cached
     * and gives callback to the module listener.
     *
     * @param moduleListener the module listener
     * @param moduleName the module name
     */
    public static void onCached(AppModuleListener moduleListener, String moduleName) {
        AppLog.ui(AppDeviceParamaters.decryptString("")
                + moduleName + AppDeviceParamaters.decryptString(""));
        if (moduleListener != null) {
            moduleListener.onModuleCached(moduleName);
        }
    }

    /**
     * call when user clicked on module and gives callback to onModuleClicked method.
     *
     * @param moduleListener the module listener
     * @param moduleName the module name
     */
    public static void onClicked(AppModuleListener moduleListener, String moduleName) {
        AppLog.ui(AppDeviceParamaters.decryptString("")
                + moduleName + AppDeviceParamaters.decryptString(""));
        if (moduleListener != null) {
            moduleListener.onModuleClicked(moduleName);
        }
    }

    /**
     * call when user closed the module and gives callback to onModuleClosed method.
     *
     * @param moduleListener the module listener
     * @param moduleName the module name
     */
    public static void onClosed(AppModuleListener moduleListener, String moduleName) {
        AppLog.ui(AppDeviceParamaters.decryptString("")
                + moduleName + AppDeviceParamaters.decryptString(""));
        if (moduleListener != null) {
            moduleListener.onModuleClosed(moduleName);
        }
    }

    /**
     * to create Params for Layout of Views.
     *
     * @param width the width
     * @param height the height
     * @param left the left
     * @param top the top
     * @return the view group. layout params
     */
    public ViewGroup.LayoutParams createLayoutParams(int width, int height,
            int left, int top) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width,
                height);
        params.setMargins(left, top, 0, 0);
        return params;
    }

    /**
     * call tracking urls.
     *
     * @param trackUrl the track url
     */
    public static void trackUrl(String trackUrl) {
        AppRequest.launchTask(new AppRequest.AppTrackTask(), new String[]{trackUrl});
    }

    /**
     * track the action as click and store the actions returned by the server.
     *
     * @param ctx the ctx
     * @param transactionId the transaction id
     * @param isProtected the is protected
     */
    public static void trackClick(final Context ctx, final String transactionId,
            final boolean isProtected) {
        AppRequest.requestBatchAction(ctx, transactionId, null, AppTracker.getApiKey(), isProtected,new AppListener() {

            @Override
            public void onServerSync(ArrayList objResponse) {
                if (objResponse != null && objResponse.size() > 0) {
                    AppTracker.storeActions(objResponse, 0);
                }
            }
            
        });
    }

    /**
     * to decrypt string.
     * Characters are XORed from the end, alternating between two keys.
     *
     * @param str the str
     * @return the string
     */
    public static String decryptString(String str) {
        char[] aChar = new char[str.length()];
        char firstKey = 0x32;
        char secondKey = 0x59;
        for (int i = aChar.length - 1; i >= 0; i--) {
            aChar[i] = (char) (firstKey ^ str.charAt(i));
            i--;
            if (i < 0) {
                break;
            }
            aChar[i] = (char) (secondKey ^ str.charAt(i));
        }
        return new String(aChar);
    }

}
