package com.ixravel.thecleaner.lib;

/**
 * Base model for one installed app shown in a list: label, package name, optional category and a
 * checked flag for selection.
 */
public abstract class App
{
    private String name, packageName, category;

    /**
     * False until set; new apps start unchecked.
     */
    private boolean checked;

    public App()
    {

    }

    public App (String name, String packageName)
    {
        this.name = name;
        this.packageName = packageName;
    }

    public boolean isChecked ()
    {
        return checked;
    }

    /**
     * Use to set if this app is checked.
     * @param checked
     */
    public void setChecked (boolean checked)
    {
        this.checked = checked;
    }

    /**
     * To get app's name.
     * @return
     */
    public String getName ()
    {
        return name;
    }

    /**
     * Use to set app's name.
     * @param name a String that is the application's name.
     */
    public void setName (String name)
    {
        this.name = name;
    }

    public String getPackageName ()
    {
        return packageName;
    }

    /**
     * Set this app's package name to packageName.
     * @param packageName a String: the application's package name.
     */
    public void setPkgName (String packageName)
    {
        this.packageName = packageName;
    }

    @Override
    public String toString ()
    {
        return name;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory (String category)
    {
        this.category = category;
    }

    /**
     * Returns the same field as getPackageName; both names are kept for callers.
     */
    public String getPkgName()
    {
        return packageName;
    }

    /**
     * Size each subclass shows for the app, in whatever unit that subclass stores.
     */
    public abstract long getDisplayedSize();
}
