package com.ixravel.thecleaner.lib;

/**
 * App of the "sorted by install date" list: its value is the install time in milliseconds, and
 * the newest app comes first.
 */
public class InstallApp extends AppsApp implements Comparable<InstallApp>
{

    @Override
    public int compareTo (InstallApp app)
    {
        // Compared, not subtracted: the difference of two times does not fit in an int.
        if (getValue() == app.getValue())
            return 0;
        return getValue() > app.getValue() ? -1 : 1;
    }
}
