/*
 * Runs jobs handed over by the platform scheduler (API 21+) by looking up the pending request for
 * the job id and running it on a shared thread pool. onStartJob returns true only when work was
 * handed to the pool, and the worker calls jobFinished without a reschedule even if execution
 * throws. onStopJob cancels the matching Job through JobManager when one is found and never asks
 * for a reschedule.
 */
package com.lanmelix.com.evernote.android.job.v21;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cipher.core.BlockCipher;
import com.lanmelix.com.evernote.android.job.Job;
import com.lanmelix.com.evernote.android.job.JobManager;
import com.lanmelix.com.evernote.android.job.JobProxy;
import com.lanmelix.com.evernote.android.job.JobRequest;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(21)
public class PlatformJobService extends JobService {

    private static final int[] DECODE_KEY = new int[]{};

    private static final ILogger logger = new Logger(decode(new int[]{}, 18).intern());

    private static final ExecutorService EXECUTOR_SERVICE;

    static {
        // A cached pool adds threads on demand, so jobs that start together each get a thread
        // instead of queuing behind one another.
        EXECUTOR_SERVICE = Executors.newCachedThreadPool(JobProxy.Common.COMMON_THREAD_FACTORY);
    }

    @Override
    public boolean onStartJob(JobParameters params) {

        final int jobId = params.getJobId();

        final JobProxy.Common common = new JobProxy.Common(this, logger, jobId);
        final JobRequest request = common.getPendingRequest(true, true);

        if (request == null) {
            // No pending request means nothing to run; false tells the system the job is already
            // done.
            return false;
        } else {
            EXECUTOR_SERVICE.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        common.executeJobRequest(request);
                    } finally {
                        // Kept in finally so the system is told the job ended even when
                        // executeJobRequest throws; false asks for no reschedule.
                        jobFinished(params, false);
                    }
                }
            });

            // True tells the system the work goes on elsewhere until jobFinished is called.
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Job job = JobManager.instance().getJob(params.getJobId());
        if (job != null) {
            job.cancel();
            decode(new int[]{}, 23).intern();
        } else {
            decode(new int[]{}, 34).intern();
        }

        return false;
    }

    // decodes an encrypted string, two ints (four chars) per block
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        // Each int packs two chars (high and low 16 bits), so the buffer is twice the input
        // length; length then trims what is returned.
        char[] chars = new char[data.length << 1];
        // Works on a copy so anything process does to its key array leaves DECODE_KEY unchanged.
        int[] key = DECODE_KEY.clone();

        // Reads data[i + 1] each pass, so data needs an even length.
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.process(block, key, false);
            chars[i << 1] = block[0];
            chars[(i << 1) + 1] = block[1];
            chars[(i << 1) + 2] = block[2];
            chars[(i << 1) + 3] = block[3];
        }

        return new String(chars, 0, length);
    }
}
