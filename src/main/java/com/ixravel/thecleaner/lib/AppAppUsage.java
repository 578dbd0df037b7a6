package com.ixravel.thecleaner.lib;

public class AppAppUsage extends AppsApp implements Comparable<AppAppUsage>
{

    @Override
    public int compareTo(AppAppUsage appUsage)
    {
        // Sorts by value descending. The long difference is cast to int, so gaps beyond the int
        // range can wrap and flip the order.
        return (int) (appUsage.getValue() - getValue());
    }

}
