package com.lanmelix.com.evernote.android.job;

/**
 * The work of a job request. It runs on a background thread and should end early once canceled.
 */
public abstract class Job {

    private volatile boolean canceled;

    protected abstract void onRunJob();

    public final void cancel() {
        canceled = true;
    }

    protected final boolean isCanceled() {
        return canceled;
    }
}
