package com.lanmelix.com.evernote.android.job;

/**
 * The work of a job request. It runs on a background thread; cancel() asks it to end early.
 */
public abstract class Job {

    protected abstract void onRunJob();

    public abstract void cancel();
}
