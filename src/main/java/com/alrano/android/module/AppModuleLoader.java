/*
 * Fetches ads for a placement and hands the chosen one to a display controller, or stores fetched
 * ads for later. loadModule is the entry point. A display request takes a class-wide guard and
 * serves only an ad already held by AppModuleCache. A cache request posts at most one server
 * request per placement; its JSON reply is parsed into AppAd objects and stored through processAds
 * and cacheAd. Results funnel through onModuleCompleted and the static onFailed, which release the
 * guard and notify the listener. The guard, visibility flag, timeout handler and pending-request
 * map are static, so every loader instance shares them.
 */
package com.alrano.android.module;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.alrano.android.advert.AppJSInterface;
import com.alrano.android.listener.AppListener;
import com.alrano.android.listener.AppModuleListener;
import com.alrano.android.listener.AppModuleLoaderListener;
import com.alrano.android.re.AppWakeLock;
import com.alrano.android.request.AppRequest;
import com.alrano.android.track.AppTracker;
import com.alrano.android.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controllers created here get this loader as their callback, so their completion and display
 * reports return through onModuleCompleted and onModuleDisplayed.
 */
public class AppModuleLoader implements AppModuleLoaderListener {
    private final boolean enabled;
    private AppModuleControllerBase controller;
    private AppModuleListener listener;
    /**
     * Raw list of AppAd from the latest server reply, read by processAds.
     */
    private List ads;
    private Context context;
    private String placement;
    /**
     * Taken from the reply in parseAds; zero means processAds arms no timeout for video-only cache
     * replies.
     */
    private int timeoutSeconds;
    /**
     * Guard for display loads: loadModule clears it, and onFailed or an unmatched completion
     * message sets it again, for non-cache requests only.
     */
    private static boolean loadAllowed = true;
    private static boolean moduleVisible = false;
    /**
     * A no-argument Handler uses the Looper of the thread that first loads this class, so that
     * thread needs one.
     */
    private static Handler timeoutHandler = new Handler();
    /**
     * Holds placement mapped to itself while a cache request for it is in flight; onServerSync
     * removes the entry once the reply is handled.
     */
    private static HashMap pendingRequests = new HashMap();

    public AppModuleLoader() {
        this.enabled = false;
        this.timeoutSeconds = 0;
    }

    public static boolean isModuleVisible() {
        return moduleVisible;
    }

    /**
     * Forwards to the current controller; before loadAd has built one in display mode, this and
     * the two methods below do nothing.
     */
    public void destroyModule() {
        if (this.controller != null) {
            this.controller.destroyModule();
        }
    }

    public void resume() {
        if (this.controller != null) {
            this.controller.resume();
        }
    }

    public void pause() {
        if (this.controller != null) {
            this.controller.pause();
        }
    }

    @Override
    public void onModuleDisplayed(boolean visible) {
        moduleVisible = visible;
    }

    public void setListener(AppModuleListener listener) {
        this.listener = listener;
    }

    /**
     * Display request: it needs the guard and serves only a cached ad.
     */
    public void loadingModule(Context context, String placement, String sessionStamp) {
        loadModule(context, placement, false, sessionStamp);
    }

    /**
     * Cache request: it skips the guard and may call the server.
     */
    public void loadingModuleToCache(Context context, String placement, String sessionStamp) {
        loadModule(context, placement, true, sessionStamp);
    }

    // Last time stamp handed out, so that cached ads never share one
    static long lastTimeStamp = 0;

    /**
     * Timestamps must rise strictly because they form the cache file name; e.g. lastTimeStamp 1000
     * and an ad with stamp 0 read at 1000 ms gives 1001, and a second ad in the same millisecond
     * gets 1002. Video ads are handed to loadVideoFile unless the placement is already
     * downloading, in which case they are not stored; other ads are saved straight away.
     */
    private void cacheAd(AppAd ad, boolean isDownloading, boolean moduleToCacheRequest) {
        long timeStamp = ad.getTimeStamp() == 0 ? System.currentTimeMillis() : ad.getTimeStamp();
        if (lastTimeStamp >= timeStamp) {
            timeStamp = lastTimeStamp + 1;
        }
        lastTimeStamp = timeStamp;
        ad.setTimeStamp(timeStamp);
        if (ad.isVideo()) {
            if (!isDownloading) {
                AppVideoModuleController.loadVideoFile(ad, this.placement, this, moduleToCacheRequest);
                return;
            }
            return;
        }
        AppModuleCache.saveAd(AppModuleCache.getAdFileName(this.placement, ad.getTimeStamp()), ad);
    }

    /**
     * In cache mode every ad is marked cache 1 and stored; one non-video ad reports success at
     * once, while a video-only reply waits for the video controller and, with timeoutSeconds 30,
     * reports a timeout after 30000 ms unless "ad download ok" cancels it first. In display mode,
     * the first uncached non-video ad is loaded. Among the remaining cached ads, cache 1 is
     * stored, video is stored, and the first other one is loaded if nothing was loaded yet; if
     * nothing loads, "no fill" is reported.
     */
    private void processAds(final boolean moduleToCacheRequest) {
        boolean hasFloatAd = false;
        boolean isDownloading = AppVideoModuleController.isPlacementDownloading(this.placement);
        if (moduleToCacheRequest) {
            for (AppAd ad : (List<AppAd>) this.ads) {
                if (!ad.isVideo()) {
                    hasFloatAd = true;
                }
                ad.setCache(1);
                cacheAd(ad, isDownloading, moduleToCacheRequest);
            }
            if (hasFloatAd) {
                onModuleCompleted("ad download ok", moduleToCacheRequest);
                return;
            } else if (this.timeoutSeconds != 0) {
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppModuleLoader.this.onModuleCompleted("connection timeout", moduleToCacheRequest);
                    }
                }, (long) (this.timeoutSeconds * 1000));
                return;
            } else {
                return;
            }
        }
        Iterator it = this.ads.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AppAd ad = (AppAd) it.next();
            if (ad.getCache() == 0 && !ad.isVideo()) {
                loadAd(ad, moduleToCacheRequest);
                hasFloatAd = true;
                break;
            }
        }
        for (AppAd ad : (List<AppAd>) this.ads) {
            if (ad.getCache() != 0) {
                if (ad.getCache() == 1 || hasFloatAd) {
                    cacheAd(ad, isDownloading, moduleToCacheRequest);
                } else if (hasFloatAd || ad.isVideo()) {
                    cacheAd(ad, isDownloading, moduleToCacheRequest);
                } else {
                    loadAd(ad, moduleToCacheRequest);
                    hasFloatAd = true;
                }
            }
        }
        if (!hasFloatAd) {
            onModuleCompleted("no fill", moduleToCacheRequest);
        }
    }

    /**
     * A null ad is logged and rejected with false. In cache mode it only reports the placement as
     * cached, with no controller; in display mode it replaces the controller, which then loads the
     * ad.
     */
    private boolean loadAd(AppAd ad, boolean moduleToCacheRequest) {
        if (ad == null) {
            AppLog.e("AlraNo", AppRequest.decryptString(""));
            return false;
        }
        if (moduleToCacheRequest) {
            AppModuleControllerBase.onCached(this.listener, this.placement);
        } else {
            this.controller = createController(ad);
            this.controller.setModuleToCacheRequest(moduleToCacheRequest);
            if (this.listener != null) {
                this.controller.setListener(this.listener);
            }
            this.controller.loadingModule(this.context, this.placement, ad);
        }
        return true;
    }

    @Override
    public void onModuleCompleted(String description, boolean moduleToCacheRequest) {
        // Dispatches on the exact text passed by processAds and the controllers, so a changed
        // string falls into the last branch. That branch only releases the guard for display
        // requests.
        if (description.equals("data error") || description.equals("connection timeout")) {
            onFailed(this.listener, this.placement, description, moduleToCacheRequest);
        } else if (description.equals("ad download ok")) {
            // Clears every pending callback on the shared handler, so an armed timeout can no
            // longer fire as a failure.
            timeoutHandler.removeCallbacksAndMessages(null);
            if (moduleToCacheRequest) {
                AppModuleControllerBase.onCached(this.listener, this.placement);
            }
        } else if (description.equals("no fill")) {
            AppLog.e("AlraNo", AppRequest.decryptString(""));
            onFailed(this.listener, this.placement, "no fill", moduleToCacheRequest);
        } else if (!moduleToCacheRequest) {
            loadAllowed = true;
        }
    }

    /**
     * Static, so callbacks without a loader instance can report too. It releases the display guard
     * first, then logs a message built from placement and description, then notifies the listener
     * if one is set.
     */
    public static void onFailed(AppModuleListener listener, String placement, String description, boolean moduleToCacheRequest) {
        if (!moduleToCacheRequest) {
            loadAllowed = true;
        }
        if (moduleToCacheRequest) {
            AppLog.ue(new StringBuilder(AppModuleControllerBase.decryptString("")).append(placement).append(AppRequest.decryptString("")).append(description).toString());
        } else {
            AppLog.ue(new StringBuilder(AppModuleControllerBase.decryptString("")).append(placement).append(AppRequest.decryptString("")).append(description).toString());
        }
        if (listener != null) {
            listener.onModuleFailed(placement, description, moduleToCacheRequest);
        }
    }

    /**
     * Video ads get the video controller; all others get the plain one.
     */
    private AppModuleControllerBase createController(AppAd ad) {
        if (ad.isVideo()) {
            return new AppVideoModuleController(this.context, this);
        }
        return new AppModuleController(this.context, this);
    }

    /**
     * Full display size in pixels, used as the default ad size when the server sends zero.
     */
    private Rect getScreenRect() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return new Rect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Joins the asset's lines without separators and returns null on any IOException.
     */
    private String readAsset(boolean isReplacement) {
        InputStream is;
        StringBuilder buf = new StringBuilder();
        try {
            if (!isReplacement) {
                is = this.context.getAssets().open(AppModuleControllerBase.decryptString(""));
            } else {
                is = this.context.getAssets().open(AppRequest.decryptString(""));
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String str = in.readLine();
                if (str == null) {
                    break;
                }
                buf.append(str);
            }
            in.close();
            return buf.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A reply carrying the key checked first is treated as a multi-ad reply: it may store a
     * session value in AppTracker and then goes through parseAds. Any other reply is read as one
     * ad.
     */
    private List parseResponse(JSONObject data) {
        String sessionStore;
        if (data.has(AppModuleControllerBase.decryptString(""))) {
            if (data.has(AppRequest.decryptString(""))) {
                try {
                    sessionStore = data.getJSONObject(AppModuleControllerBase.decryptString("")).getString(AppRequest.decryptString(""));
                    if (sessionStore != null) {
                        AppTracker.setSessionStore(sessionStore);
                    }
                } catch (Exception e) {
                    AppLog.e("AlraNo", new StringBuilder(AppModuleControllerBase.decryptString("")).append(e).toString());
                }
            }
            return parseAds(data);
        }
        return parseSingleAd(data);
    }

    /**
     * The body text is the first element of the response list.
     */
    public String getContentFromResponse(List response) {
        return (String) response.get(0);
    }

    /**
     * config and html are read separately; each failure is logged and leaves its value null. The
     * result holds zero or one ad, and an empty list makes onServerSync report "no fill".
     */
    private List parseSingleAd(JSONObject data) {
        String html = null;
        Rect rect = getScreenRect();
        int windowHeight = rect.height();
        int windowWidth = rect.width();
        JSONObject config = null;
        try {
            config = data.getJSONObject("config");
        } catch (Exception exception) {
            AppLog.e("AlraNo", new StringBuilder(AppModuleControllerBase.decryptString("")).append(exception).toString());
        }
        try {
            AppLog.d("AlraNo", new StringBuilder(AppRequest.decryptString("")).append(data.toString()).toString());
            html = (String) data.get("html");
        } catch (Exception ex) {
            AppLog.e("AlraNo", AppModuleControllerBase.decryptString(""));
        }
        List ads = new ArrayList();
        AppAd ad = AppAd.createWithJsonData(config);
        if (ad != null) {
            if (ad.getHeight() == 0) {
                ad.setHeight(windowHeight);
            }
            if (ad.getWidth() == 0) {
                ad.setWidth(windowWidth);
            }
            ad.setHtml(html);
        }
        if (ad != null) {
            ads.add(ad);
        }
        return ads;
    }

    /**
     * Returns null on a JSON error in the ad array or its entries, and onServerSync turns that
     * into "data error". Entries rejected by AppAd.createWithJsonData are skipped, and zero sizes
     * fall back to the screen size.
     */
    private List parseAds(JSONObject data) {
        Rect rect = getScreenRect();
        int height = rect.height();
        int width = rect.width();
        AppRequest.decryptString("");
        AppModuleControllerBase.decryptString("");
        List result = new ArrayList();
        // Default expiry for every ad in this reply, replaced when the reply carries its own
        // value.
        long aDefaultCacheExpiry = 1814400;
        try {
            if (data.has(AppRequest.decryptString(""))) {
                try {
                    // A bad timeout value is only logged, so the earlier timeoutSeconds stays.
                    this.timeoutSeconds = data.getInt(AppModuleControllerBase.decryptString(""));
                } catch (JSONException e) {
                    AppLog.e("AlraNo", new StringBuilder(AppRequest.decryptString("")).append(e).toString());
                }
            }
            if (data.has(AppModuleControllerBase.decryptString(""))) {
                try {
                    aDefaultCacheExpiry = data.getLong(AppRequest.decryptString(""));
                } catch (JSONException exception) {
                    AppLog.e("AlraNo", new StringBuilder(AppModuleControllerBase.decryptString("")).append(exception).toString());
                }
            }
            JSONArray ads = data.getJSONArray(AppRequest.decryptString(""));
            int length = ads.length();
            int n = 0;
            while (true) {
                int i = n;
                if (i >= length) {
                    return result;
                }
                AppAd ad = AppAd.createWithJsonData(ads.getJSONObject(i));
                if (ad != null) {
                    ad.setCacheExpirye(aDefaultCacheExpiry);
                    if (ad.getHeight() == 0) {
                        ad.setHeight(height);
                    }
                    if (ad.getWidth() == 0) {
                        ad.setWidth(width);
                    }
                }
                if (ad != null) {
                    result.add(ad);
                }
                n = i + 1;
            }
        } catch (JSONException e2) {
            AppLog.e("AlraNo", AppModuleControllerBase.decryptString(""));
            return null;
        }
    }

    /**
     * Display requests fail fast when the guard is held. Otherwise the steps run in order: clear
     * timeouts, init the cache, check the network, then try the cache. A display miss fails with
     * "ad not ready". A cache miss asks the server unless that placement already has a request or
     * a video download running.
     */
    private void loadModule(Context context, final String placement, final boolean moduleToCacheRequest, String sessionStamp) {
        this.context = context;
        this.placement = placement;
        if (!moduleToCacheRequest) {
            if (!loadAllowed) {
                AppLog.w("AlraNo", AppModuleControllerBase.decryptString(""));
                AppLog.uw(AppRequest.decryptString(""));
                return;
            }
            AppLog.w("AlraNo", AppModuleControllerBase.decryptString(""));
            loadAllowed = false;
        }
        // The handler is static, so this cancels timeouts armed by any loader instance, not just
        // this one.
        timeoutHandler.removeCallbacksAndMessages(null);
        // Must run before any cache lookup or save below.
        AppModuleCache.init(this.context);
        if (!AppTracker.isInternetAvailable(this.context)) {
            AppLog.ue(AppRequest.decryptString(""));
            // For display requests onFailed also releases the guard taken above.
            onFailed(this.listener, placement, "network error", moduleToCacheRequest);
            return;
        }
        AppAd ad = AppModuleCache.getAvailableAdFromCache(placement);
        if (ad != null) {
            // Both modes use a cached ad; in cache mode this only reports the placement as cached.
            loadAd(ad, moduleToCacheRequest);
        } else if (!moduleToCacheRequest) {
            AppLog.uw(new StringBuilder(AppModuleControllerBase.decryptString("")).append(placement).append(AppRequest.decryptString("")).toString());
            onFailed(this.listener, placement, "ad not ready", moduleToCacheRequest);
        } else {
            // Guards against duplicate server requests: a second cache call for the same placement
            // returns silently until the first reply is handled.
            boolean hasPlacementRequest = pendingRequests.get(placement) != null;
            if (hasPlacementRequest || AppVideoModuleController.isPlacementDownloading(placement)) {
                AppLog.uw(AppModuleControllerBase.decryptString(""));
                return;
            }
            pendingRequests.put(placement, placement);
            AppRequest.requestModule(this.context, AppRequest.TYPE.MODULE, null, AppTracker.getApiKey(), placement, moduleToCacheRequest, sessionStamp, new AppListener() {
                @Override
                public void onServerSync(ArrayList response) {
                    // The outcomes map as follows: a null response gives "network error", an empty
                    // body or empty ad list gives "no fill", and a null parse result or a thrown
                    // exception gives "data error". Any other reply goes to processAds.
                    if (response != null) {
                        String content = AppModuleLoader.this.getContentFromResponse(response);
                        if (content.length() > 0) {
                            try {
                                AppModuleLoader.this.ads = AppModuleLoader.this.parseResponse(new JSONObject(content));
                                if (AppModuleLoader.this.ads == null) {
                                    AppModuleLoader.onFailed(AppModuleLoader.this.listener, placement, "data error", moduleToCacheRequest);
                                } else if (AppModuleLoader.this.ads.size() == 0) {
                                    AppModuleLoader.onFailed(AppModuleLoader.this.listener, placement, "no fill", moduleToCacheRequest);
                                } else {
                                    AppModuleLoader.this.processAds(moduleToCacheRequest);
                                }
                            } catch (Exception e) {
                                AppLog.e("AlraNo", new StringBuilder(AppWakeLock.decryptString("")).append(e.getMessage()).toString());
                                AppLog.printStackTrace("AlraNo", e);
                                AppModuleLoader.onFailed(AppModuleLoader.this.listener, placement, "data error", moduleToCacheRequest);
                            }
                        } else {
                            AppLog.e("AlraNo", AppJSInterface.decryptString(""));
                            AppModuleLoader.onFailed(AppModuleLoader.this.listener, placement, "no fill", moduleToCacheRequest);
                        }
                    } else {
                        AppLog.e("AlraNo", AppWakeLock.decryptString(""));
                        AppLog.ue(AppJSInterface.decryptString(""));
                        AppModuleLoader.onFailed(AppModuleLoader.this.listener, placement, "network error", moduleToCacheRequest);
                    }
                    // Runs after every outcome above, so a later cache request for this placement
                    // can reach the server again.
                    if (AppModuleLoader.pendingRequests.get(placement) != null) {
                        AppModuleLoader.pendingRequests.remove(placement);
                    }
                }
            });
        }
    }

}
