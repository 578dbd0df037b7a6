/*
 * Sorts apps alphabetically regardless of letter case, by comparing both names lowercased in the
 * default locale.
 */
package com.ixravel.thecleaner.lib;

import java.util.Locale;

public class AlphaApp extends AppsApp implements Comparable<AlphaApp>
{

    @Override
    public int compareTo (AlphaApp alphaApp)
    {
        return this.getName().toLowerCase(Locale.getDefault()).compareTo(alphaApp.getName().toLowerCase(Locale.getDefault()));
    }
}
