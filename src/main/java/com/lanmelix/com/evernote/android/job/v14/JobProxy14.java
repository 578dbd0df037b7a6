package com.lanmelix.com.evernote.android.job.v14;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;

/**
 * Plants job requests as alarms for the {@link PlatformAlarmReceiver}, before Android 5.0.
 */
public class JobProxy14 implements JobProxy {

    private final Context context;

    public JobProxy14(Context context) {
        this.context = context;
    }

    @Override
    public void plant(JobRequest request) {
        PendingIntent intent = PendingIntent.getBroadcast(context, request.getJobId(),
                PlatformAlarmReceiver.createIntent(context, request.getJobId()), PendingIntent.FLAG_UPDATE_CURRENT);
        long now = System.currentTimeMillis();
        if (request.getIntervalMs() > 0) {
            alarms().setInexactRepeating(AlarmManager.RTC, now + request.getIntervalMs(), request.getIntervalMs(), intent);
        } else {
            alarms().set(AlarmManager.RTC, now, intent);
        }
    }

    @Override
    public void cancel(int jobId) {
        PendingIntent intent = find(jobId);
        if (intent != null) {
            alarms().cancel(intent);
            intent.cancel();
        }
    }

    @Override
    public boolean isPlatformJobScheduled(JobRequest request) {
        return find(request.getJobId()) != null;
    }

    private PendingIntent find(int jobId) {
        return PendingIntent.getBroadcast(context, jobId, PlatformAlarmReceiver.createIntent(context, jobId),
                PendingIntent.FLAG_NO_CREATE);
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
