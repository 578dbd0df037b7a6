package com.lanmelix.core.util;

/**
 * The states of a task, from creation to its end.
 */
public enum Status {
    Initialize, Pending, Running, FinishedSuccessfully, FinishedWithError
}
