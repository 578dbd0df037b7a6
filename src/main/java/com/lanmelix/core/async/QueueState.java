package com.lanmelix.core.async;

/**
 * The states of an {@link AsyncTaskQueue}.
 */
enum QueueState {
    CREATED, STARTING, RUNNING, QUIT
}
