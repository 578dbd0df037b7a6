package com.lanmelix.com.evernote.android.job.v21;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;

/**
 * Plants job requests with the JobScheduler, which starts the {@link PlatformJobService}.
 */
@TargetApi(21)
public class JobProxy21 implements JobProxy {

    private final Context context;

    public JobProxy21(Context context) {
        this.context = context;
    }

    @Override
    public void plant(JobRequest request) {
        JobInfo.Builder builder = new JobInfo.Builder(request.getJobId(), new ComponentName(context, PlatformJobService.class));
        if (request.getIntervalMs() > 0) {
            builder.setPeriodic(request.getIntervalMs());
        } else {
            builder.setOverrideDeadline(0);
        }
        scheduler().schedule(builder.build());
    }

    @Override
    public void cancel(int jobId) {
        scheduler().cancel(jobId);
    }

    @Override
    public boolean isPlatformJobScheduled(JobRequest request) {
        for (JobInfo info : scheduler().getAllPendingJobs()) {
            if (info.getId() == request.getJobId()) {
                return true;
            }
        }
        return false;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
