/*
 * Orders apps alphabetically by display name, ignoring case, by lowercasing both names with the
 * device's default locale before comparing.
 */
package ixravel.gamebooster.entity;

import java.util.Locale;

public class AlphaApp extends AppsApp implements Comparable<AlphaApp> {

    @Override
    public int compareTo(AlphaApp alphaApp) {
        return this.getName().toLowerCase(Locale.getDefault())
                .compareTo(alphaApp.getName().toLowerCase(Locale.getDefault()));
    }
}
