/*
 * An IntentService that runs a pending job request named by an integer id carried in its start
 * intent. createIntent stores the id as an int extra, and onHandleIntent reads it back, with -1 as
 * the default. It then asks JobProxy.Common for the pending request and hands the run to a shared
 * cached thread pool. After the job finishes, the worker passes the intent to
 * PlatformAlarmReceiver.completeWakefulIntent. Most methods also update the static flowCounter and
 * flowState fields.
 */
package com.lanmelix.com.evernote.android.job.v14;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformAlarmService extends IntentService {
    // Counters updated along the control flow; their parity selects branches.
    private static int flowCounter = 0;
    private static int flowState = 1;
    /**
     * Source table for decodeString, which copies a slice of it chosen by offset and length.
     */
    private static char[] encodedChars = new char[] {
    };
    private static final ILogger logger = new Logger( decodeString("", false, new int[]{}).intern());
    /**
     * Static, so one pool serves every service instance and outlives each onHandleIntent call;
     * idle threads are reused and new ones are created on demand, so jobs may run concurrently.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    static {
        // With flowState starting at 1, flowCounter becomes (1 + 49) % 128 = 50.
        flowCounter = (flowState + 49) % 128;
    }

    private static ILogger getLogger() {
        flowState = (flowCounter + 39) % 128;
        ILogger result = logger;
        int next = flowCounter + 25;
        flowState = next % 128;
        if (next % 2 == 0) {
            // Fails with a NullPointerException when the counter is even.
            ((PlatformAlarmService) null).superHashCode();
        }
        return result;
    }

    /**
     * The extra key comes from the same decodeString arguments that onHandleIntent uses, so the
     * two calls must stay identical or the id will not be found.
     */
    static Intent createIntent(Context context, int jobId) {
        Intent intent = new Intent(context, PlatformAlarmService.class);
        intent.putExtra(decodeString("", true, new int[]{}).intern(), jobId);
        flowState = (flowCounter + 109) % 128;
        return intent;
    }

    public PlatformAlarmService() {
        // IntentService uses this name for its worker thread.
        super(PlatformAlarmService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        flowState = (flowCounter + 23) % 128;
        // A null intent is only logged; a failure while logging goes to CaughtExceptionManager.
        if (intent == null) {
            flowState = (flowCounter + 101) % 128;
            try {
                logger.i(decodeString("", false, new int[]{}).intern());
            } catch (Throwable cateExceptionManager) {
                CaughtExceptionManager.handleException(cateExceptionManager);
            }
            return;
        }
        try {
            final int jobId = intent.getIntExtra(decodeString("", true, new int[]{}).intern(), -1);
            final JobProxy.Common common = new JobProxy.Common(this, jobId);
            // Only a non-null request is scheduled; otherwise nothing runs and
            // completeWakefulIntent is not called for this intent.
            final JobRequest request = common.getPendingRequest(true);
            if (!(request == null)) {
                // onHandleIntent returns as soon as the task is submitted, so the job runs outside
                // the IntentService thread.
                EXECUTOR_SERVICE.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            common.executeJobRequest(request);
                        } catch (Throwable th) {
                            CaughtExceptionManager.handleException(th);
                        }
                        // This is a separate try block, so a job that throws still reaches
                        // completeWakefulIntent.
                        try {
                            PlatformAlarmReceiver.completeWakefulIntent(intent);
                        } catch (Throwable th2) {
                            PlatformAlarmService.getLogger().e(th2);
                        }
                    }
                });
            }
        } catch (Throwable cateExceptionManager) {
            // Failures while reading the extra or fetching the request are reported rather than
            // propagated out of the service.
            CaughtExceptionManager.handleException(cateExceptionManager);
        }
    }

    // Decodes a string from encodedChars using the offset, length, adder and rotation in index.
    private static String decodeString(String input, boolean last, int[] index) {
        try {
            byte[] bytes = input != null ? input.getBytes("") : null;
            int _offset = index[0];
            int _length = index[1];
            int _adder = index[2];
            int _rotate = index[3];
            char[] _data = new char[_length];
            // Requires offset + length to lie within encodedChars.
            System.arraycopy(encodedChars, _offset, _data, 0, _length);
            if (!(bytes == null)) {
                char[] _c2 = new char[_length];
                char _lastbyte = 0;
                // Each char is doubled, plus one where the byte is 1, minus the previous output
                // char; for example, values 3 and 5 with bytes 1 and 0 give 7, then 10 - 7 = 3.
                for (int _i = 0; _i < _length; _i++) {
                    if (bytes[_i] == 1) {
                        _c2[_i] = (char) ((_data[_i] << 1) + 1 - _lastbyte);
                        flowCounter = (flowState + 5) % 128;
                    } else {
                        _c2[_i] = (char) ((_data[_i] << 1) - _lastbyte);
                    }
                    _lastbyte = _c2[_i];
                }
                _data = _c2;
            }
            // Rotates left by _rotate; for length 5 and rotate 2, abcde becomes cdeab.
            if (_rotate > 0) {
                char[] temp = new char[_length];
                System.arraycopy(_data, 0, temp, 0, _length);
                System.arraycopy(temp, 0, _data, _length - _rotate, _rotate);
                System.arraycopy(temp, _rotate, _data, 0, _length - _rotate);
            }
            if (last) {
                char[] temp2 = new char[_length];
                flowCounter = (flowState + 61) % 128;
                for (int i3 = 0; i3 < _length; ) {
                    int step = flowCounter + 63;
                    flowState = step % 128;
                    if (step % 2 != 0) {
                        // The odd-step branch fills temp2 from the mirrored index, so for length 3
                        // it reads positions 2, 1, 0.
                        temp2[i3] = _data[_length - i3 - 1];
                        i3++;
                    } else {
                        temp2[i3] = _data[_length >>> i3 ^ 0];
                    }
                }
                _data = temp2;
            }
            if (_adder > 0) {
                for (int i4 = 0; i4 < _length; i4++) {
                    // Subtracts the adder from every char; 70 with adder 3 gives 67.
                    _data[i4] = (char) (_data[i4] - index[2]);
                }
            }
            String result = new String(_data);
            flowState = (flowCounter + 47) % 128;
            return result;
        } catch (Throwable undeclared) {
            // Checked exceptions propagate unchanged without being declared.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is unchecked at runtime, so the original throwable is rethrown as is; the
     * return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Calls the inherited hashCode and skips any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
