/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter (Jake Wharton's library, not served as a jar):
 * a pager adapter that gives each page an indicator icon.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
