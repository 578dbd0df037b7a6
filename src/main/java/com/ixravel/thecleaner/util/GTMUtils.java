/*
 * Holds string constants for values fetched from the Tag Manager container, plus the container id
 * that ContainerSingleton loads. Most values spell the constant's name in lower case. They are
 * grouped by feature: gift box, themes, ads, rating prompts, update notices, and social or
 * featured-app offers. Changing a value changes the key or id used wherever the constant is
 * passed; renaming a constant changes nothing at run time.
 */
package com.ixravel.thecleaner.util;

/**
 * keys for values we're getting from GTM
 */
public class GTMUtils {
    /**
     * Keys for the gift offer's timing and for the texts on its featured-app and theme buttons.
     */
    public static final String GIFT_OFFER_TIME = "gift_offer_time";
    public static final String GIFT_FEATURED_APP_BUTTON_TEXT = "gift_featured_app_button_text";
    public static final String GIFT_THEME_BUTTON_TEXT = "gift_theme_button_text";
    /**
     * Unlike its neighbours, this value does not spell the constant's name.
     */
    public static final String RESOLUTION_URL_PREFIX = "xxxxx";
    /**
     * One image key per theme, lettered A to F.
     */
    public static final String THEME_A_IMAGE_URL = "theme_a_image_url";
    public static final String THEME_B_IMAGE_URL = "theme_b_image_url";
    public static final String THEME_C_IMAGE_URL = "theme_c_image_url";
    public static final String THEME_D_IMAGE_URL = "theme_d_image_url";
    public static final String THEME_E_IMAGE_URL = "theme_e_image_url";
    public static final String THEME_F_IMAGE_URL = "theme_f_image_url";
    public static final String PROMO_IMAGE_URL = "promo_image_url";
    public static final String APPTURBO_URL = "appturbo_url";
    public static final String FBOOK_SHARE_LINK = "fbook_share_link";
    public static final String FREE_THEME_GIFT_MESSAGE = "free_theme_gift_message";
    public static final String FREE_THEME_GIFT = "free_theme_gift";
    public static final String CURRENT_VERSION_NUMBER = "current_version_number";
    /**
     * Keys for native ad styles and for when interstitial and native ads appear.
     */
    public static final String LIST_NATIVE_AD_STYLE = "list_native_ad_style";
    public static final String NATIVE_RESULT_STYLE = "native_result_style";
    public static final String INTERSTITIAL_SHOW_MOMENT = "interstitial_show_moment";
    public static final String NATIVE_SHOW_MOMENT = "native_show_moment";
    public static final String NATIVE_AD_SHOW_MOMENT = "native_ad_show_moment";
    public static final String ADS_SESSION_DURATION = "ads_session_duration";
    /**
     * Keys for the minimum memory cleans and the memory and storage thresholds used by the rating
     * prompt.
     */
    public static final String MINIMUM_MEM_CLEANS_FOR_RATING = "minimum_mem_cleans_for_rating";
    public static final String RATING_THRESHOLD_MEMORY = "rating_threshold_memory";
    public static final String RATING_THRESHOLD_STORAGE = "rating_threshold_storage";
    /**
     * Keys for the update notice: the launches before it appears, plus its button text, message,
     * title and target URI.
     */
    public static final String LAUNCHES_BEFORE_UPDATE = "launches_before_update";
    public static final String NEW_UPDATE_BUTTON_TEXT = "new_update_button_text";
    public static final String NEW_UPDATE_MESSAGE = "new_update_message";
    public static final String NEW_UPDATE_TITLE = "new_update_title";
    public static final String NEW_UPDATE_URI = "new_update_uri";
    /**
     * One key per gift option: featured app, premium purchase, theme, social and offerwall.
     */
    public static final String GIFT_OPTION_FEATURED_APP = "gift_option_featured_app";
    public static final String GIFT_OPTION_BUY_PREMIUM = "gift_option_buy_premium";
    public static final String GIFT_OPTION_THEME = "gift_option_theme";
    public static final String GIFT_OPTION_SOCIAL = "gift_option_social";
    public static final String GIFT_OPTION_OFFERWALL = "gift_option_offerwall";
    public static final String USE_AUTO_CLEAN = "use_auto_clean";
    /**
     * Unlike the other constants, this is the container identifier passed to
     * loadContainerPreferNonDefault, not a key inside the container.
     */
    public static final String CONTAINER_ID = "GTM-XXXXXX";
    public static final String BUY_PREMIUM_IMAGE_URL = "buy_premium_image_url";
    public static final String ACTIVATE_WIDGETS_IMAGE_URL = "activate_widgets_image_url";
    public static final String SHOW_FIRST_INTERSTITIAN_AFTER = "show_first_interstitian_after";
    public static final String OFFER_CAMPAIGN_NUMBER = "offer_campaign_number";
    public static final String SHOW_RATING_DIALOG = "show_rating_dialog";
    public static final String SHOW_HOME_BANNER = "show_home_banner";
    public static final String SHOW_GIFT_BOX = "show_gift_box";
    public static final String SHOW_HEART_RATING = "show_heart_rating";
    public static final String AD_GRACE_PERIOD_ACTIVE = "ad_grace_period_active";
    public static final String GIFTBOX_TYPE = "giftbox_type";
    public static final String APP_MANAGER_RARELY_USED_APPS_PERCENTAGE = "app_manager_rarely_used_apps_percentage";
    /**
     * Keys for the home screen interstitial and banner, including their ad unit ids.
     */
    public static final String SHOW_HOME_INTERSTITIAL = "show_home_interstitial";
    public static final String DFP_INTERSTITIAL_UNIT_ID = "dfp_interstitial_unit_id";
    public static final String HOME_INTERSTITIAL_UNIT_ID = "home_interstitial_unit_id";
    public static final String HOME_BANNER_UNIT_ID = "home_banner_unit_id";
    /**
     * Keys describing the social gift option: title, link, URI, id, button text and image.
     */
    public static final String SOCIAL_OPTION_TITLE = "social_option_title";
    public static final String SOCIAL_OPTION_URL = "social_option_url";
    public static final String SOCIAL_OPTION_URI = "social_option_uri";
    public static final String SOCIAL_OPTION_ID = "social_option_id";
    public static final String SOCIAL_OPTION_BUTTON_TEXT = "social_option_button_text";
    public static final String SOCIAL_OPTION_IMAGE_URL = "social_option_image_url";
    /**
     * Keys describing the featured-app gift option, including the package name of the promoted
     * app.
     */
    public static final String GIFT_OPTION_FEATURED_APP_TITLE = "gift_option_featured_app_title";
    public static final String GIFT_OPTION_FEATURED_APP_URI = "gift_option_featured_app_uri";
    public static final String GIFT_OPTION_FEATURED_APP_PACKAGE_NAME = "gift_option_featured_app_package_name";
    public static final String GIFT_OPTION_FEATURED_APP_IMAGE_URL = "gift_option_featured_app_image_url";
    public static final String SHOW_AT_LAUNCHES = "show_at_launches";
    public static final String SOLTARA_ACTIVE = "soltara_active";
    /**
     * Rating dialog keys: the interval between prompts and the minimum storage and memory cleans.
     */
    public static final String SHOW_RATING_DIALOG_INTERVAL = "show_rating_dialog_interval";
    public static final String SHOW_RATING_MIN_STORAGE_CLEAN = "show_rating_min_storage_clean";
    public static final String SHOW_RATING_MIN_MEMORY_CLEAN = "show_rating_min_memory_clean";
}
