/*
 * Stand-in for the Batch SDK's unlock (promo code) service, an outside service that can't be had
 * here. Lifecycle calls do nothing. The service knows no code and has nothing to restore: a redeem
 * or a restore fails, with a network error unless a test sets another reason. Only a test's own
 * call to addCode or setRestoredFeatures makes one succeed, and reset puts it back. Answers
 * arrive later on the main thread, as the service's do.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Batch {

    private Batch() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Unlock {

        private static final Map<String, Offer> codes = new HashMap<>();
        private static List<Feature> restoredFeatures;
        private static FailReason failReason = FailReason.NETWORK_ERROR;

        private Unlock() {
        }

        /**
         * The listener of offers the service pushes; this one pushes none, so it is never called.
         */
        public static void setUnlockListener(BatchUnlockListener listener) {
        }

        public static void redeemCode(final String code, final BatchCodeListener listener) {
            final Offer offer;
            final FailReason reason;
            synchronized (Unlock.class) {
                offer = codes.get(code);
                reason = failReason;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (offer != null) {
                        listener.onRedeemCodeSuccess(code, offer);
                    } else {
                        listener.onRedeemCodeFailed(code, reason, new CodeErrorInfo());
                    }
                }
            });
        }

        public static void restore(final BatchRestoreListener listener) {
            final List<Feature> features;
            final FailReason reason;
            synchronized (Unlock.class) {
                features = restoredFeatures == null ? null : new ArrayList<>(restoredFeatures);
                reason = failReason;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (features != null) {
                        listener.onRestoreSucceed(features);
                    } else {
                        listener.onRestoreFailed(reason);
                    }
                }
            });
        }

        private static void post(Runnable answer) {
            new Handler(Looper.getMainLooper()).post(answer);
        }

        /**
         * Test hook: the service accepts this code and unlocks the offer.
         */
        public static synchronized void addCode(String code, Offer offer) {
            codes.put(code, offer);
        }

        /**
         * Test hook: a restore succeeds with these features.
         */
        public static synchronized void setRestoredFeatures(List<Feature> features) {
            restoredFeatures = features;
        }

        /**
         * Test hook: the reason an unknown code or a restore fails with.
         */
        public static synchronized void setFailReason(FailReason reason) {
            failReason = reason;
        }

        public static synchronized void reset() {
            codes.clear();
            restoredFeatures = null;
            failReason = FailReason.NETWORK_ERROR;
        }
    }
}
