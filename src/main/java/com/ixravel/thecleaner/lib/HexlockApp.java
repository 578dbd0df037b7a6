package com.ixravel.thecleaner.lib;

import java.util.Comparator;

/**
 * App of the app lock's list: its rank in the popular apps (1 is the most popular) and its install
 * time.
 */
public class HexlockApp extends App
{
    /**
     * The most popular app first, that is the lowest rank.
     */
    public static final Comparator<App> AppPopularityComparatorAsc = new Comparator<App>()
    {
        @Override
        public int compare (App app1, App app2)
        {
            return ((HexlockApp) app1).getPopularity() - ((HexlockApp) app2).getPopularity();
        }
    };

    private final long installTime;
    private int popularity;

    public HexlockApp (String label, String packageName, long installTime)
    {
        super(label, packageName);
        this.installTime = installTime;
    }

    public int getPopularity ()
    {
        return popularity;
    }

    public void setPopularity (int popularity)
    {
        this.popularity = popularity;
    }

    public long getInstallTime ()
    {
        return installTime;
    }

    /**
     * The lock list shows no size.
     */
    @Override
    public long getDisplayedSize ()
    {
        return 0;
    }
}
