package com.ixravel.thecleaner.lib;

public class AppCache extends App implements Comparable<AppCache>
{
    /**
     * -1 means the cache size has not been measured yet.
     */
    private long cacheSize = -1;

    /**
     * -1 means no explicit order; compareTo then falls back to cache size.
     */
    private int order = -1;

    /**
     * To get this app's cache size.
     * @return
     */
    public long getCacheSize ()
    {
        return cacheSize;
    }

    /**
     * Use to set this app's cache size to cacheSize.
     * @param cacheSize a long: cache size in bytes.
     */
    public void setCacheSize (long cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    @Override
    public int compareTo (AppCache appCache)
    {
        // When this object has an order, higher order values come first; otherwise larger caches
        // come first. The long difference is cast to int, so byte gaps over about 2 GB can wrap.
        if (order >= 0)
            return appCache.getOrder() - order;
        else
            return (int)(appCache.getCacheSize() - cacheSize);
    }

    @Override
    public long getDisplayedSize()
    {
        return cacheSize;
    }

    public int getOrder ()
    {
        return order;
    }

    public void setOrder (int order)
    {
        this.order = order;
    }

}
