package com.lanmelix.com.evernote.android.job;

/**
 * Thrown when the job manager cannot be created.
 */
public class JobManagerCreateException extends IllegalStateException {
}
