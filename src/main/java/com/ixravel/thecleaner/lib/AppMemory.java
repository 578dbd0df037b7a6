package com.ixravel.thecleaner.lib;

public class AppMemory extends App implements Comparable<AppMemory>
{
    /**
     * -1 means memory use has not been read yet.
     */
    private long usedMemory = -1;

    private int numberOfServices;

    /**
     * To get app's used memory.
     * @return
     */
    public long getUsedMemory ()
    {
        return usedMemory;
    }

    /**
     * Set this app's used memory to usedMemory.
     * @param usedMemory a long: app's used memory in bytes.
     */
    public void setUsedMemory (long usedMemory)
    {
        this.usedMemory = usedMemory;
    }

    /**
     * To get the number of services of the application.
     * @return
     */
    public int getNumberOfServices ()
    {
        return numberOfServices;
    }

    /**
     * Set this application's number of services.
     * @param numberOfServices a int: the number of services belonging to this application.
     */
    public void setNumberOfServices (int numberOfServices)
    {
        this.numberOfServices = numberOfServices;
    }

    @Override
    public int compareTo (AppMemory appMemory)
    {
        // Largest memory use first; the cast to int can wrap for differences beyond the int range.
        return (int) (appMemory.usedMemory - usedMemory);
    }

    @Override
    public long getDisplayedSize()
    {
        return usedMemory;
    }

}
