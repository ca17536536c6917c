/*
 * Collects, as compile-time string constants on one singleton, the keys that name stored settings,
 * counters, sync markers and timestamps, so callers can refer to a constant instead of repeating
 * the literal text.
 */
package com.tencent.calvaza.account

/**
 * Each member is a String const val, so Kotlin inlines the literal at every use site; a changed
 * value reaches other modules only when they are recompiled, and the object holds no state and
 * needs no initialization order.
 */
object WRSettingKey {
    const val APPLY_ARTICLE_BOOK_BETA = "apply_article_book_beta"
    const val APPLY_UNREAD = "apply_unread"
    const val APP_GOTO_COMIC_READER_MODE_COUNT = "app_goto_comic_reader_mode_count"
    const val APP_GOTO_READER_MODE_COUNT = "app_goto_reader_mode_count"
    const val APP_MEMBERSHIP_RECEIVE_REMAIN_DATA = "app_membership_receive_remain_data"
    const val APP_VERSION_ABOUT_CHECK_TIME = "app_version_about_check_time"
    const val APP_VERSION_CODE = "app_version_code"
    const val APP_VERSION_OUT_NOTICE_SHOW_TIME = "app_version_out_notice_show_time"
    const val AUDIO_GLOBAL_BUTTON = "audio_global_button"
    const val AUDIO_PLAY_SPEED = "audio_play_speed"
    /**
     * These three auto-read values are entirely upper case while most neighbours are lower snake
     * case; string comparison is case-sensitive, so the exact casing of each value is what
     * identifies the setting, not the style of the constant name.
     */
    const val AUTO_READ_PAGE_TURN_ANIMATION = "AUTO_READ_PAGE_TURN_ANIMATION"
    const val AUTO_READ_RETURN_OLD_SETTING = "AUTO_READ_RETURN_OLD_SETTING"
    const val AUTO_READ_TIPS_COLOR = "AUTO_READ_TIPS_COLOR"
    const val BOOK_SHELF_SYNC_INDEX = "book_shelf_sync_index"
    const val BOOK_STORE_SEARCH_KEYWORD_HISTORY = "book_store_search_keyword_history"
    const val BOOK_STORE_SEARCH_SUGGEST_TAG = "book_store_search_suggestTag"
    /**
     * Some values start with a capital letter, as here; keep them exactly as written, since
     * "browsing_activity" would be a different key.
     */
    const val BROWSING_ACTIVITY = "Browsing_activity"
    const val BUY_BOOK_HISTORY_TOTAL_COUNT = "buy_book_history_total_count"
    const val CONFIG_SYNCKEY = "Config_synckey"
    const val CONSUME_RECORD_TOTAL_COUNT = "consume_record_total_count"
    const val DEPOSIT_WX_DISCOUNT = "Deposit_Wx_Discount"
    const val DISCOVER_ACTIVITY_CARD_GUIDE = "discover_activity_card_guide"
    const val DISCOVER_HAS_DELETE = "Discover_has_delete"
    const val DISCOVER_HAS_NEW = "Discover_has_new"
    const val DISCOVER_UPDATED = "Discover_updated"
    const val EXPIRATION_DATE = "expiration_date"
    const val FEEDBACK_UNREAD_COUNT = "Feedback_unread_count"
    const val FICTION_MUTE = "fiction_mute"
    const val FIX_DATA_SYNCKEY = "fix_data_synckey"
    const val FM_COLUMN_UPDATE_TIME = "fm_column_update_time"
    const val FM_RED_DOT_SYNCVER = "fm_red_dot_syncver"
    const val FOLLOWER_UNREAD = "follower_unread"
    const val FOLLOWING_UNREAD = "following_unread"
    const val FRIENDS_RANK_LIKE_VIDS = "Friends_rank_like_vids"
    const val FRIENDS_RANK_POKE_VIDS = "Friends_rank_poke_vids"
    const val HAS_SHAKEN = "has_shaken"
    const val HOME_TAB_FOR_STORY = "HOME_TAB_FOR_STORY"
    const val INFINITE_FIELD_GUIDE_ANI_SHOW_TIME = "infinite_field_guide_ani_show_time"
    /**
     * The constant name has a KEY_ prefix that the string lacks; only the right-hand value is what
     * any lookup sees.
     */
    const val KEY_CURRENT_LOGIN_ACCOUNT = "current_login_account"
    const val LAST_FM_READ_COLUMN_ID = "last_fm_read_column_id"
    const val LAST_LOCAL_TIME = "last_local_time"
    const val LAST_MONITOR_UPLOAD_TIME = "last_monitor_upload_time"
    const val LAST_OPEN_APP_STAMP = "last_openApp_stamp"
    const val LAST_READ_BOOK = "Last_Read_Book"
    const val LAST_WAKE_TIME = "Last_Wake_Time"
    const val LIMIT_FREE_BOOK_REMIND_COUNT = "limit_free_book_remind_count"
    const val LIMIT_FREE_BOOK_WHETHER_REMIND = "limit_free_book_whether_remind"
    const val LISTENING_BOOK_ID = "listening_book_id"
    const val MCARD_INFO = "mcard_info"
    /**
     * The name says SYNCK_KEY but the string is "mcard_sync_key"; renaming the constant is
     * harmless, while editing the string would leave any value saved under the old text
     * unreachable by code using the new one.
     */
    const val MCARD_SYNCK_KEY = "mcard_sync_key"
    const val MEMBERCARD_PROMOTION = "membercard_promotion"
    const val MEMBERSHIP_INVALID_TIPS_SHOW_TIME = "membership_invalid_tips_show_time"
    const val MEMBERSHIP_PAYING_EXPIRATION_DATE = "membership_paying_expiration_date"
    const val MP_READ_MODE = "mp_read_mode"
    /**
     * The value "read_time_exchange_params" shares nothing with the name MY_RANK_MESSAGE, so
     * search for the string, not the name, when tracing where this entry is read or written.
     */
    const val MY_RANK_MESSAGE = "read_time_exchange_params"
    const val MY_RANK_SECRET = "rank_secret"
    const val MY_RANK_SECRET_HINT = "rank_secret_hint"
    /**
     * This value mixes underscores with a hyphen; reproduce it character for character wherever
     * the literal is matched outside this object.
     */
    const val NEED_RESET_TRANSLATE_SYNCKEY = "need_reset-translate_synckey"
    const val NEED_UPDATE_CONFIG = "Need_Update_Config"
    const val NEW_USER_DISCOVER_CARD_ADDED = "added_newuser_discover_card"
    const val NOTES_MODE = "notes_mode"
    const val NOTIFICATION_UNREAD = "notification_unread"
    const val NO_BOOK_NOTES = "no_book_notes"
    const val PHONE_IMEI_INFO = "phone_imei_info"
    const val RATE_STYLE = "rate_style"
    /**
     * The stored text is "reate_sync_key", not a form derived from the constant name; it must stay
     * exactly so for entries saved under it to keep matching.
     */
    const val RATE_SYNCK_KEY = "reate_sync_key"
    const val READER_STAY_SECONDS = "reader_stay_seconds"
    const val READER_UNDERLINE_DEFAULT_STYLE = "reader_underline_default_style"
    const val READING_BOOK_ID = "Reading_book_id"
    const val READING_BOOK_TYPE = "Reading_book_type"
    const val READING_MPBOOK_REVIEW_ID = "Reading_mpbook_review_id"
    const val READING_MP_REVIEW_ID = "Reading_mp_review_id"
    const val READING_STORY_CHAPTERUID = "Reading_story_chapterUid"
    const val READING_STORY_CUT_TYPE = "Reading_story_cut_type"
    const val READING_STORY_HINTS = "Reading_story_hints"
    const val READING_STORY_REVIEWID = "Reading_story_reviewId"
    const val READING_STORY_REVIEW_TYPE = "Reading_story_reviewType"
    const val READING_STORY_TARGET_REVIEWID = "Reading_story_target_reviewId"
    const val READING_STORY_VIDEO_TYPE = "Reading_story_video_type"
    const val READ_ALOUD_BANNER = "read_aloud_banner"
    const val READ_FIFTH_PAGE_COUNT = "read_fifth_page_count"
    const val READ_TIME_EXCHANGE_UNREAD_COUNT = "read_time_exchange_unread_count"
    const val RED_DOT = "Red_Dot"
    const val RED_DOT_FOR_LOG = "Red_Dot_For_Log"
    const val REFLUX_BOOK = "reflux_book"
    const val REFLUX_SYNCKEY = "reflux_synckey"
    const val REVIEW_RECOMMEND = "review_recommend"
    const val RP_SHOW_TIMES_FOR_STORY_FEED = "RP_SHOW_TIMES_FOR_STORY_FEED"
    const val SETTING_AUTO_FOLLOW = "Setting_auto_follow"
    const val SETTING_BONUS = "setting_bonus"
    const val SETTING_HIDE_OTHER_USER_REVIEWS = "Setting_Hide_Other_User_Reviews"
    const val SETTING_IS_NOTIFICATION_ACCEPT = "Setting_is_notification_accept"
    const val SETTING_LOCK_SCREEN = "Setting_Lock_Screen"
    const val SETTING_NEW_FOLLOW_NOTIFY = "Setting_new_follow_notify"
    const val SETTING_VOLUME_PAGE_TURN = "Setting_Volume_Page_Turn"
    const val SHARE_PICTURE_COLOR = "share_picture_color"
    const val SHARE_PICTURE_STYLE = "share_picture_style"
    const val SHARE_PICTURE_WITH_QRCODE = "share_picture_with_qrcode"
    const val SHELF_MEMBERSHIP_RECEIVE_IGNORE_DATE = "shelf_membership_receive_ignore_date"
    const val SHELF_UPDATED_BOOK = "Shelf_updated_book"
    const val SHELF_UPDATED_TYPE = "Shelf_updated_type"
    const val SHOULD_STORE_INIT_FROM_LOCAL = "should_store_init_from_local"
    const val STORE_GOTO_MARKET_TYPE = "store_goto_market_type"
    const val STORE_MARKET_SYNCVER = "store_market_syncver"
    const val STORE_SEARCH_BOOKS_HASMORE = "Store_Search_Books_Hasmore"
    const val STORE_SEARCH_LIST = "store_search_list"
    const val STORE_UPDATE_TIME = "store_update_time"
    const val STORY_FEED = "story_feed"
    const val STORY_FONT_LEVEL = "story_font_level"
    const val STORY_FONT_WEIGHT_LEVEL = "story_font_weight_level"
    const val SYS_PUSH_OPEN_GUIDE = "sys_push_open_guide"
    const val THROUGH_PAGE_TOAST_SHOW_TIME = "through_page_toast_show_time"
    const val USER_OFFLINE_SIGNATURE_INFO = "user_offline_signature_info"
    const val WECHAT_FOLLOW_ANNOUNCEMENT = "wechat_follow_announcement"
    const val WECHAT_MP_STATE = "wechat_mp_state"
    /**
     * WECHAT_UNREAD maps to "follow_unread", which differs from "following_unread" and
     * "follower_unread" above; any new key must use a string not already taken here, otherwise two
     * constants would read and overwrite one shared entry.
     */
    const val WECHAT_UNREAD = "follow_unread"
    /**
     * The value begins "wx_" although the constant begins WECHAT_; both prefixes appear in this
     * object, so the constant name does not predict the stored text.
     */
    const val WECHAT_USER_LIST_GRANTED = "wx_user_list_granted"
    /**
     * These two values put the qualifier first ("num_", "stamp_") while the constant names put it
     * last; the pair's strings differ only in that prefix, so a typo in either would silently
     * point at a separate entry.
     */
    const val WX_FRIEND_CLOSE_LAST_NUM = "num_wx_friend_close"
    const val WX_FRIEND_CLOSE_LAST_TIME = "stamp_wx_friend_close"
}
