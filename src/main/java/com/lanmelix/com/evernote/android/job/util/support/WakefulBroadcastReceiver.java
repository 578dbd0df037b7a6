package com.lanmelix.com.evernote.android.job.util.support;

/**
 * The job library's wakeful receiver: the support library's, under the name its receivers use.
 */
public abstract class WakefulBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver {
}
