package com.lanmelix.com.evernote.android.job;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A job to run: its job class, run once or every interval, through a platform API.
 */
public final class JobRequest {

    private static final AtomicInteger lastJobId = new AtomicInteger();

    private final int jobId;
    private final String tag;
    private final Class<? extends Job> jobClass;
    private final long intervalMs;
    private final boolean transientJob;
    private final JobApi jobApi;
    private volatile boolean started;

    private JobRequest(JobRequest request) {
        jobId = lastJobId.incrementAndGet();
        tag = request.tag;
        jobClass = request.jobClass;
        intervalMs = request.intervalMs;
        transientJob = request.transientJob;
        jobApi = request.jobApi;
    }

    public int getJobId() {
        return jobId;
    }

    String getTag() {
        return tag;
    }

    Class<? extends Job> getJobClass() {
        return jobClass;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public boolean isTransient() {
        return transientJob;
    }

    public JobApi getJobApi() {
        return jobApi;
    }

    boolean isStarted() {
        return started;
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Cancels this request and returns a builder for a new one with the same settings.
     */
    public Builder cancelAndEdit() {
        JobManager.instance().cancel(jobId);
        return new Builder(this);
    }

    /**
     * Stores the request and plants it with its platform API.
     *
     * @return the job id
     */
    public int schedule() {
        JobManager.instance().schedule(this);
        return jobId;
    }

    public static final class Builder {
        private final JobRequest request;

        private Builder(JobRequest request) {
            this.request = request;
        }

        public JobRequest build() {
            return new JobRequest(request);
        }
    }
}
