package com.tencent.calvaza.util.log.osslog;

/**
 * Holds the key-function enum and the string and numeric constants that name the events
 * reported to the OSS log.
 */
public class OsslogDefine {

    public static final double VAL_DEFAULT = 1.0;

    /**
     * Each string value is the event key itself. Changing a value starts a new key rather than
     * continuing the old one, even where the value is spelled differently from the constant's
     * name.
     */
    public static final String OSS_LOG_UPLOAD = "OssLogUpload";
    public static final String OSS_LOG_UPLOAD_OOM = "OssLogUploadOOM";

    public static final String APPSYSINFO_FIRSTINSTALL = "AppSysInfo_FirstInstall";

    public static final String READINGTIMERANK_OPEN = "ReadingTimeRank_Open";
    public static final String READINGTIMERANK_MORE = "ReadingTimeRank_More";
    public static final String READINGTIMERANK_CLOSE = "ReadingTimeRank_Close";
    public static final String READINGTIMERANK_CLOSE_CONFIRM = "ReadingTimeRank_Close_Confirm";

    public static final String TTS_READ_TIME_WIFI = "tts_read_wifi";
    public static final String TTS_READ_TIME_MOBILE = "tts_read_mobile";

    // key func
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

        // 客户端登录
        WechatLogin,
        CgiLogin,
        /**
         * 开始阅读
         */
        ReadBook,

        /**
         * 打赏钱操作上报
         */
        RemitMoney,
        GuestLogin;

        /**
         * Builds the key from name(), not ordinal(), so reordering the constants keeps every key
         * unchanged but renaming one changes what is reported. For example, WechatLogin.succ()
         * returns "Succ_WechatLogin".
         */
        public String succ() {
            return "Succ_" + name();
        }

        /**
         * Same rule as succ() with the "Fail_" prefix. For example, CgiLogin.fail() returns
         * "Fail_CgiLogin".
         */
        public String fail() {
            return "Fail_" + name();
        }
    }

    /**
     * These are computed when the class is initialized, not at compile time. They cannot serve as
     * switch case labels or annotation values, unlike the literal strings in this class.
     */
    public static final String KEYFUNCRET_WECHAT_LOGIN_SUCC = KeyFunc.WechatLogin.succ();
    public static final String KEYFUNCRET_WECHAT_LOGIN_FAIL = KeyFunc.WechatLogin.fail();
    public static final String KEYFUNCRET_CGI_LOGIN_SUCC = KeyFunc.CgiLogin.succ();
    public static final String KEYFUNCRET_CGI_LOGIN_FAIL = KeyFunc.CgiLogin.fail();
    public static final String KEYFUNCRET_GUEST_LOGIN_SUCC = KeyFunc.GuestLogin.succ();
    public static final String KEYFUNCRET_GUEST_LOGIN_FAIL = KeyFunc.GuestLogin.fail();

    /**
     * 错误类型上报
     */
    // ssl 类型异常
    public static final String ET_SSL_EXCEPTION = "REQ_SSL_EXCEPTION";

    /**
     * The constant prefix does not match the value prefix. ET_SSL_EXCEPTION and ET_REQUEST report
     * "REQ_..." while ET_CONNECT_TIMEOUT reports "ET_...", so look up keys by the string value.
     */
    public static final String ET_REQUEST = "REQ_REQUEST";
    public static final String ET_CONNECT_TIMEOUT = "ET_CONNECT_TIMEOUT";

    public static final String ET_CHANNEL_ID = "ET_CHANNEL_ID";

    /**
     * These hand-written keys are separate from the KeyFunc-derived ones above.
     * "Succ_Wechat_Login" here and "Succ_WechatLogin" from KeyFunc.WechatLogin.succ() differ by an
     * underscore and are counted as different events.
     */
    public static final String WREAD_LOGIN_FAIL = "Fail_Login";
    public static final String WREAD_WECHAT_LOGIN_FAIL = "Fail_Wechat_Login";
    public static final String WREAD_WECHAT_LOGIN_SUCC = "Succ_Wechat_Login";

    public static final String KEYINDICATORS_ACTIVITY_USER_ACTION = "KeyIndicators_Activity_User_Action";
    /**
     * Plain int codes, not an enum. Any int compiles where one of these is expected, so callers
     * must pass only the defined values.
     */
    public static final int Book_Action_Detail = 0;
    public static final int Book_Action_Read = 1;

    public static final String ACCOUNT_OPEN = "Account_Open";

    public static final String BOOKSEARCH_SECOND_SEARCH_COUNT = "BookSearch_Second_Search_Count";
    public static final String BOOKSEARCH_TOTAL_COUNT = "BookSearch_Total_Count";

    public static final String Message_ReceiveNotice_Click = "Message_ReceiveNotice_Click";
    public static final String Message_NoNotice_Click = "Message_NoNotice_Click";
    public static final String Message_NoNotice_OpenSuccessfully = "Message_NoNotice_OpenSuccessfully";
    public static final String MESSAGE_OPEN = "Message_Open";
    public static final String MESSAGE_OPEN_DISCUSS = "Message_OpenDiscuss";

    public static final String MYFAVORITE_OPEN = "MyFavorite_Open";
    public static final String MYMIND_OPEN = "MyMind_Open";
    public static final String MYRECOMMEND_OPEN = "MyRecommend_Open";

    public static final String FRIENDRANKING_OPEN = "FriendRanking_Open";
    public static final String FRIENDRANKING_LIKE = "FriendRanking_Like";
    public static final String FRIENDRANKING_SEARCH = "FriendRanking_Search";
    public static final String FRIENDRANKING_CLICK_LIKER_LIST = "FriendRanking_Click_Liker_List";
    public static final String FRIENDRANKING_CLICK_POKE = "FriendRanking_Click_Poke";
    public static final String FRIENDRANKING_CLICK_LIKER_LIST_AND_LIKE = "FriendRanking_Click_Liker_List_And_Like";
    public static final String FRIENDRANKING_CLICK_SHARED = "FriendRanking_Click_Share";
    public static final String FRIENDRANKING_CLICK_SHARE_FRIEND = "FriendRanking_Click_Share_Friend";
    public static final String FRIENDRANKING_CLICK_SHARE_CIRCLE = "FriendRanking_Click_Share_Circle";

    public static final String NOTICE_CLICK_POKE = "Notice_Click_Poke";
    public static final String READER_OPEN = "Reader_Open";

    // 用户行为统计的key
    public final static String CS_APP_Launched = "1";       // 客户端后台进入前台
    /**
     * These codes are decimal strings and are compared as strings. Each must stay distinct from
     * every other CS_ value, and "1" and "1001" are different keys even though one ends with the
     * other.
     */
    public final static String CS_Discover = "1001";        // 客户端点击发现
    public final static String CS_Bookshelf = "1002";       // 客户端点击书架
    public final static String CS_ReviewTimeline = "1003";  // 客户端点评时间线
    public final static String CS_Profile = "1004";         // 客户端点击我
    public final static String CS_BookDetail = "1005";      // 客户端点击展开完整的书详情页
    public final static String CS_BookDetail_More = "2005"; // 客户端书详情页点击"更多"按钮
    public final static String CS_Reading = "1006";         // 客户端点击开始阅读
    public final static String CS_Reading_More = "2006";    // 客户端点击阅读页的"更多"按钮
    public final static String CS_BookStore = "1007";       // 客户端点击书城
    public final static String CS_Give_Book_Free = "2008";  // 赠送整本书（免费）
    public final static String CS_Give_Book_Normal = "2009";// 赠送整本书（付费）
    public final static String CS_Category = "1008";        // 客户端进入分类
    public final static String CS_CategoricalBooks = "1009";// 进入分类书籍
    public final static String CS_Category_Filter = "1010"; // 客户端点击筛选项
    public final static String CS_Account = "1011";         // 客户端点击"账户页"
    public final static String CS_Book_Chapters = "1012";   // 客户端查看书的目录
    public final static String CS_Recharge = "1013";        // 客户端点击充值进入充值页面
    public final static String CS_Purchase = "1014";        // 客户端点击购买
    public final static String CS_User_Profile = "1015";    // 用户点击某个头像进入用户的个人信息页

    public final static String CS_Review_Reading = "2001";
    public final static String CS_Review_Book = "2002";
    public final static String CS_WriteReview = "2003";
    public final static String CS_WriteRecommend = "2004";
    public final static String CS_Activity = "2007";
    public final static String CS_Book_Search = "2010";     // 客户端点击搜索书籍
    public final static String CS_Searched_Books = "2011";  // 展示搜索结果页面
    /**
     * The codes run in groups: 1xxx, 2xxx, 10xxx and 20001. A new code must not reuse any number
     * already listed in this block, whichever group it falls in.
     */
    public final static String CS_Give_Friends_Action = "10003";// 点击赠送给朋友
    public final static String CS_Give_Moment_Action = "10004"; // 点击赠送到朋友圈
    public final static String CS_Purchase_Succ = "20001";  // 购买书籍成功
    public final static String CS_Recharge_Action = "10001";// 充值
    public final static String CS_Purchase_Action = "10002"; // 购买

    // exposure推荐位
    public static final String ARTICLE_DETAIL_BOOK_EXPOSURE = "Article_Detail_Book_Exposure";
    /**
     * Template with one %s slot, filled with String.format. For example,
     * String.format(ARTICLE_DETAIL_BOOK_PROMOTEID, "42") gives "Article_Detail_Book_42". The other
     * *_PROMOTEID templates below work the same way with their own prefixes.
     */
    public static final String ARTICLE_DETAIL_BOOK_PROMOTEID = "Article_Detail_Book_%s";

    /**
     * The constant name is spelled "DETIAL", but the value is spelled
     * "Review_Detail_Book_Exposure". Only the value is reported.
     */
    public static final String REVIEW_DETIAL_BOOK_EXPOSURE = "Review_Detail_Book_Exposure";
    public static final String REVIEW_DETAIL_BOOK_PROMOTEID = "Review_Detail_Book_%s";

    public static final String BOOKINVENTORY_BOOK_PROMOTEID = "BookInventory_Book_%s";

    public static final String PROFILE_SHELF_BOOK_EXPOSURE = "Profile_Shelf_Book_Exposure";
    public static final String PROFILE_SHELF_BOOK_PROMOTEID = "Profile_Shelf_Book_%s";

    public static final String TIMELINE_BOOK_PROMOTEID = "TimeLine_Book_%s";

    /**
     * The constant name says "ASE", but the value and the comment refer to AES. Only the value
     * "CD_EPUB_AESDecrypt" is reported.
     */
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_ASE_DECRYPT = "CD_EPUB_AESDecrypt"; // epub AES解密错误
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_OPEN_FILE = "CD_EPUB_OPEN_FILE"; // epub 打开文件错误
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_PARSE_INFO_TEXT = "CD_EPUB_ParseInfoText";
    public static final String TRACK_CIRCLE_IMAGE_VIEW_SVG = "CircleImageViewSVG";
    public static final String TRACK_CHAPTER_DOWNLOAD_ERR = "CD_ChapterDownloadErr";
    public static final String TRACK_PREFERENCE = "Preference";
    public static final String TRACK_DB = "Db";
    public static final String TRACK_WECHAT_LOGIN = "WeChatLogin";
    public static final String TRACK_QRCode_LOGIN = "QRCodeLogin";
    public static final String TRACK_PATCH = "Patch";

    public static final String ET_CHAPTER_DOWNLOAD_EPUB_UNDEFINED = "CD_EPUB_NotDefine"; // Epub 未定义错误


    public static final String ET_CHAPTER_DOWNLOAD_TXT_BOOK_ID_INVALIDATE = "CD_TXT_BookIdInvalidate"; // txt 获取书籍Id不存在

    public static final String ET_CHAPTER_DOWNLOAD_TXT_CHAPTER_NOT_RETURN = "CD_TXT_ChapterNotReturn"; // txt 取不回篇目

    // TXT 未定义错误
    public static final String ET_CHAPTER_DOWNLOAD_TXT_UNDEFINED = "CD_TXT_NotDefine";

    public static final String ET_CHAPTER_DOWNLOAD_NO_BOOK = "CD_NoBook"; // 本地没有书籍
    /**
     * Every chapter-download error key starts with "CD_". Keep that prefix on new ones so they
     * stay grouped with the rest.
     */
    public static final String ET_CHAPTER_DOWNLOAD_NOT_SYNCED = "CD_NOT_SYNCED";
    public static final String ET_CHAPTER_DOWNLOAD_BOOK_VERSION_UPDATE = "CD_BookVersionChanged"; // 版本号不一致
    public static final String ET_CHAPTER_DOWNLOAD_NEED_PAY = "CD_NeedPay"; // 章节收费
    public static final String ET_CHAPTER_DOWNLOAD_NOT_DEFINE = "CD_NotDefine"; // 未定义的错误

    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS = "BookShare_FromCurrencyExchange_Click";
    /**
     * The constant names and values do not line up. SHARE_READTIMEEXCHANGE_RECENT_BOOKS reports
     * "..._Click", while the constant ending in _CLICK reports "..._Recently_BookDetail".
     */
    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS_CLICK = "BookShare_FromCurrencyExchange_Recently_BookDetail";
    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS_SUCCESS = "BookShare_FromCurrencyExchange_Successful";

    public static final String READER_OPEN_BOOKSHELF = "Reader_Open_BookShelf";
    public static final String READER_OPEN_RECOVER = "Reader_Open_Recover";
    public static final String READER_OPEN_SAMPLE = "Reader_Open_Sample";

    public static final String READER_OPEN_FRONTCOVER = "Reader_Open_FrontCover";

    public static final String READER_CATALOG_OPEN = "Reader_Catalog_Open_Toolbar";
    /**
     * The value is reported exactly as spelled here, "Categoty". Correcting the spelling would
     * split this event's counts across two keys.
     */
    public static final String READER_CATALOG_OPEN_CATEGORY = "Reader_Catalog_Open_Categoty";
    public static final String READER_CATALOG_OPEN_NOTEBOOK = "Reader_Catalog_NoteBook";
    public static final String READER_CATALOG_READINGTIME = "Reader_Catalog_ReadingTime";
    public static final String READER_CATALOG_NOTE_BOOKMARK = "Reader_Catalog_Note_BookMark";
    public static final String READER_CATALOG_NOTE_REVIEWDETAIL = "Reader_Catalog_Note_ReviewDetail";
    public static final String READER_CATALOG_NOTE_READING = "Reader_Catalog_Note_Reading";


    public static final String SERIAL_PURCHASE_SELECTEDALL = "Serial_Purchase_SelectedAll";
    public static final String SERIAL_PURCHASE_CANCEL_SELECTEDALL = "Serial_Purchase_Cancel_SelectedAll";

    public static final String READER_BRIGHTNESS_LIGHT_SERVICE_EXCEPTION = "Reader_Brightness_Light_Service_Exception";

    public static final String READER_CATALOG_BOOKDETAIL = "Reader_Catalog_BookDetail";
    public static final String RECHARGE_BOOKDETAIL_OPEN = "Open_BookDetail_Recharge";


    public static final String READER_BRIGHTNESS_OPEN = "Reader_Brightness_Open";
    public static final String READER_BRIGHTNESS_THEME_WHITE = "Reader_Brightness_Theme_White";
    public static final String READER_BRIGHTNESS_THEME_YELLOW = "Reader_Brightness_Theme_Yellow";
    public static final String READER_BRIGHTNESS_THEME_GREEN = "Reader_Brightness_Theme_Green";
    public static final String READER_BRIGHTNESS_THEME_NIGHT = "Reader_Brightness_Theme_Night";

    /**
     * The READER_FONT_ constants report keys beginning with "Read_", not "Reader_".
     */
    public static final String READER_FONT_OPEN = "Read_Font_Open";
    /**
     * Takes one integer through String.format. For example, String.format(READER_FONT_SIZE_LVX, 3)
     * gives "Read_Font_Size_LV3". Passing a String instead of an int or Integer throws
     * IllegalFormatConversionException.
     */
    public static final String READER_FONT_SIZE_LVX = "Read_Font_Size_LV%d";
    public static final String READER_FONT_TYPE_SYS = "Read_Font_Type_Sys";
    public static final String READER_FONT_TYPE_BLACK = "Read_Font_Type_Black";
    public static final String READER_FONT_TYPE_FOUNDER = "Read_Font_Type_Founder";


    public static final String BOOKGIVEN_FAIL = "BookGiven_Fail";
    public static final String BOOKGIVEN_RECHARGE = "BookGiven_Recharge";
    /**
     * Success keys in this block carry a leading "Succ_" written by hand, the same prefix
     * KeyFunc.succ() produces, but they are not derived from the enum.
     */
    public static final String BOOKGIVEN_RECHARGE_SUCC = "Succ_BookGiven_Recharge";
    public static final String BOOKGIVEN_FRIEND = "BookGiven_Friend";
    public static final String BOOKGIVEN_FRIEND_READING = "BookGiven_Friend_Reading";
    public static final String BOOKGIVEN_FRIEND_GIVEN_HISTORY = "BookGiven_Friend_GivenHistory";
    public static final String PUBLICATION_PURCHASE_READER = "Publication_Purchase_BookReading";
    public static final String PUBLICATION_PURCHASE_READER_SUCC = "Succ_Publication_Purchase_BookReading";
    public static final String PUBLICATION_PURCHASE_BOOKDETAIL = "Publication_Purchase_BookDetail";
    public static final String PUBLICATION_PURCHASE_BOOKDETAIL_SUCC = "Succ_Publication_Purchase_BookDetail";

    public static final String SERIAL_PURCHASE_AUTO_CONFIRM = "Serial_Purchase_Auto_Confirm";
    public static final String SERIAL_PURCHASE_CHAPTER = "Serial_Purchase_Chapter";
    public static final String SERIAL_PURCHASE_BATCH = "Serial_Purchase_Batch";
    public static final String SERIAL_PURCHASE_OPEN_AUTOBUY = "Serial_Purchase_Open_Autobuy";
    /**
     * Each confirm action has a Succ_ and a Fail_ pair. A new confirm action should add both so
     * the two outcomes can be compared.
     */
    public static final String SERIAL_PURCHASE_CONFIRM_CHAPTER_SUCC = "Succ_Serial_Purchase_Confirm_Chapter";
    public static final String SERIAL_PURCHASE_CONFIRM_CHAPTER_FAIL = "Fail_Serial_Purchase_Confirm_Chapter";
    public static final String SERIAL_PURCHASE_CONFIRM_BOOK_SUCC = "Succ_Serial_Purchase_Confirm_Book";
    public static final String SERIAL_PURCHASE_CONFIRM_BOOK_FAIL = "Fail_Serial_Purchase_Confirm_Book";
    public static final String SERIAL_PURCHASE_CONFIRM_BATCH_SUCC = "Succ_Serial_Purchase_Confirm_Batch";
    public static final String SERIAL_PURCHASE_CONFIRM_BATCH_FAIL = "Fail_Serial_Purchase_Confirm_Batch";
    public static final String SERIAL_PURCHASE_CLICK_MORE = "Serial_Purchase_Click_More";


    public static final String READER_CLICK_TIP_REVIEW = "Reader_ClickTipReview";
    public static final String READER_SHOW_UNDERLINE_REVIEW = "Reader_ShowUnderlineReview";
    public static final String READER_SHOW_PAGE_REVIEW = "Reader_ShowPageReview";
    public static final String READER_LANDSCAPE = "Reader_Landscape";
    public static final String READER_GESTURE_BRIGHTNESS = "Reader_GestureBrightness";
    public static final String READER_GESTURE_BOOKMARK = "Reader_GestureBookmark";

    /**
     * Every PREPAY_ constant reports a key beginning with "Recharge_", not "Prepay_". Search the
     * logs by the value.
     */
    public static final String PREPAY_ACCOUNT_CLICK = "Recharge_Account_Click";
    public static final String PREPAY_ACCOUNT_CLICK_AMOUNT = "Recharge_Account_Click_Amount";
    public static final String PREPAY_ACCOUNT_SUCC_AMOUNT = "Recharge_Account_Succ_Amount";
    public static final String PREPAY_BOOKDETAIL_CLICK = "Recharge_Book_Detail_Click";
    public static final String PREPAY_READING_CLICK = "Recharge_Reading_Click";
    public static final String PREPAY_OTHERS_SUC_AMOUNT = "Recharge_Others_Succ_Amount";
    public static final String PREPAY_OTHERS_CLICK_AMOUNT = "Recharge_Others_Click_Amount";
    public static final String PREPAY_BOOKDETAIL_CLICK_AMOUNT = "Recharge_Book_Detail_Click_Amount";
    public static final String PREPAY_BOOKDETAIL_SUCC_AMOUNT = "Recharge_Book_Detail_Succ_Amount";
    public static final String PREPAY_READING_SUCC_AMOUNT = "Recharge_Reading_Succ_Amount";
    public static final String PREPAY_READING_CLICK_AMOUNT = "Recharge_Reading_Click_Amount";
    public static final String PREPAY_GIVE_BOOK_SUC_AMOUNT = "Recharge_Give_Book_Succ_Amount";
    public static final String PREPAY_GIVE_BOOK_CLICK_AMOUNT = "Recharge_Give_Book_Click_Amount";
    public static final String PREPAY_GIVE_BOOK_CLICK = "Recharge_Give_Book_Click";
    public static final String PREPAY_GIVE_LECTURE_SUC_AMOUNT = "Recharge_Give_Lecture_Succ_Amount";
    public static final String PREPAY_GIVE_LECTURE_AMOUNT = "Recharge_Give_Lecture_Click_Amount";
    public static final String PREPAY_GIVE_LECTURE_CLICK = "Recharge_Give_Lecture_Click";


    public static final String READER_PAGE_VOICE = "Reader_PageByVoice";
    public static final String READER_PROGRESS_OPEN = "Reader_Process_Open";
    public static final String READER_PROGRESS_BACK = "Reader_Process_Back";
    public static final String READER_CATALOG_OPEN_UNDERLINE = "Reader_Catalog_UnderLine";
    public static final String READER_CATALOG_NOTE_COPY = "Reader_Catalog_Note_Copy";
    public static final String Reader_Catalog_Note_Export = "Reader_Catalog_Note_Export";

    public static final String READER_READING_DURATION_PAGE = "Reader_ReadingDuration_Page";
    public static final String READER_READING_DURATION_TOTAL = "Reader_ReadingDuration_Total";

    public static final String PRIVATEREADING_READING_OPEN = "Open_PrivateReading_Reading";
    public static final String PRIVATEREADING_READING_CLOSE = "Close_PrivateReading_Reading";
    public static final String PRIVATEREADING_BOOKSHELF_OPEN = "Open_PrivateReading_Bookshelf";
    public static final String PRIVATEREADING_BOOKSHELF_CLOSE = "Close_PrivateReading_Bookshelf";

    public static final String SHAREBOOK_CONTACT_READER = "ShareBook_Contact_Reader";
    public static final String SHAREBOOK_CONTACT_BOOKDETAIL = "ShareBook_Contact_BookDetail";
    public static final String SHAREBOOK_FRIENDCIRCLE_READER = "ShareBook_FriendCircle_Reader";
    public static final String SHAREBOOK_FRIENDCIRCLE_BOOKDETAIL = "ShareBook_FriendCircle_BookDetail";

    /**
     * This set reuses 0 and 1. Book_Action_Read_From_Other equals Book_Action_Detail and
     * Book_Action_Read_From_Detail equals Book_Action_Read, so the integer alone does not tell
     * which set a value came from.
     */
    public static final int Book_Action_FinishPage = 2;
    public static final int Book_Action_Read_From_Other = 0;
    public static final int Book_Action_Read_From_Detail = 1;
}
