/*
 * Runs the ads feature of the SDK: it checks that the app meets the ads prerequisites, builds an
 * automatic or manual ad loader at start, and exposes calls to load, query and display
 * interstitial and native ads. Interstitials are shown by starting AdActivity, and the display
 * listener passed to display is stored by the ad's module id so that later impression, click,
 * cancel, close and no-ad events can reach it on the main thread. Impressions are written to an
 * ImpressionDatabase and pushed by an ImpressionSender, which reports back through the Listener
 * callbacks at the end to delete, retry or expire stored rows. Most public calls run only in a
 * given runtime state through RuntimeManager and log an error when that state does not hold.
 */
package com.batch.android.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.batch.android.AdActivity;
import com.batch.android.AdDisplayListener;
import com.batch.android.Batch;
import com.batch.android.BatchAdsError;
import com.batch.android.BatchAdsListener;
import com.batch.android.BatchInterstitialListener;
import com.batch.android.BatchNativeAd;
import com.batch.android.BatchNativeAdListener;
import com.batch.android.DeviceIdentity;
import com.batch.android.core.DeviceParameter;
import com.batch.android.core.GooglePlayServicesHelper;
import com.batch.android.core.Logger;
import com.batch.android.core.ParametersProvider;
import com.batch.android.core.PermissionHelper;
import com.batch.android.core.UriBuilder;
import com.batch.android.layout.AdImpressionSender;
import com.batch.android.layout.AdLink;
import com.batch.android.layout.AdType;
import com.batch.android.layout.AdUnit;
import com.batch.android.layout.ImpressionDatabase;
import com.batch.android.layout.loader.AdLoader;
import com.batch.android.layout.loader.AutoAdLoader;
import com.batch.android.layout.loader.ManualAdLoader;
import com.batch.android.runtime.RuntimeManager;
import com.batch.android.runtime.RuntimeState;
import com.batch.android.runtime.StateCallback;
import com.batch.android.stats.AdStats;
import com.batch.android.tracking.Impression;
import com.batch.android.tracking.ImpressionSender;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AdsModule extends BaseModule implements ImpressionSender.Listener
{
    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static AdsModule instance = new AdsModule();

    /**
     * Set with compareAndSet at the start of display and cleared in its finally block, so a
     * display call made while another is still running on a different thread is rejected.
     */
    private AtomicBoolean displaying;

    /**
     * Maps an ad's module id to the listener given to display. An entry is added when AdActivity
     * is started and removed only by onAdClosed or onNoAdDisplayed; clicks and cancels leave it in
     * place.
     */
    private Map<String, AdDisplayListener> displayListeners;

    /**
     * Built in start once every ads prerequisite passes, and null before that. It is a
     * ManualAdLoader when autoLoad is false and an AutoAdLoader otherwise.
     */
    private AdLoader adLoader;

    private ImpressionDatabase impressionDatabase;

    private ImpressionSender impressionSender;

    /**
     * Batch size read from configuration in start; it caps how many impressions
     * getPendingImpressions returns and decides whether onSendSuccess sends again.
     */
    private int impressionQuantity;

    /**
     * Chooses the loader type at start; setAutoLoad can change it only while the runtime is OFF.
     */
    private boolean autoLoad = true;

    // region Public API

    public boolean hasAdReadyForPlacement(final String placement)
    {
        // A null placement is a caller error and throws at once instead of being logged.
        if (placement == null)
        {
            throw new NullPointerException("Batch.Ads.hasAdReadyForPlacement called with null placement");
        }
        // Reads the flag once runIfState returns; if the runtime is not READY or the integration
        // is incomplete, the runnable leaves it false, so the answer is false.
        final AtomicBoolean ready = new AtomicBoolean(false);

        RuntimeManager.getInstance().runIfState(RuntimeState.READY, new Runnable()
        {
            public void run()
            {
                if (!canUseAds(RuntimeManager.getInstance().getContext()))
                {
                    Logger.error(false, "Batch.Ads.hasAdReadyForPlacement called while your Batch Ads integration is not " +
                            "complete, please check your logcat errors for more details.");
                }
                else
                {
                    // Passes false where display passes true, so this call looks for an
                    // interstitial without the flag that display uses when it takes the ad.
                    ready.set(adLoader.getInterstitial(placement, false) != null);
                }
            }
        });

        return ready.get();
    }

    public void setAutoLoad(final boolean load)
    {
        // A false return from runIfState means the runtime was not OFF, so the value is kept
        // unchanged and only an error is logged.
        if (!RuntimeManager.getInstance().runIfState(RuntimeState.OFF, new Runnable()
        {
            public void run()
            {
                autoLoad = load;
            }
        }))
        {
            Logger.error(false, "Batch.Ads.setAutoLoad called when Batch is already started, you must call " +
                    "it before the start of your application, typically on your Application.onCreate");
        }
    }

    public void loadForPlacement(final String placement, final BatchAdsListener listener)
    {
        // Both public overloads cast to Object so they share one private body, which checks the
        // listener type again when it dispatches callbacks.
        loadForPlacement(placement, (Object) listener);
    }

    public void loadForPlacement(final String placement, final BatchInterstitialListener listener)
    {
        loadForPlacement(placement, (Object) listener);
    }

    private void loadForPlacement(final String placement, final Object listener)
    {
        // In automatic mode the loader fetches ads itself, so a manual load request is logged and
        // dropped before any argument check.
        if (autoLoad)
        {
            Logger.error(false, "Batch.Ads.loadForPlacement called with automatic load mode activated, does nothing.");
            return;
        }

        if (placement == null)
        {
            throw new NullPointerException("Batch.Ads.loadForPlacement called with null placement");
        }

        if (!RuntimeManager.getInstance().runIfState(RuntimeState.READY, new Runnable()
        {
            public void run()
            {
                if (!canUseAds(RuntimeManager.getInstance().getContext()))
                {
                    Logger.error(false, "Batch.Ads.loadForPlacement called while your Batch Ads integration is not " +
                            "complete, please check your logcat errors for more details.");
                }
                else
                {
                    ((ManualAdLoader) adLoader).load(placement, new BatchInterstitialListener()
                    {
                        @Override
                        public void onFailedToLoadInterstitial(final String p, final BatchAdsError error)
                        {
                            // Loader callbacks are re-posted to the main thread before reaching
                            // app code, and a null listener simply receives nothing.
                            RuntimeManager.getInstance().postOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        // Maps the loader's interstitial callbacks onto whichever
                                        // listener type the caller passed; BatchAdsListener gets
                                        // the older onFailToLoadAdForPlacement and
                                        // onAdAvailableForPlacement names.
                                        if (listener instanceof BatchAdsListener)
                                        {
                                            ((BatchAdsListener) listener).onFailToLoadAdForPlacement(p, error);
                                        }
                                        else if (listener instanceof BatchInterstitialListener)
                                        {
                                            ((BatchInterstitialListener) listener).onFailedToLoadInterstitial(p, error);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onInterstitialReady(final String p)
                        {
                            RuntimeManager.getInstance().postOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        if (listener instanceof BatchAdsListener)
                                        {
                                            ((BatchAdsListener) listener).onAdAvailableForPlacement(p);
                                        }
                                        else if (listener instanceof BatchInterstitialListener)
                                        {
                                            ((BatchInterstitialListener) listener).onInterstitialReady(p);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }))
        {
            Logger.error(false, "Batch.Ads.loadForPlacement called when Batch is not started, you must call Batch.onStart before any other action.");
        }
    }

    public boolean display(final Activity activity, final String placement, final AdDisplayListener listener)
    {
        // Only one display call may be running at a time; a concurrent call returns false right
        // away and still reports onNoAdDisplayed to its own listener.
        if (!displaying.compareAndSet(false, true))
        {
            Logger.error(false, "Batch.Ads.display called while another ad is being displayed.");
            RuntimeManager.getInstance().postOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onNoAdDisplayed();
                    }
                }
            });
            return false;
        }

        try
        {
            // Every early exit below posts onNoAdDisplayed to the main thread and returns false,
            // so a listener always hears one outcome for a failed display.
            if (activity == null)
            {
                Logger.error(false, "Batch.Ads.display called with a null activity.");
                RuntimeManager.getInstance().postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onNoAdDisplayed();
                        }
                    }
                });
                return false;
            }

            if (placement == null)
            {
                Logger.error(false, "Batch.Ads.display called with a null placement reference.");
                RuntimeManager.getInstance().postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onNoAdDisplayed();
                        }
                    }
                });
                return false;
            }

            // Set to true only after AdActivity has been started; the method returns it together
            // with whether the READY runnable ran.
            final AtomicBoolean displayed = new AtomicBoolean(false);
            boolean started = RuntimeManager.getInstance().runIfState(RuntimeState.READY, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (!canUseAds(RuntimeManager.getInstance().getContext()))
                        {
                            Logger.error(false, "Batch.Ads.display called while your Batch Ads integration is not complete, " +
                                    "please check your logcat errors for more details.");

                            displayed.set(false);

                            RuntimeManager.getInstance().postOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        listener.onNoAdDisplayed();
                                    }
                                }
                            });
                            return;
                        }

                        // Passing true here, unlike hasAdReadyForPlacement, is the call that takes
                        // the ad for showing; a null result means nothing is ready for the
                        // placement.
                        AdUnit adUnit = adLoader.getInterstitial(placement, true);
                        if (adUnit == null)
                        {
                            RuntimeManager.getInstance().postOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        listener.onNoAdDisplayed();
                                    }
                                }
                            });
                            return;
                        }

                        // An entry for this module id means a listener from an earlier display of
                        // the same ad has not yet received onAdClosed or onNoAdDisplayed, so the
                        // ad is not started a second time.
                        if (displayListeners.containsKey(adUnit.getModuleId()))
                        {
                            displayed.set(false);
                            Logger.error(false, "Batch.Ads.display : a runtime error ocurred during ad display, maybe you called Batch.Ads.display twice in a row?");
                            RuntimeManager.getInstance().postOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (listener != null)
                                    {
                                        listener.onNoAdDisplayed();
                                    }
                                }
                            });
                            return;
                        }

                        Intent intent = new Intent(activity, AdActivity.class);
                        // The ad unit and placement travel to AdActivity as intent extras under
                        // these keys.
                        intent.putExtra("ba_ad", adUnit);
                        intent.putExtra("ba_placement", placement);
                        activity.startActivity(intent);
                        // Zero animation ids make the switch into AdActivity happen without a
                        // transition animation.
                        activity.overridePendingTransition(0, 0);
                        displayed.set(true);
                        // The listener is stored only after startActivity succeeds, so the later
                        // trackImpression, onAdClicked and onAdClosed calls from the ad screen can
                        // find it by module id.
                        if (listener != null)
                        {
                            displayListeners.put(adUnit.getModuleId(), listener);
                        }
                    }
                    catch (Exception exception)
                    {
                        // Any failure while starting the activity is logged, reported as
                        // onNoAdDisplayed, and turns into a false result.
                        Logger.internal("Error while starting AdActivity for placement " + placement, exception);
                        RuntimeManager.getInstance().postOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (listener != null)
                                {
                                    listener.onNoAdDisplayed();
                                }
                            }
                        });
                        displayed.set(false);
                    }
                }
            });

            if (!started)
            {
                Logger.error(false, "Batch.Ads.display called when Batch is not started, you must call Batch.onStart before any other action");

                // This path uses the activity's own UI thread, because the runtime is not READY;
                // activity cannot be null here, since that case returned earlier.
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                listener.onNoAdDisplayed();
                            }
                        }
                    });
                }
            }

            // True only when the runtime was READY and AdActivity was started; in every other case
            // onNoAdDisplayed has been sent or posted.
            return (started && displayed.get());
        }
        finally
        {
            // Clears the guard on every return path, including the early ones and exceptions, so
            // the next display call is accepted.
            displaying.set(false);
        }
    }

    public void loadNativeAd(final BatchNativeAd ad, final BatchNativeAdListener listener, final int flags)
    {
        // Without a listener there is nowhere to report a result, so the call only logs and
        // returns.
        if (listener == null)
        {
            Logger.error(false, "Batch.Ads.loadNativeAd called with a null listener, abording.");
            return;
        }

        if (ad == null)
        {
            Logger.error(false, "Batch.Ads.loadNativeAd called with a null ad, calling error callback now.");
            // Unlike the later failures, this callback runs at once on the caller's thread instead
            // of being posted to the main thread.
            listener.onFailToLoadNativeAd(null, BatchAdsError.UNEXPECTED_ERROR);
            return;
        }

        boolean success = RuntimeManager.getInstance().runIfState(RuntimeState.READY, new Runnable()
        {
            @Override
            public void run()
            {
            if (!canUseAds(RuntimeManager.getInstance().getContext()))
            {
                Logger.error(false, "Batch.Ads.loadNativeAd called while your Batch Ads integration is not " +
                        "complete, please check your logcat errors for more details.");

                RuntimeManager.getInstance().postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onFailToLoadNativeAd(ad, BatchAdsError.UNEXPECTED_ERROR);
                    }
                });
            }
            else if (ad.getState() != BatchNativeAd.State.NOT_LOADED)
                {
                    RuntimeManager.getInstance().postOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Logger.error(false, "Batch.Ads.loadNativeAd called with an already used ad, abording");
                            listener.onFailToLoadNativeAd(ad, BatchAdsError.UNEXPECTED_ERROR);
                        }
                    });
                }
                else
                {
                    adLoader.loadNativeAd(ad, listener, flags);
                }
            }
        });

        // A false return means the runtime was not READY; the runnable did not run and the
        // listener gets no callback, only this log.
        if (!success)
        {
            Logger.error(false, "Batch.Ads.loadNativeAd called when Batch is not started, you must call Batch.onStart before any other action");
        }
    }

    public void loadNativeAd(final BatchNativeAd ad, final BatchNativeAdListener listener)
    {
        // Uses 0 for the flags passed to the loader.
        loadNativeAd(ad, listener, 0);
    }

    public void trackImpression(final AdLink link, final String placement)
    {
        RuntimeManager.getInstance().runWithState(new StateCallback()
        {
            @Override
            public void onState(RuntimeState state)
            {
                // Impressions are recorded in any runtime state except OFF.
                if (state != RuntimeState.OFF)
                {
                    // Stats are tracked even when the database is null after stop or a failed
                    // start; only the stored impression below depends on it.
                    AdStats.getInstance().trackImpression(impressionDatabase, link, placement);

                    if (impressionDatabase != null)
                    {
                        // The stored id is the module id with an "impression-" prefix, so module
                        // id m42 gives "impression-m42", carrying the parameters from
                        // buildImpressionParams.
                        Impression impression = new Impression(RuntimeManager.getInstance().getContext(),
                                new Date().getTime(),
                                "impression-" + link.getModuleId(),
                                buildImpressionParams(link, placement));
                        impressionDatabase.add(impression);
                        // A send is started right after each insert; onSendSuccess and
                        // onSendFailure then update the stored rows.
                        impressionSender.send();
                    }
                    adLoader.onImpression(link, placement);
                }
            }
        });


        // Only AdUnit links, the ads shown through display, report onAdDisplayed to the listener
        // stored by display, and this happens in any runtime state.
        if (link instanceof AdUnit)
        {
            RuntimeManager.getInstance().postOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdDisplayListener listener = displayListeners.get(link.getModuleId());
                    if (listener != null)
                    {
                        listener.onAdDisplayed();
                    }
                }
            });
        }
    }

    public void onAdClicked(final AdLink link, final String placement)
    {
        // Clicks keep the stored listener so that the later close event can still reach it.
        RuntimeManager.getInstance().postOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdDisplayListener listener = displayListeners.get(link.getModuleId());
                if (listener != null)
                {
                    listener.onAdClicked();
                }
            }
        });
    }

    public void onAdCancelled(final AdLink link, final String placement)
    {
        RuntimeManager.getInstance().postOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdDisplayListener listener = displayListeners.get(link.getModuleId());
                if (listener != null)
                {
                    listener.onAdCancelled();
                }
            }
        });
    }

    public void onAdClosed(final AdLink link, final String placement)
    {
        RuntimeManager.getInstance().postOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdDisplayListener listener = displayListeners.get(link.getModuleId());
                // The stored listener is dropped after onAdClosed, which lets the same module id
                // be displayed again.
                if (listener != null)
                {
                    listener.onAdClosed();
                    displayListeners.remove(link.getModuleId());
                }
            }
        });
    }

    public void onNoAdDisplayed(final AdLink link, final String placement)
    {
        // A null link cannot be mapped to a listener, but the failure is still passed to the
        // loader below.
        if (link != null)
        {
            RuntimeManager.getInstance().postOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AdDisplayListener listener = displayListeners.get(link.getModuleId());
                    if (listener != null)
                    {
                        listener.onNoAdDisplayed();
                        displayListeners.remove(link.getModuleId());
                    }
                }
            });
        }

        adLoader.onAdDisplayFailed(link, placement);
    }

    /**
     * Appends the device's advertising id and Android id, each only if it is known, and the
     * platform under "plt" to the ad's click URL.
     */
    public Uri buildClickUrl(AdLink link, String platform)
    {
        try
        {
            UriBuilder builder = new UriBuilder(link.getClickUrl(), null, null);

            String advertisingId = DeviceIdentity.getInstance(RuntimeManager.getInstance().getContext()).getAdvertisingId();
            if (advertisingId != null)
            {
                builder.addParameter(DeviceParameter.ADVERTISING_ID.shortName, advertisingId);
            }

            String androidId = DeviceIdentity.getInstance(RuntimeManager.getInstance().getContext()).getAndroidId();
            if (androidId != null)
            {
                builder.addParameter(DeviceParameter.ANDROID_ID.shortName, androidId);
            }

            builder.addParameter("plt", platform);
            return Uri.parse(builder.build().toString());
        }
        catch (Exception e)
        {
            Logger.internal("Error while building click url", e);
            return Uri.parse(link.getClickUrl());
        }
    }

    /**
     * Runs the loader lookup under the runtime lock and returns what it found, which may be null.
     */
    public AdLink findAd(final String placement, final AdType type)
    {
        final AtomicReference<AdLink> result = new AtomicReference<>();
        RuntimeManager.getInstance().runLocked(new Runnable()
        {
            @Override
            public void run()
            {
                result.set(adLoader.getAd(placement, type));
            }
        });
        return result.get();
    }

    // endregion

    // region Impression

    private Map<String, Object> buildImpressionParams(AdLink link, final String placement)
    {
        // The campaign id is stored as a string while the other values keep their own types.
        Map<String, Object> params = new HashMap<>();
        params.put("viewableId", link.getViewableId());
        params.put("moduleId", link.getModuleId());
        params.put("campaignId", String.valueOf(link.getCampaignId()));
        params.put("placementId", placement);
        return params;
    }

    // endregion

    //region Helpers

    /**
     * Check if the AdActivity is declared in the manifest
     */
    private boolean hasAdActivity(Context context)
    {
        // Resolves an explicit intent for AdActivity; an empty result means the activity is not
        // declared in the manifest, which here also means ads are switched off.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> inf =
                pm.queryIntentActivities(new Intent().setClassName(context, AdActivity.class.getName()), PackageManager.MATCH_DEFAULT_ONLY);
        return inf.size() > 0;
    }

    // endregion

    // region BaseModule

    public AdsModule()
    {
        super();

        displaying = new AtomicBoolean(false);
        displayListeners = new HashMap<>();
    }

    @Override
    public void start()
    {
        // Checks the same four conditions as canUseAds in order, logging only the first that
        // fails; only when all pass is the loader created, so adLoader can stay null.
        if (!hasAdActivity(RuntimeManager.getInstance().getContext()))
        {
            Logger.info("Batch.Ad not activated");
        }
        else if (!GooglePlayServicesHelper.isPlayServicesAvailable(RuntimeManager.getInstance().getContext()))
        {
            Logger.error(false, "Batch.Ads : Batch Ads require Google Play Services up-to-date, " +
                    "please include GooglePlayServices into your app (at least core module), more info: https://batch.com/");
        }
        else if (!Batch.shouldUseAdvertisingID())
        {
            Logger.error(false, "Batch.Ads : Batch Ads requires AdvertisingId, you should allow " +
                    "usage in the Config. More info: https://batch.com/");
        }
        else if (!PermissionHelper.hasPermission("android.permission.ACCESS_NETWORK_STATE", RuntimeManager.getInstance().getContext()))
        {
            Logger.error(false, "Batch.Ads : Batch Ads requires the permission android.permission.ACCESS_NETWORK_STATE. More info: https://batch.com/");
        }
        else
        {
            try
            {
                ParametersProvider configManager = ParametersProvider.getInstance(RuntimeManager.getInstance().getContext());
                // A missing or non-numeric value throws and is caught below, and the rest of the
                // setup is then skipped.
                impressionQuantity = Integer.parseInt(configManager.getValue("impressiontracker.batch.quantity"));

                impressionDatabase = new ImpressionDatabase(RuntimeManager.getInstance().getContext());
                // The database is opened before the first send, because the sender is given this
                // module as its listener and getPendingImpressions reads from the database.
                impressionDatabase.open();
                // The sender is created once and reused on later starts; a restart only opens a
                // new database.
                if (impressionSender == null)
                {
                    impressionSender = new AdImpressionSender(RuntimeManager.getInstance(), this);
                }
                impressionSender.send();

                // The previous loader, null on the first start, is passed to the new one.
                adLoader = autoLoad ?
                        new AutoAdLoader(impressionDatabase, adLoader) :
                        new ManualAdLoader(impressionDatabase, adLoader);
            }
            catch (Exception e)
            {
                Logger.internal("Error while starting impression tracking module", e);
            }
        }
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void pause()
    {
        // A null check is needed because start creates no loader when a prerequisite fails.
        if (adLoader != null)
        {
            adLoader.onPause();
        }
    }

    @Override
    public void stop()
    {
        // Only the database is released here; the loader and the sender are kept for the next
        // start.
        closeDatabase();
    }

    /**
     * Close the database if it has been opened
     */
    private void closeDatabase()
    {
        try
        {
            if (impressionDatabase != null)
            {
                impressionDatabase.close();
            }
        }
        catch (Exception e)
        {
            Logger.internal("Error while closing  ads DB", e);
        }

        // Set to null even if close threw, so trackImpression stops storing rows until the next
        // start.
        impressionDatabase = null;
    }

    public static String impressionKey(String placement, AdType type)
    {
        // Joins the type's string form and the placement with a dash, so a type printing as T with
        // placement "home" gives "T-home".
        return type.toString() + "-" + placement;
    }

    @Override
    public void onSendSuccess(final List<Impression> impressions)
    {
        Logger.info("AdImpression : onSendSuccess");

        // Results that arrive after the runtime has gone OFF are ignored.
        RuntimeManager.getInstance().runWithState(new StateCallback()
        {
            @Override
            public void onState(RuntimeState state)
            {
                if (state != RuntimeState.OFF)
                {
                    List<String> keys = new ArrayList<>();
                    for (Impression impression : impressions)
                    {
                        keys.add(impression.getId());
                    }
                    // Rows whose ids appear in the sent batch are removed from the database.
                    impressionDatabase.deleteSent(keys.toArray(new String[keys.size()]));

                    // A full batch suggests more rows are waiting, so another send starts; with a
                    // quantity of 20, a batch of 20 sends again and a batch of 7 stops.
                    if (impressions.size() == impressionQuantity)
                    {
                        impressionSender.send();
                    }
                }
            }
        });
    }

    @Override
    public void onSendFailure(final List<Impression> impressions)
    {
        Logger.info("AdImpression : onSendFailure");

        RuntimeManager.getInstance().runWithState(new StateCallback()
        {
            @Override
            public void onState(RuntimeState state)
            {
                if (state != RuntimeState.OFF)
                {
                    List<String> keysToDecrement = new ArrayList<>();
                    List<String> keysToDelete = new ArrayList<>();
                    for (Impression impression : impressions)
                    {
                        // Impressions that have not expired are kept with one fewer retry, and
                        // expired ones are deleted, so a failed batch is never dropped whole.
                        if (!impression.isExpired())
                        {
                            keysToDecrement.add(impression.getId());
                        }
                        else
                        {
                            keysToDelete.add(impression.getId());
                        }
                    }

                    // Each database call is made only when it has ids to act on.
                    if (!keysToDecrement.isEmpty())
                    {
                        impressionDatabase.decrementRetries(keysToDecrement.toArray(new String[keysToDecrement.size()]));
                    }

                    if (!keysToDelete.isEmpty())
                    {
                        impressionDatabase.deleteExpired(keysToDelete.toArray(new String[keysToDelete.size()]));
                    }
                }
            }
        });
    }

    @Override
    public List<Impression> getPendingImpressions()
    {
        final List<Impression> pending = new ArrayList<>();
        // Reads up to impressionQuantity stored impressions under the runtime lock and returns
        // them in a new list.
        RuntimeManager.getInstance().runLocked(new Runnable()
        {
            @Override
            public void run()
            {
                pending.addAll(impressionDatabase.getImpressions(impressionQuantity));
            }
        });

        return pending;
    }

    @Override
    public String getName()
    {
        return "ads";
    }

    @Override
    public int getStatus()
    {
        Context context = RuntimeManager.getInstance().getContext();
        // Reports 1 when a context exists and every ads prerequisite holds, otherwise 0.
        return (context != null && canUseAds(context)) ? 1 : 0;
    }

    /**
     * Returns true if we have all conditions to init Batch Ads
     */
    private boolean canUseAds(Context context)
    {
        // All four must hold: AdActivity declared, Play Services available, advertising id use
        // allowed and the network state permission granted.
        return hasAdActivity(context) &&
                GooglePlayServicesHelper.isPlayServicesAvailable(context) &&
                Batch.shouldUseAdvertisingID() && PermissionHelper.hasPermission("android.permission.ACCESS_NETWORK_STATE", context);
    }

    // endregion

    // region Singleton

    /**
     * Singleton
     */
    public static AdsModule getInstance()
    {
        // Always returns the instance created when the class was loaded.
        return instance;
    }

    // endregion
}
