/*
 * Adds one long value to App, which AppAppUsage sorts on; getDisplayedSize here returns 0.
 */
package com.ixravel.thecleaner.lib;

public class AppsApp extends App
{
    private long value;

    public long getValue ()
    {
        return value;
    }

    public void setValue (long value)
    {
        this.value = value;
    }

    @Override
    public long getDisplayedSize()
    {
        return 0;
    }
}
