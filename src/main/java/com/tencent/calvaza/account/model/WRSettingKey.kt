/*
 * Holds a flat set of compile-time string constants, one per setting or state entry, with no
 * behaviour or state of its own. Callers refer to the constant names, but the string values are
 * what they actually pass around, so the value, not the name, is the part that must stay stable.
 * Values mix lower-case, capitalised and upper-case spellings, and each value here differs from
 * every other.
 */
package com.tencent.calvaza.account.model

/**
 * Every member is a const val, so the compiler copies each string into the code that uses it.
 * Editing a value changes nothing in callers that were already compiled until they are rebuilt.
 */
object WRSettingKey {
    const val AUDIO_PLAY_SPEED = "audio_play_speed"
    const val KEY_WX_FRIEND_STATE = "wx_friend_state"
    const val KEY_WX_FRIEND_SECRET = "wx_friend_secret"
    const val KEY_WX_FRIEND_SECRET_HINT = "wx_friend_secret_hint"
    const val APPLY_UNREAD = "apply_unread"
    const val REVIEW_RECOMMEND = "review_recommend"
    const val FICTION_MUTE = "fiction_mute"
    /**
     * The capital F is part of the value, and string comparison is case-sensitive, so
     * "feedback_unread_count" would be a different string.
     */
    const val FEEDBACK_UNREAD_COUNT = "Feedback_unread_count"
    const val CONFIG_SYNCKEY = "Config_synckey"
    const val FIX_DATA_SYNCKEY = "fix_data_synckey"
    const val WECHAT_FOLLOW_ANNOUNCEMENT = "wechat_follow_announcement"
    const val LAST_LOCAL_TIME = "last_local_time"
    /**
     * The value keeps the camel-case "openApp" in the middle, so it cannot be rebuilt by
     * lower-casing the constant name.
     */
    const val LAST_OPEN_APP_STAMP = "last_openApp_stamp"
    const val EXPIRATION_DATE = "expiration_date"
    const val APP_MEMBERSHIP_RECEIVE_REMAIN_DATA = "app_membership_receive_remain_data"
    const val SHELF_MEMBERSHIP_RECEIVE_IGNORE_DATE = "shelf_membership_receive_ignore_date"
    const val KEY_CURRENT_LOGIN_ACCOUNT = "current_login_account"
    const val PHONE_IMEI_INFO = "phone_imei_info"
    const val READ_TIME_EXCHANGE_UNREAD_COUNT = "read_time_exchange_unread_count"
    /**
     * Name and value do not match here: MY_RANK_MESSAGE holds "read_time_exchange_params", so a
     * text search for this string must use the value.
     */
    const val MY_RANK_MESSAGE = "read_time_exchange_params"
    const val MY_RANK_SECRET = "rank_secret"
    const val MY_RANK_SECRET_HINT = "rank_secret_hint"
    const val MCARD_INFO = "mcard_info"
    /**
     * The name says SYNCK while the value says "sync"; only the value exists at run time.
     */
    const val MCARD_SYNCK_KEY = "mcard_sync_key"
    const val LISTENING_BOOK_ID = "listening_book_id"
    /**
     * Values starting with "Setting_" use a capital S, while SETTING_BONUS further down resolves
     * to lower-case "setting_bonus".
     */
    const val SETTING_NEW_FOLLOW_NOTIFY = "Setting_new_follow_notify"
    const val SETTING_IS_NOTIFICATION_ACCEPT = "Setting_is_notification_accept"
    const val SYS_PUSH_OPEN_GUIDE = "sys_push_open_guide"
    /**
     * These two put the stamp_ and num_ prefixes first in the value, the reverse of the order in
     * their names.
     */
    const val WX_FRIEND_CLOSE_LAST_TIME = "stamp_wx_friend_close"
    const val WX_FRIEND_CLOSE_LAST_NUM = "num_wx_friend_close"
    const val DISCOVER_HAS_DELETE = "Discover_has_delete"
    const val DISCOVER_HAS_NEW = "Discover_has_new"
    const val DISCOVER_ACTIVITY_CARD_GUIDE = "discover_activity_card_guide"
    const val DISCOVER_UPDATED = "Discover_updated"
    const val READING_BOOK_ID = "Reading_book_id"
    const val READING_BOOK_TYPE = "Reading_book_type"
    const val BROWSING_ACTIVITY = "Browsing_activity"
    const val READING_MP_REVIEW_ID = "Reading_mp_review_id"
    const val READING_MPBOOK_REVIEW_ID = "Reading_mpbook_review_id"
    const val DEPOSIT_WX_DISCOUNT = "Deposit_Wx_Discount"
    const val NEED_UPDATE_CONFIG = "Need_Update_Config"
    const val RED_DOT = "Red_Dot"
    const val RED_DOT_FOR_LOG = "Red_Dot_For_Log"
    const val NO_BOOK_NOTES = "no_book_notes"
    /**
     * The value reverses the name's word order as "added_newuser_discover_card".
     */
    const val NEW_USER_DISCOVER_CARD_ADDED = "added_newuser_discover_card"
    const val LAST_READ_BOOK = "Last_Read_Book"
    const val SHELF_UPDATED_BOOK = "Shelf_updated_book"
    const val SHELF_UPDATED_TYPE = "Shelf_updated_type"
    const val APPLY_ARTICLE_BOOK_BETA = "apply_article_book_beta"

    const val STORY_FEED = "story_feed"
    /**
     * WECHAT_UNREAD maps to "follow_unread", which differs from the next two values only by their
     * "ing" and "er" endings, so keep the three distinct when editing.
     */
    const val WECHAT_UNREAD = "follow_unread"
    const val FOLLOWING_UNREAD = "following_unread"
    const val FOLLOWER_UNREAD = "follower_unread"
    const val NOTIFICATION_UNREAD = "notification_unread"
    const val HAS_SHAKEN = "has_shaken"
    const val FRIENDS_RANK_POKE_VIDS = "Friends_rank_poke_vids"
    const val FRIENDS_RANK_LIKE_VIDS = "Friends_rank_like_vids"
    const val READING_STORY_REVIEWID = "Reading_story_reviewId"
    const val READING_STORY_TARGET_REVIEWID = "Reading_story_target_reviewId"
    const val READING_STORY_CHAPTERUID = "Reading_story_chapterUid"
    const val READING_STORY_REVIEW_TYPE = "Reading_story_reviewType"
    const val READING_STORY_HINTS = "Reading_story_hints"
    const val READING_STORY_VIDEO_TYPE = "Reading_story_video_type"
    const val READING_STORY_CUT_TYPE = "Reading_story_cut_type"
    const val BUY_BOOK_HISTORY_TOTAL_COUNT = "buy_book_history_total_count"
    const val MEMBERSHIP_TOTAL_FREE_DAYS = "membership_total_free_days"
    const val CONSUME_RECORD_TOTAL_COUNT = "consume_record_total_count"
    const val MEMBERSHIP_INVALID_TIPS_SHOW_TIME = "membership_invalid_tips_show_time"
    const val READER_STAY_SECONDS = "reader_stay_seconds"
    const val LIMIT_FREE_BOOK_WHETHER_REMIND = "limit_free_book_whether_remind"
    const val LIMIT_FREE_BOOK_REMIND_COUNT = "limit_free_book_remind_count"
    const val SHARE_PICTURE_STYLE = "share_picture_style"
    const val SHARE_PICTURE_COLOR = "share_picture_color"
    const val SHARE_PICTURE_WITH_QRCODE = "share_picture_with_qrcode"
    const val BOOK_STORE_SEARCH_KEYWORD_HISTORY = "book_store_search_keyword_history"
    const val BOOK_STORE_SEARCH_SUGGEST_TAG = "book_store_search_suggestTag"

    const val USER_OFFLINE_SIGNATURE_INFO = "user_offline_signature_info"

    const val MEMBERCARD_PROMOTION = "membercard_promotion"

    /**
     * These two values repeat their constant names in upper case, unlike the snake-case values
     * around them.
     */
    const val HOME_TAB_FOR_STORY = "HOME_TAB_FOR_STORY"
    const val RP_SHOW_TIMES_FOR_STORY_FEED = "RP_SHOW_TIMES_FOR_STORY_FEED"
    const val SETTING_AUTO_FOLLOW = "Setting_auto_follow"//首页自动关注
    const val SETTING_HIDE_OTHER_USER_REVIEWS = "Setting_Hide_Other_User_Reviews"//首页是否隐藏其他用户的笔记
    const val SETTING_LOCK_SCREEN = "Setting_Lock_Screen"//锁屏页开关
    const val SETTING_READING_PAGETURN_ANIMATION = "Setting_Reading_Pageturn_Animation"//阅读器开关
    const val SETTING_VOLUME_PAGE_TURN = "Setting_Volume_Page_Turn"//音量翻页开关
    const val READER_SHARE_CHAPTER_TIPS_SHOW_TIME = "share_chapter_tips_show_time" //读者想见你tips上次显示时间
    const val BOOK_SHELF_SYNC_INDEX = "book_shelf_sync_index"  // 书架同步索引
    const val USE_NATIVE_STORE = "use_native_store"

    const val APP_VERSION_ABOUT_CHECK_TIME = "app_version_about_check_time"
    const val APP_VERSION_OUT_NOTICE_SHOW_TIME = "app_version_out_notice_show_time"
    const val READ_FIFTH_PAGE_COUNT = "read_fifth_page_count"
    const val THROUGH_PAGE_TOAST_SHOW_TIME = "through_page_toast_show_time"
    const val APP_GOTO_COMIC_READER_MODE_COUNT = "app_goto_comic_reader_mode_count"
    const val APP_GOTO_READER_MODE_COUNT = "app_goto_reader_mode_count"
    const val INFINITE_FIELD_GUIDE_ANI_SHOW_TIME = "infinite_field_guide_ani_show_time"
    const val WECHAT_USER_LIST_GRANTED = "wx_user_list_granted"

    const val FM_COLUMN_UPDATE_TIME = "fm_column_update_time"
    const val FM_RED_DOT_SYNCVER = "fm_red_dot_syncver"
    const val LAST_FM_READ_COLUMN_ID = "last_fm_read_column_id"
    const val STORE_UPDATE_TIME = "store_update_time"
    const val LAST_MONITOR_UPLOAD_TIME = "last_monitor_upload_time"
    const val STORY_MP_FONT_SCALE = "story_mp_font_scale"
    const val STORE_GOTO_MARKET_TYPE = "store_goto_market_type"
    const val STORY_FONT_LEVEL = "story_font_level"

    const val STORE_MARKET_SYNCVER = "store_market_syncver"

    const val SETTING_BONUS = "setting_bonus"

    const val REFLUX_SYNCKEY = "reflux_synckey"
    const val REFLUX_BOOK = "reflux_book"
    const val READ_ALOUD_BANNER = "read_aloud_banner"

    const val NOTES_MODE = "notes_mode"

    const val AUDIO_GLOBAL_BUTTON = "audio_global_button"

    const val STORE_SEARCH_LIST = "store_search_list"


    /** 默认的划线样式 */
    const val READER_UNDERLINE_DEFAULT_STYLE = "reader_underline_default_style"

    /**
     * This value is capitalised, while the nearby STORE_SEARCH_LIST is lower case, so the two are
     * separate strings.
     */
    const val STORE_SEARCH_BOOKS_HASMORE = "Store_Search_Books_Hasmore" //是否有更多的服务端搜索记录

    const val LAST_WAKE_TIME = "Last_Wake_Time" //上次任务唤醒的时间

}
