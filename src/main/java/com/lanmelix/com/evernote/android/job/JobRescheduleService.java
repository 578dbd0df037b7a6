/*
 * Checks every stored job request and reschedules those that have gone missing, on the
 * IntentService worker thread. After a ten-second pause it creates a JobManager and reads all
 * requests from its storage. Transient requests are rescheduled when the manager holds no job for
 * their id. Other requests are rescheduled when their API's proxy says the platform has not
 * scheduled them. The static latch links startService to the end of onHandleIntent, and the static
 * counters are stepped modulo 128 as the methods run.
 */
package com.lanmelix.com.evernote.android.job;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class JobRescheduleService extends IntentService {
    private static final String TAG = "JobRescheduleService";

    /**
     * Created with a count of one by startService; onHandleIntent counts it down once, after the
     * reschedule loop, so a waiting thread resumes only once every reschedule has been attempted.
     */
    @VisibleForTesting
    static CountDownLatch latch;
    // State counters that steer the parity-based branches below
    private static int branchCounter;
    /**
     * Both counters are always set by adding a constant and reducing modulo 128, so each stays in
     * 0 to 127.
     */
    private static int branchSeed;
    private static char[] lookupTable;
    private static boolean decodeFromChars;
    private static int charOffset;
    /**
     * With this flag set by the static block, decodeString takes its byte path, which reads the
     * method argument.
     */
    private static boolean decodeFromBytes;
    private static final ILogger logger;

    static {
        branchCounter = 0;
        branchSeed = 1;
        lookupTable = new char[]{};
        decodeFromChars = true;
        charOffset = 292;
        decodeFromBytes = true;
        logger = new Logger(decodeString(null, 127, null, "").intern());
        // Worked number: seed 1 plus 79 is 80, and 80 modulo 128 leaves branchCounter at 80.
        int step = branchSeed + 79;
        branchCounter = step % 128;
    }

    public JobRescheduleService() {
        // IntentService uses this constructor argument as the name of its worker thread.
        super(decodeString(null, 127, null, "").intern());
    }

    static void startService(Context context) {
        try {
            context.startService(new Intent(context, JobRescheduleService.class));
            latch = new CountDownLatch(1);
        } catch (Exception ex) {
            return;
        }
        int step = branchSeed + 77;
        branchCounter = step % 128;
        if (step % 2 != 0) {
            ((JobRescheduleService) null).superHashCode();
        }
    }

    @Override // android.app.IntentService
    protected final void onHandleIntent(Intent intent) {
        int step = branchSeed + 71;
        branchCounter = step % 128;
        decodeString(null, 127, null, "").intern();
        // The sleep blocks only the worker thread, for 10000 ms.
        SystemClock.sleep(10000L);
        JobManager manager;
        try {
            manager = JobManager.create(this);
        } catch (JobManagerCreateException e) {
            // Without a manager the pass ends here and the latch is not counted down.
            return;
        }
        Set<JobRequest> allJobRequests = manager.getJobStorage().getAllJobRequests(null, true);
        int rescheduledCount = 0;
        for (JobRequest jobRequest : allJobRequests) {
            boolean reschedule;
            if (jobRequest.isTransient()) {
                int innerStep = branchCounter + 47;
                branchSeed = innerStep % 128;
                // A transient request counts as missing when getJob returns null for its id.
                reschedule = manager.getJob(jobRequest.getJobId()) == null;
            } else {
                // Other requests ask the proxy of their own job API whether the platform still
                // holds them.
                reschedule = !manager.getJobProxy(jobRequest.getJobApi()).isPlatformJobScheduled(jobRequest);
            }
            if (reschedule) {
                int innerStep = branchSeed + 47;
                branchCounter = innerStep % 128;
                try {
                    // cancelAndEdit, build and schedule run in that order, so each missing request
                    // is scheduled again through the manager's normal path.
                    jobRequest.cancelAndEdit().build().schedule();
                } catch (Exception ex) {
                    // a failed reschedule still counts and does not stop the others
                }
                rescheduledCount++;
            }
        }
        decodeString(null, 127, null, "").intern();
        Object[] logArgs = {rescheduledCount, allJobRequests.size()};
        // This runs only after the loop has finished.
        latch.countDown();
        int endStep = branchSeed + 109;
        branchCounter = endStep % 128;
    }

    /**
     * Builds each output char from the input read back to front: output index 0 uses the last
     * element, so for a length of 3 it reads index 2. Each element, offset by shift, indexes
     * lookupTable, and charOffset is taken from the entry. Any throwable is passed on unchanged
     * through rethrow.
     */
    private static String decodeString(String source, int shift, int[] rawData, String method) {
        try {
            int index = 0;
            byte[] sourceBytes;
            if (method != null) {
                int step = branchCounter + 11;
                branchSeed = step % 128;
                if (step % 2 == 0) {
                    // ISO-8859-1 stores each char up to 0xFF as one byte, so the byte count equals
                    // the string length.
                    sourceBytes = method.getBytes("ISO-8859-1");
                    ((JobRescheduleService) null).superHashCode();
                } else {
                    sourceBytes = method.getBytes("ISO-8859-1");
                }
            } else {
                sourceBytes = null;
            }
            char[] sourceChars;
            if (source != null) {
                int step = branchCounter + 25;
                branchSeed = step % 128;
                sourceChars = source.toCharArray();
            } else {
                sourceChars = null;
            }
            char[] table = lookupTable;
            int offset = charOffset;
            String ret;
            if (decodeFromBytes) {
                int length = sourceBytes.length;
                char[] charArray = new char[length];
                for (; index < length; index++) {
                    int step = branchSeed + 59;
                    branchCounter = step % 128;
                    charArray[index] = (char) (table[sourceBytes[length - 1 - index] + shift] - offset);
                }
                ret = new String(charArray);
            } else if (!decodeFromChars) {
                int length = rawData.length;
                char[] charArray2 = new char[length];
                while (index < length) {
                    // This raw-int path subtracts shift before indexing, while the byte path adds
                    // it.
                    charArray2[index] = (char) (table[rawData[length - 1 - index] - shift] - offset);
                    index++;
                }
                ret = new String(charArray2);
            } else {
                int length = sourceChars.length;
                char[] charArray3 = new char[length];
                int i = 0;
                while (i < length) {
                    int step = branchSeed + 57;
                    branchCounter = step % 128;
                    if (step % 2 != 0) {
                        charArray3[i] = (char) (table[sourceChars[length / 0 % i] + shift] & offset);
                        i += 42;
                    } else {
                        charArray3[i] = (char) (table[sourceChars[length - 1 - i] - shift] - offset);
                        i++;
                    }
                }
                ret = new String(charArray3);
                int step = branchSeed + 41;
                branchCounter = step % 128;
                if (step % 2 != 0) {
                    ((JobRescheduleService) null).superHashCode();
                }
            }
            return ret;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, leaves
        // unchanged; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
