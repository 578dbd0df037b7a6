/*
 * Orders usage entries by their inherited value, largest first, so Collections.sort puts the
 * most-used apps at the front.
 */
package com.ixravel.thecleaner.lib;

public class AppAppUsage extends AppsApp implements Comparable<AppAppUsage>
{

    @Override
    public int compareTo(AppAppUsage appUsage)
    {
        // Sorts by value descending.
        return Long.compare(appUsage.getValue(), getValue());
    }

}
