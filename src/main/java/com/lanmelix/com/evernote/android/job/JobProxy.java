package com.lanmelix.com.evernote.android.job;

import android.content.Context;

import com.lanmelix.core.log.ILogger;

import java.util.concurrent.ThreadFactory;

/**
 * Plants job requests with a platform API, and runs them when the platform starts them.
 */
public interface JobProxy {

    void plant(JobRequest request);

    void cancel(int jobId);

    boolean isPlatformJobScheduled(JobRequest request);

    /**
     * What the platform services share: finding the request of a started job and running it.
     */
    final class Common {

        public static final ThreadFactory COMMON_THREAD_FACTORY = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        };

        private final Context context;
        private final int jobId;

        public Common(Context context, int jobId) {
            this(context, null, jobId);
        }

        public Common(Context context, ILogger logger, int jobId) {
            this.context = context;
            this.jobId = jobId;
        }

        public JobRequest getPendingRequest(boolean cleanUpTransient) {
            return getPendingRequest(cleanUpTransient, false);
        }

        /**
         * The stored request of the job, or null if there is none or it runs already. A
         * transient request is taken out of the storage when cleanUpTransient is set; a marked
         * request counts as started.
         */
        public JobRequest getPendingRequest(boolean cleanUpTransient, boolean markStarting) {
            JobStorage storage = JobManager.create(context).getJobStorage();
            JobRequest request = storage.get(jobId);
            if (request == null || request.isStarted()) {
                return null;
            }
            if (cleanUpTransient && request.isTransient()) {
                storage.remove(jobId);
            }
            if (markStarting) {
                request.setStarted(true);
            }
            return request;
        }

        public void executeJobRequest(JobRequest request) {
            Job job;
            try {
                job = request.getJobClass().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            JobManager.create(context).run(request, job);
        }
    }
}
