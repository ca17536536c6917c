package com.tencent.calvaza.util.log.osslog;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;

public class OsslogDefine {


    /**
     * Pairs one logged event string with the KVDefines group it is reported under. Two items may
     * share a string only if their groups differ.
     */
    public interface KVItemName {
        /**
         * The exact string recorded for this event. Changing it makes the event show up under a
         * new name.
         */
        String itemName();
        /**
         * The group this item is reported under. Every constant of an implementing enum returns
         * the same group.
         */
        KVDefines kvDefine();
    }

    /**
     * Item names are explicit strings, so renaming a constant keeps the logged value. All four
     * report under KVDefines.BookChapterShare.
     */
    public enum BookChapterShare implements KVItemName {
        QZONE("BookChapterShareQzone"),
        WEIBO("BookChapterShareWeibo"),
        WECHAT("BookChapterShareWechat"),
        WECHAT_MOMENT("BookChapterShareWechatMoment");

        private String itemName;

        BookChapterShare(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookChapterShare;
        }
    }

    /**
     * The deprecated constants still carry their original strings and the same OnlyRead group, so
     * anything still logging them produces the same records as before.
     */
    public enum OnlyRead implements KVItemName {

        ENTER_ONLY_READ("enter_only_read"),
        ONLY_READ_CLICK_POPUP_BUTTON("only_read_click_popup_button"),
        @Deprecated
        ONLY_READ_CLICK_BOOK_INFO_BUTTON("only_read_click_book_info_button"),
        @Deprecated
        ONLY_READ_CLICK_ADD_BOOK_BUTTON("only_read_click_add_book_button"),
        @Deprecated
        ONLY_READ_CLICK_BUY_BOOK_BUTTON("only_read_click_buy_book_button"),
        @Deprecated
        ONLY_READ_CLICK_REVIEW_BUTTON("only_read_click_review_button"),
        @Deprecated
        ONLY_READ_BUY_BOOK_SUCCESS("only_read_buy_book_success");



        private String itemName;

        OnlyRead(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.OnlyRead;
        }

    }

    /**
     * Explicit strings decouple the logged names from the constant identifiers.
     */
    public enum ContentSearch implements KVItemName {
        CLICK_SEARCH_RESULT("click_search_result"),
        ENTER_KEYWORD_AND_CLICK("enter_keyword_and_click"),
        CLICK_SEARCH_ENTRANCE("click_search_entrance");

        private String itemName;

        ContentSearch(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ContentSearch;
        }
    }

    /**
     * Item names here are the numeric strings "0" and "1" rather than descriptive text. They are
     * kept as given, so the logged values stay the same.
     */
    public enum GuideAPPStore implements KVItemName {
        SHOW_GUIDE_RANK_BUTTON("0"),
        CLICK_GUIDE_RANK_BUTTON("1");

        private String itemName;

        GuideAPPStore(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.GuideAPPStore;
        }
    }

    /**
     * Both items report under KVDefines.CertifiedAuthor with explicit snake_case strings.
     */
    public enum CertifiedAuthor implements KVItemName{
        FOLLOW_CERTIFIED_AUTHOR("follow_certified_author"),
        BOOK_DETAIL_CLICK_CERTIFIED_AUTHOR("book_detail_click_certified_author");


        private String itemName;

        CertifiedAuthor(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.CertifiedAuthor;
        }
    }

    /**
     * itemName() returns name(), so the constant's identifier is the logged string. Renaming a
     * constant, including fixing its spelling, changes the key that gets recorded.
     */
    public enum ReviewTopic implements KVItemName{
        TopicReviewStartInput,
        SelectRecommentTopic,
        PostTopicReview,
        TopicReviewListShowed,
        TopicReviewListWriteReivew,
        TopicReviewListPostReview,

        TopicShareClick,
        TopicShareWechat,
        TopicShareWechatInScene,
        TopicShareWeibo,
        TopicShareQzone;



        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewTopic;
        }
    }

    /**
     * Reported under KVDefines.ReviewShareImage, a group whose name differs from this enum's.
     */
    public enum ReviewShareItem implements KVItemName {
        SHARE_IN_TIMELINE("ReviewShareImageInTimeline"),
        IMAGE_SHARE_IN_REVIEW_DETAIL("ReviewShareImageInDetail"),
        REVIEW_SHARE_IMAGE_GUIDE("ReviewShareImageGuide"),
        REVIEW_SHARE_IMAGE_QZONE("ReviewShareImageQzoneInReading"),
        REVIEW_SHARE_IMAGE_WEIBO("ReviewShareImageWeiboInReading"),

        TEMPLATE1("ReviewShareImageTmp1"),
        TEMPLATE2("ReviewShareImageTmp2"),
        TEMPLATE3("ReviewShareImageTmp3"),
        TEMPLATE4("ReviewShareImageTmp4"),
        IMAGE_SAVE("ReviewShareImageSave"),
        SHARE_WECHAT("ReviewShareImageWechat"),
        SHARE_MOMENT("ReviewShareImageWechatMoment"),
        /**
         * "CancelQRCode" is also used by BookContentShareItem.CANCEL_QR_CODE. The two are told
         * apart only by kvDefine(), ReviewShareImage here versus BookContentShareImage there.
         */
        CANCEL_QR_CODE("CancelQRCode");

        private String itemName;

        ReviewShareItem(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewShareImage;
        }
    }

    /**
     * Reported under KVDefines.BookContentShareImage, not a group named after this enum.
     */
    public enum BookContentShareItem implements KVItemName {
        SHARE_IN_BOOK("BookContentShareImageInBook"),

        TEMPLATE1("BookContentShareImageTmp1"),
        TEMPLATE2("BookContentShareImageTmp2"),
        TEMPLATE3("BookContentShareImageTmp3"),
        TEMPLATE4("BookContentShareImageTmp4"),
        IMAGE_SAVE("BookContentShareImageSave"),
        SHARE_WECHAT("BookContentShareImageWechat"),
        SHARE_MOMENT("BookContentShareImageWechatMoment"),
        SHARE_QZONE("BookContentShareImageQzone"),
        SHARE_WEIBO("BookContentShareImageWeibo"),
        /**
         * Shares its string with ReviewShareItem.CANCEL_QR_CODE. kvDefine() returning
         * BookContentShareImage is what separates the two.
         */
        CANCEL_QR_CODE("CancelQRCode");



        private String itemName;

        BookContentShareItem(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookContentShareImage;
        }
    }

    /**
     * Does not implement KVItemName, so it carries no item string or group. Only the int from
     * key() identifies the event, and the keys run from 1 to 5 with no 0.
     */
    public enum PushLogItem {
    // 推送事件项
        CLICK(1),
        RECEIVE(2),
        SHOWN(3),
        CANCEL(4),
        WAKEUP(5);

        private final int key;

        PushLogItem(int key) {
            this.key = key;
        }

        public int key() { return key; }
    }

    /**
     * Each constant's string is passed explicitly, so the Java identifier can be renamed without
     * changing the logged name. The string itself must not change.
     */
    public enum UserFollow implements KVItemName {
        FOLLOWING_OPEN("Following_Open"),
        MY_FOLLOWING_OPEN("MyFollowing_Open"),
        WECHAT_FRIENDS_OPEN("WeChatFriends_Open"),
        FOLLOW_CLICK("Follow_Click"),
        FOLLOW_CLICK_APPLY("Follow_Click_Apply"),
        FOLLOW_CLICK_APPLY_FOLLOWER("Follow_Click_Apply_Follower"),
        FOLLOW_CLICK_APPLY_PROFILE("Follow_Click_Apply_Profile"),
        Follow_Click_Apply_ReadingTodayRecommend("Follow_Click_Apply_ReadingTodayRecommend"),

        MYFOLLOWING_UNFOLLOW_CONFIRM("MyFollowing_Unfollow_Confirm"),                 // 我的关注：取消关注确认
        MYFOLLOWING_BREAKRELATIONSHIP_CONFIRM("MyFollowing_BreakRelationship_Confirm"), // 我的关注：解除好友关系确认

        Follower_ApplyFollow_Agree("Follower_ApplyFollow_Agree"),   //同意粉丝的关注申请
        Follower_ApplyFollow_Ignore("Follower_ApplyFollow_Ignore"), //忽略粉丝的关注申请
        WECHATFRIENDS_OPEN_AUTOLOGIN("WeChatFriends_Open_AutoLogin"),                //自动登陆微信
        WECHATFRIENDS_OPEN_AUTOLOGIN_SUCC("WeChatFriends_Open_AutoLogin_Succ"),      //自动登陆微信成功
        WECHATFRIENDS_OPEN_AUTOLOGIN_FAIL("WeChatFriends_Open_AutoLogin_Fail"),      //自动登陆微信失败
        WECHATFRIENDS_MANAGE("WeChatFriends_Manage"),                                //微信关注管理
        WECHATFRIENDS_MANAGE_FOLLOW("WeChatFriends_Manage_Follow"),                  //微信好友列表 关注人
        WECHATFRIENDS_MANAGE_UNFOLLOW("WeChatFriends_Manage_UnFollow"),              //微信好友列表 取消关注
        WECHATFRIENDS_MANAGE_BREAKRELATIONSHIP("WeChatFriends_Manage_BreakRelationship"),//微信好友列表 解除好友关系

        UNFOLLOW_ON_MUTUAL_IN_MY_FOLLOWING("MyFollowing_Unfollow_On_Mutual"),              // 我的关注：互相关注情况下取消关注
        UNFOLLOW_ON_UNIDIRECTION_IN_MY_FOLLOWING("MyFollowing_Unfollow_On_Unidirection"),  // 我的关注：单向关注情况下取消关注

        FOLLOW_IN_MY_FOLLOWING("MyFollowing_Follow"), // 我的关注：关注
        FOLLOW_IN_USER_PROFILE("UserProfile_Follow"), // 用户主页中关注
        UNFOLLOW_IN_USER_PROFILE("UserProfile_Unfollow"), // 用户主页中取消关注
        UNFOLLOW_CONFIRMED_IN_USER_PROFILE("UserProfile_Unfollow_Confirm"), // 用户主页中取消关注_确认
        FOLLOW_FROM_READING_LIST("UserProfile_Follow_FromSameReading"), // 从"正在阅读的TA还在阅读"中进入用户主页关注
        FOLLOW_IN_ARTICLE_DETAIL("Follow_In_Article_Detail"), // 文章详情页关注
        UNFOLLOW_IN_ARTICLE_DETAIL("Unfollow_In_Article_Detail"), // 文章详情页取消关注
        FOLLOW_IN_LECTURE("Follow_In_Lecture"), // 讲书中关注
        UNFOLLOW_IN_LECTURE("Unfollow_In_Lecture"); // 讲书中取消关注

        private String itemName;

        /**
         * The stored value is what itemName() returns, unchanged.
         */
        UserFollow(String uniqueName) {
            this.itemName = uniqueName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Following;
        }
    }

    /**
     * key() returns the explicit number passed to the constructor, not the ordinal. Today the two
     * match, 0 through 17, but inserting a constant keeps existing keys only because they are
     * spelled out. A new source needs a key not already taken.
     */
    public enum BookDetailSource {
        Others(0),
        Discover(1),
        Timeline(2),
        ReviewDetail(3),
        BookDiscuss(4),
        BookStore(5),
        BookStoreSearch(6),
        BookStoreOthers(7),
        ProfileFriendShelf(8),
        ProfileFriendRecommend(9),
        ProfileShelf(10),
        ProfileRecommend(11),
        ReviewQuote(12),
        WXScan(13),
        CP(14),
        ProfileArticle(15),
        Profile(16),// 个人主页
        //本地定义
        SCHEME_UNDEFINED(17);

        /**
         * SCHEME_UNDEFINED is marked as locally defined and holds 17, the highest key here.
         */
        private int key;

        BookDetailSource(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }
    }

    /**
     * Keys start at 1, not 0, and are explicit, so reordering constants does not change what key()
     * reports.
     */
    public enum BookSourceAction {
        AddShelf(1),
        Read(2),
        Purchase(3),
        PromotionFreePresent(4),
        GetFree(5),
        GetLimitFree(6);


        private int key;

        BookSourceAction(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }
    }

    /**
     * Constant identifiers double as logged item names through name().
     */
    public enum RecommendUser implements KVItemName {
        Profile,
        Heterosexual,
        Commend_Read,
        Shuffle_List;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RecommendUser;
        }
    }

    /**
     * Item names come from name(), so each identifier here is the logged string and must stay
     * exactly as spelled.
     */
    public enum TTS implements KVItemName {
        Enter_TTS_Reader,
        TTS_Click_Pause,
        TTS_Click_Pause_System,
        TTS_Click_Play,
        TTS_Click_Play_System,
        TTS_Drag_Progress,
        TTS_Click_Chapter_List,
        TTS_Setting,
        TTS_Click_Global_Button_In_Reader,
        TTS_Click_Global_Button,
        TTS_Speak_Pu_Tong_Nv_Sheng,
        TTS_Speak_Pu_Tong_Nan_Sheng,
        TTS_Speak_Te_Bie_Nan_Sheng,
        TTS_Speak_Qing_Gan_Nan_Sheng,
        TTS_Speak_Qing_Gan_Er_Tong_sheng,
        TTS_Speak_Zhi_Neng_Nv_1,
        TTS_Speak_Zhi_Neng_Nv_2,
        TTS_Speak_Zhi_Neng_Nan,
        TTS_Speak_Mobile,
        TTS_Speak_Wifi,
        Enter_TTS_BookDetail,
        TTS_TIME_OFF_CANCEL,
        TTS_TIME_OFF_CURRENT_CHAPTER,
        TTS_TIME_OFF_15,
        TTS_TIME_OFF_30,
        TTS_TIME_OFF_60,
        TTS_TIME_OFF_90,
        TTS_JAR_DAMAGE,
        TTS_DAT_DAMAGE,
        Lecture_Player_Click_SkipToNewPoint,
        Lecture_List_Click_SkipToNewPoint,
        Reader_Click_Alert_SkipToNewPoint,
        Reader_Click_Alert_CloseNewPoint,
        TTS_LISTEN_OFFLINE,
        TTS_Invoke_API,
        TTS_Oben_Online_Request_Time_MS,
        TTS_Oben_Online_Request_Error,
        TTS_Oben_Online_Audio_Size_KB,
        TTS_Oben_Offline_Request_Time_MS,
        TTS_Oben_Offline_Request_Error,
        TTS_Oben_Offline_Audio_Size_KB,
        TTS_Request_Time_MS,
        TTS_Request_Error,
        TTS_Audio_Size_KB,
        TTS_Audio_URL_Error,
        TTS_ChangeTo_BD,
        TTS_ChangeTo_WC,

        WC_TTS_ONLINE_WAIT,
        WC_TTS_OFFLINE_WAIT,
        WC_TTS_Online_Invoke,
        WC_TTS_Offline_Invoke;


        /**
         * The position in this array is the key taken by speaker(int). Reordering or inserting
         * entries changes which voice an existing key reports. TTS_Speak_Mobile and TTS_Speak_Wifi
         * are not reachable through speaker().
         */
        private static TTS[] Speaker = {
                TTS_Speak_Pu_Tong_Nv_Sheng,
                TTS_Speak_Pu_Tong_Nan_Sheng,
                TTS_Speak_Te_Bie_Nan_Sheng,
                TTS_Speak_Qing_Gan_Nan_Sheng,
                TTS_Speak_Qing_Gan_Er_Tong_sheng,
                TTS_Speak_Zhi_Neng_Nv_1,
                TTS_Speak_Zhi_Neng_Nv_2,
                TTS_Speak_Zhi_Neng_Nan
        };
        /**
         * The array index is the timeOff(int) key, so entry order here is part of that mapping.
         */
        private static TTS[] TimeOff = {
                TTS_TIME_OFF_CANCEL,
                TTS_TIME_OFF_CURRENT_CHAPTER,
                TTS_TIME_OFF_15,
                TTS_TIME_OFF_30,
                TTS_TIME_OFF_60,
                TTS_TIME_OFF_90
        };
        /**
         * Maps a 0-based index onto the voice constants listed in Speaker, not onto the enum's
         * ordinal. For example, 0 gives TTS_Speak_Pu_Tong_Nv_Sheng, 7 gives
         * TTS_Speak_Zhi_Neng_Nan, and 8 or any negative value gives null, so callers must handle
         * null.
         */
        public static TTS speaker(int key) {
            if (key < 0 || key >= Speaker.length) {
                return null;
            }
            return Speaker[key];
        }
        /**
         * Same lookup as speaker(int), over TimeOff. For example, 0 gives TTS_TIME_OFF_CANCEL, 2
         * gives TTS_TIME_OFF_15, 5 gives TTS_TIME_OFF_90, and 6 or any negative value gives null.
         */
        public static TTS timeOff(int key) {
            if (key < 0 || key >= TimeOff.length) {
                return null;
            }
            return TimeOff[key];
        }

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.TTS;
        }
    }

    /**
     * Logged item names are the constant identifiers, so renaming a constant changes what is
     * recorded.
     */
    public enum Chat implements KVItemName{
        Chat_Enter_Session,
        Chat_Enter_Session_List,
        Chat_Click_User_Profile,
        Chat_Share_Book_Click,
        Chat_Share_Book_Chapter_Click,
        Chat_Share_Review_Share_Image_Click,
        Chat_Share_Review_Digest_Image_Click,
        Chat_Share_Reader_Progress_Image_Click;




        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Chat;
        }
    }

    /**
     * Every setting toggle is reported under KVDefines.SystemSetting. Open and close variants are
     * distinguished only by their strings.
     */
    public enum Setting implements KVItemName {
        UNLOCKSCREEN_OPEN("Open_Setting_UnLockScreen"),
        UNLOCKSCREEN_CLOSE("Close_Setting_UnLockScreen"),
        VOLUME_PAGE_TURN_OPEN("Open_Setting_VolumePageTurn"),
        VOLUME_PAGE_TURN_CLOSE("Close_Setting_VolumePageTurn"),
        PAGE_TURN_SIMULATE("Setting_PageTurnSimulate"),
        PAGE_TURN_LEFTRIGHT("Setting_PageTurnLeftRight"),
        RECEIVE_PUSH_OPEN("Open_Setting_ReceivePush"),          //"开启推送"
        RECEIVE_PUSH_CLOSE("Close_Setting_ReceivePush"),        //"关闭推送"
        OPEN_SETTING("Setting_Open"),
        HIDE_OTHER_REVIEWS_OPEN("Open_Setting_HideOtherReivewsTurn"),
        HIDE_OTHER_REVIEWS_CLOSE("Close_Setting_HideOtherReivewsTurn"),
        FOLLOW_AFTER_ADD_BOOK_OPEN("Setting_Open_FollowAfterAddBook"),  //添加书架后关注开启
        FOLLOW_AFTER_ADD_BOOK_CLOSE("Setting_Close_FollowAfterAddBook"), //添加书架后关注关闭
        NOTICE_NEW_FOLLOWER_OPEN("Setting_Open_NoticeNewFollower"),      //开启通知好友新关注
        NOTICE_NEW_FOLLOWER_CLOSE("Setting_Close_NoticeNewFollower"),    //关闭通知好友新关注
        NOTICE_NEW_BOOK_OPEN("Setting_Open_NoticeNewBook"),              //开启通知好友开始读新书
        NOTICE_NEW_BOOK_CLOSE("Setting_Close_NoticeNewBook"),            //关闭通知好友开始读新书
        NOTICE_FRIEND_NEW_REVIEW_CLOSE("Close_Setting_NoticeFriendNewReview"),
        NOTICE_FRIEND_NEW_REVIEW_OPEN("Open_Setting_NoticeFriendNewReview"),

        SETTING_PAGETURNUPDOWN("Setting_PageTurnUpDown"), // 上下滑翻页

        SETTING_OPEN_WECHATNOTIFY("Setting_Open_WeChatNotify"),        //打开微信通知开关
        SETTING_CLOSE_WECHATNOTIFY("Setting_Close_WeChatNotify");        //关闭微信通知开关

        private final String itemName;

        Setting(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.SystemSetting;
        }
    }

    /**
     * Constant identifiers are the logged item names through name(). Renaming or respelling one
     * changes the recorded key.
     */
    public enum Profile implements KVItemName {
        Profile_Open,
        Profile_Open_Recommand,
        Profile_Open_Mymind,
        Profile_Open_FriendProfile_Discuss,
        Profile_Open_FriendProfile_FriendList,
        Profile_Open_FriendRecommand,
        Profile_Open_FriendDiscuss,
        UserProfile_Tab_Click_Sig, //userProfile页面的切换
        UserProfile_Click_Sig,//userProfile入口的点击
        UserProfile_Click_Common_Books,
        UserProfile_Like_Review,
        UserProfile_Add_Comment,
        UserProfile_Account_Buy_Book_Search,
        UserProfile_Collect_Search,
        UserProfile_Account_Goto_Gift_History,
        UserProfile_Click_Review_Detail,
        Profile_Open_SelfTab,
        //分享个人主页
        UserProfile_ShareTo_Click,
        UserProfile_ShareTo_Wechat_Session_Click,
        UserProfile_ShareTo_Wechat_Moment_Click,
        UserProfile_ShareTo_Chat_Click,
        UserProfile_ShareTo_Weibo_Click,
        UserProfile_ShareTo_QZone_Click,
        UserProfile_ShareTo_Wechat_Session_Send,
        UserProfile_ShareTo_Wechat_Moment_Send,
        UserProfile_ShareTo_Weibo_Send,
        UserProfile_ShareTo_QZone_Send,

        //个人主页最近阅读区点赞，详情点击统计
        UserProfile_Recent_Start_Read_Like,
        UserProfile_Recent_Start_Read_Detail,
        UserProfile_Recent_Finish_Read_Like,
        UserProfile_Recent_Finish_Read_Detail,
        UserProfile_Recent_Common_Read_Like,
        UserProfile_Recent_Common_Read_Detail,

        UserProfile_FMColumn,

        //讲书人、发书人信息统计
        UserProfile_Lecture_Book_Click,
        UserProfile_Lecture_All_Book_Click,
        UserProfile_Publish_Book_Click,
        UserProfile_Publish_All_Book_Click,
        Profile_Error;


        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Profile;
        }
    }

}
