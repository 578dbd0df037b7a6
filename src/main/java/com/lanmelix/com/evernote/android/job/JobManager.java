package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Schedules, cancels and keeps the job requests, and knows the jobs that are running. Its
 * creation starts the {@link JobRescheduleService}, which plants again the requests whose
 * platform job is gone.
 */
public final class JobManager {

    private static volatile JobManager instance;

    private final Context context;
    private final JobStorage jobStorage = new JobStorage();
    private final Map<Integer, Job> runningJobs = new ConcurrentHashMap<>();

    private JobManager(Context context) {
        this.context = context;
    }

    public static JobManager create(Context context) throws JobManagerCreateException {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    if (context == null) {
                        throw new JobManagerCreateException();
                    }
                    JobManager manager = new JobManager(context.getApplicationContext());
                    JobRescheduleService.startService(manager.context);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    JobStorage getJobStorage() {
        return jobStorage;
    }

    public Job getJob(int jobId) {
        return runningJobs.get(jobId);
    }

    JobProxy getJobProxy(JobApi api) {
        return api.getProxy(context);
    }

    void schedule(JobRequest request) {
        jobStorage.put(request);
        getJobProxy(request.getJobApi()).plant(request);
    }

    void cancel(int jobId) {
        JobRequest request = jobStorage.remove(jobId);
        if (request != null) {
            getJobProxy(request.getJobApi()).cancel(jobId);
        }
        Job job = runningJobs.get(jobId);
        if (job != null) {
            job.cancel();
        }
    }

    public void cancelAll() {
        for (JobRequest request : jobStorage.getAllJobRequests(null, true)) {
            cancel(request.getJobId());
        }
    }

    void run(JobRequest request, Job job) {
        runningJobs.put(request.getJobId(), job);
        try {
            job.onRunJob();
        } finally {
            runningJobs.remove(request.getJobId());
            request.setStarted(false);
            if (request.getIntervalMs() <= 0) {
                jobStorage.remove(request.getJobId());
            }
        }
    }
}
