/*
 * Holds the string keys that RatingUtils, WidgetUtils and other code pass to the default
 * SharedPreferences, along with byte thresholds, scan frequency codes and their alarm intervals,
 * and skin colour ids. Each key's string value is what gets stored on the device. Renaming a
 * constant is therefore harmless, but changing a string makes the app lose any value already saved
 * under the old key. The int code groups reuse overlapping numbers, so a stored int only has
 * meaning together with the key it was read from.
 */
package com.ixravel.thecleaner.util;

import android.app.AlarmManager;

public class PreferencesConstants {

	public static final String USE_WIDGET_MEMORY = "use_widget_memory";
	/**
	 * 10 * 1024 * 1024L works out to 10,485,760 bytes (10 MiB). The first multiply happens in int,
	 * and the L on the last factor makes the final product a long.
	 */
	public static final long MIN_MEMORY_TO_NOTIFY = 10 * 1024 * 1024L;
	public static final String RESTORE_FAILED = "restore_failed";
	public static final String NUMBER_OF_CLEANES_MEMORY = "number_of_cleanes_memory";
	public static final String NUMBER_OF_CLEANES_STORAGE = "number_of_cleanes_storage";
	/**
	 * These are int identifiers, not durations. Their numeric order does not follow interval
	 * length: NEVER is 13 and EVERY_MONTH is 14. Do not compare codes to rank how often a scan
	 * runs.
	 */
	public static final int SCAN_FREQUENCY_EVERY_2_HOURS = 8;
	public static final int SCAN_FREQUENCY_EVERY_6_HOURS = 9;
	public static final int SCAN_FREQUENCY_EVERY_DAY = 10;
	public static final int SCAN_FREQUENCY_EVERY_SECOND_DAY = 11;
	public static final int SCAN_FREQUENCY_EVERY_WEEK = 12;
	public static final int SCAN_FREQUENCY_NEVER = 13;
	public static final int SCAN_FREQUENCY_EVERY_MONTH = 14;
	
	/**
	 * The intervals are in milliseconds, built from AlarmManager.INTERVAL_HOUR, which is 3,600,000
	 * ms. For example, 2 hours gives 7,200,000 ms and a day gives 86,400,000 ms.
	 */
	public static final long AUTO_SCAN_EVERY_2_HOURS = AlarmManager.INTERVAL_HOUR * 2;
	public static final long AUTO_SCAN_EVERY_6_HOURS = AlarmManager.INTERVAL_HOUR * 6;
	public static final long AUTO_SCAN_EVERY_DAY = 24 * AlarmManager.INTERVAL_HOUR;
	public static final long AUTO_SCAN_EVERY_SECOND_DAY = 2 * 24 * AlarmManager.INTERVAL_HOUR;
	public static final long AUTO_SCAN_EVERY_WEEK = 7 * 24 * AlarmManager.INTERVAL_HOUR;
	/**
	 * A month is treated as exactly 30 days: 30 * 24 * 3,600,000 = 2,592,000,000 ms. That exceeds
	 * Integer.MAX_VALUE, so the value must stay long. It does, because INTERVAL_HOUR is a long.
	 */
	public static final long AUTO_SCAN_EVERY_MONTH = 30 * 24 * AlarmManager.INTERVAL_HOUR;
	public static final String USE_WIDGET_STORAGE = "use_widget_storage";
	public static final String USE_NOTIFICATIONS = "use_notifications";
	/**
	 * 10 * 10 * 1024 * 1024L is 104,857,600 bytes (100 MiB), which is ten times
	 * MIN_MEMORY_TO_NOTIFY.
	 */
	public static final long MIN_STORAGE_TO_NOTIFY = 10 * 10 * 1024 * 1024L;
	public static final String AUTO_CLEAN = "auto_clean";
	public static final String FIRST_INSTALL_TIME = "first_install_time";
	public static final String FREE_THEME_GIFT_ALREADY_SHOWN = "free_theme_gift_already_shown";
	public static final String FREE_THEME = "free_theme";
	public static final String SKIN_COLOR = "skin_color";
	public static final String SHOW_RATING_DIALOG_TIME = "show_rating_dialog_time";
	public static final String NUMBER_OF_LAUNCHES = "number_of_launches";
	public static final String NUMBER_OF_CLEANES_APPS = "number_of_cleanes_apps";
	public static final String NUMBER_OF_CLEANES_CONVERSATIONS = "number_of_cleanes_conversations";
	public static final String TIME = "time";
	public static final String FIRST_RUN = "first_run";
	public static final String USER_TOOK_THEME_OFFER = "user_took_theme_offer";
	
	/**
	 * These are four indexed slots, 0 to 3. Date key n is paired with size key n, so both keys of
	 * a slot must be written and read together. The _m_ set below follows the same layout.
	 */
	public static final String CLEAN_DATE_S_0 = "clean_date_s_0";
	public static final String CLEAN_DATE_S_1 = "clean_date_s_1";
	public static final String CLEAN_DATE_S_2 = "clean_date_s_2";
	public static final String CLEAN_DATE_S_3 = "clean_date_s_3";
	public static final String CLEANED_SIZE_S_0 = "cleaned_size_s_0";
	public static final String CLEANED_SIZE_S_1 = "cleaned_size_s_1";
	public static final String CLEANED_SIZE_S_2 = "cleaned_size_s_2";
	public static final String CLEANED_SIZE_S_3 = "cleaned_size_s_3";
	
	/**
	 * Same four-slot date and size pairing as the _s_ set above, but stored under separate keys.
	 */
	public static final String CLEAN_DATE_M_0 = "clean_date_m_0";
	public static final String CLEAN_DATE_M_1 = "clean_date_m_1";
	public static final String CLEAN_DATE_M_2 = "clean_date_m_2";
	public static final String CLEAN_DATE_M_3 = "clean_date_m_3";
	public static final String CLEANED_SIZE_M_0 = "cleaned_size_m_0";
	public static final String CLEANED_SIZE_M_1 = "cleaned_size_m_1";
	public static final String CLEANED_SIZE_M_2 = "cleaned_size_m_2";
	public static final String CLEANED_SIZE_M_3 = "cleaned_size_m_3";
	public static final String LAST_WIDGET_SCAN_MEMORY = "last_widget_scan_memory";
	public static final String LAST_WIDGET_SCAN_STORAGE = "last_widget_scan_storage";
	public static final String PLUS_ONED = "plus_oned";
	public static final String IDLE_APPS_SCAN_FREQUENCY = "idle_apps_scan_frequency";
	public static final String WIDGETS_LAUNCHES = "widgets_launches";
	public static final String RATING_SHOWN = "rating_shown";
	public static final String ALREADY_RATE_OR_FEEDBACK = "already_rate_or_feedback";
	public static final String LAST_GIFT_THEME = "last_gift_theme";
	public static final String LAST_GIFT_OFFER = "last_gift_offer";
	public static final String HEART_PENDING = "heart_pending";
	public static final String HEART_ALREDY_SHOWN = "heart_alredy_shown";
	public static final String LAST_GIFT_OFFER_TIME = "last_gift_offer_time";
	public static final String HEART_SHOWN_COUNT = "heart_shown_count";
	public static final String BUY_THEME_DIALOG_SHOWN = "buy_theme_dialog_shown";

	public static final String POLICY_SEEN = "policy_seen";
	public static final String IS_PREMIUM = "is_premium";
	public static final String HAS_A_THEME = "has_a_theme";
	public static final String HAS_C_THEME = "has_c_theme";
	public static final String HAS_D_THEME = "has_d_theme";
	public static final String HAS_E_THEME = "has_e_theme";
	public static final String HAS_F_THEME = "has_f_theme";
	/**
	 * The stored string differs from the constant name. Existing saved data is keyed by the
	 * string, so keep the string unchanged.
	 */
	public static final String LAST_SHOWN_GIFT_OPTION = "last_new_gift_option";
	public static final String ALREADY_ACTIVATE_WIDGET_SHOWN = "already_activate_widget_shown";
	public static final String LAST_SOCIAL_SHARE = "last_social_share";
	public static final String OFFER_CAMPAIGN_NUMBER = "offer_campaign_number";
	/**
	 * The stored key carries a gdpr_ prefix that the constant name lacks. Code must always go
	 * through this constant rather than a literal built from the name.
	 */
	public static final String ALLOW_DATA_COLLECTION = "gdpr_allow_data_collection";
	public static final String GDPR_DISCLAIMER_SHOWN = "gdpr_disclaimer_shown";
	public static final String LAUNCHES_BEFORE_UPDATE = "launches_before_update";

	public static final String START_COLLECT_APP_USAGE_TIME = "start_collect_app_usage_time";

	public static final String DOWNLOADS_VIDEOS_CHECKED = "downloads_videos_checked";
	public static final String DOWNLOADS_MUSIC_CHECKED = "downloads_music_checked";
	public static final String DOWNLOADS_PICTURES_CHECKED = "downloads_pictures_checked";
	public static final String DOWNLOADS_APKS_CHECKED = "downloads_apks_checked";
	public static final String DOWNLOADS_OTHERS_CHECKED = "downloads_others_checked";

	/**
	 * The skin ids run from 10 to 15. They overlap the scan frequency codes 10 to 14, so the
	 * SKIN_COLOR key and IDLE_APPS_SCAN_FREQUENCY values must never be mixed.
	 */
	public static final int SKIN_COLOR_A = 10, SKIN_COLOR_B = 11, SKIN_COLOR_C = 12
			, SKIN_COLOR_D = 13, SKIN_COLOR_E = 14, SKIN_COLOR_F = 15;

	/**
	 * With SKIN_COLOR_B as the default, the fallback skin id is 11.
	 */
	public static final int SKIN_COLOR_DEFAULT = SKIN_COLOR_B;

	public static final String BOOSTER_DATA_PERMISSION = "booster_data_permission";

	public static final String ADS_SESSION_TIME = "ads_session_time";

	public static final String APPTURBO_SPLASH = "appturbo_splash";
	public static final String APPGRATIS_CHECK = "appgratis_check";

	public static final String BOOSTER_INIT = "booster_init";
}
