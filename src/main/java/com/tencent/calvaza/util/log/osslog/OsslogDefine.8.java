package com.tencent.calvaza.util.log.osslog;

import com.tencent.calvaza.util.log.osslog.define.KVDefines;

/**
 * Holds no state; it only nests the logging item enums below.
 */
public class OsslogDefine {
    /**
     * Pairs a key string with the KVDefines group it belongs to. Each enum below returns one fixed
     * group for all of its constants.
     */
    public interface KVItemName {
        String itemName();
        KVDefines kvDefine();
    }

    /**
     * Unlike the other KVItemName enums, this one also allows a constant without a key string, and
     * it nests PageType and RecommendBookReason.
     */
    public enum FinishReading implements KVItemName {
        READ_FINISH_RECOMMEND_BOOK_SHOW("READ_FINISH_RECOMMEND_BOOK_SHOW"),
        READ_FINISH_RECOMMEND_BOOK("READ_FINISH_RECOMMEND_BOOK"),

        /**
         * This pattern is the same as Read_Finish_Recommend_Book_Clk's, so both give one key for
         * the same argument. The argument "ALL" gives the same text as
         * READ_FINISH_RECOMMEND_BOOK_ALL.
         */
        READ_FINISH_RECOMMEND_BOOK_DETAIL("READ_FINISH_RECOMMEND_BOOK_%s"),
        READ_FINISH_RECOMMEND_BOOK_ALL("READ_FINISH_RECOMMEND_BOOK_ALL"),

        /**
         * The name is a String.format pattern that takes a string and then an integer. itemName()
         * returns it unformatted, so it has to be formatted before use; for example,
         * "TheEndMarked" and 1 give "Read_Finish_TheEndMarked_1".
         */
        Read_Finish_PageType_IsPub("Read_Finish_%s_%d"),
        /**
         * Formatting puts the argument before the "_SHOW" suffix, so "ALSOLIKE" gives
         * "READ_FINISH_RECOMMEND_BOOK_ALSOLIKE_SHOW".
         */
        Read_Finish_Recommend_Book_Show("READ_FINISH_RECOMMEND_BOOK_%s_SHOW"),
        Read_Finish_Recommend_Book_Clk("READ_FINISH_RECOMMEND_BOOK_%s"),
        Read_Finish_Recommend_Banner_Exp("Read_Finish_Recommend_Banner_Exp"),
        Read_Finish_Recommend_Banner_Clk("Read_Finish_Recommend_Banner_Clk"),
        Read_Finish_Recommend_BookPromo_Exp("Read_Finish_Recommend_BookPromo_Exp"), // 营销书展现
        Read_Finish_Recommend_BookPromo_Clk("Read_Finish_Recommend_BookPromo_Clk"); // 营销书点击

        private String itemName;

        FinishReading(String itemName) {
            this.itemName = itemName;
        }

        /**
         * Leaves itemName null, which makes itemName() fall back to the constant's name().
         */
        FinishReading() {}

        // 没有名称时使用枚举名
        public String itemName() {
            // Only a constant built with the no-argument constructor has a null name here. Every
            // constant listed now passes a string, so none of them reaches the fallback.
            if (itemName != null) {
                return itemName;
            }
            return name();
        }

        /**
         * FinishReading returns the same Reader group as CoverPage, so keys from both enums fall
         * in one group.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.Reader;
        }

        /**
         * Plain constants with no key string; any text taken from them can only come from name()
         * or ordinal(), so renaming or reordering them changes that text.
         */
        public enum PageType {
            ToBeContinued,
            ToBeContinued_Share,
            ToBeContinued_Share_Success,
            TheEndCanMark,
            TheEndCanMark_Clk,
            TheEndCanNotMark,
            TheEndMarked,
            TheEndMarked_Share,
            TheEndMarked_Share_Success
        }

        public enum RecommendBookReason {
            ALSOLIKE, OTHERS, HOTBOOKS;

            /**
             * Only the exact lower-case words match, so "OTHERS" or " others" return null, as does
             * a null value, because equals is called on the literal. Enum.valueOf would throw on
             * these lower-case forms, since the constant names are upper case.
             */
            public static RecommendBookReason parse(String value) {
                if ("others".equals(value)) return OTHERS;
                if ("alsolike".equals(value)) return ALSOLIKE;
                if ("hotbooks".equals(value)) return HOTBOOKS;
                return null;
            }

        }
    }

    /**
     * 阅读时间兑换 点击分享到微信，朋友圈；点击去详情，点击详情页；显示不足，显示限制；显示，点击兑换，兑换成功，兑换失败
     */
    public enum ReadingTimeExchange implements KVItemName {
        SHARE_TO_WEIBO("ReadingTimeExchangeShareToWeibo"),
        SHARE_TO_QZONE("ReadingTimeExchangeShareToQzone"),
        SHARE_TO_TIMELINE("ReadingTimeExchangeShareToTimeLine"),
        SHARE_TO_FRIEND("ReadingTimeExchangeShareToFriend"),
        TO_DETAIL_CLICK_BUY("ReadingTimeExchangeToDetailClickBuy"),
        TO_DETAIL("ReadingTimeExchangeToDetail"),
        EXCHANGE_FAIL("ReadingTimeExchangeFail"),
        EXCHANGE_SUCCESS("ReadingTimeExchangeSuccess"),
        EXCHANGE_CLICK("ReadingTimeExchangeClickExchange"), // 是否点击兑换
        EXCHANGE_LACKING("ReadingTimeExchangeShowLacking"),
        EXCHANGE_LIMIT("ReadingTimeExchangeShowLimit"),
        EXCHANGE_SHOW("ReadingTimeExchangeShow"),
        CLICK_ON_RANK_CARD("ReadingTimeExchangeClickOnRankCard"),
        CLICK_ON_RANK_LIST("ReadingTimeExchangeClickOnRankList"),

        SHOW_SHARE_AND_EXCHANGE_ENTER("ShowShareAndExchangeEnter"),
        CLICK_SHARE_AND_EXCHANGE_ENTER("ClickShareAndExchangeEnter"),

        SHARE_TO_WECHAT_FRIEND("ShareToWechatFriend"),
        SHARE_TO_WECHAT_TIMELINE("ShareToWechatTimeline"),
        SHARE_TO_WECHAT_FRIEND_SUCCESS("ShareToWechatFriendSuccess"),
        SHARE_TO_WECHAT_TIMELINE_SUCCESS("ShareToWechatTimelineSuccess"),

        Click_Exchange_Detail("Click_Exchange_Detail"), // 点新用户有礼套餐详情
        Click_Exchange_Rule("Click_Exchange_Rule"); // 点新用户有礼规则


        /**
         * Assigned only by the constructor, so each constant's key is fixed once the enum is
         * loaded.
         */
        private String itemName;

        ReadingTimeExchange(String itemName) {
            this.itemName = itemName;
        }

        /**
         * Returns the string given at construction, not the constant name; SHARE_TO_TIMELINE
         * returns "ReadingTimeExchangeShareToTimeLine".
         */
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReadingExchange;
        }
    }

    /**
     * 赢分享得预约票子
     */
    public enum WinWinGift implements KVItemName {
        BOOK_DETAIL_ENTRANCE_SHOW("WinwinGiftBookDetailEntrance"),
        READING_ENTRANCE_SHOW("WinwinGiftReadingEntrance"),
        PURCHASE_ENTRANCE_SHOW("WinwinGiftPurchaseEntrance"),
        CLICK_FROM_PURCHASE("WinwinGiftClickFromPurchaseView"), // 从支付过来
        CLICK_FROM_READING("WinwinGiftClickFromReading"),

        SHARE_TO_FRIEND("WinwinGiftShareToFriend"),
        /**
         * The key string ends in "Scene", not "Timeline"; itemName() returns this string, never
         * the constant name.
         */
        SHARE_TO_TIMELINE("WinwinGiftShareToScene");

        private String itemName;

        WinWinGift(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.WinwinGift;
        }
    }

    /**
     * 设置页 清理缓存
     * 1. 清理缓存-总点击
     * 2. 清理缓存-清理图片缓存
     * 3. 清理缓存-清理字体缓存
     * 4. 清理缓存-清理音频缓存
     * 5. 清理缓存-清理超过X天未阅读图书
     * 6. 清理缓存-清理所有图书
     */
    public enum Cache implements KVItemName {
        /**
         * The numbered list in the enum comment follows the order of these constants, and the
         * trailing comments repeat it; keep both in step when adding a constant.
         */
        SETTING_CLICK_CACHE("Setting_Clear_Cache"), // 1. 清理缓存-总点击
        SETTING_CLEAR_IMAGE("Setting_Clear_Cache_Image"), // 2. 清理缓存-清理图片缓存
        SETTING_CLEAR_FONT("Setting_Clear_Cache_Font"), // 3. 清理缓存-清理字体缓存
        SETTING_CLEAR_AUDIO("Setting_Clear_Cache_Audio"), // 4. 清理缓存-清理音频缓存
        SETTING_CLEAR_DAYS("Setting_Clear_Cache_Not_Reading_Books"), // 5. 清理缓存-清理超过X天未阅读图书
        SETTING_CLEAR_ALL_BOOKS("Setting_Clear_Cache_All_Books"); // 6. 清理缓存-清理所有图书

        private String itemName;

        Cache(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.SystemSetting;
        }
    }

    /**
     * 买赢购买页相关流程。
     */
    public enum BuyWin implements KVItemName{
        BOOK_DETAIL_BUY_WIN_BUTTON("Buy_Win_Book_Detail_Buy_Win_Button"), // 图书详情页展现《回形针买赢》的图标
        READING_BUY_WIN_BUTTON("Buy_Win_Reading_Buy_Win_Button"), // 阅读页展现《回形针买赢》的图标
        BOOK_DETAIL_TIPS("Buy_Win_Book_Detail_Tips"), // 图书详情页展现tips
        READING_TIPS("Buy_Win_Reading_Tips"), // 阅读页展现tips
        BOOK_DETAIL_CLICK_BUY_WIN("Buy_Win_Book_Detail_Click_Buy_Win"), // 图书详情页点击《回形针买赢》图标
        READING_CLICK_BUY_WIN("Buy_Win_Reading_Click_Buy_Win"), // 阅读页点击《回形针买赢》图标
        BUY_WIN_PAGE("Buy_Win_Page"), // 进入买赢页面
        BUY_WIN_PAGE_CLICK_FRIENDS("Buy_Win_Page_Click_Friends"), // 买赢界面点击“分享给朋友”按钮
        BUY_WIN_PAGE_CLICK_TIMELINE("Buy_Win_Page_Click_Timeline"), // 买赢界面点击“分享到朋友圈”按钮
        CLICK_BUY_WIN("Click_Buy_Win"), // 分享成功后点击“回形针买赢”
        BUY_WIN_PAGE_CLICK_FRIENDS_SUCCESS("Buy_Win_Page_Click_Friends_Success"), //  分享朋友成功后点击“回形针买赢”
        BUY_WIN_PAGE_CLICK_TIMELINE_SUCCESS("Buy_Win_Page_Click_Timeline_Success"), //  分享朋友圈成功后点击“回形针买赢”
        LECTURE_BUY_WIN_TIPS("Lecture_Buy_Win_Tips"), // 课详情页展现tips
        LECTURE_BUY_WIN_CLICK_FRIENDS("Lecture_Buy_Win_Click_Friends"), // 课详情页点击分享给朋友
        LECTURE_BUY_WIN_CLICK_FRIENDS_SUCCESS("Lecture_Buy_Win_Click_Friends_Success"), // 课详情页分享朋友成功
        LECTURE_BUY_WIN_CLICK_TIMELINE("Lecture_Buy_Win_Click_Timeline"), // 课详情页点击分享到朋友圈
        LECTURE_BUY_WIN_CLICK_TIMELINE_SUCCESS("Lecture_Buy_Win_Click_Timeline_Success"); // 课详情页分享朋友圈成功

        private String itemName;

        BuyWin(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Buy_Win;
        }
    }

    /**
     * 书架相关统计项目
     */
    public enum ShelfStatis implements KVItemName {
        ADD_BOOK_READER("BookShelf_AddBook_Reader"), // 书架加书-从阅读器加
        ADD_BOOK_DISCOVERY("BookShelf_AddBook_Discovery"), // 书架加书-在发现页加
        ADD_BOOK_STORE_SEARCH("BookShelf_AddBook_StoreSearch"), // 书架加书-在书城搜索页加
        ADD_BOOK_STORE_CATEGORY("BookShelf_AddBook_StoreCategory"), // 书架加书-在书城分类加
        ADD_BOOK_STORE_COLUMN("BookShelf_AddBook_StoreColumn"), // 书架加书-在书城栏目加
        ADD_BOOK_PROFILE("BookShelf_AddBook_Profile"), // 书架加书-从个人详情页加
        ADD_BOOK_FRIEND_PROFILE("BookShelf_AddBook_Friend_Profile"), // 书架加书-从好友详情页加
        ADD_BOOK_REVIEW_TIME_LINE("BookShelf_AddBook_ReviewTimeline"), // 书架加书-从书评时间线加入书架
        MORE_BOOK("BookShelf_MoreBook"), // 书架更多功能
        TO_BOOKSTORE("BookShelf_TO_BOOKSTORE"), // 前往书城
        EDIT("BookShelf_Edit"), // 书架编辑
        // 开启关闭私密阅读
        ENABLE_PRIVATE_READING("BookShelf_Enable_Private_Reading"), // 开启私密阅读的点击
        DISABLE_PRIVATE_READING("BookShelf_Disable_Pirvate_Reading"), // 关闭私密阅读的点击
        SURE_ENABLE_PRIVATE_READING("BookShelf_Sure_Enable_Private_Reading"), // 确认开启私密阅读
        SURE_DISABLE_PRIVATE_READING("BookShelf_Sure_Disable_Private_Reading"), // 确认关闭私密阅读

        OPEN("BookShelf_Open"), // 打开书架

        // 书架搜索
        SEARCH("BookShelf_Search_Start"), // 书架开始搜索
        SEARCH_IN_MARKET("BookShelf_Search_In_Market"), // 在书架搜索中进入搜索页面
        SEARCH_TAB_NORMAL("BookShelf_Search_By_Normal"), // 在搜索中选择普通的tab
        SEARCH_TAB_PROGRESS("BookShelf_Search_By_Progress"), // 在搜索中选择进度排序
        SEARCH_TAB_PAID("BookShelf_Search_By_Paid"), // 在搜索中选择已购
        SEARCH_TAB_PROGRESS_READ("BookShelf_Search_By_Progress_Click_Book"), // 进度排序搜索中打开书籍
        SEARCH_TAB_PAID_READ("BookShelf_Search_By_Paid_Click_Book"), // 已购搜索中打开书籍

        // 书架 文件夹
        ADD_FOLDER("BookShelf_Add_Folder"),
        ADD_FOLDER_CONFIRM("BookShelf_Add_Folder_Confirm"),
        DELETE_FOLDER("BookShelf_Delete_Folder"),
        MOVE_BOOK("BookShelf_Move_Book"),
        BookShelf_ReadRecord_Click("BookShelf_ReadRecord_Click"), // 书架阅读记录点击
        MOVE_BOOK_TO_EXISTING("BookShelf_Move_Book_Existing_Folder"), // 移动书籍到已有文件夹
        FOLDER_MOVE("BookShelf_Folder_Move"), // 文件夹移动
        FOLDER_MOVE_OUT("BookShelf_Folder_Move_Out"), // 文件夹移出操作
        FOLDER_EDIT("BookShelf_Folder_Edit"),
        FOLDER_RENAME("BookShelf_Folder_Rename"),
        // 书籍推荐
        BookShelf_GetBook_Show("BookShelf_GetBook_Show"), // 书架书籍推荐活动曝光
        BookShelf_GetBook_Show_ShareGet("BookShelf_GetBook_Show_ShareGet"), // 书架书籍推荐活动-分享赠阅按钮曝光
        BookShelf_GetBook_Show_FreeGet("BookShelf_GetBook_Show_FreeGet"), // 书架书籍推荐活动-免费领取按钮曝光

        BookShelf_GetBook_ShareGet("BookShelf_GetBook_ShareGet"), // 书架书籍推荐活动-分享赠阅
        BookShelf_GetBook_ShareGet_Succ("BookShelf_GetBook_ShareGet_Succ"), // 书架书籍推荐活动-分享赠阅成功

        BookShelf_GetBook_ShareGet_Fail("BookShelf_GetBook_ShareGet_Fail"), // 书架书籍推荐活动-分享赠阅失败

        BookShelf_GetBook_FreeGet("BookShelf_GetBook_FreeGet"), // 书架书籍推荐活动-免费领取

        BookShelf_GetBook_ViewBookDetail("BookShelf_GetBook_ViewBookDetail"), // 书架书籍推荐活动-查看书籍详情

        // 阅读页 章节底部相关点击
        Reader_ChapterFooter_AddBookshelf_Show("Reader_ChapterFooter_AddBookshelf_Show"), // 章节页底部加书架展现

        Reader_ChapterFooter_AddBookshelf_Click("Reader_ChapterFooter_AddBookshelf_Click"), // 章节页底部加书架点击

        Reader_ChapterFooter_Promotion_Show("Reader_ChapterFooter_Promotion_Show"),

        Reader_ChapterFooter_Promotion_Click("Reader_ChapterFooter_Promotion_Click"),

        Reader_ChapterFooter_Share_Show("Reader_ChapterFooter_Share_Show"), // 章节页底部分享按钮

        // 书架首页
        BookShelf_Open_WeekBack("BookShelf_Open_WeekBack"),
        Private_Reading_Default_On("Private_Reading_Default_On"), // 默认私密开关打开
        Private_Reading_Default_Off("Private_Reading_Default_Off"); // 默认私密开关关闭

        private String itemName;

        ShelfStatis(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookshelfStatis;
        }
    }

    /**
     * 购买相关统计项目
     */
    public enum Purchase implements KVItemName {
        // 书籍详情页购买成功
        BOOK_DETAIL_SUC("Purchase_Book_Detail_Succ"),
        // 书籍详情页购买失败
        BOOK_DETAIL_FAILED("Purchase_Book_Detail_Fail"),
        // 阅读界面购买成功
        READING_VIEW_SUC("Purchase_Reading_View_Succ"),
        // 阅读界面购买失败
        READING_VIEW_FAILED("Purchase_Reading_View_Fail"),
        // 阅读界面顶部工具栏购买成功
        READING_TOP_TOOLBAR_SUC("Purchase_Reading_Top_ToolBar_Succ"),
        // 阅读界面顶部工具栏购买失败
        READING_TOP_TOOLBAR_FAILED("Purchase_Reading_Top_ToolBar_Fail"),
        // 赠书购买成功
        GIFT_SUC("Purchase_Gift_Succ"),
        // 赠书购买失败
        GIFT_FAILED("Purchase_Gift_Fail"),
        // 购买章节信息错误
        BUY_CHAPTER_INFO_ERROR("Purchase_Chapter_Info_Error");


        private String itemName;

        Purchase(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Purchase;
        }
    }


    /**
     * 领口袋红包服务统计项目
     */
    public enum RedPacket implements KVItemName {
        // 红包购买一个章节
        RED_PACKET_BUY_CHAPTER("Red_Packet_buy_chapter"),
        // 红包购买整本书
        RED_PACKET_BUY_WHOLE_BOOK("Red_Packet_buy_whole_book"),
        // 红包点击分享
        RED_PACKET_CLICK_SHARE("Red_Packet_click_Share"),
        // 红包分享成功
        RED_PACKET_SHARE_SUCC("Red_Packet_share_succ"),
        // 优惠券购买章节
        RED_PACKET_COUPON_BUY_CHAPTER("Red_Packet_Coupon_buy_chapter"),
        // 优惠券购买整本书
        RED_PACKET_COUPON_BUY_WHOLE_BOOK("Red_Packet_Coupon_buy_whole_book"),
        // 优惠券点击分享
        RED_PACKET_COUPON_CLICK_SHARE("Red_Packet_Coupon_click_Share"),
        // 优惠券 分享成功
        RED_PACKET_COUPON_SHARE_SUCC("Red_Packet_Coupon_share_succ");

        private String itemName;

        RedPacket(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RedPacket;
        }
    }

    /**
     * 封面页统计项目
     */
    public enum CoverPage implements KVItemName {
        // 封面显示
        Reader_Cover_Show("Reader_Cover_Show"),
        // 点击“朋友在读”
        Reader_Cover_Click_FriendRead("Reader_Cover_Click_FriendRead"),
        // 点击“评论精选”
        Reader_Cover_Click_CommentBook("Reader_Cover_Click_CommentBook"),
        // 点击“查看全部简介”
        Reader_Cover_Click_SummaryAll("Reader_Cover_Click_SummaryAll");

        private String itemName;

        CoverPage(String itemName) {
            this.itemName = itemName;
        }

        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Reader;
        }
    }

    /**
     * No key string or KVDefines group is attached to these constants; only their names and order
     * tell them apart.
     */
    public enum Perf {
        FirstLaunchTimeLocal, // 首次启动数据加载时间
        AppLaunchTimeLocal, // app启动时间
        LoadDisCoverTimeLocal, // 发现页本地每次刷新时间
        LoadDisCoverTimeNetwork, // 获取发现数据网络时间
        LoadBookDetailTimeLocal, // 书籍详情页加载时间
        LoadBookDetailTimeNetwork, // 书籍详情页网络获取数据时间
        ReadBookTimeLocal, // 阅读页加载的时间
        TurnPageTimeLocal, // 阅读翻页动画的时间

        LoadBookMarketCategoryTimeNetwork, // book_market 获取卖场分类网络时间
        LoadBookMarketCategoryTimeLocal, // book_market 获取卖场分类本地时间
        LoadBookMarketRecommendTimeNetwork, // book_market 获取卖场推荐网络时间
        LoadBookMarketRecommendTimeLocal, // book_market 获取卖场推荐本地时间

        SearchBookTimeNetwork, // 搜索网络时间
        LoadBookShelfTimeLocal, // 从本地获得数据的时间
        LoadBookShelfTimeNetwork, // 从网络获取数据的时间
        LoginTimeNetwork, // 登陆的时间
        ChapterLoadTimeNetwork, // 章节加载的时间
        ChapterLoadTimeLocal, // 章节从DB到内存的时间
        PageRenderLocal, // 页面分页渲染时间
        RefreshTokenTimeNetwork, // cgi刷新token的时间

        Storyline_GetNewFeeds_Time, // 首页加载新数据的时间（cgi时间+本地加载时间）
        Storyline_GetNewFeeds_Net_Time, // 首页加载新数据加载网络的时间

        Market_Bundle_Time, // 首页 bundle 时间
        Market_LoadData_Time, // 首页 load 数据时间

        Market_Render_Time, // 首页 看到结果时间
    }

    /**
     * Unlike the KVItemName enums, these constants carry no key string; fail() and succ() build
     * their keys from name().
     */
    public enum KeyFunc {
        LoadDiscoverList,
        LoadBookDetail,
        LoadBookImage,
        LoadBookContent,
        CommentBook,
        OpenBookShelf,
        OpenBookMarketCategory,
        OpenBookMarketRecommend,
        SearchBooks,
        BuyBook,
        CGIRefreshToken,
        WechatLogin,
        CgiLogin,
        ReadBook,
        RemitMoney,
        GuestLogin;

        /**
         * The key is the constant name with a prefix, for example BuyBook gives "Fail_BuyBook" and
         * "Succ_BuyBook", so renaming a constant changes both keys.
         */
        public String fail() {
            return "Fail_" + name();
        }

        public  String succ() {
            return "Succ_" + name();
        }
    }


    /**
     * Like Perf, these are bare constants with no key string or group attached.
     */
    public enum PeformanceMonitor {
        TimelineGetViewPeformance,
        ReviewGetViewPeformance,
        BookDetailReviewGetViewPeformance,
        GCMemoryMonitor,
    }
}
