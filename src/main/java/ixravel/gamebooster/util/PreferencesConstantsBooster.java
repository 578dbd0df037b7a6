/*
 * Defines the string key names for boosted-game state and notification settings, with no default
 * values or types attached.
 */
package ixravel.gamebooster.util;

public class PreferencesConstantsBooster {

    public static final String BOOSTER_INIT = "booster_init";
    public static final String FIRST_SCAN_COMPLETE = "first_scan_complete";
    public static final String CURRENT_NOTIF_PACKAGE = "current_notif_package";
    public static final String NOTIFICATION_OPTION = "notification_option";
    public static final String NEW_GAME_PENDING = "new_game_pending";
    public static final String UNINSTALL_PENDING = "uninstall_pending";
}
