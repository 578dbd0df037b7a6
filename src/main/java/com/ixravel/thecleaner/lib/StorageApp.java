package com.ixravel.thecleaner.lib;

public class StorageApp extends AppsApp implements Comparable<StorageApp> {

    /**
     * Sorts by descending getValue; the difference is cast to int, so it can overflow for gaps
     * beyond the int range.
     */
    @Override
    public int compareTo(StorageApp app) {
        return (int)(app.getValue() - getValue());
    }

}
