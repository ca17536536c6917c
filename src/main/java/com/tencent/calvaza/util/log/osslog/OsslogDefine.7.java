package com.tencent.calvaza.util.log.osslog;

import com.tencent.calvaza.feature.FeatureTimelineRecommendStyle;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;

import moai.feature.Features;

public class OsslogDefine {

    /**
     * Pairs a logged item name with the KV group it is reported under. Every enum below implements
     * this, so one logging call can take any of them.
     */
    public interface KVItemName {
        /**
         * Returns the key exactly as stored, including any unfilled %s or %d placeholder.
         */
        String itemName();

        /**
         * Picks the KV group the item is counted in. Each enum returns a single fixed group for
         * all its constants.
         */
        KVDefines kvDefine();
    }

    /**
     * Share events. Each CLICK item has a matching CHANNEL template whose %s distinguishes the
     * target channel.
     */
    public enum ReviewShare implements KVItemName {

        //rate(single book) 右上角
        READER_RIGHTTOP_RATE_SHARE_CLICK("Reader_rightTop_rate_clickShare"),
        /**
         * The %s is the share channel and is not filled in here. The stored template is what
         * itemName() returns, so the placeholder must be replaced before reporting.
         */
        READER_RIGHTTOP_RATE_SHARE_CHANNEL("Reader_rightTop_rate_channelShare_%s"),

        //rate(single book) 读完
        READER_FINISH_READ_SHARE_CLICK("Reader_finish_read_clickShare"),
        READER_FINISH_RATE_SHARE_CHANNEL("Reader_finish_read_channelShare_%s"),

        //rate(lecture book mulpiple) 最近有更新
        TIMELINE_RATE_SHARE_CLICK("Timeline_rate_clickShare"),
        TIMELINE_RATE_SHARE_CHANNEL("Timeline_rate_channelShare_%s"),

        //rate(search book mulpiple)
        BOOKDETAIL_RATE_SHARE_CLICK("Bookdetail_rate_clickShare"),
        BOOKDETAIL_RATE_SHARE_CHANNEL("Bookdetail_rate_channelShare_%s"),

        //推荐有书签
        RECOMMEND_MAKE_BOOKMARK_SHARE("Bookdetail_Recommend_makeBookMark_share_%s"),

        //用户划线分享
        READER_WRITE_REVIEW_SHARE_CLICK("Reader_write_review_clickShare"),
        READER_WRITE_REVIEW_SHARE_CHANNEL("Reader_write_review_channelShare_%s"),

        //用户点选划线分享
        READER_CHOOSE_TEXT_SHARE_CLICK("Reader_chooseText_clickShare"),
        READER_CHOOSE_TEXT_SHARE_TIMELINE_CLICK("Reader_chooseText_Timeline_clickShare"),
        READER_CHOOSE_TEXT_SHARE_TIMELINE_CHANNEL("Reader_chooseText_Timeline_channelShare_%s"),
        READER_CHOOSE_TEXT_SHARE_TIMELINE_BUB_CLICK("Reader_chooseText_Timeline_bub_clickShare"),
        READER_CHOOSE_TEXT_SHARE_BOOKMARK_CLICK("Reader_chooseText_Bookmark_clickShare"),
        READER_CHOOSE_TEXT_SHARE_BOOKMARK_CHANNEL("Reader_chooseText_Bookmark_channelShare_%s"),

        //评论分享
        ReviewDetail_View("ReviewDetail_View"),
        Book_Pic_Share("Book_Pic_Share"),
        Book_Pic_Share_Channel("Book_Pic_Share_%s"),
        PrivateButton_Click("PrivateButton_Click"),
        PublicBook_PrivateReview("PublicBook_PrivateReview"),
        PublicBook_PublicReview("PublicBook_PublicReview"),
        PrivateBook_PrivateReview("PrivateBook_PrivateReview"),
        PrivateBook_PublicReview("PrivateBook_PublicReview")
        ;


        /**
         * Set once by the constructor and never reassigned in the shown code.
         */
        private String itemName;
        ReviewShare(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewShare;
        }
    }

    /**
     * Vendor push events. The Hw and Mi constants mostly use a shorter string prefix than their
     * Java names ("Hw_", "Mi_"), so search logs by the string, not the constant name.
     */
    public enum RomPush implements KVItemName {

        //Hw
        HwPUSH_Enable_Machine("Hw_Push_Enable_Machine"),

        HwPUSH_Connect_HMS_Success("Hw_Connect_HMS_Success"),
        HwPUSH_Connect_HMS_Failed("Hw_Connect_HMS_Failed"),

        HwPUSH_Get_Push_token_Success("Hw_Get_Push_token_Success"),
        HwPUSH_Report_Push_token_Success("Hw_Report_Push_token_Success"),
        HwPUSH_Need_Install_Update_HMS("Hw_Need_Install_Update_HMS"),
        /**
         * The %s carries the error code, so each distinct code is logged as its own key.
         */
        HwPUSH_HMS_ErrorCode("Hw_HMS_ErrorCode_%s"),
        HwPUSH_Cancel_Install_Update_HMS("Hw_Cancel_Install_Update_HMS"),

        HwPUSH_Received_Notification_Message("Hw_Received_Notification_Message"),
        HwPUSH_Received_PassThrough_Message("Hw_Received_PassThrough_Message"),
        HwPUSH_Notification_Msg_Clicked_Open_App("RomPUSH_Notification_Msg_Clicked_Open_App"),

        MiPUSH_Notification_Msg_Clicked_Open_App("MiPUSH_Notification_Msg_Clicked_Open_App"),

        VivoPUSH_Notification_Msg_Clicked_Open_App("VivoPUSH_Notification_Msg_Clicked_Open_App"),

        OPUSH_Notification_Msg_Clicked_Open_App("OPUSH_Notification_Msg_Clicked_Open_App"),

        //Mi
        MiPUSH_Enable_Machine("Mi_Enable_Machine"),

        MiPUSH_Get_Push_token_Success("Mi_Get_Push_token_Success"),
        MiPUSH_Report_Push_token_Success("Mi_Report_Push_token_Success"),

        MiPUSH_Received_Notification_Message("Mi_Received_Notification_Message"),
        MiPUSH_Received_PassThrough_Message("Mi_Received_PassThrough_Message"),

        /**
         * Like the Hw error code, each registration error code becomes a separate key through %s.
         */
        MiPUSH_Register_ErrorCode("Mi_Push_Register_ErrorCode_%s"),

        /**
         * This item has no vendor prefix but still reports under the RomPush group.
         */
        JOB_Schedule_Start("Job_scheduler_start");

        private String mItemName;

        RomPush(String itemName) {
            this.mItemName = itemName;
        }

        @Override
        public String itemName() {
            return mItemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RomPush;
        }
    }


    public enum Preload implements KVItemName {

        /**
         * The only Preload item, counted under the Preload group.
         */
        PreloadPool_Overflow("PreloadPool_Overflow");

        private String mItemName;

        Preload(String itemName) {
            this.mItemName = itemName;
        }

        @Override
        public String itemName() {
            return mItemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Preload;
        }
    }


    public enum BookLightRead implements KVItemName {

        /**
         * The three %d templates differ in underscore placement ("top%d" against "top_%d"), so a
         * formatted value of 3 gives "top3_duration" and "top_3_index". Keep the strings as
         * written, or the keys will stop matching past data.
         */
        BOOKLIGHTREAD_TOP_10_DURATION("LR_BookLightReadDetail_top%d_duration"),

        BOOKLIGHTREAD_TOP_10_TYPE("LR_BookLightReadDetail_type_%d"),

        BOOKLIGHTREAD_TOP_10_INDEX("LR_BookLightReadDetail_top_%d_index"),
        
        /**
         * Unlike the top-N items above, the total and stay keys have no "LR_" prefix and no
         * placeholder.
         */
        BOOKLIGHTREAD_DURATION_TOTAL("BookLightReadDetail_duration_total"),

        BOOKLIGHTREAD_STAY_DURATION("BookLightReadDetail_Stay_duration");

        private String itemName;

        BookLightRead(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookLightRead;
        }
    }

    /**
     * These constants store no string. The logged key is derived from the name plus an optional
     * position in logReport.
     */
    public enum RecommendLine implements KVItemName {
        Recommend_Show,
        Recommend_Clk_Type,
        RecommendToday_Other_clk,
        RecommendToday_Clk_Type,
        RecommendToday_Show_Type
        ;

        /**
         * The reported key is the constant's Java name, so renaming a constant changes the logged
         * key.
         */
        @Override
        public String itemName() {
            return this.name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RecommendLine;
        }

        /**
         * Logs a RecommendLine event under its own KV group, with the position as a numeric
         * suffix. A null event throws NullPointerException.
         */
        public static void logReport(RecommendLine event, int position) {

            // Only a position above zero is appended, so 0 and negative values produce the same
            // key as no position. For example, Recommend_Show at position 3 becomes
            // "Recommend_Show_3", and at position 0 it stays "Recommend_Show".
            OsslogCollect.logReport(event.kvDefine(), event.itemName() + (position > 0 ? "_"+String.valueOf(position) : ""));
        }
    }

    /**
     * Like RecommendLine, the keys come from the constant names. logReport also adds a style
     * suffix depending on a feature flag.
     */
    public enum LightTimeLine implements KVItemName{

        LR_recommend_show,
        LR_recommend_click,
        LR_recommend_show_type,
        LR_recommend_clike_type,
        recommend_more_click,

        user_recommend_show,

        LR_user_recommend_click_to_profile,
        LR_user_recommend_click_to_follow,

        recommend_click_book, //千人千面书籍信息点击
        recommend_operate,

        gzh_copy,

        gzh_line_suc,

        gzh_idea_suc,

        gzh_inquire,

        gzh_tts,

        gzh_layer_exp,

        gzh_layer_idea_clk,

        idea_gzh_exp,

        idea_gzh_clk_detail,

        idea_gzh_clk_article,

        idea_gzh_clk_corpus,
        idea_detail_exp,

        idea_detail_gzh_clk_article,

        idea_detail_gzh_clk_corpus,
        ;



        /**
         * As in RecommendLine, the key is the constant name itself. Renaming or reformatting a
         * constant here splits its data under a new key.
         */
        @Override
        public String itemName() {
            return this.name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LightTimeline;
        }

        /**
         * Logs a LightTimeLine event, adding the style marker and the optional position to the
         * constant name. A null event throws NullPointerException before anything is reported.
         */
        public static void logReport(LightTimeLine event, int position) {

            // The feature flag is read on every call, so a flag change applies from the next
            // report with no restart. The new style is the unsuffixed key, and the old style
            // carries "_style1".
            boolean toNewUI = Features.get(FeatureTimelineRecommendStyle.class);

            // The suffix order is fixed: style marker first, then position. With the feature off,
            // LR_recommend_show at position 2 is logged as "LR_recommend_show_style1_2". With it
            // on, it is "LR_recommend_show_2".
            OsslogCollect.logReport(event.kvDefine(), event.itemName() + (toNewUI ? "" : "_style1") + (position > 0 ? "_"+String.valueOf(position) : ""));
        }
    }

    //感官时间线
    public enum TimeLine implements KVItemName{

        /**
         * Most keys use "ReviewTimeline", some "ReviewTimeLine", and a few "Review_Timeline". Key
         * matching is case and spelling sensitive, so each string must stay exactly as written.
         */
        OPEN_TAB("ReviewTimeline_Open_Tab"),

        DIS_TO_BOOK_DETAIL("ReviewTimeline_Dis_To_BookDetail"),

        QUO_TO_READING("ReviewTimeline_Quo_To_Reading"),

        REC_TO_BOOK_DETAIL("ReviewTimeline_Rec_To_BookDetail"),

        WRITE("ReviewTimeline_Write"),
        WRITE_CHOOSE_BOOK("ReviewTimeline_Write_Choose_Book"),

        POST("ReviewTimeline_Post"),

        CLICK_LIKE("ReviewTimeLine_Click_Like"),

        REPLY_SUC("ReviewTimeLine_Reply_Succ"),

        LONG_PRESS_WRITE("ReviewTimeline_Long_Press_Write"),

        LONG_PRESS_WRITE_SUC("ReviewTimeline_Long_Press_Write_Succ"),

        WRITE_CLICK_SELECT_BOOK("ReviewTimeline_Write_Click_Select_Book"),

        GO_DETAIL_FROM_FOLLOW_BOOK("ReviewTimeline_Go_Detail_From_Follow_Book"),
        GO_DETAIL_FROM_FOLLOW_USER("ReviewTimeline_Go_Detail_From_Follow_User"),

        FORWRAD_REVIEW("ReviewTimeline_Forward_Review"),
        FORWRAD_REVIEW_CONFIRM("ReviewTimeline_Forward_Review_Confirm"),

        CLICK_CHOICE_LINE("ReviewTimeLine_Click_Choice_Line"),

        CLICK_TO_TOPREVIEW("ReviewTimeLine_Click_To_TopReview"),
        SCROLL_TO_TOPREVIEW("ReviewTimeLine_Scroll_To_TopReview"),

        Has_Fold("ReviewTimeLine_Has_Fold"),
        Clicked_Fold("ReviewTimeLine_Clicked_Fold"),

        Stay_Duration("ReviewTimeline_Stay_duration"),//停留时长

        Pull_Refresh("ReviewTimeline_Pull_Refresh"),//下拉刷新

        CREATE_VIEW_TIME("Review_Timeline_Create_View_Time"),
        GET_VIEW_TIME("Review_Timeline_Get_View_Time"),
        ITEM_VIEW_HEIGHT_OCCUPY("Review_Timeline_Item_View_Height_Occupy"),
        SCROLL_FRAME("Review_Timeline_Scroll_Frame"),
        Error_Happen("Review_Timeline_Error_Happen"),
        Review_Without_UserName("Review_Without_UserName"),//该条评论user为空
        Avg_Single_Review_Time("Review_List_Avg_Single_Review_Time"),



        //读书圈基础数据点位
        Mp_All_Show("Mp_All_Show"),

        Mp_Recommend_Show("Mp_Recommend_Show"),
        Mp_Recommend_Clk("Mp_Recommend_Clk"),

        Mp_Like_Show("Mp_Like_Show"),
        Mp_Like_Clk("Mp_Like_Clk"),

        Mp_Repost_Show("Mp_Repost_Show"),
        Mp_Repost_Clk("Mp_Repost_Clk")
        ;
        private String itemName;
        TimeLine(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Timeline;
        }
    }

    //发现页
    public enum Discover implements KVItemName{

        /**
         * Reports under KVDefines.Discovery, whose name differs from this enum's name.
         */
        DISCOVERY_OPEN("Discovery_Open"),

        DISCOVERY_TO_START("Discovery_ToStart"),

        DISCOVERY_TO_START_UPDATE("Discovery_ToStart_Update"),

        DISCOVERY_CLICK_DISCOVERYTAP("Discovery_Click_DiscoveryTap"),

        DISCOVERY_TO_DISCUSS("Discovery_ToDiscuss"),

        DISCOVERY_TO_BOOKSTORE("Discovery_ToBookStore"),

        DISCOVERY_TO_RANKING_RANKCARD("Discovery_ToRanking_RankCard"),

        DISCOVERY_TO_OPEN_REVIEW("Discovery_To_Open_Review"),

        DISCOVERY_SHARE_TO_WECHAT_FRIEND("Discovery_Share_To_Wechat_Friend"),

        DISCOVERY_SHARE_TO_WECHAT_TIMELINE("Discovery_Share_To_Wechat_Timeline"),

        // 截图分享成功，%s 为分享来源
        DISCOVERY_SHARE_IMAGE_TO_WECHAT_FRIEND("Discovery_ShareImageSucc_WechatFriend_From_%s"),

        DISCOVERY_SHARE_IMAGE_TO_WECHAT_TIMELINE("Discovery_ShareImageSucc_Moment_From_%s"),

        DISCOVERY_SHARE_IMAGE_TO_LOCAL("Discovery_ShareImageSucc_Local_From_%s"),

        SHOW_INDEX("Discovery_Show_Index"),

        CARD_DISPLAY("Discovery_Card_Display"),
        CARD_CLICKED("Discovery_Card_Clicked"),

        BOOK_DETAIL_RECOMMEND("Book_Detail_Recommend"),
        BOOK_DETAIL_CANCEL_RECOMMEND("Book_Detail_Cancel_Recommend"),

        READER_RECOMMEND("Reader_Recommend"),
        READER_CANCEL_RECOMMEND("Reader_Cancel_Recommend"),

        LOAD_MORE("Discovery_Load_More"),

        // 限时免费进入
        XSFL_INDEX("Discovery_XSFL_Index"),

        // %d 为书籍序号
        READ_CARD_BOOK_EXPOSURE("Card_Book_Exposure_%d"),
        /**
         * The %d placeholder takes an integral value. If filled through String.format with a
         * non-integer argument, it throws IllegalFormatConversionException.
         */
        READ_CARD_BOOK_CLICK("Card_Book_Click_%d"),

        //发现页埋点
        Discover_BookReview_Clk("Discover_BookReview_Clk"),
        Discover_BookReview_Liked("Discover_BookReview_Liked"),

        Discover_BookDetail_Clk("Discover_BookDetail_Clk"),
        Discover_BookDetail_Liked("Discover_BookDetail_Liked"),

        //发现页卡片链上报停留时长
        Discover_Card_ViewTime("Discover_Card_ViewTime"),

        //上报“换一组”
        Discover_Next_Clk("Discover_Next_Clk"),

        //书圈精选
        AllActivity_Page_Exp("AllActivity_Page_Exp"),
        AllActivity_Back_Clk("AllActivity_Back_Clk"),

        AllActivity_GetInfinite_Exp("AllActivity_GetInfinite_Exp"),
        AllActivity_GetInfinite_Clk("AllActivity_GetInfinite_Clk"),

        AllActivity_Sense_Exp("AllActivity_Sense_Exp"),
        AllActivity_Sense_Clk("AllActivity_Sense_Clk"),

        AllActivity_FlipCard_Exp("AllActivity_FlipCard_Exp"),
        AllActivity_FlipCard_Clk("AllActivity_FlipCard_Clk"),

        AllActivity_JointCard_Exp("AllActivity_JointCard_Exp"),
        AllActivity_JointCard_Clk("AllActivity_JointCard_Clk"),


        //四个卡片入口
        AllActivity_InfiniteLottery_Exp("AllActivity_InfiniteLottery_Exp"),
        AllActivity_InfiniteLottery_Clk("AllActivity_InfiniteLottery_Clk"),

        AllActivity_ShareOneGetOne_Exp("AllActivity_ShareOneGetOne_Exp"),
        AllActivity_ShareOneGetOne_Clk("AllActivity_ShareOneGetOne_Clk"),

        AllActivity_LectureLibrary_Exp("AllActivity_LectureLibrary_Exp"),
        AllActivity_LectureLibrary_Clk("AllActivity_LectureLibrary_Clk"),

        AllActivity_WeekRecommend_Exp("AllActivity_WeekRecommend_Exp"),
        AllActivity_WeekRecommend_Clk("AllActivity_WeekRecommend_Clk"),

        AllActivity_ShareGetBook_Exp("AllActivity_ShareGetBook_Exp"),
        AllActivity_ShareGetBook_Clk("AllActivity_ShareGetBook_Clk"),

        //动效统计
        AllActivity_Animation_Exp("AllActivity_Animation_Exp");
        private String itemName;
        Discover(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Discovery;
        }
    }


    /**
     * Counted under KVDefines.ReaderFont rather than a group named after this enum.
     */
    public enum FontDownload implements KVItemName {

        //字体下载成功
        SI_YUAN_HEI_TI("Font_Download_SiYuanHeiTi"),
        XIN_REN_WEN_SONG("Font_Download_XinRenWenSong"),
        FANG_ZHENG_FANG_SONG("Font_Download_FangZhengFangSongJianTi");

        private String itemName;
    
        FontDownload(String itemName) {
            this.itemName = itemName;
        }
    
        @Override
        public String itemName() {
            return itemName;
        }
    
        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderFont;
        }
    }


    /**
     * Gift and free-book events. The FreeGift* strings are camel-case without underscores, while
     * the remind and lecture strings use underscores.
     */
    public enum FreeGift implements KVItemName {

        //赠书相关
        BOOK_DETAIL_ENTRANCE_SHOW("FreeGiftBookDetailEntrance"),
        BOOK_DETAIL_ENTRANCE_CLICK("FreeGiftBookDetailEntranceClick"),

        SHARE_TO_FRIEND("FreeGiftShareToFriend"),
        SHARE_TO_TIMELINE("FreeGiftShareToTimeLine"),

        FREE_BOOK_REMIND_TIPS("Free_Book_Remind_Tips"),
        FREE_BOOK_REMIND_CLICK_SHARE_FRIEND("Free_Book_Remind_Click_Share_Friend"),
        FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE("Free_Book_Remind_Click_Share_Timeline"),

        LIMIT_FREE_BOOK_REMIND_TIPS("Limit_Free_Book_Remind_Tips"),
        LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_FRIEND("Limit_Free_Book_Remind_Click_Share_Friend"),
        LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE("Limit_Free_Book_Remind_Click_Share_Timeline"),

        FREE_BOOK_REMIND_CLICK_SHARE_FRIEND_SUCC("Free_Book_Remind_Click_Share_Friend_Succ"),
        FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE_SUCC("Free_Book_Remind_Click_Share_Timeline_Succ"),

        LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_FRIEND_SUCC("Limit_Free_Book_Remind_Click_Share_Friend_Succ"),
        LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE_SUCC("Limit_Free_Book_Remind_Click_Share_Timeline_Succ"),

        //小讲赠送
        FREE_LECTURE_TIP("Free_Lecture_Tip"),
        FREE_LECTURE_SHARE_TIMELINE("Free_Lecture_Share_Timeline"),
        FREE_LECTURE_SHARE_FRIEND("Free_Lecture_Share_Friend");

        private String itemName;
    
        FreeGift(String itemName) {
            this.itemName = itemName;
        }
    
        @Override
        public String itemName() {
            return itemName;
        }
    
        @Override
        public KVDefines kvDefine() {
            return KVDefines.FreeGift;
        }
    }
}
