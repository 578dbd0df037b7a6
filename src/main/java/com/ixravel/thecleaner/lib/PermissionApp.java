/*
 * Adds a permission string to the AlphaApp data and always reports a displayed size of 0.
 */
package com.ixravel.thecleaner.lib;

public class PermissionApp extends AlphaApp {

    private String permission;

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    @Override
    public long getDisplayedSize() {
        return 0;
    }

}
