package com.lanmelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmelix.com.evernote.android.job.JobManager;

/**
 * The SDK's receiver, declared disabled and enabled by {@link ReceiverRegistrar} while the SDK
 * runs: after the device boots it creates the job manager, which reschedules the stored jobs.
 */
public class JobReceiverType extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JobManager.create(context);
    }
}
