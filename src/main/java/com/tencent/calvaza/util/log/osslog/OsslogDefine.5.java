package com.tencent.calvaza.util.log.osslog;

import com.tencent.calvaza.util.log.osslog.define.KVDefines;

/**
 * Holds the keys used when reporting log items. Each KVItemName enum pairs an item name with the
 * KVDefines group it is filed under. AppWake and RealTimeMonitor carry only a key and no group.
 */
public class OsslogDefine {

    /**
     * 推送相关的实时日志
     */
    public enum PushMonitor implements KVItemName {
        /**
         * 推送通道被 发送list 操作
         */
        NOTIFICATION_MANIPULATE("1"),

        /**
         * 在同步的时候发现了app信息, 发现推送通道可以注册了
         */
        DISCOVER_SHOW_BY_SYNC("2"),

        /**
         * 冷启动的时候, ui进程 还是 同步进程
         */
        SYNC_ADAPTER_LAUNCH("3"),
        /**
         * From here on most item names are words, but numeric strings such as "9", "10" and "12"
         * still appear further down. itemName() returns the string, not the constant name or its
         * position, so a new entry needs a string that no other PushMonitor entry uses.
         */
        NETWORK_CHANGE_REGISTER_PUSH("network_change_register_push"),
        ALARM_REGISTER_PUSH("alarm_register_push"),

        /**
         * 登录的时候调用了 gap 注册推送
         */
        LOGIN_REGISTER_PUSH("login_register_push"),
        WAKE_UP_RECEIVER_LAUNCH("wake_up_receiver_launch"),
        SCREEN_ON_OFF_LAUNCH("screen_on_off_launch"),

        /**
         * 同步处理之后启动的gap 服务
         */
        WAKE_UP_LAUNCH("wake_up_launch"),
        JOB_SCHEDULER_LAUNCH("job_scheduler_launch"),
        TILE_LAUNCH("tile_launch"),
        LAUNCH_PUSH_SERVICE("launch_push_service"),
        PUSH_SERVICE_LAUNCH("push_service_launch"),
        /**
         * The reported name is "push_survived_live", which differs from the constant name.
         */
        PUSH_SERVICE_LIVE("push_survived_live"),

        /**
         * 更新通知的信息
         */
        PUSH_PSS("PSS"),
        /**
         * push channel deny
         */
        PUSH_PD("PD"),
        /**
         * The reported name is "begin_config_sync_adapter", without the "_success" that the
         * constant name carries.
         */
        BEGIN_CONFIG_SYNC_ADAPTER_SUCCESS("begin_config_sync_adapter"),
        REGISTER_SYNC_ADAPTER_SUCCESS("9"),
        CONFIG_SYNC_ADAPTER_SUCCESS("config_sync_adapter_success"),
        CONFIG_SYNC_ADAPTER_FAILED("config_sync_adapter_failed"),
        REMOVE_SYNC_ADAPTER_ACCOUNT("10"),
        SYNC_ADAPTER_PENDING("sync_adapter_pending"),
        SYNC_ADAPTER_ACTIVE("sync_adapter_active_process_start"),
        GAP_CONNECTED_TIME("gap_connect_time"),
        GAP_START("12"),
        GAP_CONNECT_SUCC("gap_connect_succ"),
        GAP_BEGIN_CONNECT("gap_begin_connect"),
        GAP_BEGIN_RECONNECT("gap_begin_reconnect"),
        GAP_FISRT_CONNECT_SUCC("gap_first_connect_succ"),
        GAP_RECONECT_SUCC("gap_reconnect_succ"),
        COMPONENT_DISABLED("component_disabled"),
        ENTER_DOZE_MODE("enter_doze_mode"),
        EXIT_DOZE_MODE("exit_doze_mode"),
        PUSH_SEQ_LOST("push_seq_lost"),
        GAP_CONN_PERDAY_FAILED("gap_conn_perDay_failed"),
        GAP_BIND_TOKEN_SUC("gap_bindToken_suc"),
        GAP_BIND_TOKEN_FAILED("gap_bindToken_failed"),
        GAP_UPDATE_CONFIG_REBIND("gap_update_config_rebind"),
        GAP_LOG_CONNECT_PRE_DAY("gap_log_connect_pre_day"),
        RECEIVE_BADGE("receive_badge"),
        DELAY_BADGE("delay_badge"),
        ROM_PUSH_BADGE("rom_push_badge"),
        ROM_PUSH_BADGE_CONTROL("rom_push_badge_control"),
        SET_BADGE_START("set_badge_start"),
        SET_BADGE_DELAY_START("set_badge_delay_start"),
        SET_BADGE_SUCCESS("set_badge_success"),
        SET_BADGE_FAILED("set_badge_failed"),
        CLEAR_BADGE_IGNORED("clear_badge_by_push_ignored"),
        CLEAR_BADGE_BY_PUSH_SUCCESS("clear_badge_by_push_success"),
        CLEAR_BADGE_BY_PUSH_FAILED("clear_badge_by_push_failed"),
        GO_BACKGROUND_SET_BADGE_SUCCESS("go_background_set_badge_success"),
        GO_BACKGROUND_SET_BADGE_FAIL("go_background_set_badge_fail"),
        CLEAR_BADGE_BY_SMARTIAN_SUCCESS("clear_badge_by_smartian_success"),
        CLEAR_BADGE_BY_SMARTIAN_FAILED("clear_badge_by_smartian_failed"),
        PROCESS_START("process_start"),

        GAP_INIT("gap_init"),

        /**
         * 小米推送,向服务器注册 register 操作的结果
         */
        MI_REGISTER("mi_register"),
        /**
         * 小米推送,向服务器注销 unregister 操作的结果
         */
        MI_UNREGISTER("mi_un_register"),
        /**
         * 小米推送,向服务器绑定操作的结果
         */
        MI_BIND_SERVER("mi_bind_svr"),
        /**
         * 华为推送,向服务器注册 register 操作的结果
         */
        HW_REGISTER("hw_register"),
        /**
         * 华为推送,向服务器注销 unregister 操作的结果
         */
        HW_UNREGISTER("hw_un_register"),
        /**
         * 华为推送,向服务器绑定操作的结果
         */
        HW_BIND_SERVER("hw_bind_svr"),

        MI_RECEIVE("mi_receive"),
        HW_RECEIVE("hw_receive"),

        MI_CLICK("mi_click"),

        HW_CLICK("hw_click"),

        PUSH_DECRYPT_FAILED("push_decrypt_failed"),
        PUSH_PARSE_FAILED("push_parse_failed"),
        PUSH_NOTIFY_MAIN_FAILED("push_notify_main_failed"),
        MSG_KEY_CHANGED("msg_key_changed"),
        MSG_SIZE_EXCEED("msg_size_exceed"),
        SESSION_FAILED("session_failed"),
        RECEIVE_PUSH("receive_push"),
        PUSH_NOTIFY_MAIN("push_notify_main"),
        NOTIFY_SERVICE_RECEIVE("notify_service_receive");

        /**
         * The reported value is this string. Reordering or renaming constants leaves it unchanged,
         * while editing a string changes what is reported.
         */
        private final String itemName;

        PushMonitor(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        /**
         * Every PushMonitor item is filed under KVDefines.PushMonitor, whatever its name.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.PushMonitor;
        }
    }

    /**
     * This enum is not a KVItemName. Callers read the raw key through key(), and no KVDefines
     * group is attached.
     */
    public enum AppWake {
        ACTIVE_BADGE("active_badge"),
        ACTIVE_NOBADGE("active_nobadge"),
        LAUNCH_FIRST("launch_first"),
        /**
         * "scheme_", "tile_wake_" and "push_" end in an underscore and are named as prefixes, so
         * none is a complete key on its own. TILE_PREFIX differs from TILE_WAKE ("tile_wake") only
         * by that trailing underscore.
         */
        SCHEME_PREFIX("scheme_"),
        H5_WAKE("h5_wake"),
        TILE_WAKE("tile_wake"),
        TILE_PREFIX("tile_wake_"),
        PUSH_PREFIX("push_"),
        /**
         * These three constants use a key identical to the constant name, mixed case included.
         */
        Wake_With_TalkBack("Wake_With_TalkBack"),
        setting_7("setting_7"),
        setting_0("setting_0");

        private final String key;

        AppWake(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /**
     * Keys here are numeric ids rather than names. They are not declared in ascending order (CRASH
     * 41778 comes before AUDIO_PLAY_FAILED 41747), so look an entry up by key() and never by
     * ordinal() or position. Every key is distinct, and a new one must be too.
     */
    public enum RealTimeMonitor {
        CHAPTER_EPUB_OPEN_FILE_FAILED(40175),
        CHAPTER_EPUB_AES_DECRYPT_FAILED(40176),
        CHAPTER_EPUB_PARSE_INFO_FAILED(40177),

        CHAPTER_TXT_CHAPTER_NOT_RETURN(40178),
        CHAPTER_TXT_NOT_DEFINED(40179),
        CHAPTER_EPUB_NOT_DEFINED(40180),

        JS_ERROR(41280),
        LOGIN_FAIL(41400),
        CRASH(41778),
        AUDIO_PLAY_FAILED(41747),
        LAUNCH_EXCEPTION(42012),
        SAVE_CGI_DATA_ERROR(42272),
        CHAPTER_INDEX_INVALID(42510),
        RN_ERROR(44347);

        private final long key;

        RealTimeMonitor(final long key) {
            this.key = key;
        }

        public long key() {
            return key;
        }
    }

    public interface KVItemName {
        String itemName();

        KVDefines kvDefine();
    }

    /**
     * 文本选中清单项目
     */
    public enum TextSelect implements KVItemName {
        Copy,
        UnderLine,
        UnderLine_0,
        UnderLine_1,
        UnderLine_2,
        UnderLine_Change,
        Review, //写想法
        Review_Send,
        Share,
        Through_Page_And_Sentence_End,
        Through_Next_Page,
        Search,
        Search_Dict_NoResult,
        Search_Dict_Success,
        Search_Baike_NoResult,
        Search_Baike_Success,
        Search_Baike_Click,
        Search_Engine_Click,
        Search_BookStore_Click,
        Reader_ReviewList_Copy,
        Reader_ReviewList_UnderLine,
        Reader_ReviewList_Search,
        Reader_ReviewList_Share,
        Reader_ReviewList_BookMark;

        /**
         * The reported name is built from the constant name, so renaming a constant changes the
         * logged key. For example, Copy reports "Reader_TextSelect_Copy" and Review_Send reports
         * "Reader_TextSelect_Review_Send". The string is rebuilt on every call.
         */
        @Override
        public String itemName() {
            return "Reader_TextSelect_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderTextSelect;
        }
    }

    public enum MyNotes implements KVItemName {
        Notebook_Enter_List,
        Notebook_Search,
        Notebook_Enter_Book,
        Notebook_Enter_Review,
        Notebook_Enter_Note,
        Notebook_Delete,
        Notebook_Export,
        Notebook_Export_Copy,
        Notebook_Only_BookMark;

        private final String itemName;

        /**
         * name() is already set when an enum constructor body runs, so this cached value equals
         * name(). Renaming a constant still renames the reported item.
         */
        MyNotes() {
            itemName = name();
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.MyNotes;
        }
    }

    /**
     * Constant names and reported names often differ. LIST_SHOWED reports
     * "SameTimeReadingListShowed" and DETAIL_SHOWN reports "FriendReadingDetailShowed", so search
     * logs by the string.
     */
    public enum SameTimeReading implements KVItemName {
        LIST_SHOWED("SameTimeReadingListShowed"),
        BOOK_DETAIL_LIST_SHOWED("SameTimeReadingFromBookInfo"),
        USER_PROFILE("SameTimeReadingUserProfile"),
        COMMENT("SameTimeReadingComment"),
        DETAIL_SHOWN("FriendReadingDetailShowed"),
        SameTimeReadingClickDetail("SameTimeReadingClickDetail"),
        ReadDetail_Exp("ReadDetail_Exp"),
        ReadDetail_Review_Clk("ReadDetail_Review_Clk"),
        ReadDetail_Liked("ReadDetail_Liked"),
        ReadDetail_Comment("ReadDetail_Comment"),
        ReadDetail_ClickBook("ReadDetail_ClickBook"),
        SameTimeReadingLiked("SameTimeReadingLiked"),
        SameTimeReading_Exp("SameTimeReading_Exp");

        /**
         * The field is assigned only in the constructor, so each item name is fixed once the enum
         * is loaded.
         */
        private String itemName;

        SameTimeReading(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.SameTimeReading;
        }
    }

    /**
     * Every entry reports under a "ReviewAbstract" prefix, e.g. CLICK reports
     * "ReviewAbstractClick".
     */
    public enum ReviewDigest implements KVItemName {
        CLICK("ReviewAbstractClick"),
        SEND("ReviewAbstractSend"),
        IMAGE("ReviewAbstractImage");

        private String itemName;

        ReviewDigest(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewDigest;
        }
    }

    public enum ReviewRepost implements KVItemName {
        REPOST_OR_REFERENCE_CLICK("Repost_Or_Reference_Click"),
        REPOST_CLICK("Repost_Click"),
        REPOST_CANCEL_CLICK("Repost_Cancel_Click"),
        REFERENCE_CLICK("Reference_Click"),
        REPOST_FAMOUS_CLICK("Repost_Famous_Click"),
        REFERENCE_FAMOUS_CLICK("Reference_Famous_Click");

        private String itemName;

        ReviewRepost(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewRepost;
        }
    }

    public enum ReviewEditor implements KVItemName {
        AT_EDUCE("at_educe"),
        AT_SOMEONE("at_someone"),
        /**
         * 点击text按钮进入写笔记
         */
        ENTER_FORMAT_EDITOR_FROM_BUTTON("enter_format_editor_from_button"),
        /**
         * 选中文本进入写笔记
         */
        ENTER_FORMAT_EDITOR_FROM_SELECT("enter_format_editor_from_select"),
        CLICK_BOLD("click_bold"),
        CLICK_QUOTE("click_quote"),
        CLICK_LIST("click_list"),
        CLICK_HEADER("click_header"),
        CLICK_NOTE("click_note"),
        INSERT_NOTE("insert_note"),

        /**
         * 用text发送了笔记
         */
        SEND_REVIEW_WITH_FORMAT("send_review_with_format"),
        ERROR_TOPIC_RANGE("error_topic_range"),
        ERROR_ATUSER_RANGE("error_atuser_range");

        private String itemName;

        ReviewEditor(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewEditor;
        }
    }

    /**
     * Item names are the constant names verbatim. Renaming a constant changes what is reported;
     * reordering constants does not.
     */
    public enum StoryFeed implements KVItemName {
        Story_Exposure,
        Story_Reddot_Exposure,
        Story_Refresh_Clk,
        Story_Refresh_PullDown,
        Story_Open_Default_Refresh,
        Story_Open_FromOther_WithReddot,
        Story_Open_FromOther_WithoutReddot,
        Story_Open_FromStory_WithReddot,
        Story_Open_FromStory_WithoutReddot,
        Story_StoryToFriends,
        Story_FriendsToStory,
        Story_Detail_From_List,
        Story_Detail_From_NextChapter,
        Story_Detail_From_Contents,
        Story_Detail_From_Recommendation,
        Story_List_Like,
        Story_Detail_Ending_Like,
        Story_Detail_Ending_Share_Moments_Exposure,
        Story_Detail_Ending_Share_Moments,
        Story_Detail_Bottombar_Like,
        Story_Detail_Bottombar_Comment_Clk,
        Story_Detail_Bottombar_WriteComment_Clk,
        Story_Detail_Bottombar_Comment_Release,
        Story_Detail_Bottombar_Share_Clk,
        Story_Detail_Bottombar_Share_RT,
        Story_Detail_Bottombar_Share_Reference,
        Story_Detail_Bottombar_Share_WeChatFriends,
        Story_Detail_Bottombar_Share_WeChatMoments,
        Story_Detail_Bottombar_Share_PrivateChat,
        Story_Detail_Contents,
        Story_Detail_Open_BookDetail_Top,
        Story_Detail_Open_BookDetail_End,
        Story_Detail_AddBookshelf,
        Story_Exposure_BackUser,
        Story_Exposure_BackUser_Even,
        StoryDetail_AdjustFontSize,
        StoryDetail_AdjustFontSize_Bigger,
        StoryDetail_AdjustFontSize_Smaller,
        Video_AutoPlayNext,
        Video_AutoPlayNext_Cancel,

        ReadRecord_Enter,
        ReadRecord_ReadToLiked,
        ReadRecord_Read_Click_Book,
        ReadRecord_Read_Click_Story,
        ReadRecord_Read_Click_Lecture,
        ReadRecord_Liked_Click_Book,
        ReadRecord_Liked_Click_Story,
        ReadRecord_Liked_Click_Lecture,
        ReadRecord_Read_Search,
        ReadRecord_Read_Edit,
        ReadRecord_Read_Edit_ClearAll,
        ReadRecord_Liked_Search,
        ReadRecord_Liked_Edit,
        ReadRecord_Liked_Edit_ClearAll,
        Storyline_GetNewFeeds_Null,
        Storyline_GetRecommendList_Null,
        Storyline_GetVideoList_Null,

        Story_ShortVideo_Exposure,
        Story_ShortVideo_FullScreenPlay,

        ShortVideo_Next_Slide,
        ShortVideo_Next_Auto;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.StoryFeed;
        }
    }

    /**
     * Names are reported exactly as declared, case included. This group mixes lower-case names
     * like "rate_success" with capitalised ones like "Read_Finish_Discuss_Show", and each spelling
     * is a distinct item.
     */
    public enum Rate implements KVItemName {
        book_detail_rate_click,
        read_more_rate_click,
        read_finish_rate_click,
        rate_success,

        Read_Finish_Discuss_Show,
        Read_Finish_Discuss_Click,
        Read_Finish_Comment_Click,
        Read_Finish_Discuss_Show_More,
        Read_Finish_Comment_Show_More,
        Read_Finish_Reply,

        read_finish_comment_show,
        read_finish_click_comment,
        read_finish_click_comment_like,

        read_finish_click_discuss,
        read_finish_click_comment_send,
        read_finish_click_discuss_send,

        BookInfo_HotList_Show,
        BookInfo_HotList_Click,
        HotList_Item_Click,

        Reader_Catalog_Hotlist_Show,
        Reader_Catalog_Hotlist_Click,
        Reader_HotList_Show,
        Reader_HotList_Add,
        Reader_HotList_Share,

        Rate_Edit,
        Rate_Release,

        StoryDetail_HotList_Show,
        StoryDetail_HotList_Add,
        StoryDetail_HotList_Share,

        HotListMode_Enter,
        HotListMode_Last,
        HotListMode_Next,
        HotListMode_Category;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Rate;
        }
    }

    public enum PushBeacon implements KVItemName {
        PushUnReceive("noPush_Days"),
        GAP("gap");

        private String itemName;

        PushBeacon(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        /**
         * Items are filed under KVDefines.Beacon, not under a group named after this enum.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.Beacon;
        }
    }

    public enum ParagraphShare implements KVItemName {
        SHARE_IN_BOOK("BookParagraphShareInBook"),
        SHARE_WECHAT("BookParagraphShareWechat"),
        SHARE_WECHAT_MOMENT("BookParagraphShareWechatMoment"),
        SHARE_SAVE("BookParagraphShareSave"),
        SHARE_WEIBO("BookParagraphShareWeibo"),
        SHARE_QZONE("BookParagraphShareQzone"),
        SHARE_IN_EDITING("BookParagraphShareInEditing");

        private String itemName;

        ParagraphShare(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ParagraphShare;
        }
    }

    /**
     * This enum mixes share and navigation events with timing entries, and all of them are filed
     * under KVDefines.ReviewDetail.
     */
    public enum ReviewDetail implements KVItemName {
        QZONE("ReviewShareImageQzoneInDetail"),
        WEIBO("ReviewShareImageWeiboInDetail"),
        WECHAT("ReviewShareImageWechatInDetail"),
        WECHAT_MOMENT("ReviewShareImageWechatMomentInDetail"),
        ENTER_LIKE_LIST("Enter_Like_List"),
        ENTER_REPOST_LIST("Enter_Repost_List"),
        LIKE_LIST_OR_REPOST_LIST_TO_PROFILE("Like_List_Or_Repost_List_To_Profile"),
        REPOST_LIST_TO_REVIEW_DETAIL("Repost_List_To_Review_Detail"),
        SHARE_CLICK("Review_Share_Click_In_Detail"),
        SHARE_CLICK_LECTURE("Review_Share_Click_Lecture_In_Detail"),
        SHARE_CLICK_USER_FM("Review_Share_Click_UserFM_In_Detail"),
        SHARE_CLICK_SYSTEM_FM("Review_Share_Click_SystemFM_In_Detail"),
        SHARE_LINK_TO_WECHAT_SESSION("Review_Share_Link_To_Wechat_Session_In_Detail"),
        SHARE_LINK_TO_WECHAT_MOMENT("Review_Share_Link_To_Wechat_Moment_In_Detail"),
        SHARE_LINK_TO_CHAT("Review_Share_Link_To_Chat_In_Detail"),
        SHARE_LINK_TO_WEIBO("Review_Share_Link_To_Weibo_In_Detail"),
        SHARE_LINK_TO_QZONE("Review_Share_Link_To_QZone_In_Detail"),
        SHARE_CLICK_FAMOUS("Review_Share_Click_Famous_In_Detail"),
        Review_Push_In_MP_Detail("Review_Push_In_MP_Detail"),
        //评论列表打开时间
        Detail_Create_View_Time("Create_View_Time"),
        /**
         * Timing entries keep the "Detail_" prefix in their reported names, with two exceptions.
         * Detail_Create_View_Time reports "Create_View_Time", and Detail_Simple_Show_Time reports
         * "Detail_Simple_Render_Time".
         */
        Detail_Get_Simple_Data_Time("Detail_Get_Simple_Data_Time"),
        //评论列表首屏打开时间
        Detail_Simple_Show_Time("Detail_Simple_Render_Time"),
        //评论列表页面全屏显示时间
        Detail_Render_Time("Detail_Render_Time"),
        Detail_Repost_Time("Detail_Repost_Time"),
        Detail_Like_Time("Detail_Like_Time"),
        Detail_Comment_Time("Detail_Comment_Time"),
        TurnPage_Frame_Average("TurnPage_Frame_Average"),
        Review_Save_Time("Review_Save_Time");

        private String itemName;

        ReviewDetail(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewDetail;
        }
    }

}
