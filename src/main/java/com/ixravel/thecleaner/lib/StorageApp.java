/*
 * An AppsApp that sorts larger values first: with values 5 and 9, 9 comes first.
 */
package com.ixravel.thecleaner.lib;

public class StorageApp extends AppsApp implements Comparable<StorageApp> {

    /**
     * Sorts by descending getValue.
     */
    @Override
    public int compareTo(StorageApp app) {
        return Long.compare(app.getValue(), getValue());
    }

}
