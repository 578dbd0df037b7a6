package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import com.lanmelix.com.evernote.android.job.v14.JobProxy14;
import com.lanmelix.com.evernote.android.job.v21.JobProxy21;

/**
 * The platform API that runs a job: the JobScheduler from Android 5.0, alarms before.
 */
public enum JobApi {
    V_21, V_14;

    JobProxy getProxy(Context context) {
        return this == V_21 ? new JobProxy21(context) : new JobProxy14(context);
    }
}
