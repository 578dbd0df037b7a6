/*
 * Holds the package name, display name, type string and checked flag that app entries share, and
 * leaves the displayed size to each subclass.
 */
package ixravel.gamebooster.entity;

/**
 * Abstract entity for representing an application.
 */
public abstract class App {

    /**
     * Both getPkgName and getPackageName read this same field, and setPkgName is the only setter
     * for it.
     */
    private String packageName;
    private String name;
    private String type;
    private boolean checked;

    public String getPkgName() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    /**
     * Returns the display name, which stays null until setName is called.
     */
    @Override
    public String toString() {
        return name;
    }
    
    public abstract long getDisplayedSize();
}
