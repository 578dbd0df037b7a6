/*
 * Stand-in for the Google Play services PendingResult (play-services-base is not on the build):
 * a result that is already computed or is computed on the first await.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final Callable<R> producer;
    private R result;

    public PendingResult(Callable<R> producer) {
        this.producer = producer;
    }

    public synchronized R await(long time, TimeUnit unit) {
        if (result == null) {
            try {
                result = producer.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }
}
