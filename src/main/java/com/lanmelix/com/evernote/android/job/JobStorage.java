package com.lanmelix.com.evernote.android.job;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The scheduled job requests, by job id.
 */
final class JobStorage {

    private final Map<Integer, JobRequest> requests = new ConcurrentHashMap<>();

    void put(JobRequest request) {
        requests.put(request.getJobId(), request);
    }

    JobRequest get(int jobId) {
        return requests.get(jobId);
    }

    JobRequest remove(int jobId) {
        return requests.remove(jobId);
    }

    /**
     * The requests with the given tag (all for null), without the started ones unless asked.
     */
    Set<JobRequest> getAllJobRequests(String tag, boolean includeStarted) {
        Set<JobRequest> result = new HashSet<>();
        for (JobRequest request : requests.values()) {
            if ((tag == null || tag.equals(request.getTag())) && (includeStarted || !request.isStarted())) {
                result.add(request);
            }
        }
        return result;
    }
}
