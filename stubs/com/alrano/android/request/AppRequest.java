/*
 * Stand-in for the AlraNo ad server's side of the SDK (its requests), a service that can't be had
 * here. Each request is logged under the tag "AlraNo" and reaches no server: a batch action is
 * answered as a network error, with no actions.
 */
package com.alrano.android.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alrano.android.listener.AppListener;

public class AppRequest {

    private static final String TAG = "AlraNo";

    /**
     * Reports the action (a click) of a transaction.
     */
    public static void requestBatchAction(Context context, String transactionId, Object params,
            String apiKey, boolean isProtected, AppListener listener) {
        Log.i(TAG, "batch action " + transactionId + (isProtected ? " (protected)" : ""));
        listener.onServerSync(null);
    }

    public static void launchTask(AsyncTask<String, ?, ?> task, String[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Calls tracking URLs.
     */
    public static class AppTrackTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            for (String url : urls) {
                Log.i(TAG, "track " + url);
            }
            return null;
        }
    }
}
