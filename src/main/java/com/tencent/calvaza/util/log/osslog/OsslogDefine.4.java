package com.tencent.calvaza.util.log.osslog;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;
import moai.httpdns.HttpDns;

/**
 * Groups every reported item into enums, one per KVDefines group; each constant supplies the item
 * string and the group it is reported under.
 */
public class OsslogDefine {

    /**
     * Contract for one reportable item: the item string plus the KVDefines group it belongs to.
     * Together they form the report key, so two items may share a string if their groups differ.
     */
    public interface KVItemName {
        /**
         * The exact string sent as the item name. Changing it starts a new series in reports
         * rather than continuing the old one.
         */
        String itemName();

        /**
         * The group whose state key the item is reported under.
         */
        KVDefines kvDefine();
    }

    /**
     * Keys come from name(), so each constant's spelling, including its mixed case, is the
     * reported item string. Renaming a constant changes what is reported.
     */
    public enum OfficialArticle implements KVItemName {

        mp_article_saveInRecord,// 保存阅读页公众号文章
        mp_article_removeFromRecord,// 从阅读页移除公众号文章

        form_wechat_open_calvaza,
        from_wechat_open_calvaza_need_login,
        official_article_enter_count,
        enter_read_from_official_article_list,
        back_to_wechat_from_read,
        enter_official_article_list_from_read,
        delete_official_article_list_from_shelf,
        enter_official_article_list_from_shelf,                     //从书架进入公众号列表
        delete_article_in_official_article_list,                    //在公众号列表中删除文章
        official_article_in_book_detail,                            //书相关文章
        official_article_in_reader_chapter,                         //阅读页相关文章

        official_article_list_click_article,
        like_official_article,
        repost_official_article,
        comment_official_article,

        all_articlelist,                //所有公众号文章列表
        mp_articlelist,                 //公众号文章列表
        qe_articlelist,                 //快报文章列表
        mp_articlelist_add_bookshelf,   //公众号文章列表点击加入书架按钮
        ArticleList_Comment_Clk,        //公众号文章列表点击评论图标
        ArticleList_Comments_View,      //公众号文章列表查看评论详情
        ArticleList_Reading_View,       //公众号文章列表开始阅读
        article_detail_avatar_mp_click, //公众号文章详情页点击mp头像
        video_detail_avatar_mp_click, //公众号视频详情页点击mp头像
        MP_Book_Clk,                    //点击mp书籍
        BookStore_MP_clk,               //点击mp书籍所在的行，从书城首页
        Booksearch_MP_clk,              //点击mp书籍所在的行，从书城搜索分类
        kuaibao_articlelist,            //快报文章列表
        kuaibao_articlelist_add_bookshelf,      //快报列表添加
        mp_article_view,                        //mp文章阅读数
        kuaibao_article_view,                   //快报文章阅读数
        article_detail_avatar_kuaibao_click,    //快报文章详情页点击来源快报图标
        reviewtab_avatar_mp_click,
        reviewtab_avatar_kuaibao_click,
        mp_articlelist_article_click,           //mp文章点击率
        kuaibao_articlelist_article_click,
        reviewtab_mp_article_click,
        reviewtab_kuaibao_article_click,
        kuaibao_article_in_book_detail,
        mp_article_book_click,
        kuaibao_article_book_click,
        repost_kuaibao_article,
        like_kuaibao_article,
        comment_kuaibao_article,
        mp_article_detail_add_bookshelf,//公众号文章点击详情页添加书架按钮
        kuaibao_article_detail_add_bookshelf,
        bookshelf_mp_click,             //点击书架mp book
        bookshelf_kuaibao_click,        //点击书架快报
        discover_mp_click,              //书架发现mp入口点击
        discover_kuaibao_click,

        Mp_Detail_Recommend_Bottom_Show,//公众号详情页显示最火书籍
        Mp_Detail_Recommend_Bottom_Clk, //公众号详情页点击最火书籍
        MP_Detail_Table_Clk,
        MP_Table_Show,
        MP_Table_Clk,
        MP_FriendRead_Show,
        MP_FriendRead_User_Clk,
        ChatStory_FriendRead_Show,
        ChatStory_FriendRead_User_Clk,
        Book_FriendRead_Show,
        Book_FriendRead_User_Clk,
        Lecture_FriendRead_Show,
        Lecture_FriendRead_User_Clk,
        SearchRecording_MP_clk,         //点击mp书籍所在的行，从微讲
        SearchRelated_MP_clk,               //点击mp书籍所在的行，从搜索框下面的浏览
        Searchhot_MP_clk,               //点击mp书籍所在的行，从搜索分类的搜索词
        Profile_MP_clk,                     //点击mp书籍所在的行，从profile
        Works_MP_clk,                       //点击mp书籍所在的行，从profile的作品tab
        BookDetail_MP_clk,              //点击mp书籍所在的行，从书籍详情页的作者tab
        MP_Author_Clk,              //点击mp书籍所在的行，从书籍详情页的作者其他作品tab
        MP_Cover_get_time,  //公众号阅读数，获取封面图片时间
        MP_Cover_update_time, //公众号阅读数，更新封面图片时间
        MP_Cover_delete_time, //公众号阅读数，删除封面图片时间
        MP_Cover_kv_get_time, //公众号阅读数， 获取封面图片时间KV
        MP_Cover_kv_update_time, //公众号阅读数，更新封面图片时间KV
        MP_Cover_kv_delete_time, //公众号阅读数，删除封面图片时间KV
        MP_Cover_kv_error, //公众号阅读数，封面图片更新错误KV
        MpArticle_LastRead_Show,
        MpArticle_LastRead_Click,

        QE_VideoList_Exp,
        QE_VideoList_Exp_From_Video,
        QE_VideoList_Exp_From_BookShelf,
        MP_VideoList_Exp_From_Video,
        QE_VideoList_AddBookshelf;

        @Override
        public String itemName() {
            // Ties the reported key to the constant's identifier, so reordering is harmless but
            // renaming is not.
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.OfficialArticle;
        }
    }

    /**
     * Reports name() verbatim, so these constant names are the item strings.
     */
    public enum H5Action implements KVItemName {
        Share_To_WeChat_Session,
        Share_To_WeChat_Moment,
        Click_More,
        Click_Bottom_Bar,
        Copy_Link,
        Open_Link_With_Browser;


        @Override
        public String itemName() {
            return name();
        }


        @Override
        public KVDefines kvDefine() {
            return KVDefines.H5Action;
        }
    }

    /**
     * Unlike the name()-based enums, the reported string is the constructor argument. A constant
     * can be renamed freely as long as its string is kept.
     */
    public enum ReadArticle implements KVItemName {
        FROM_BOOKSHELF("from_bookshelf"),
        FROM_DETAIL_ARTICLE_BOOK_READING_BTN("from_detail_article_book_reading_btn"),
        FROM_DETAIL_ARTICLE_BOOK_COVER("from_detail_article_book_cover");

        /**
         * Fixed at construction; itemName() returns it unchanged.
         */
        private final String itemName;
        ReadArticle(String name) {
            itemName = name;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReadArticle;
        }
    }

    /**
     * Reported strings use camel case and need not match the constant names, so search reports by
     * the string, not the constant.
     */
    public enum WeekRankShare implements KVItemName {
        WEEKRANK_CARD_SHARE_WX_FRIEND("weekRank_card_share_wxFriend"),
        WEEKRANK_CARD_SHARE_WX_TIMELINE("weekRank_card_share_wxTimeline"),
        WEEKRANK_DETAIL_CLICK_SHARE_BTN("weekRank_detail_click_shareBtn"),
        WEEKRANK_DETAIL_SHARE_WX_FRIEND("weekRank_detail_share_wxFriend"),
        WEEKRANK_DETAIL_SHARE_WX_TIMELINE("weekRank_detail_share_wxTimeline"),
        WEEKRANK_DETAIL_SHARE_WR_FRIEND("weekRank_detail_share_wrFriend"),
        WEEKRANK_DETAIL_SHARE_QQ_ZONE("weekRank_detail_share_qqZone"),
        WEEKRANK_DETAIL_SHARE_WEIBO("weekRank_detail_share_weibo"),
        WEEKRANK_DETAIL_SHARE_SAVE_LOCAL("weekRank_detail_save_local");

        private String itemName;
        WeekRankShare(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.WeekRankShare;
        }
    }

    /**
     * FROM_MY_ARTICLE_INFORMATION and ENTER_COUNT use the same strings as items in DetailArticle.
     * They stay separate only because kvDefine() returns a different group.
     */
    public enum DetailArticleBook implements KVItemName {
        FROM_MY_ARTICLE_INFORMATION("from_my_article_information"),
        FROM_DISCOVER("from_discover"),
        FROM_DETAIL_ARTICLE("from_detail_article"),
        ENTER_COUNT("enter_count"),
        ENTER_READING("enter_reading"),
        ARTICLE_DETAIL_EXPOSURE("article_detail_exposure"),
        ARTICLE_DETAIL_ADD_SHELF("article_detail_add_shelf"),
        ARTICLE_DETAIL_ENTER_ARTICLE("article_detail_enter_article");

        private final String itemName;
        DetailArticleBook(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.DetailArticleBook;
        }
    }

    /**
     * Several strings here differ in spelling from their constant names. The string is what is
     * reported, so leave it as is when touching the constant.
     */
    public enum DetailArticle implements KVItemName {
        FROM_TIMELINE("from_timeline"),
        FROM_RELATED_ARTICLE("from_related_article"),
        FROM_USER_PROFILE("from_user_profile"),
        FROM_MY_ARTICLE_INFORMATION("from_my_article_information"),
        FROM_NOTIFICATION("from_notification"),

        ENTER_COUNT("enter_count"),
        SHARE_WECHAT_FRIEND("share_wechat_friend"),
        SHARE_WECHAT_TIMELINE("share_wechat_timeline"),
        SHARE_PRIVATE_MESSAGE("share_private_message"),
        SHARE_QQ_TIMELINE("share_qq_timeline"),
        SHARE_WEBO("share_webo"),
        REWARD_SHOW_IN_ARTICLE_DETAIL("reward_show_in_article_detial"),
        REWARD_SHOW_IN_READER("reward_show_in_reader"),
        REWARD_IN_ARTICLE_DETAIL("reward_in_article_detail"),
        REWARD_IN_READER("reward_in_reader"),
        CLICK_CHANGE_REWARD_PRICE("click_change_reward_price"),
        REWARD_REMIND_DEPOSIT("reward_remind_deposit"),
        REWARD_CLICK_DEPOSIT("reward_click_deposit"),
        REWARD_DEPOSIT_SUCCESS("reward_deposit_success"),
        REWARD_DEPOSIT_FAIL("reward_deposit_fail"),
        CLICK_REWARD_BUTTON("click_rward_button"),
        COMMENT_AFTER_REWARD ("comment_after_reward");

        private final String itemName;
        DetailArticle(String itemName) {
            this.itemName = itemName;
        }
        @Override
        public String itemName() {
            return itemName;
        }
        @Override
        public KVDefines kvDefine() {
            return KVDefines.DetailArticle;
        }
    }

    /**
     * SCAN_LOGIN and SCAN_LOGIN_SUCCESS share their strings with UserArticle and are kept apart
     * only by the WriteArticle group.
     */
    public enum WriteArticle implements KVItemName{
        PREVIEW_ARTICLE("preview_article"),
        SCAN_LOGIN("scan_login"),
        SCAN_LOGIN_SUCCESS("scan_login_success"),
        TIPS_LESS_LIMIT("tips_less_limit"),
        TIPS_OVER_LIMIT("tips_over_limit"),
        POST_SUCCESS("post_success"),
        TOOBAR_ITEM_BOLD("toobar_item_bold"),
        TOOBAR_ITEM_BLOCk("toobar_item_block"),
        TOOBAR_ITEM_LIST("toobar_item_list"),
        TOOBAR_ITEM_HEAD("toobar_item_head"),
        TOOBAR_ITEM_SELECT_BOOk("toobar_item_select_book"),
        TOOBAR_ITEM_SELECT_IMAGE("toobar_item_select_image"),
        TOOBAR_ITEM_QUOTE_REVIEW("toobar_item_quote_review"),
        SCAN_LOGIN_QR_COST("scan_login_qr_cost"),
        ARTICLE_LIST_USE_PC("article_list_use_pc"),
        CHECKOUT_READER_MODE("checkout_reader_mode"),
        CHECKOUT_PREVIEW_MODE("checkout_preview_mode"),
        CLICK_EDIT_IN_PREVIEW_MODE("click_edit_in_preview_mode"),
        CLICK_PUBLISH_IN_PREVIEW_MODE("click_publish_in_preview_mode"),
        CLICK_EDIT_IN_READER_MODE("click_edit_in_reader_mode"),
        CLICK_PUBLISH_IN_READER_MODE("click_publish_in_reader_mode");

        private final String itemName;
        WriteArticle(String itemName) {
            this.itemName = itemName;
        }
        @Override
        public String itemName() {
            return itemName;
        }
        @Override
        public KVDefines kvDefine() {
            return KVDefines.WriteArticle;
        }
    }

    /**
     * Shares "scan_login" and "scan_login_success" with WriteArticle; the UserArticle group keeps
     * the counts distinct.
     */
    public enum UserArticle implements KVItemName {
        CREATE_ARTICLE_BOOK("create_article_book"),
        WRITE_ARTICLE("write_article"),
        SCAN_LOGIN("scan_login"),
        SCAN_LOGIN_SUCCESS("scan_login_success"),
        EDIT_ARTICLE_BOOK("edit_article_book");

        private final String itemName;
        UserArticle(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.UserArticle;
        }
    }

    /**
     * Network items report name() and all go under KVDefines.Network. The static helpers below
     * pick the item from their arguments so callers pass only a value.
     */
    public enum NetworkVerb implements KVItemName {
        NETWORK_CHANGE_CONNECTED,
        NETWORK_CHANGE_DISCONNECTED,
        NETWORK_CHANGE_CONNECTED_WIFI,
        NETWORK_CHANGE_CONNECTED_MOBILE,
        NETWORK_CHANGE_CONNECTED_TYPE,
        ENABLE_HTTPDNS,
        DISABLE_HTTPDNS,
        DISABLE_HTTPDNS_SYS_PROXY,
        RESOLVE,
        RESOLVE_FAILED,
        LOCAL_RESOLVE,
        LOCAL_RESOLVE_FAILED,
        HTTPDNS_RESOLVE,
        HTTPDNS_RESOLVE_FAILED,
        SET_STREAM_HANDLER_FAILED,
        HTTP_CONNECT_TIME,
        HTTP_TLS_CONNECT_TIME,
        NETWORK_TRAFFIC_MOBILE,
        NETWORK_TRAFFIC_WIFI,
        HTTPDNS_HTTP_IP_COST,// HTTPDNS 由HTTP Server返回IP时的耗时
        HTTPDNS_SYSTEM_IP_COST; // HTTPDNS 由系统dns返回IP时的耗时

        /**
         * Selector values for logConnectTime. Only HTTP_CONNECT is matched explicitly; every other
         * value counts as TLS.
         */
        public static int HTTP_CONNECT = 0;
        public static int HTTP_TLS_CONNECT = 1;

        /**
         * Reports a connection time under HTTP_CONNECT_TIME or HTTP_TLS_CONNECT_TIME. For example,
         * connectType 0 goes to HTTP_CONNECT_TIME, while 1, 2 or -1 all go to
         * HTTP_TLS_CONNECT_TIME.
         */
        public static void logConnectTime(int connectType, double value) {
            // Only the calls for which OsslogCollect.sampling(1000) returns true are reported. The
            // other helpers here report on every call.
            if (OsslogCollect.sampling(1000)) {
                OsslogCollect.logReport(KVDefines.Network.getStateKey(),
                        (connectType == HTTP_CONNECT ? HTTP_CONNECT_TIME : HTTP_TLS_CONNECT_TIME).itemName(), value, true, false);
            }
        }

        /**
         * Reports resolution cost under a separate item per DnsType. Any other DnsType, or null,
         * reports nothing, because only HTTP and SYSTEM are matched and == on null does not throw.
         */
        public static void logHttpDnsHttpCost(double value, HttpDns.DnsType dnsType) {
            // Identity comparison is enough for enum constants and tolerates a null dnsType.
            if (dnsType == HttpDns.DnsType.HTTP) {
                OsslogCollect.logReport(KVDefines.Network.getStateKey(), HTTPDNS_HTTP_IP_COST.itemName(), value, true, false);
            } else if (dnsType == HttpDns.DnsType.SYSTEM){
                OsslogCollect.logReport(KVDefines.Network.getStateKey(), HTTPDNS_SYSTEM_IP_COST.itemName(), value, true, false);
            }
        }

        /**
         * Picks the traffic item from the connection kind: true reports under
         * NETWORK_TRAFFIC_WIFI, false under NETWORK_TRAFFIC_MOBILE. It is not sampled, so every
         * call reports.
         */
        public static void logNetworkTraffic(long value, boolean isWifi) {
            OsslogCollect.logReport(KVDefines.Network.getStateKey(),
                    (isWifi ? NETWORK_TRAFFIC_WIFI : NETWORK_TRAFFIC_MOBILE).itemName(), value, true, false);
        }

        /**
         * The network type goes in as the reported value under one fixed item, not as part of the
         * item name. Each type is therefore a value, not a separate series.
         */
        public static void logNetworkType(int type) {
            OsslogCollect.logReport(KVDefines.Network.getStateKey(), NETWORK_CHANGE_CONNECTED_TYPE.itemName(), type, true, false);
        }

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Network;
        }

        /**
         * Builds a per-key item by appending the key to this constant's name. A null key throws at
         * toUpperCase().
         */
        public void log(String key, double value) {
            // The key is uppercased and each literal dot becomes an underscore; the regex escape
            // makes "." match only a dot. For example, RESOLVE.log("a.b", 5) reports item
            // "RESOLVE_A_B" with value 5. Other characters such as '-' pass through unchanged.
            OsslogCollect.logReport(kvDefine().getStateKey(), itemName() + "_" + key.toUpperCase().replaceAll("\\.", "_"), value, true, false);
        }
    }

    /**
     * Show and hide are separate items, so a red dot's state is reported as two counts rather than
     * one toggled value.
     */
    public enum RedDot implements KVItemName {
        DISCOVER_SHOW("discover_show"),
        DISCOVER_HIDE("discover_hide"),
        SHELF_SHOW("shelf_show"),
        SHELF_HIDE("shelf_hide"),
        TIME_LINE_SHOW("time_line_show"),
        TIME_LINE_HIDE("time_line_hide"),
        TIME_LINE_COUNT_SHOW("time_line_count_show"),
        TIME_LINE_COUNT_HIDE("time_line_count_hide"),
        PERSONAL_SHOW("personal_show"),
        PERSONAL_HIDE("personal_hide"),
        PERSONAL_COUNT_SHOW("personal_count_show"),
        PERSONAL_COUNT_HIDE("personal_count_hide");

        private final String itemName;
        RedDot(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RedDot;
        }
    }

    /**
     * Reports name() verbatim, so the mixed-case constant names here are the reported strings.
     */
    public enum BookInventory implements KVItemName {
        Booklists_Enterance,//公共，书单tab入口点击
        Booklist_Create,//新建，点击创建按钮
        Booklist_Editor_In_Detail,//新建、更新，书单详情页点击编辑按钮
        Booklist_AddReview_In_Editor,//新建，编辑页加入点评
        BooklistDetail_Enterance,//公共，书单详情页入口
        BooklistDetail_Enterance_From_Profile,//公共，profile入口的书单详情页入口
        BooklistDetail_Enterance_From_Discover,//公共，发现页-推荐入口的书单详情页入口
        BooklistDetail_Enterance_From_Booklists,//公共，书单列表入口的书单详情页入口
        Share_To_Discover_In_BooklistDetail,//分享，书单详情页-分享到微信读书的点击
        BooklistDetail_Cancel_Share_Discover,//新建，分享，书单ID，取消公开书单。（流水）
        Share_To_Wechat_Session_In_BooklistDetail,//分享，书单详情页-微信的点击
        Share_To_Wechat_Moment_In_BooklistDetail,//分享，书单详情页-朋友圈的点击
        Share_To_Chat_In_BooklistDetail,//分享，书单详情页-聊天的点击
        Share_To_Sina_In_BooklistDetail,//分享，书单详情页-新浪的点击
        Share_To_QZone_In_BooklistDetail,//分享，书单详情页-QQ空间的点击
        Add_To_Booklist_In_BookDetail,//新建, 书籍详情页加入书单点击
        Add_To_NewBooklist_In_BookDetail,//新建, 书籍详情页新建书单，点击
        Add_To_Booklist_In_BookDetail_Suc,//新建, 书籍详情页加入书单点击。成功
        BooklistDetail_Collect,//新建, 书单详情页点击收藏。（流水，带id）
        BooklistDetail_Cancel_Collect,//新建, 书单详情页点击取消收藏。（流水，带id）
        Booklist_Create_From_Scheme,//新建，外链创建书单会话。
        Booklist_Save_From_Scheme,//新建, 书单外链保存到微信读书
        Add_Outer_Book_To_Booklist_In_Search_List,//新建, 搜索结果页直接加到书单
        Add_Outer_Book_To_Booklist_In_BookDetail,//新建, 书籍详情页加入书单（非微信读书书籍）
        Add_Outer_Book_To_Booklist_In_BookDetail_Suc,//新建, 书籍详情页加入书单（非微信读书书籍 成功）
        Booklist_On_Error;

        /**
         * Renaming any BookInventory constant changes its reported item string.
         */
        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookInventory;
        }
    }

    /**
     * Mixes event items (corruption, repair result, low-storage thresholds) with size items. The
     * size items carry a file size as the reported value rather than a count.
     */
    public enum Database implements KVItemName {
        DATABASE_CORRUPTION("database_corruption"),// 发生异常
        DATABASE_CORRUPTION_REPAIR_SUCCESS("database_corruption_repair_success"),// 修复成功
        DATABASE_CORRUPTION_REPAIR_FAILED("database_corruption_repair_failed"),// 修复失败

        INTERNAL_STORAGE_LESS_THAN_NOTIFY_THRESHOLD("internal_storage_less_than_notify_threshold"),
        INTERNAL_STORAGE_LESS_THAN_EXIT_THRESHOLD("internal_storage_less_than_exit_threshold"),
        EXTERNAL_STORAGE_LESS_THAN_NOTIFY_THRESHOLD("external_storage_less_than_notify_threshold"),
        DATABASE_WRREADER_SIZE("database_wrreader_size"), // 数据库WRReader文件大小
        DATABASE_WRBOOK_SIZE("database_wrbook_size");//数据库WRBook文件大小

        private final String itemName;
        Database(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Database;
        }
    }

    /**
     * Reported strings use a capitalised form that differs from the constant names; keep the
     * strings as they are when editing.
     */
    public enum BlackUser implements KVItemName {
        BLACK_USER_AT_PROFILE("Black_User_At_Profile"),
        UNBLACK_USER_AT_PROFILE("Unblack_User_At_Profile"),
        SHOW_BLACKUSER_TOAST("Show_Blackuser_Toast"),
        UNBLACK_USER_AT_LIST("Unblack_User_At_List");

        private final String itemName;
        BlackUser(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BlackUser;
        }
    }

    /**
     * Several strings here match their constant names exactly, while others are lower case. In
     * every case the constructor argument is what is reported.
     */
    public enum InviteFriend implements KVItemName {

        /**
         * 邀请好友兑换阅币入口的展示
         */
        SHOW_EXCHANGE_ENTER("show_exchange_enter"),
        /**
         * 从邀请好友兑换阅币入口进入的
         */
        ENTER_FROM_EXCHANGE("enter_from_exchange"),
        /**
         * 邀请好友赚阅币入口的展示
         */
        SHOW_ACCOUNT_ENTER("show_account_enter"),
        /**
         * 从邀请好友赚阅币入口进入的
         */
        ENTER_FROM_ACCOUNT("enter_from_account"),
        /**
         * 分享的微信好友的
         */
        SHARE_TO_WECHAT_FRIEND("share_to_wechat_friend"),
        /**
         * 分享到朋友圈的
         */
        SHARE_TO_WECHAT_TIMELINE("share_to_wechat_timeline"),
        /**
         * 邀请通过提现阅币的好友的
         */
        SHARE_SUCCESS_TO_FRIEND("share_success_to_friend"),
        /**
         * 分享到朋友圈成功的
         */
        SHARE_SUCCESS_TO_TIMELINE("share_success_to_timeline"),
        /**
         * 每日分享页面曝光
         */
        Share_to_Single_WechatFriend_Exp("Share_to_Single_WechatFriend_Exp"),
        /**
         * 每日分享点击分享微信好友
         */
        Share_to_Single_WechatFriend_Clk("Share_to_Single_WechatFriend_Clk"),
        /**
         * 邀请好友赚阅币书屋入口展示
         */
        Invite_Friend_Account_Exp("Invite_Friend_Account_Exp"),
        /**
         * 邀请好友赚阅币书屋入口点击
         */
        Invite_Friend_Account_Clk("Invite_Friend_Account_Clk"),
        /**
         * 邀请好友领阅币书屋入口展示
         */
        Invite_Friend_Coin_Exp("Invite_Friend_Coin_Exp"),
        /**
         * 邀请好友领阅币书屋入口点击
         */
        Invite_Friend_Coin_Clk("Invite_Friend_Coin_Clk");


        private final String itemName;
        InviteFriend(String itemName) {
            this.itemName = itemName;
        }
        @Override
        public String itemName() {
            return itemName;
        }
        @Override
        public KVDefines kvDefine() {
            return KVDefines.InviteFriend;
        }
    }

    /**
     * Two ways to start feedback, each counted under its own item in the FeedBack group.
     */
    public enum FeedBack implements KVItemName {

        START_FEEDBACK_OLD("Start_FeedBack_Old"),
        START_FEEDBACK_CHAT("Start_FeedBack_Chat");

        private final String itemName;
        FeedBack(String itemName) {
            this.itemName = itemName;
        }
        @Override
        public String itemName() {
            return itemName;
        }
        @Override
        public KVDefines kvDefine() {
            return KVDefines.FeedBack;
        }
    }

}
