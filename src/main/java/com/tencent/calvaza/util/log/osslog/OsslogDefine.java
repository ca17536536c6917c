/*
 * Defines the names under which the app's events are reported to the OSS log. Loose string and int
 * constants name single events, while most nested enums implement KVItemName, so each constant
 * yields a key through itemName() and a KVDefines group through kvDefine(). A key is the constant
 * name, the name with a fixed prefix, or a string passed to the constructor, and some of those
 * strings are %s or %d patterns. A few helpers build a full key, sometimes adding a suffix such as
 * a position, an origin or the SDK level, and pass it with its group to OsslogCollect.logReport.
 * The remaining enums carry numeric keys or name sources and reasons.
 */
package com.tencent.calvaza.util.log.osslog;

import android.os.Build;
import com.tencent.calvaza.util.log.osslog.define.KVDefines;
import moai.httpdns.HttpDns;
import com.tencent.calvaza.feature.FeatureTimelineRecommendStyle;
import moai.feature.Features;

/**
 * Holds the key-function enum and the string and numeric constants that name the events
 * reported to the OSS log.
 */
public class OsslogDefine {

    /**
     * A double rather than an int, so it matches the double value parameter of the logReport calls
     * below without any conversion.
     */
    public static final double VAL_DEFAULT = 1.0;

    /**
     * Two distinct keys, the second being the first with "OOM" appended, so a prefix match on
     * "OssLogUpload" would count both of them together.
     */
    public static final String OSS_LOG_UPLOAD = "OssLogUpload";
    public static final String OSS_LOG_UPLOAD_OOM = "OssLogUploadOOM";

    public static final String APPSYSINFO_FIRSTINSTALL = "AppSysInfo_FirstInstall";

    /**
     * All four keys share the ReadingTimeRank_ prefix; CLOSE_CONFIRM's value begins with CLOSE's
     * value, so a prefix query on "ReadingTimeRank_Close" returns both.
     */
    public static final String READINGTIMERANK_OPEN = "ReadingTimeRank_Open";
    public static final String READINGTIMERANK_MORE = "ReadingTimeRank_More";
    public static final String READINGTIMERANK_CLOSE = "ReadingTimeRank_Close";
    public static final String READINGTIMERANK_CLOSE_CONFIRM = "ReadingTimeRank_Close_Confirm";

    /**
     * Unlike most constants here these values are all lower case; they are plain strings, separate
     * from the TTS enum's TTS_Speak_Wifi and TTS_Speak_Mobile items, which report under the TTS
     * group.
     */
    public static final String TTS_READ_TIME_WIFI = "tts_read_wifi";
    public static final String TTS_READ_TIME_MOBILE = "tts_read_mobile";

    // key func
    public enum KeyFunc {
        /**
         * Each constant's name() becomes the suffix of the keys built by succ() and fail(), so
         * renaming a constant changes the strings reported for it.
         */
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
         * Prefixes the constant name with "Succ_"; WechatLogin.succ() returns "Succ_WechatLogin".
         * The string is built at run time on each call, so compare results with equals rather than
         * ==.
         */
        public String succ() {
            return "Succ_" + name();
        }

        /**
         * Mirror of succ() with the "Fail_" prefix; CgiLogin.fail() returns "Fail_CgiLogin". Each
         * key function therefore has one success and one failure key that differ only in the
         * prefix.
         */
        public String fail() {
            return "Fail_" + name();
        }
    }

    /**
     * These six are not compile-time constants because their initializers call succ() and fail();
     * they are computed when OsslogDefine is initialized, which also initializes KeyFunc, and
     * other classes read the fields at run time instead of inlining a literal.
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
     * The constant names all start with ET_ but the values do not share one prefix:
     * ET_SSL_EXCEPTION and ET_REQUEST send REQ_ keys, while ET_CONNECT_TIMEOUT and ET_CHANNEL_ID
     * send their own names.
     */
    public static final String ET_REQUEST = "REQ_REQUEST";
    public static final String ET_CONNECT_TIMEOUT = "ET_CONNECT_TIMEOUT";

    public static final String ET_CHANNEL_ID = "ET_CHANNEL_ID";

    /**
     * These hand-written keys differ from the KEYFUNCRET ones: WREAD_WECHAT_LOGIN_SUCC is
     * "Succ_Wechat_Login" with an underscore inside, while KEYFUNCRET_WECHAT_LOGIN_SUCC is
     * "Succ_WechatLogin", so the two are counted under separate keys.
     */
    public static final String WREAD_LOGIN_FAIL = "Fail_Login";
    public static final String WREAD_WECHAT_LOGIN_FAIL = "Fail_Wechat_Login";
    public static final String WREAD_WECHAT_LOGIN_SUCC = "Succ_Wechat_Login";

    public static final String KEYINDICATORS_ACTIVITY_USER_ACTION = "KeyIndicators_Activity_User_Action";
    /**
     * These codes use 0 and 1, the same numbers as Book_Action_Read_From_Other and
     * Book_Action_Read_From_Detail further down, so an int alone does not tell which of the two
     * sets a value came from.
     */
    public static final int Book_Action_Detail = 0;
    public static final int Book_Action_Read = 1;

    public static final String ACCOUNT_OPEN = "Account_Open";

    public static final String BOOKSEARCH_SECOND_SEARCH_COUNT = "BookSearch_Second_Search_Count";
    public static final String BOOKSEARCH_TOTAL_COUNT = "BookSearch_Total_Count";

    /**
     * Here the Message_ constant names keep the mixed case of their values; MESSAGE_OPEN_DISCUSS
     * sends "Message_OpenDiscuss", with no underscore between Open and Discuss.
     */
    public static final String Message_ReceiveNotice_Click = "Message_ReceiveNotice_Click";
    public static final String Message_NoNotice_Click = "Message_NoNotice_Click";
    public static final String Message_NoNotice_OpenSuccessfully = "Message_NoNotice_OpenSuccessfully";
    public static final String MESSAGE_OPEN = "Message_Open";
    public static final String MESSAGE_OPEN_DISCUSS = "Message_OpenDiscuss";

    public static final String MYFAVORITE_OPEN = "MyFavorite_Open";
    public static final String MYMIND_OPEN = "MyMind_Open";
    public static final String MYRECOMMEND_OPEN = "MyRecommend_Open";

    /**
     * All friend-ranking keys share the FriendRanking_ prefix; FRIENDRANKING_CLICK_SHARED sends
     * "FriendRanking_Click_Share", and the two share-target keys below extend that value with
     * _Friend and _Circle.
     */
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
     * User-behavior keys are short numeric strings rather than words. Every value in this block is
     * distinct, so a reported code maps back to exactly one constant; the values are not in
     * declaration order, so look them up by value.
     */
    public final static String CS_Discover = "1001";        // 客户端点击发现
    public final static String CS_Bookshelf = "1002";       // 客户端点击书架
    public final static String CS_ReviewTimeline = "1003";  // 客户端点评时间线
    public final static String CS_Profile = "1004";         // 客户端点击我
    public final static String CS_BookDetail = "1005";      // 客户端点击展开完整的书详情页
    /**
     * Follow-up codes sit in the 2000s next to their page code in the 1000s: 1005 for the detail
     * page and 2005 for its "more" button, 1006 and 2006 for the reader.
     */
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

    /**
     * Codes 2001 to 2004 and 2007 fill the gaps left by 2005, 2006, 2008 and 2009 above, so the
     * 2000s range runs from 2001 to 2011 with no repeat.
     */
    public final static String CS_Review_Reading = "2001";
    public final static String CS_Review_Book = "2002";
    public final static String CS_WriteReview = "2003";
    public final static String CS_WriteRecommend = "2004";
    public final static String CS_Activity = "2007";
    public final static String CS_Book_Search = "2010";     // 客户端点击搜索书籍
    public final static String CS_Searched_Books = "2011";  // 展示搜索结果页面
    /**
     * Five-digit codes form a third range, 10001 to 10004 plus 20001; the declaration order
     * differs from numeric order, with 10003 and 10004 listed before 10001.
     */
    public final static String CS_Give_Friends_Action = "10003";// 点击赠送给朋友
    public final static String CS_Give_Moment_Action = "10004"; // 点击赠送到朋友圈
    public final static String CS_Purchase_Succ = "20001";  // 购买书籍成功
    public final static String CS_Recharge_Action = "10001";// 充值
    public final static String CS_Purchase_Action = "10002"; // 购买

    // exposure推荐位
    public static final String ARTICLE_DETAIL_BOOK_EXPOSURE = "Article_Detail_Book_Exposure";
    /**
     * A format pattern: substituting "42" for %s, for example with String.format, gives
     * "Article_Detail_Book_42". The exposure key just above has no placeholder and is sent as
     * written.
     */
    public static final String ARTICLE_DETAIL_BOOK_PROMOTEID = "Article_Detail_Book_%s";

    /**
     * The constant name spells DETIAL, but its value is "Review_Detail_Book_Exposure", which
     * matches the prefix of the review pattern on the next line.
     */
    public static final String REVIEW_DETIAL_BOOK_EXPOSURE = "Review_Detail_Book_Exposure";
    public static final String REVIEW_DETAIL_BOOK_PROMOTEID = "Review_Detail_Book_%s";

    /**
     * A pattern with no exposure key beside it; formatting with "7" gives "BookInventory_Book_7".
     */
    public static final String BOOKINVENTORY_BOOK_PROMOTEID = "BookInventory_Book_%s";

    public static final String PROFILE_SHELF_BOOK_EXPOSURE = "Profile_Shelf_Book_Exposure";
    public static final String PROFILE_SHELF_BOOK_PROMOTEID = "Profile_Shelf_Book_%s";

    /**
     * The value capitalizes the L in "TimeLine", so a formatted key such as "TimeLine_Book_3"
     * differs in case from the "Timeline" spelling used by some keys elsewhere in this file.
     */
    public static final String TIMELINE_BOOK_PROMOTEID = "TimeLine_Book_%s";

    /**
     * Chapter-download error keys share the CD_ prefix and split by format, CD_EPUB_ for EPUB
     * failures and CD_TXT_ for TXT ones; RealTimeMonitor below holds numeric keys for EPUB and TXT
     * failures under different names.
     */
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_ASE_DECRYPT = "CD_EPUB_AESDecrypt"; // epub AES解密错误
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_OPEN_FILE = "CD_EPUB_OPEN_FILE"; // epub 打开文件错误
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_PARSE_INFO_TEXT = "CD_EPUB_ParseInfoText";
    /**
     * The TRACK_ values are short category words with no shared prefix; only
     * TRACK_CHAPTER_DOWNLOAD_ERR reuses the CD_ prefix of the chapter-download error keys.
     */
    public static final String TRACK_CIRCLE_IMAGE_VIEW_SVG = "CircleImageViewSVG";
    public static final String TRACK_CHAPTER_DOWNLOAD_ERR = "CD_ChapterDownloadErr";
    public static final String TRACK_PREFERENCE = "Preference";
    public static final String TRACK_DB = "Db";
    public static final String TRACK_WECHAT_LOGIN = "WeChatLogin";
    public static final String TRACK_QRCode_LOGIN = "QRCodeLogin";
    public static final String TRACK_PATCH = "Patch";

    /**
     * The EPUB, TXT and general undefined-error keys differ only in the middle segment:
     * "CD_EPUB_NotDefine", "CD_TXT_NotDefine" and "CD_NotDefine".
     */
    public static final String ET_CHAPTER_DOWNLOAD_EPUB_UNDEFINED = "CD_EPUB_NotDefine"; // Epub 未定义错误


    public static final String ET_CHAPTER_DOWNLOAD_TXT_BOOK_ID_INVALIDATE = "CD_TXT_BookIdInvalidate"; // txt 获取书籍Id不存在

    public static final String ET_CHAPTER_DOWNLOAD_TXT_CHAPTER_NOT_RETURN = "CD_TXT_ChapterNotReturn"; // txt 取不回篇目

    // TXT 未定义错误
    public static final String ET_CHAPTER_DOWNLOAD_TXT_UNDEFINED = "CD_TXT_NotDefine";

    public static final String ET_CHAPTER_DOWNLOAD_NO_BOOK = "CD_NoBook"; // 本地没有书籍
    /**
     * "CD_NOT_SYNCED" is the only chapter-download value written in upper case after the prefix;
     * the others use capitalized words such as "CD_NeedPay".
     */
    public static final String ET_CHAPTER_DOWNLOAD_NOT_SYNCED = "CD_NOT_SYNCED";
    public static final String ET_CHAPTER_DOWNLOAD_BOOK_VERSION_UPDATE = "CD_BookVersionChanged"; // 版本号不一致
    public static final String ET_CHAPTER_DOWNLOAD_NEED_PAY = "CD_NeedPay"; // 章节收费
    public static final String ET_CHAPTER_DOWNLOAD_NOT_DEFINE = "CD_NotDefine"; // 未定义的错误

    /**
     * The reported strings do not follow the constant suffixes: RECENT_BOOKS sends "..._Click",
     * RECENT_BOOKS_CLICK sends "..._Recently_BookDetail" and RECENT_BOOKS_SUCCESS sends
     * "..._Successful", all after "BookShare_FromCurrencyExchange".
     */
    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS = "BookShare_FromCurrencyExchange_Click";
    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS_CLICK = "BookShare_FromCurrencyExchange_Recently_BookDetail";
    public static final String SHARE_READTIMEEXCHANGE_RECENT_BOOKS_SUCCESS = "BookShare_FromCurrencyExchange_Successful";
    /**
     * A book shared from the reader: the picture sent to QZone / to Weibo (BookShare group).
     */
    public static final String BookShareQZone = "BookShare_FromReader_QZone";
    /**
     * Shares the "BookShare_FromReader_" prefix with BookShareQZone above, although the two
     * constants use different naming styles; only the last segment tells the share target.
     */
    public static final String CALVAZA_BOOK_SHARE_FROM_READER_WEIBO = "BookShare_FromReader_Weibo";

    /**
     * All four values extend READER_OPEN's "Reader_Open", so a prefix query on that string also
     * returns these four keys together with the bare one.
     */
    public static final String READER_OPEN_BOOKSHELF = "Reader_Open_BookShelf";
    public static final String READER_OPEN_RECOVER = "Reader_Open_Recover";
    public static final String READER_OPEN_SAMPLE = "Reader_Open_Sample";

    public static final String READER_OPEN_FRONTCOVER = "Reader_Open_FrontCover";

    /**
     * Catalog keys share "Reader_Catalog_"; READER_CATALOG_OPEN sends
     * "Reader_Catalog_Open_Toolbar" and READER_CATALOG_OPEN_CATEGORY sends
     * "Reader_Catalog_Open_Categoty", spelled exactly as stored here.
     */
    public static final String READER_CATALOG_OPEN = "Reader_Catalog_Open_Toolbar";
    public static final String READER_CATALOG_OPEN_CATEGORY = "Reader_Catalog_Open_Categoty";
    public static final String READER_CATALOG_OPEN_NOTEBOOK = "Reader_Catalog_NoteBook";
    public static final String READER_CATALOG_READINGTIME = "Reader_Catalog_ReadingTime";
    public static final String READER_CATALOG_NOTE_BOOKMARK = "Reader_Catalog_Note_BookMark";
    public static final String READER_CATALOG_NOTE_REVIEWDETAIL = "Reader_Catalog_Note_ReviewDetail";
    public static final String READER_CATALOG_NOTE_READING = "Reader_Catalog_Note_Reading";


    public static final String SERIAL_PURCHASE_SELECTEDALL = "Serial_Purchase_SelectedAll";
    public static final String SERIAL_PURCHASE_CANCEL_SELECTEDALL = "Serial_Purchase_Cancel_SelectedAll";

    /**
     * Shares the Reader_Brightness_ prefix with the open and theme keys below, so a prefix query
     * on that string returns it along with them.
     */
    public static final String READER_BRIGHTNESS_LIGHT_SERVICE_EXCEPTION = "Reader_Brightness_Light_Service_Exception";

    public static final String READER_CATALOG_BOOKDETAIL = "Reader_Catalog_BookDetail";
    /**
     * The value puts the verb first, "Open_BookDetail_Recharge", so it does not share a prefix
     * with READER_CATALOG_BOOKDETAIL above.
     */
    public static final String RECHARGE_BOOKDETAIL_OPEN = "Open_BookDetail_Recharge";


    /**
     * The open key and the four theme keys share "Reader_Brightness_"; the theme is the last
     * segment, as in "Reader_Brightness_Theme_Night".
     */
    public static final String READER_BRIGHTNESS_OPEN = "Reader_Brightness_Open";
    public static final String READER_BRIGHTNESS_THEME_WHITE = "Reader_Brightness_Theme_White";
    public static final String READER_BRIGHTNESS_THEME_YELLOW = "Reader_Brightness_Theme_Yellow";
    public static final String READER_BRIGHTNESS_THEME_GREEN = "Reader_Brightness_Theme_Green";
    public static final String READER_BRIGHTNESS_THEME_NIGHT = "Reader_Brightness_Theme_Night";

    /**
     * Font keys begin with "Read_Font_", not "Reader_", even though the constant names say READER;
     * search reports by the value.
     */
    public static final String READER_FONT_OPEN = "Read_Font_Open";
    /**
     * A pattern with an integer placeholder: String.format with 3 gives "Read_Font_Size_LV3". The
     * stored string is the unformatted pattern.
     */
    public static final String READER_FONT_SIZE_LVX = "Read_Font_Size_LV%d";
    public static final String READER_FONT_TYPE_SYS = "Read_Font_Type_Sys";
    public static final String READER_FONT_TYPE_BLACK = "Read_Font_Type_Black";
    public static final String READER_FONT_TYPE_FOUNDER = "Read_Font_Type_Founder";


    /**
     * The success keys in this block carry a hand-written "Succ_" prefix, the same shape
     * KeyFunc.succ() builds, so "Succ_BookGiven_Recharge" pairs with "BookGiven_Recharge".
     */
    public static final String BOOKGIVEN_FAIL = "BookGiven_Fail";
    public static final String BOOKGIVEN_RECHARGE = "BookGiven_Recharge";
    public static final String BOOKGIVEN_RECHARGE_SUCC = "Succ_BookGiven_Recharge";
    public static final String BOOKGIVEN_FRIEND = "BookGiven_Friend";
    public static final String BOOKGIVEN_FRIEND_READING = "BookGiven_Friend_Reading";
    public static final String BOOKGIVEN_FRIEND_GIVEN_HISTORY = "BookGiven_Friend_GivenHistory";
    /**
     * Each publication-purchase key has a matching Succ_ key, one pair for the reader and one for
     * the book detail page.
     */
    public static final String PUBLICATION_PURCHASE_READER = "Publication_Purchase_BookReading";
    public static final String PUBLICATION_PURCHASE_READER_SUCC = "Succ_Publication_Purchase_BookReading";
    public static final String PUBLICATION_PURCHASE_BOOKDETAIL = "Publication_Purchase_BookDetail";
    public static final String PUBLICATION_PURCHASE_BOOKDETAIL_SUCC = "Succ_Publication_Purchase_BookDetail";

    /**
     * Serial-purchase keys start with "Serial_Purchase_", but the confirm results put Succ_ or
     * Fail_ in front, so "Succ_Serial_Purchase_Confirm_Book" does not start with that prefix.
     */
    public static final String SERIAL_PURCHASE_AUTO_CONFIRM = "Serial_Purchase_Auto_Confirm";
    public static final String SERIAL_PURCHASE_CHAPTER = "Serial_Purchase_Chapter";
    public static final String SERIAL_PURCHASE_BATCH = "Serial_Purchase_Batch";
    public static final String SERIAL_PURCHASE_OPEN_AUTOBUY = "Serial_Purchase_Open_Autobuy";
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
     * The constant names say PREPAY but every value begins with "Recharge_"; the amount variants
     * add "_Amount", and PREPAY_GIVE_LECTURE_AMOUNT sends "Recharge_Give_Lecture_Click_Amount".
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


    /**
     * READER_PROGRESS_OPEN and READER_PROGRESS_BACK send "Reader_Process_Open" and
     * "Reader_Process_Back", so the reported word is Process, not Progress.
     */
    public static final String READER_PAGE_VOICE = "Reader_PageByVoice";
    public static final String READER_PROGRESS_OPEN = "Reader_Process_Open";
    public static final String READER_PROGRESS_BACK = "Reader_Process_Back";
    public static final String READER_CATALOG_OPEN_UNDERLINE = "Reader_Catalog_UnderLine";
    public static final String READER_CATALOG_NOTE_COPY = "Reader_Catalog_Note_Copy";
    /**
     * Reader_Catalog_Note_Export is the one constant in this block named exactly like its value.
     */
    public static final String Reader_Catalog_Note_Export = "Reader_Catalog_Note_Export";

    public static final String READER_READING_DURATION_PAGE = "Reader_ReadingDuration_Page";
    public static final String READER_READING_DURATION_TOTAL = "Reader_ReadingDuration_Total";

    /**
     * The values put the verb first ("Open_PrivateReading_Reading"), so the open and close keys
     * for one place share a suffix rather than a prefix.
     */
    public static final String PRIVATEREADING_READING_OPEN = "Open_PrivateReading_Reading";
    public static final String PRIVATEREADING_READING_CLOSE = "Close_PrivateReading_Reading";
    public static final String PRIVATEREADING_BOOKSHELF_OPEN = "Open_PrivateReading_Bookshelf";
    public static final String PRIVATEREADING_BOOKSHELF_CLOSE = "Close_PrivateReading_Bookshelf";

    /**
     * In these four keys the middle segment names the target (Contact or FriendCircle) and the
     * last names the screen (Reader or BookDetail).
     */
    public static final String SHAREBOOK_CONTACT_READER = "ShareBook_Contact_Reader";
    public static final String SHAREBOOK_CONTACT_BOOKDETAIL = "ShareBook_Contact_BookDetail";
    public static final String SHAREBOOK_FRIENDCIRCLE_READER = "ShareBook_FriendCircle_Reader";
    public static final String SHAREBOOK_FRIENDCIRCLE_BOOKDETAIL = "ShareBook_FriendCircle_BookDetail";

    /**
     * These int codes start again at 0 and 1, overlapping Book_Action_Detail and Book_Action_Read
     * above; FinishPage adds 2.
     */
    public static final int Book_Action_FinishPage = 2;
    public static final int Book_Action_Read_From_Other = 0;
    public static final int Book_Action_Read_From_Detail = 1;

    /**
     * Implemented by the enum items that report through a KVDefines group: each constant gives
     * both its key and its group, so a caller can pass one constant and read both from it.
     */
    public interface KVItemName{

        /**
         * Returns the key counted under the group; implementations return the constant name, a
         * prefixed name, or a stored string that may still contain a %s or %d placeholder.
         */
        String itemName();

        /**
         * Returns the group the key is counted under; several enums return a group whose name
         * differs from their own, and some enums share one group.
         */
        KVDefines kvDefine();
    }

    /**
     * Holds one item whose key the static helper below extends with the Android SDK level.
     */
    public enum AppStatis implements KVItemName{

        System_Version_Wake_Up,

        ;

        /**
         * 当前系统版本唤醒
         */
        public static void logSystemVersionWakeUp() {
            // The key is the item name, an underscore and Build.VERSION.SDK_INT, so on API level
            // 29 it is "System_Version_Wake_Up_29". Only the group and key are passed, with no
            // separate value.
            OsslogCollect.logReport(KVDefines.AppStatis, System_Version_Wake_Up.itemName() + "_" + Build.VERSION.SDK_INT);
        }

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AppStatis;
        }
    }

    /**
     * Keys are the bare constant names, so Shake_Fail_NoNetwork is reported as
     * "Shake_Fail_NoNetwork" under the Shake group.
     */
    public enum Shake implements KVItemName {

        Shake_From_Discover,
        Shake_From_Store,
        Shake_From_Click,
        Shake_From_All,
        Shake_Show_StoreButton,
        Shake_Fail_NoNetwork,
        Shake_Fail_Others,
        Shake_Loading_Close,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Shake;
        }
    }

    /** 逻辑异常 **/
    public enum LogicError  implements KVItemName{

        /**
         * Keys under LogicError are the bare constant names, including lower-case ones such as
         * db_upgrade and coordinate_check_per, so the reported case follows the name exactly.
         */
        Click_Mp_Enter_BookDetail,

        /** 书籍版本更新出现不相等的情况 **/
        Book_Version_Update_Not_Equal,

        /** 线程池不足 **/
        Thread_Pool_Not_Enough,

        Comment_Triple_Error,

        Pm_Clear_fail,

        Start_Push_fail_survival,
        Start_Push_fail_unsurvival,

        Table_Device,

        /**
         * X86, ARM, ARM_V7, ARM_V8 and UNKNOWN are ordinary items of the LogicError group; their
         * keys are the names themselves, such as "ARM_V8".
         */
        X86,
        ARM,
        ARM_V7,
        ARM_V8,
        UNKNOWN,

        /** 创建react native异常 **/
        React_Create_Error,

        React_Native_Disabled,

        db_upgrade,

        coordinate_check,

        coordinate_check_per,

        element_per_page,

        /** 关闭系统通知 **/
        Close_System_Notification,

        /** 获取到的deviceId id和uuid不一致 **/
        DeviceId_Inconsistent;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LogicError;
        }
    }

    /** 段落属性 **/
    public enum Paragraph implements KVItemName{

        /** 章节信息 **/
        Paragraph_chapter,

        /** 打开耗时 **/
        Story_Open_Cost,

        /** 内容超出指定矩形 **/
        Element_Over_Rect,

        /** 文字碰撞重叠 **/
        Element_Collision,

        /** 文字宽度超出 **/
        Element_Width_Exceed,

        ;

        @Override
        public String itemName() {
            return name();
        }

        /**
         * Paragraph items are counted under the Paragraph group with the bare name as key, as in
         * "Element_Collision".
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.Paragraph;
        }
    }

    /** 阅读banner **/
    public enum ReaderBanner implements KVItemName{

        /** 每本书阅读中，Banner曝光次数 **/
        Reader_Banner_Perbook_Exp,

        /** Banner曝光次数 **/
        Reader_Banner_Exp,

        /** Banner点击次数 **/
        Reader_Banner_Clk

        ;

        /**
         * All three banner keys are the bare names under ReaderBanner; itemName() adds no per-book
         * or per-banner suffix, even for the per-book item.
         */
        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderBanner;
        }
    }

    /** 存活分析 **/
    public enum Alive implements KVItemName{
        /** 被系统杀死 **/
        Kill_By_System,
        /**
         * The trailing comma before the semicolon is legal Java and lets further items be added on
         * their own lines without touching the existing one.
         */
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Alive;
        }
    }

    /**
     * Every key is the bare constant name under the Comic group; the prefixes ComicReader_,
     * ComicIdea_, ComicDiscover_ and ComicDetail_ are the only thing that separates the screens.
     */
    public enum Comic implements KVItemName {
        /** 加载下一章节 **/
        ComicReader_Load_NextChapter,
        /** 点击唤起工具栏的次数 **/
        ComicReader_Click_WakeupToolBar,

        /** 添加到书架 click **/
        ComicReader_Click_ToolBar_AddToBookshelf,

        /** 订阅 click **/
        ComicReader_Click_ToolBar_Buy,

        /** 更多 click **/
        ComicReader_Click_ToolBar_More,

        /** 推荐发现 click **/
        ComicReader_Click_ToolBar_More_RecommendToDiscover,

        /** 取消推荐 click **/
        ComicReader_Click_ToolBar_More_CancelRecommend,

        /** 分享给微信朋友 click **/
        ComicReader_Click_ToolBar_More_ShareToWeChat_Friends,

        /** 分享到朋友圈 click **/
        ComicReader_Click_ToolBar_More_ShareToWeChat_Moments,

        /** 分享给微信读书好友 click **/
        ComicReader_Click_ToolBar_More_ShareToCalvazaFriends,

        /** 分享到微博 click **/
        ComicReader_Click_ToolBar_More_ShareToWeibo,

        /** 分享到QZone click **/
        ComicReader_Click_ToolBar_More_ShareToQZone,

        /** 开启私密阅读 click **/
        ComicReader_Click_ToolBar_More_Private_Open,

        /** 取消私密阅读 click **/
        ComicReader_Click_ToolBar_More_Private_Close,

        /** 添加到书单 click **/
        ComicReader_Click_ToolBar_More_AddToBooklist,

        /** 去详情页 click **/
        ComicReader_Click_ToolBar_More_SkipToBookDetail,

        /** 查看书评 click **/
        ComicReader_Click_ToolBar_More_Comment,

        /** 去作者信息页 click **/
        ComicReader_Click_ToolBar_More_Author,

        /** 有哪些读过它 click **/
        ComicReader_Click_ToolBar_More_ReadList,

        /** 目录 click **/
        ComicReader_Click_ToolBar_Catalogue,

        /** 去详情页 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToBookDetail,

        /** 去最新一话 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToLastChapter,

        /** 去第一话 click **/
        ComicReader_Click_ToolBar_Catalogue_SkipToFirstChapter,

        /** 选了话 click **/
        ComicReader_Click_ToolBar_Catalogue_ChooseOneChapter,

        /** 进度 click **/
        ComicReader_Click_ToolBar_Progress,

        /** 进度滑动次数 click **/
        ComicReader_Click_ToolBar_Progress_Move,

        /** 亮度 click **/
        ComicReader_Click_ToolBar_Brightness,

        /** 亮度滑动次数 click **/
        ComicReader_Click_ToolBar_Brightness_Move,

        /** 白天模式 click **/
        ComicReader_Click_ToolBar_Brightness_Day,

        /** 夜间模式 click **/
        ComicReader_Click_ToolBar_Brightness_Night,

        /** 弹出是否完成支付次数 show **/
        ComicReader_Show_NeedToPay,

        /** 点击支付 弹出是否完成支付 click **/
        ComicReader_Show_NeedToPay_Click_Purchase,

        /** 点击支付 弹出是否完成支付 并且点击 购买后续章节 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_MoreChapter,

        /** 点击支付 弹出是否完成支付 自动购买 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_Automatic,

        /** 点击支付 弹出是否完成支付 并且支付成功 click **/
        ComicReader_Show_NeedToPay_Click_Purchase_Success,

        /** 喜欢 click **/
        ComicReader_Click_Interact_Like,

        /** 跳出来 点击到达详情页 的次数 click **/
        ComicReader_Click_Interact_IdeaToDetail,

        /** 跳出来 点击到达写想法 的次数 click **/
        ComicReader_Click_Interact_WriteIdea,

        /** 跳出来 点击到达写想法 并且成功发布评论 click **/
        ComicReader_Click_Interact_WriteIdea_SendSuccessfully,

        /** 全部看法 click **/
        ComicReader_Click_Interact_AllIdea,

        /** 章节 添加到书架 click **/
        ComicReader_Click_Chapter_AddToBookshelf,


        /** 全部看法 到达详情 click **/
        ComicReader_Click_Interact_AllIdea_IdeaToDetail,

        /** 全部看法 回复 click **/
        ComicReader_Click_Interact_AllIdea_Reply,

        /** 全部看法 赞 click **/
        ComicReader_Click_Interact_AllIdea_Like,

        /** 全部看法 推荐 click **/
        ComicReader_Click_Interact_AllIdea_Recommend,

        /** 全部看法 写想法 click **/
        ComicReader_Click_Interact_AllIdea_WriteIdea,

        /** 全部看法 写想法 成功发布 click **/
        ComicReader_Click_Interact_AllIdea_SendSuccessfully,

        /** 扉页 评论 click **/
        ComicReader_Flyleaf_Comment_Click,

        /** 结尾页 推荐 换一换 click **/
        ComicReader_End_Recommend_Change_Click,

        /** 结尾页 推荐书籍 click **/
        ComicReader_End_Recommend_Book_Click,

        /** 吐槽列表页 是否展示，如果有吐槽内容，代表一次展示，如果没有吐槽内容页面关闭 show **/
        ComicIdea_Show,

        /** 点击到达阅读器中，并且跳转到指定的章节 click **/
        ComicIdea_Click_ToComicReader,

        /** 点击到达吐槽详情页中 click **/
        ComicIdea_Click_ToIdeaDetail,

        /** 吐槽列表页 喜欢 click **/
        ComicIdea_Interact_Like,

        /** 吐槽列表页 取消喜欢 click **/
        ComicIdea_Interact_UnLike,

        /** 吐槽列表页 回复 click **/
        ComicIdea_Interact_Reply,

        /** 吐槽列表页 推荐 click **/
        ComicIdea_Interact_Recommend,

        /** 点击到达发现页面的次数 click **/
        ComicDiscover_Click,

        /** 点击到达漫画详情页的次数 show **/
        ComicDetail_Show,

        /** 点击分享 的次数 click **/
        ComicDetail_Share,

        /** 点击推荐 click **/
        ComicDetail_Share_Recommend,

        /** 取消推荐 click **/
        ComicDetail_Share_CancelRecommend,

        /** 分享到Wechat朋友 click **/
        ComicDetail_Share_WeChat_Friends,

       /** 分享到朋友圈 click **/
        ComicDetail_Share_WeChat_Moments,

        /** 分享给微信读书好友 click **/
        ComicDetail_Share_CalvazaFriends,

        /** 分享到Weibo click **/
        ComicDetail_Share_Weibo,

        /** 分享到QZone click **/
        ComicDetail_Share_QZone,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Comic;
        }
    }

    /** 阅读小组 **/
    public enum ReadingGroup implements KVItemName {

        //点击入口
        ReadingGroup_Clk,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReadingGroup;
        }
    }


    /** 超级会员内投放 **/
    public enum MemberShip implements KVItemName {

        /** 无限卡限免书阅读器曝光 **/
        Infinite_Chapter_Exp,

        /** 无限卡限免书阅读器点击 **/
        Infinite_Chapter_Clk,

        /** 无限卡书评曝光 **/
        Infinite_Review_Exp,

        /** 无限卡书评点击 **/
        Infinite_Review_Clk,

        /** 无限卡开通成功 **/
        Infinite_Get_Suc,

        /** 无限卡续费成功 **/
        Infinite_Rnw_Suc,

        /** 无限卡阅读器获取曝光 **/
        Infinite_Reader_Get_Exp,

        /** 无限卡阅读器借阅点击 **/
        Infinite_Reader_Get_Clk,

        /** 阅读器弹窗获取曝光 **/
        Infinite_Reader_Pop_Get_Exp,

        /** 阅读器弹窗获取点击 **/
        Infinite_Reader_Pop_Get_Clk,

        /** 购买书阅读器借阅曝光 **/
        Infinite_Pay_Get_Exp,

        /** 购买书阅读器借阅点击 **/
        Infinite_Pay_Get_Clk,

        /** 无限卡阅读器续费曝光 **/
        Infinite_Reader_Rnw_Exp,

        /** 无限卡阅读器续费点击 **/
        Infinite_Reader_Rnw_Clk,

        /** 购买书阅读器续费曝光 **/
        Infinite_Pay_Rnw_Exp,

        /** 购买书阅读器续费点击 **/
        Infinite_Pay_Rnw_Clk,

        /** 购买书的免费书阅读器获取无限卡曝光 **/
        Infinite_Pay_Free_Get_Exp,

        /** 购买书的免费书阅读器获取无限卡点击 **/
        Infinite_Pay_Free_Get_Clk,

        /** 无限卡阅读器分享按钮获取无限卡曝光 **/
        Infinite_Reader_Share_Btn_Exp,

        /** 无限卡阅读器分享按钮获取无限卡点击 **/
        Infinite_Reader_Share_Btn_Clk,

        /** 无限卡书详购买无限卡曝光 **/
        Infinite_BookDetail_Buy_Exp,

        /** 无限卡书详购买无限卡点击 **/
        Infinite_BookDetail_Buy_Clk,

        /** 无限卡书详获取无限卡曝光 **/
        Infinite_BookDetail_Get_Exp,

        /** 无限卡书详获取无限卡点击 **/
        Infinite_BookDetail_Get_Clk,

        /** 付费过会员阅读器购买无限卡曝光 **/
        Infinite_Pay_Buy_Exp,

        /** 付费过会员阅读器购买无限卡点击 **/
        Infinite_Pay_Buy_Clk,

        /** 无限卡赠送入口曝光 **/
        Infinite_Entrance_Get_Exp,

        /** 无限卡赠送入口点击 **/
        Infinite_Entrance_Get_Clk,

        /** 非无限卡赠送入口购买曝光 **/
        Infinite_Entrance_Buy_Exp,

        /** 非无限卡赠送入口购买点击 **/
        Infinite_Entrance_Buy_Clk,

        /** 无限卡赠送入口续费曝光 **/
        Infinite_Entrance_Rnw_Exp,

        /** 无限卡赠送入口续费点击 **/
        Infinite_Entrance_Rnw_Clk,

        /** 无限卡开会员页曝光 **/
        Infinite_Profile_Exp,

        /**
         * The key is "MemberCard_Pay_Success_19"; this, MemberCard_Pay_Success and
         * MemberCard_Pay_Success_ further down are three different keys, because the trailing
         * underscore and digits are part of the name.
         */
        MemberCard_Pay_Success_19,

        /** 无限卡会员中心获取曝光 **/
        Infinite_Profile_Get_Exp,

        /** 无限卡会员中心获取点击 **/
        Infinite_Profile_Get_Clk,

        /** 无限卡会员中心续费曝光 **/
        Infinite_Profile_Rnw_Exp,

        /** 无限卡会员中心续费点击 **/
        Infinite_Profile_Rnw_Clk,

        /** 无限卡会员中心购买曝光 **/
        Infinite_Profile_Buy_Exp,

        /** 无限卡会员中心购买点击 **/
        Infinite_Profile_Buy_Clk,

        /** 无限卡会员中心可领取购买曝光 **/
        Infinite_Profile_CanGet_Buy_Exp,

        /** 无限卡会员中心可领取购买点击 **/
        Infinite_Profile_CanGet_Buy_Clk,

        /** 无限卡会员中心连续包月购买曝光 **/
        Infinite_Profile_Cont_Mon_Exp,

        /** 无限卡会员中心连续包月购买点击 **/
        Infinite_Profile_Cont_Mon_Clk,

        /** 无限卡会员中心包月购买曝光 **/
        Infinite_Profile_Mon_Exp,

        /** 无限卡会员中心包月购买点击 **/
        Infinite_Profile_Mon_Clk,

        /** 无限卡会员中心包季购买曝光 **/
        Infinite_Profile_Qua_Exp,

        /** 无限卡会员中心包季购买点击 **/
        Infinite_Profile_Qua_Clk,

        /** 无限卡会员中心包年购买曝光 **/
        Infinite_Profile_Year_Exp,

        /** 无限卡会员中心包年购买点击 **/
        Infinite_Profile_Year_Clk,

        /** 无限卡会员中心历史记录曝光 **/
        Infinite_Profile_History_Exp,

        /** 无限卡会员中心历史记录点击 **/
        Infinite_Profile_History_Clk,

        /** 无限卡会员中心历史记录卡片曝光 **/
        Infinite_Profile_History_Card_Exp,

        /** 无限卡会员中心帮助中心曝光 **/
        Infinite_Profile_Help_Exp,

        /** 无限卡会员中心帮助中心点击 **/
        Infinite_Profile_Help_Clk,

        /** 无限卡会员中心管理曝光 **/
        Infinite_Profile_Manage_Exp,

        /** 无限卡会员中心管理点击 **/
        Infinite_Profile_Manage_Clk,

        /** 无限卡会员中心关闭曝光 **/
        Infinite_Profile_Close_Exp,

        /** 无限卡会员中心关闭点击 **/
        Infinite_Profile_Close_Clk,

        /** 无限卡支付成功 **/
        MemberCard_Pay_Success,

        /** 无限卡_ 支付成功 **/
        MemberCard_Pay_Success_,

        /** 无限卡支付失败 **/
        MemberCard_Pay_Error,

        /** 无限卡_ 支付失败 **/
        MemberCard_Pay_Error_,

        /** 无限卡阅读器购买曝光 **/
        Infinite_Reader_Buy_Exp,

        /** 无限卡阅读器购买点击 **/
        Infinite_Reader_Buy_Clk,

        /** 无限卡阅读器免费购买曝光 **/
        Infinite_Reader_Free_Buy_Exp,

        /** 无限卡阅读器免费购买点击 **/
        Infinite_Reader_Free_Buy_Clk,

        /** 阅读器运营位曝光 **/
        Reader_AllActivity_Exp,

        /** 阅读器运营位点击 **/
        Reader_AllActivity_Clk,

        /** 无限卡会员中心出版书 点击 **/
        Infinite_Profile_Publish_Clk,

        /** 无限卡会员中心课程 点击 **/
        Infinite_Profile_Lecture_Clk,

        /** 无限卡会员中心漫画 点击 **/
        Infinite_Profile_Comic_Clk,

        /** 无限卡会员中心小说 点击 **/
        Infinite_Profile_Novel_Clk,


        /** 无限卡会员中心引导开团入口（曝光） */
        Infinite_Profile_Group_Build_Exp,

        /** 无限卡会员中心引导开团入口（点击） */
        Infinite_Profile_Group_Build_Clk,

        /** 无限卡会员中心引导邀请入口（曝光） */
        Infinite_Profile_Group_Invite_Exp,

        /** 无限卡会员中心引导邀请入口（点击） */
        Infinite_Profile_Group_Invite_Clk,


        /** 拼团页曝光量 **/
        Group_Build_Exp,

        /** 拼团页点击量 **/
        Group_Build_Clk,

        /** 拼团活动无限卡购买页曝光 **/
        Group_Buy_Exp,

        /** 拼团活动无限卡购买页点击量 **/
        Group_Buy_Clk,

        /** 拼团活动无限卡支付页曝光 **/
        Group_Charge_Exp,

        /** 拼团活动无限卡支付页点击量 **/
        Group_Charge_Clk,

        /** 拼团活动邀请入团页曝光 **/
        Group_Invite_Exp,

        /** 拼团活动邀请入团页点击 **/
        Group_Invite_Clk,

        /** 拼团活动重新开团页曝光 **/
        Group_Rebuild_Exp,

        /** 拼团活动重新开团页点击量 **/
        Group_Rebuild_Clk,

        /** 无限卡记录页点击 **/
        Infinite_Record_Clk,

        /** 无限卡记录详情页曝光 **/
        Infinite_Record_Detail_Exp,

        /** 无限卡记录详情页点击量 **/
        Infinite_Record_Detail_Clk,

        //优惠券
        /** 外链页曝光 **/
        Coupon_Link_Exp,

        /** 外链页点击量 **/
        Coupon_Link_Clk,

        /** 优惠券浮层曝光量 **/
        Coupon_Pop_Exp,

        /** “去购买”按钮曝光量 **/
        Coupon_Buy_button_Exp,

        /** “去购买”按钮点击量 **/
        Coupon_Buy_button_Clk,

        /** “去充值”按钮曝光量 **/
        Coupon_Topup_button_Exp,

        /** “去充值”按钮点击量 **/
        Coupon_Topup_button_Clk,

        /** 优惠券选择曝光次数 **/
        Coupon_Choose_Exp,

        /** 优惠券分享浮层曝光量 **/
        Coupon_Share_Exp,

        /** 点击分享优惠券至好友按钮量 **/
        Coupon_Share_friend_Clk,

        /** 点击分享优惠券至朋友圈按钮量 **/
        Coupon_Share_Moment_Clk,

        /** 首月优惠曝光量 **/
        Infinite_First_Mon_Discount_Exp,

        /** 首月优惠点击量 **/
        Infinite_First_Mon_Discount_Clk,

        /** 阅读器分享弹窗的曝光量 **/
        Reader_ShareWin_Exp,

        /** 阅读器分享弹窗的点击量 **/
        Reader_ShareWin_Clk,

        /** 无限卡会员中心促销曝光 **/
        Infinite_Profile_Promo_Exp,

        /** 无限卡会员中心促销点击 **/
        Infinite_Profile_Promo_Clk,

        /** 无限卡阅读器banner 曝光 **/
        Infinite_Reader_Banner_Exp,

        /** 无限卡阅读器banner 点击 **/
        Infinite_Reader_Banner_Clk,

        /** 无限卡书架获取曝光 **/
        Infinite_Bookshelf_Get_Exp,

        /** 无限卡书架获取点击 **/
        Infinite_Bookshelf_Get_Clk,

        /** 无限卡页消费记录点击 **/
        Infinite_Profile_Records_Clk,

        /** 无限卡页热门弹窗关闭点击 **/
        Infinite_Profile_Popular_Close_Clk,

        /** 无限卡续费成功（自动续费） **/
        Infinite_Profile_Renew_Success_Auto_Renew,

        /** 无限卡续费成功（手动续费） **/
        Infinite_Profile_Renew_Success_Manual,

        /** 代金券弹窗购买点击 **/
        Coupon_Pop_Buy,

        ;

        @Override
        public String itemName() {
            return name();
        }

        /**
         * Counted under the MemberShip group; most items come in _Exp and _Clk pairs for the same
         * place, and each key is exactly the constant name.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.MemberShip;
        }
    }

    /**
     * LevelDB 异常
     */
    public enum LevelDB implements KVItemName{

        /**
         * Keys are the bare names, so the catch-all item reports as "Error" under the LevelDB
         * group.
         */
        GetError,
        SetError,
        DeleteError,
        OpenError,
        Error
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LevelDB;
        }
    }

    /**
     * Although separate from the Discuss enum, kvDefine() returns the Discuss group; no key here
     * starts with "Discuss_", which the Discuss enum puts before all its own keys, so the two sets
     * of keys stay apart inside the group.
     */
    public enum ChapterFunc implements KVItemName{

        /** 章节评价 点心按钮曝光 **/
        Chapter_Heart_Button_Exp,

        /** 章节评价 点心按钮点击 **/
        Chapter_Heart_Button_Clk,

        /** 章节写书评按钮 点击 **/
        Chapter_Comment_Button_Clk,

        /** 朋友圈分享按钮 点击 **/
        Chapter_Moments_Button_Clk,

        /** 朋友圈分享按钮 分享 **/
        Chapter_Moments_Button_Share_BestMarks,
        /**
         * This item, the BestMarks one above and the SelectedContent one below share the
         * "Chapter_Moments_Button_Share_" prefix; the last segment names what was shared.
         */
        Chapter_Moments_Button_Share_ChapterRead,

        /** 朋友圈分享成功 **/
        Chapter_Moments_Success,

        /** 写书评发布成功 **/
        Chapter_Comment_Release,

        /** 章操作栏——加入书架 曝光 **/
        Chapter_Add_Bookshelf_Exp,

        /** 章操作栏——加入书架 点击 **/
        Chapter_Add_Bookshelf_Clk,

        /** 选择分享句子 曝光*/
        Chapter_Moments_SelectedContent_Exp,

        /** 选择分享句子 点击 */
        Chapter_Moments_Button_Share_SelectedContent,

        /** 选择分享句子 分享成功 **/
        Chapter_Moments_SelectedContent_Success,

        /** 显示书评*/
        Reader_Show_Comments,
        /** 点击全部书评*/
        Reader_Comments_All_Clk,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Discuss;
        }
    }

    /**
     * Each push type has a pair, the _Expo key and the bare key, such as
     * "SystemPush_Fwd_Promo_Expo" and "SystemPush_Fwd_Promo"; only the login pair lacks the Fwd_
     * segment.
     */
    public enum SystemPush implements KVItemName {

        //登录push
        SystemPush_LogIn_Expo,
        SystemPush_LogIn,

        //交换push
        SystemPush_Fwd_Exchange_Expo,
        SystemPush_Fwd_Exchange,

        //在读-添加书架push
        SystemPush_Fwd_BookToShelf_WIP_Expo,
        SystemPush_Fwd_BookToShelf_WIP,

        //待续push
        SystemPush_Fwd_ToBeContinued_Expo,
        SystemPush_Fwd_ToBeContinued,

        //活动push
        SystemPush_Fwd_AllActivity_Expo,
        SystemPush_Fwd_AllActivity,

        //促销push
        SystemPush_Fwd_Promo_Expo,
        SystemPush_Fwd_Promo,

        //私信列表push
        SystemPush_Fwd_MsgList_Expo,
        SystemPush_Fwd_MsgList,

        //订阅push
        SystemPush_Fwd_Subscription_Expo,
        SystemPush_Fwd_Subscription,

        //新书上架push
        SystemPush_Fwd_NewBook_Expo,
        SystemPush_Fwd_NewBook,

        //赠送分享push
        SystemPush_Fwd_BookSendShare_Expo,
        SystemPush_Fwd_BookSendShare,

        //分享得书push
        SystemPush_Fwd_ShareGetBook_Expo,
        SystemPush_Fwd_ShareGetBook,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.SystemPush;
        }
    }

    /**
     * 阅读器更多按钮点击事件
     */
    public enum ReaderMore implements KVItemName{

        /** 打开更多 点击 */
        Reader_More_Open,

        /** 赠送 点击 */
        Reader_More_BookGive,

        /** 书签 点击 */
        Reader_More_Bookmark,

        /** 查看详情 点击 */
        Reader_More_BookDetail,

        /**
         * These three use the prefix Read_More_ rather than Reader_More_; the key is exactly the
         * name, so the shorter prefix is what gets reported.
         */
        Read_More_Enable_Private_Reading,
        Read_More_Disable_Private_Reading,
        Read_More_To_Book_Review,


        /** 作者信息点击*/
        Reader_MoreOperation_Author_Click,
        /** 有哪些读过它 */
        Reader_MoreOperation_ReadList_Click,

        /** 评价*/
        Reader_MoreOpe_Clice_Rate,
        ;

        @Override
        public String itemName() {
            return name();
        }

        /**
         * Counted under the ReaderToolbarMore group, whose name differs from this enum's.
         */
        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderToolbarMore;
        }
    }

    /**
     * itemName() puts a fixed "Kuaibao_" prefix before every key in this enum.
     */
    public enum Kuaibao implements KVItemName{

        /** 头像打开快报 点击 **/
        ArticleDetail_Avatar_Open_Click,

        /** 头像下载快报 点击 **/
        ArticleDetail_Avatar_Download_Click,

        ArticleDetail_Banner_Download_Click,
        ArticleDetail_Banner_Download_Apk_Click,
        ArticleDetail_Avatar_Open_Click_Confirm,

        ;

        @Override
        public String itemName() {
            // ArticleDetail_Banner_Download_Click reports as
            // "Kuaibao_ArticleDetail_Banner_Download_Click"; the group is also Kuaibao, so the
            // prefix repeats the group inside the key.
            return "Kuaibao_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Kuaibao;
        }
    }

    /**
     * All keys start with LoginInvalid_, and the last segment names the action taken or the flow
     * that was entered.
     */
    public enum LoginKick implements KVItemName {

        /** 登录失效提示弹出 曝光 **/
        LoginInvalid_Operation_Show,

        /** 重新登录扫码 点击 **/
        LoginInvalid_ReLogin_ScanQRCode,

        /** 重新登录 点击 **/
        LoginInvalid_ReLogin,

        /** 取消 点击 **/
        LoginInvalid_Cancel,

        /** 被踢下线 **/
        LoginInvalid_Kickout,

        /** 充值 **/
        LoginInvalid_Charge,

        /** 购买 **/
        LoginInvalid_Buy,

        /** 无限卡 **/
        LoginInvalid_Infinite_Card,

        /** 兑换书币 **/
        LoginInvalid_ExchangeBookCoin,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LoginKick;
        }
    }

    /** 相关书籍推荐 **/
    public enum RelatedBooks implements KVItemName{

        /** 展示 */
        RelatedBooks_Show("RelatedBooks_Show"),

        /** 展示 */
        RelatedBooks_Show_X("RelatedBooks_Show_%s"),

        /** 点击 */
        RelatedBooks_Click("RelatedBooks_Click"),

        /** 点击 */
        RelatedBooks_Click_X("RelatedBooks_Click_%s"),

        /**
         * These items store their key instead of using name(); the two _X items hold %s patterns
         * that itemName() returns unformatted, such as "RelatedBooks_Click_%s".
         */
        ;

        private String itemName;

        /**
         * Saves the key given with each constant; itemName() returns exactly this string.
         */
        RelatedBooks(String itemName){
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RelatedBooks;
        }
    }

    /** 游客模式 */
    public enum GuestMode implements KVItemName{

       /** 点击登录按钮*/
        guestLoginButtonClicked,
        /** 登录按钮展示*/
        guestLoginButtonShowed,
        /** 微信登录*/
        guestLoginWX,
        /** 微信登录成功*/
        guestLoginWXSucc,
        /** 游客模式购买成功*/
        guestBuyBookSucc

        ;

        /**
         * Keys are the lower-camel-case names, such as "guestLoginWXSucc", counted under
         * GuestMode.
         */
        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.GuestMode;
        }
    }

    /** 阅读器作者相关 **/
    public enum ReaderVip implements KVItemName{

        /**
         * Keys are the bare names under ReaderVip, split into the Reader_VipAuthor_ and
         * Reader_Flyleaf_ families by prefix.
         */
        Reader_VipAuthor_ProgressIdea_Show,
        Reader_VipAuthor_HeadToProfile,
        Reader_VipAuthor_OpenProgressIdeaFloat,
        Reader_VipAuthor_ProgressIdeaFloat_Like,
        Reader_VipAuthor_ProgressIdeaFloat_WriteComment,
        Reader_VipAuthor_ProgressIdeaFloat_SendComment,
        Reader_VipAuthor_ProgressIdeaFloat_RecommendIdea,
        Reader_VipAuthor_ProgressIdeaFloat_ReplyComments_Write,
        Reader_VipAuthor_ProgressIdeaFloat_ReplyComments_Send,
        Reader_VipAuthor_ProgressIdeaFloat_Comment_More,
        Reader_VipAuthor_ProgressIdeaFloat_Bubble,
        Reader_Flyleaf_VipAuthor_Show,
        Reader_Flyleaf_VipAuthor_ClickToProfile,
        Reader_Flyleaf_VipAuthor_OpenIdeaFloat,
        Reader_Flyleaf_VipAuthor_IdeaFloat_Like,
        Reader_Flyleaf_VipAuthor_IdeaFloat_Comment,
        Reader_Flyleaf_VipAuthor_IdeaFloat_ClickToProfile,
        Reader_Flyleaf_ReadingFund_Show,
        Reader_Flyleaf_ReadingFund_Click,
        Reader_Flyleaf_ShareVipAuthor_SuccessDiscover,
        Reader_Flyleaf_ShareVipAuthor_SuccessChats,
        Reader_Flyleaf_ReadingFund_Confirm,
        Reader_Flyleaf_Follow,
        Reader_Flyleaf_CancelFollow
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderVip;
        }
    }

    /**
     * 锁定讲座
     */
    public enum LockLecture implements KVItemName{

        /** 解锁音频曝光 **/
        Unlock_Audio_Exp,

        /** 解锁音频点击 **/
        Unlock_Audio_Clk
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LockLecture;
        }
    }

    /**
     * 锁定书籍
     */
    public enum LockBook implements KVItemName{

        /**
         * An exposure and click pair under the LockBook group with the bare names as keys,
         * matching the audio pair in LockLecture.
         */
        Unlock_Serial_Exp,

        Unlock_Serial_Clk

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LockBook;
        }
    }

    /**
     * 阅读器作者落款
     */
    public enum AuthorSignature implements KVItemName{

        /**展示*/
        Book_AuthorTitlePage_Exp,

        /**截图 */
        Book_AuthorTitlePage_Shots,

        /**
         * Keys are the names, such as "Book_AuthorTitlePage_Shots", and the group is
         * ReaderAuthorSignature, not one named after this enum.
         */
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderAuthorSignature;
        }
    }

    /**
     * Every key from this enum gets a "Discuss_" prefix and is counted under the Discuss group,
     * which ChapterFunc also reports to.
     */
    public enum Discuss implements KVItemName {
        //想法
        Underline, Toolbar, DiscussPage,
        /**
         * Several constants share the line above; the key does not depend on order, because
         * itemName() uses name() and never ordinal().
         */
        Open_Reader,  //进入阅读器次数
        Quote,//引用
        ToReading_BookDetail,//首页引导到阅读
        Friend_Review_Forward_Review,//朋友的想法界面转发想法
        Read_Progress_Detail_Open, //读这本书，详情打开
        Read_Progress_Reply,         //读这本书，回复
        Float_Layer_Book_Review_Hide, // 浮层隐藏次数
        Float_Layer_Book_Review_Show, // 浮层打开次数
        Float_Layer_Review_Write,    // 浮层写评论的打开次数
        Float_Layer_Review_Send,     // 浮层发想法时的发送次数
        Float_Layer_To_Book_Review,//从浮层跳转到想法页面
        Toolbar_Click,//工具栏点击次数
        Toolbar_Send_Review,//评论框直接评论（发出真实的想法）
        Reader_IdeaBubble_Like, //点赞
        Reader_IdeaBubble_ClickToDetail, //点击跳转到评论详情页
        Reader_IdeaBubble_CommentToDetail// 点击评论跳转到评论详情页
        ;

        /**
         * Toolbar_Click reports as "Discuss_Toolbar_Click".
         */
        @Override
        public String itemName() {
            return "Discuss_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Discuss;
        }
    }

    /**
     * Two lower-case items under ActivityPage; the keys are "activity_model" and
     * "activity_present".
     */
    public enum ActivityPage implements KVItemName {
        activity_model,
        activity_present,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ActivityPage;
        }
    }

    /**
     * Keys are the lower-case names, such as "offlineMode_book_open", counted under OfflineMode.
     */
    public enum OfflineMode implements KVItemName {
        //离线模式相关
        offlineMode_shelf_edit,   //在离线模式下单击编辑按钮的时候
        offlineMode_book_open,    //在离线模式下打开书籍
        offlineMode_lecture_open, //在离线模式下打开已经下载好的听书
        offlineMode_book_close,   //在离线模式下打开的书籍从列表里删除
        offlineMode_lecture_close,//在离线模式下在底部账户栏上通过编辑删除听书
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.OfflineMode;
        }
    }

    /**
     * Two naming styles share the WeChatFriend group, the lower-camel wechatFriend_ items and the
     * WeChatFriends_ ones; keys are the names, so the case difference is part of each key.
     */
    public enum WeChatFriend implements KVItemName {
        wechatFriend_unsubscribe,
        wechatFriend_hideMe,
        wechatFriend_subscribe,
        wechatFriend_unhideMe,

        WeChatFriends_More,//微信好友订阅页，更多
        WeChatFriends_Close,//关闭微信好友订阅页
        WeChatFriends_Close_Confirm,//确认关闭微信好友订阅页
        WeChatFriends_Open,//开启微信好友订阅页

        WeChatFriendsRecommend_Show,//曝光微信好友感兴趣的人
        WeChatFriendsRecommend_Click_Change,//换一换
        WeChatFriendsRecommend_Click_Follow,//关注
        WeChatFriendsRecommend_Click_Profile;//点击查看TA的书架

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.WeChatFriend;
        }
    }

    /**
     * itemName() prefixes each name with "ChatStory" and no separator.
     */
    public enum ChatStory implements KVItemName {
        GoToDetail_1,
        GoToDetail_0,
        GoToDetail_2,
        GoToComment,
        ShowEnd,
        BookToProfile,
        ClickRead,
        ClickItem,
        AddToShelf,
        ShareToDiscover,
        ShareToChat,
        Private,
        ToOriginalBook,
        ClickChapter,
        ShowNext,
        Like,
        Comment,
        Repost,
        ShowNextChapter,
        ClickNextChapter,
        ShowBookEnd,
        ToSimilarList,
        ;

        @Override
        public String itemName() {
            // GoToDetail_1 becomes "ChatStoryGoToDetail_1"; no underscore is inserted after
            // ChatStory.
            return "ChatStory" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ChatStory;
        }
    }

    /**
     * The helpers below add an origin and a review id to the key; both items are counted under
     * ReviewDetailDuration.
     */
    public enum ReviewDetailStay implements KVItemName {
        ReviewDetail_Stay_Duration,
        ReviewDetail_Click,
        ;

        /**
         * The helpers report From by ordinal(), so NORMAL is 0, BOOK_DETAIL 1 and
         * TIMELINE_RECOMMEND 2; inserting or reordering constants changes the numbers that are
         * reported.
         */
        public enum From {
            NORMAL,
            BOOK_DETAIL,
            TIMELINE_RECOMMEND
        }

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReviewDetailDuration;
        }

        /**
         * Builds "item_origin_reviewId" and sends delTime as the value. ReviewDetail_Stay_Duration
         * with From.TIMELINE_RECOMMEND and review 42 gives the key
         * "ReviewDetail_Stay_Duration_2_42". A null from throws a NullPointerException at
         * ordinal().
         */
        public static void log(ReviewDetailStay reviewDetailStay, From from, int reviewId, int delTime) {
            OsslogCollect.logReport(reviewDetailStay.kvDefine(), reviewDetailStay.itemName() + "_" + from.ordinal() + "_" + reviewId, delTime);
        }

        /**
         * Same key as the four-argument overload but with no value: ReviewDetail_Click from NORMAL
         * for review 7 reports "ReviewDetail_Click_0_7".
         */
        public static void log(ReviewDetailStay reviewDetailStay, From from, int reviewId) {
            OsslogCollect.logReport(reviewDetailStay.kvDefine(), reviewDetailStay.itemName() + "_" + from.ordinal() + "_" + reviewId);
        }
    }

    /**
     * Keys are the bare names, such as "WX_SIGNATURE_ERROR", counted under the WXSDKLogin group.
     */
    public enum WXSDKLoginFail implements KVItemName {
        // 微信签名错误数量
        WX_SIGNATURE_ERROR,
        // 微读签名错误数量
        WR_SIGNATURE_ERROR,
        // 未知错误数量
        UNKNOWN_ERROR,
        // 未知错误后登录成功的数量
        LOGIN_SUCCESS_AFTER_UNKNOWN_ERROR,
        // 登录失败的数量
        LOGIN_FAIL,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.WXSDKLogin;
        }
    }

    /**
     * Keys are the upper-case names under AudioColumn; the FAMOUS_ items are counters separate
     * from the plain ones of the same action.
     */
    public enum AudioColumn implements KVItemName {
        // 用户点击 FM 入口进入 FM 的总次数
        FM_ENTRANCE_FORM_TIMELINE,
        // 用户点击推荐理由进入 FM 的总次数
        FM_ENTRANCE_TO_REVIEW_DETAIL,
        // 在详情页点赞的总次数
        LIKE_IN_DETAIL_FROM_FM,
        // 在 FM 里点赞的总次数
        LIKE_IN_FM,
        // 在 FM 里点击上一个/下一个播放的总次数
        PLAY_IN_FM,
        // 在 FM 里自动播放后一个的总次数
        PLAY_NEXT_IN_FM,
        // 在 FM 里左右滑动的总次数
        SCROLL_IN_FM,
        // 进录制页的总次数
        RECORD_CLICKED_IN_FM,
        // 在 FM 里留言的总次数
        COMMENT_IN_FM,
        // 在听书专栏点击录制按钮的总次数
        LECTURE_IN_FM_COLUMNS,
        // 在 FM 专栏点击录制按钮完成录制，确认上传录音的总次数
        LECTURE_IN_FM_COLUMNS_COMMIT_SUC,
        // 在专栏点击在 FM 朗读的总次数
        ALOUD_IN_FM_COLUMNS,
        // 在专栏点击在 FM 朗读完成录制，并上传的总次数
        ALOUD_IN_FM_COLUMNS_COMMIT_SUC,
        // 在专栏点击个人电台和完成录音上传的次数
        PERSONAL_IN_FM_COLUMNS_COMMIT_SUC,
        // 名人-点赞
        FAMOUS_LIKE_IN_FM,
        // 名人-点击上一个/下一个播放
        FAMOUS_PLAY_IN_FM,
        // 名人-自动播放下一个
        FAMOUS_PLAY_NEXT_IN_FM,
        // 名人-左右滑动
        FAMOUS_SCROLL_IN_FM,
        // 名人-留言
        FAMOUS_COMMENT_IN_FM,
        // 名人-在详情页点赞
        FAMOUS_LIKE_IN_DETAIL_FROM_FM,
        //点击黄色头像收藏个人+1
        COLLECT_BY_CLICK_AVATAR,
        //点击专辑头像进入他的个人页
        CLICK_AVATAR_TO_PROFILE,
        //左右滑动切换专辑
        SWITCH_AUDIO_COLUMN,
        //点击＋收藏按钮
        CLICK_PLUS_TO_COLLECT_LIST,
        //点击FM列表icon
        CLICK_FM_LIST,
        //点击FM列表专辑切换当前专辑
        CLICK_ITEM_IN_FM_LIST,
        //点击分享按钮
        SHARE_CLICK,
        //分享微信好友
        SHARE_TO_WECHAT_SESSION,
        //分享到朋友圈
        SHARE_TO_WECHAT_MOMENT,
        //分享到朋友
        SHARE_TO_CHAT,
        //分享到微博
        SHARE_TO_WEIBO,
        //分享到QQ空间
        SHARE_TO_QZONE,
        //点击跳转到指定收藏专辑详情
        CLICK_COLUMN_IN_COLLECT_LIST,
        //在我的收藏列表收藏专辑
        COLLECT_IN_COLLECT_LIST,
        //删除收藏的专辑
        CANCEL_COLLECT_IN_COLLECT_LIST,
        //播放失败
        AUDIO_COLUMN_ON_ERROR,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioColumn;
        }
    }

    /**
     * Keys are the constant names under LectureList; the Open_Lecture_List_From_ family has one
     * item per entry point.
     */
    public enum LectureList implements KVItemName {

        // 播放全部-从第一章/正序
        Play_First_Lecture,

        // 第一章卡片跳详情页
        Enter_Detail_From_First_Lecture,

        // 从第一章/逆序
        Show_All_Lecture,

        // 点击播放新入口进播放页
        Tap_Play_At_User_Lecture_List,

        // 从互动区播放页跳详情
        Enter_Detail_From_User_Leture_List,

        // 阅读详情页书基本信息可点击跳互动区
        Enter_User_Lecture_List_From_Book_Infomation,

        // 互动区 tab 引导到听书列表
        Change_To_Lecture_Tab,

        // 转发操作进播放页
        Repost_In_Lecture_List,

        // 列表卡片引用按钮，和详情页右侧工具条引用按钮分开
        Quote_In_Lecture_List,

        // 列表卡片分享按钮点击
        Share_In_Lecture_List,

        //列表URL打开的次数
        Open_Lecture_List,
        //从书架tab 进入列表
        Open_Lecture_List_From_Shelf,
        //从搜书tab书 进入列表
        Open_Lecture_List_From_BookInfo,
        //从原文列表 进入列表
        Open_Lecture_List_From_BookInfo_ListItem,
        //从搜索结果 顶部 进入列表
        Open_Lecture_List_From_BookInfo_Top,
        //从搜索结果 底部 进入列表
        Open_Lecture_List_From_BookInfo_Bottom,
        //从搜索结果 书封面 进入列表
        Open_Lecture_List_From_BookInfo_Cover,

        //个人主页进入列表的次数
        Open_Lecture_List_From_UserProfile,
        //公共信息流文章进入列表的次数
        Open_Lecture_List_From_Discover,
        //消息盒子进入互动列表的次数
        Open_Lecture_List_From_Notification,
        //书评点击听书进入互动列表的次数
        Open_Lecture_List_From_Review,
        //阅读进入互动列表的次数
        Open_Lecture_List_From_Reader,

        //底部书架点击添加
        Click_Add_Shelf_Bottom_Bar,

        //听书半屏中点击定时关闭的次数
        Click_Setting_Time_Off,
        //选择15分钟的关闭时间
        Choose_15_Min_Time_Off,
        //选择30分钟的关闭时间
        Choose_30_Min_Time_Off,
        //选择60分钟的关闭时间
        Choose_60_Min_Time_Off,
        //选择90分钟的关闭时间
        Choose_90_Min_Time_Off,
        //选择每节关闭
        Choose_Time_Off,

        /**
         * Keys follow the names exactly, so this mixed-case key and the all-caps
         * LECTURE_CLICK_MORE below live side by side in one group.
         */
        Lecture_List_OnlyTTS,

        //点击正文右上角显示章节列表的次数
        LECTURE_CLICK_MORE,
        //关闭/打开 自动订阅的次数：自动订阅在听书列表页面
        LECTURE_AUTO_BUY,
        //取消选择章节
        CANCEL_SELECTED_ALL,
        //点击所有选择
        CLICK_SELECT_ALL,

        /* 听书赠送 */
        //购买听书后的抽奖分享
        SHARE_LECTURE_GIFT_AFTERBUY,
        //听书点击“送你听书”
        SHARE_LECTURE_GIFT_FREE,
        //赠送朋友圈
        SHARE_LECTURE_TO_WXTIMELINE,
        //赠送微信朋友
        SHARE_LECTURE_TO_WXTFRIEND,

        //关闭自动订阅
        CLOSE_AUTOBUY_IN_MYACCOUNT,


        //搜索进入听书列表
        Open_Lecture_List_From_Search,
        //书店进入听书列表
        Open_Lecture_List_From_BookStore,
        //全局底部听书播放
        Open_Lecture_List_From_GlobalPlay,

        //从列表点击进入书信息页面
        Lecture_List_Click_BookInfo,
        //从列表进入好友听列表
        Lecture_List_Click_FriendList,

        //点击播放信息进入播放页面
        PlayDetail_Click_Playlist,
        //听书列表点击播放
        Lecture_List_Play,
        //听书列表单独播放听书
        Lecture_List_Play_Lecture,
        //听书列表从头播放听书
        Lecture_List_Play_Novel,
        //听书列表播放TTS
        Lecture_List_Play_TTS,
        //听书详情展开点击听书列表
        Lecture_List_UnfoldList,
        //听书详情收起点击听书列表
        Lecture_List_FoldList,
        //听书推荐点击发现
        Lecture_List_Recommend_Discover,
        //听书推荐点击分享给朋友
        Lecture_List_Share_To_Friend,
        //听书推荐点击分享到朋友圈
        Lecture_List_Share_To_FriendCircle,
        //听书推荐点击分享到微读朋友
        Lecture_List_Share_To_CalvazaFriend,
        //听书列表点击下载按钮
        Lecture_List_Download,
        //听书列表热门书评切换
        Lecture_List_SecretReading,

        //听书详情半屏弹出
        PlayDetail_Show,
        //听书半屏弹出成功TTS播放
        PlayDetail_Show_TTS,
        //听书半屏弹出成功听书播放
        PlayDetail_Show_Lecture,
        //听书半屏弹出成功通过发现、想法、评论、推荐页拉起
        PlayDetail_Show_From_Review,
        //听书半屏点击播放按钮
        PlayDetail_Click_Play,
        //听书半屏点击暂停按钮
        PlayDetail_Click_Pause,
        //听书半屏点击拖动进度条
        PlayDetail_Click_DragProcess,
        //听书半屏点击定时停止图标
        PlayDetail_Click_Clock,
        //听书半屏点击购买按钮
        PlayDetail_Click_Buy,
        //听书半屏点击切换TTS半屏播放模式
        PlayDetail_Click_TTS_Setting,
        //听书半屏点击设置
        PlayDetail_Click_Setting,
        //听书半屏点击倍速
        PlayDetail_Click_Setting_Speed,
        //听书半屏倍速提高
        PlayDetail_Click_Setting_Audio_Faster,
        //听书半屏倍速降低
        PlayDetail_Click_Setting_Audio_Slower,
        //TTS半屏倍速提高
        PlayDetail_Click_Setting_TTS_Faster,
        //TTS半屏倍速降低
        PlayDetail_Click_Setting_TTS_Slower,
        //听书半屏点击原文阅读
        PlayDetail_Click_TTS_Reader,
        //听书半屏点击听书阅读
        PlayDetail_Click_Lecture_To_Reader,
        //听书半屏点击个人主页
        PlayDetail_Click_Lecture_Profile,
        //听书半屏点击关注
        PlayDetail_Click_Lecture_Follow,
        //听书半屏点击听书推荐
        PlayDetail_Click_Recommends,
        //听书半屏点击换一组听书推荐
        PlayDetail_Click_Recommends_Exchange,
        //听书半屏点击底部其他音频信息
        PlayDetail_Show_OtherAudio,
        //听书半屏点击底部其他音频入口
        PlayDetail_Click_OtherAudio,
        //听书半屏从底部其他音频入口点击听书阅读
        PlayDetail_Click_OtherAudio_Lecture,
        //听书半屏从底部其他音频入口点击TTS阅读
        PlayDetail_Click_OtherAudio_TTS,
        //听书半屏点击听书列表章节
        PlayList_Click_Chapter,
        //听书半屏点击听书列表中的赞赏按钮
        PlayList_Click_Lecturer,
        //听书半屏点击听书列表中的封面
        PlayList_Click_BookCover,
        //听书半屏自动切换上下首曲目
        PlayDetail_Click_Switch,
        //听书半屏点赞
        PlayDetail_Like,
        //听书半屏评论
        PlayDetail_Comment,
        //听书半屏转发
        PlayDetail_Repost,

        //播放故事卡片进入听书列表的次数
        Open_Lecture_List_From_StoryDetail_Book,
        /**
         * The last two items split story-detail entry by the Book and MP suffix; the trailing
         * comma before the semicolon allows more items to follow.
         */
        Open_Lecture_List_From_StoryDetail_MP,
        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LectureList;
        }
    }

    /**
     * Keys are the names, such as "Tap_Start_Record", counted under LectureRecord.
     */
    public enum LectureRecord implements KVItemName {

        // 进录音页
        // 听书录制页
        Enter_Edit,

        // 进录音页  在听书列表页面点击录制按钮
        // 进录音页，从听书列表
        Enter_Edit_From_Lecture_List,

        // 进录音页  在阅读完成页点击“分享更多笔记给好友”按钮
        // 进录音页，从阅读完成页
        Enter_Edit_From_Read_Finish,

        // 点击开始录音按钮
        // 进录音页，第一次点选
        Tap_Start_Record,

        // 录音结束后点击继续录音
        Tap_Continue_Record,

        // 录音结束播放音频
        Tap_Play,

        // 录音结束状态，点更新听书按钮
        // 发表补充录音
        Tap_Complete,

        // 录音结束状态，更新听书标题
        Edit_Title,

        // 在听书列表播放录音
        Play_At_Lecture_List,

        // 在详情页播放录音
        Play_At_Detail,


        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LectureRecord;
        }
    }

    /**
     * Keys are the names under the Lecture group; the entry and exit items come in _Begin and _End
     * pairs beside the _Sec items.
     */
    public enum Lecture implements KVItemName {
        //进入 我的听书 页
        Lecture_Enter_My_Lecture,
        //点击 我的听书 页 上传录音
        Lecture_Upload_Audio,
        //扫描本地 m4a 成功（多个相加）
        Lecture_Scan_Success,
        //点击 我的听书 页 单条 编辑按钮
        Lecture_Tap_Edit,
        //进入 听书录制页 的总次数
        Lecture_Enter_Edit,
        //点击 听书录制发布页 发布按钮
        Lecture_Tap_Publish,
        //进入 听书录制发布页
        Lecture_Enter_Detail,
        //点击 我的听书 页面 已发布 Tab 单条的总次数
        Lecture_Tap_Published_Lecture,
        //点击 我的听书 页面 草稿 Tab 单条的总次数
        Lecture_Tap_Draft_Lecture,
        //*进入 听书 试听页的总次数(弹出半屏页面之后就算进入试听页)
        Lecture_Trial_Begin,
        //*离开 听书 试听页的总次数(半屏关闭）
        Lecture_Trial_End,
        //*进入 听书正式页的总次数(弹出半屏页面之后就算进入正式页)
        Lecture_Full_Begin,
        //*离开 听书正式页的总次数(半屏关闭）
        Lecture_Full_End,
        //*停留在试听页的总时长(进入半屏页开始，退出半屏停止计时)
        Lecture_Trial_Sec,
        //*停留在正式页的总时长(进入半屏页开始，退出半屏停止计时)
        Lecture_Full_Sec,
        //* 购买听书时在听多少秒
        Lecture_Purchase_At_sec,
        //定价卡片点击展开
        Lecture_Unfold,
        //定价卡片点击收起
        Lecture_Fold,

        //START*************************************页面最上层的区分**********************************************
        //进入听书试听页(普通入口)
        Lecture_Trial_Normal_Begin,
        //离开听书试听页(普通入口)
        Lecture_Trial_Normal_End,
        //进入听书试听页(限免入口)
        Lecture_Trial_LimitFree_Begin,
        //离开听书试听页(限免入口)
        Lecture_Trial_LimitFree_End,
        //进入听书正式页(普通入口)
        Lecture_Full_Normal_Begin,
        //离开听书正式页(普通入口)
        Lecture_Full_Normal_End,
        //进入听书正式页(限免入口)
        Lecture_Full_LimitFree_Begin,
        //离开听书正式页(限免入口)
        Lecture_Full_LimitFree_End,
        //进入听书正式页(免费入口)
        Lecture_Full_Free_Begin,
        //离开听书正式页(免费入口)
        Lecture_Full_Free_End,
        //END*************************************页面最上层的区分**********************************************

        Lecture_Performance_Detail_Comment_Load_Time,
        /**
         * The key is "Lecture_Auto_Play_Interval_Time_1"; the trailing 1 belongs to the name.
         */
        Lecture_Auto_Play_Interval_Time_1,
        ;


        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Lecture;
        }
    }

    /**
     * Each constant passes a key that differs from its name; CUSTOM_AVATAR reports "Custom_Avatar"
     * under EditProFile.
     */
    public enum EditProFile implements KVItemName {

        // 使用自定义头像的用户量
        CUSTOM_AVATAR("Custom_Avatar"),

        // 没有使用自定义头像的用户量
        WECHAT_AVATAR("Wechat_Avatar"),

        // 使用自定义昵称的用户量
        CUSTOM_NAME("Custom_Name"),

        // 没有使用自定义昵称的用户量
        WECHAT_NAME("Wechat_Name");

        /**
         * Final and set once per constant by the constructor below.
         */
        private final String itemName;

        EditProFile(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.EditProFile;
        }
    }

    /**
     * The single item reports "JS_Error" under H5; RealTimeMonitor.JS_ERROR is a separate numeric
     * key.
     */
    public enum H5 implements KVItemName {

        JS_Error;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.H5;
        }
    }

    /**
     * Each constant passes a lower-case key, such as "highlight_and_read", counted under
     * AudioRead.
     */
    public enum AudioRead implements KVItemName {

        HIGH_LIGHT_AND_READ("highlight_and_read"),
        RECORD("record"),
        PLAY_RECORD("play_record"),
        DELETE_RECORD("delete_record"),
        PUBLISH("publish"),
        QUIT_RECORD("quit_record"),
        SHARE_WECHAT("share_wechat"),
        SHARE_WECHAT_TIMELINE("share_wechat_timeline"),

        // 音频缓存命中情况
        AUDIO_CACHED("audio_cached_hit"),
        /**
         * The cache keys form three hit and miss pairs, plain, _tiny and _play; AUDIO_CACHED_TINY
         * sends "audio_cached_hit_tiny" and AUDIO_CACHE_MISSED_TINY sends "audio_cache_miss_tiny".
         */
        AUDIO_CACHE_MISSED("audio_cache_miss"),
        AUDIO_CACHED_TINY("audio_cached_hit_tiny"),
        AUDIO_CACHE_MISSED_TINY("audio_cache_miss_tiny"),
        AUDIO_CACHED_PLAY("audio_cached_hit_play"),
        AUDIO_CACHE_MISSED_PLAY("audio_cache_miss_play"),
        ;


        private final String itemName;

        AudioRead(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioRead;
        }
    }

    /**
     * Two lower-case keys, "play" and "seek", under AudioRate.
     */
    public enum AudioRate implements KVItemName {

        PLAY("play"),
        SEEK("seek"),
        ;

        private final String itemName;

        AudioRate(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.AudioRate;
        }
    }

    /**
     * The keys do not follow the constant names: REVIEW_DETAIL sends "Go_To_Review_Detail" and
     * BOOK_DETAIL sends "Go_To_Book_Detail".
     */
    public enum Weekly implements KVItemName {
        // 点击一条review中封面或者title的总次数
        REVIEW_DETAIL("Go_To_Review_Detail"),

        // 点击推荐的书籍、文章进入对应阅读页面
        BOOK_DETAIL("Go_To_Book_Detail"),
        ;

        private final String itemName;

        Weekly(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Weekly;
        }
    }

    /**
     * Keys are the names, such as "Record_Start", counted under the Gift group.
     */
    public enum Gift implements KVItemName {

        // 我要送礼
        Enter_Dedication,

        // 扉页编辑
        Enter_Flyleaf,


        // 购买按钮
        Buy_Gift,
        // 开始录制按钮
        Record_Start,

        // 完成录制按钮
        Record_Stop,

        // 试听按钮
        Record_Play,

        // 删除录制按钮
        Record_Remove,

        // 扉页留言入口
        Dedication_Text,

        // 补发扉页语音入口
        Dedication_Audio,

        // 语音播放按钮
        Detail_Play;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Gift;
        }
    }

    /**
     * Counted under the Reader group, which FinishReading and CoverPage also use; their keys begin
     * with Reader_ (none with Reader_Cover_), READ_FINISH_ or Read_Finish_, and Reader_Cover_
     * respectively, so no two enums produce the same key.
     */
    public enum ReaderAction implements KVItemName {

        READER_SHARE_SCREEN_SHOT_MOMENT("Reader_Share_Screen_Shot_Moment"),
        READER_SHARE_SCREEN_SHOT_FRIEND("Reader_Share_Screen_Shot_Friend"),
        READER_SHARE_SCREEN_SHOT_SAVELOCAL("Reader_Share_Screen_Shot_Save_Local"),
        READER_SHARE_SCREEN_SHOT_QZONE("Reader_Share_Screen_Shot_QZone"),
        READER_SHARE_SCREEN_SHOT_CALVAZA_CHAT("Reader_Share_Screen_Shot_Calvaza_Chat"),
        READER_SHARE_SCREEN_SHOT_WEIBO("Reader_Share_Screen_Shot_Weibo"),
        READER_SHARE_SCREEN_SHOT("Reader_Share_Screen_Shot"),
        READER_SCREEN_SHOT_TRIGGER("Reader_Screen_Shot_Trigger"),
        Reader_PullUp_Toolbar("Reader_PullUp_Toolbar"),

        Reader_PullUp_Exit("Reader_PullUp_Exit"),

        Reader_Novel_Direct_To_Reader("Reader_Novel_Direct_To_Reader"),

        // 阅读中切换为上下翻页
        READER_OPEN_VERTICAL("Reader_Open_vertical");

        /**
         * Set once per constant by the constructor; itemName() returns it.
         */
        private final String itemName;

        ReaderAction(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Reader;
        }
    }



    /**
     * Keys are the bare names under OfficialArticle, mixing lower-case and capitalized styles.
     */
    public enum OfficialArticle implements KVItemName {

        mp_article_saveInRecord,// 保存阅读页公众号文章
        mp_article_removeFromRecord,// 从阅读页移除公众号文章

        /**
         * Keys are taken verbatim from the names, so "form_wechat_open_calvaza" and
         * "from_wechat_open_calvaza_need_login" begin with different words.
         */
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
        /**
         * The cover-image items come in plain and _kv_ variants plus one error item; each key is
         * the name itself.
         */
        MP_Cover_get_time,  //公众号阅读数，获取封面图片时间
        MP_Cover_update_time, //公众号阅读数，更新封面图片时间
        MP_Cover_delete_time, //公众号阅读数，删除封面图片时间
        MP_Cover_kv_get_time, //公众号阅读数， 获取封面图片时间KV
        MP_Cover_kv_update_time, //公众号阅读数，更新封面图片时间KV
        MP_Cover_kv_delete_time, //公众号阅读数，删除封面图片时间KV
        MP_Cover_kv_error, //公众号阅读数，封面图片更新错误KV
        MpArticle_LastRead_Show,
        MpArticle_LastRead_Click,

        /**
         * Video-list keys start with QE_ or MP_; the last item ends the constant list with the
         * semicolon directly.
         */
        QE_VideoList_Exp,
        QE_VideoList_Exp_From_Video,
        QE_VideoList_Exp_From_BookShelf,
        MP_VideoList_Exp_From_Video,
        QE_VideoList_AddBookshelf;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.OfficialArticle;
        }
    }

    /**
     * Keys are the names, such as "Copy_Link", counted under H5Action.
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
     * Each constant passes a lower-case key, such as "from_bookshelf", counted under ReadArticle.
     */
    public enum ReadArticle implements KVItemName {
        FROM_BOOKSHELF("from_bookshelf"),
        FROM_DETAIL_ARTICLE_BOOK_READING_BTN("from_detail_article_book_reading_btn"),
        FROM_DETAIL_ARTICLE_BOOK_COVER("from_detail_article_book_cover");

        private final String itemName;
        /**
         * The parameter is called name but holds the key string; the enum's name() still returns
         * the constant name.
         */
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
     * WEEKRANK_DETAIL_SHARE_SAVE_LOCAL sends "weekRank_detail_save_local", without the share
     * segment that the other detail keys carry.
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
     * FROM_MY_ARTICLE_INFORMATION and ENTER_COUNT have the same strings as in DetailArticle, but
     * the groups differ, so their counts stay separate.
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
     * Several values are not the lower-cased constant name: REWARD_SHOW_IN_ARTICLE_DETAIL sends
     * "reward_show_in_article_detial" and CLICK_REWARD_BUTTON sends "click_rward_button", so
     * search reports by the value.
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
     * Keys are lower case whatever the constant's case, so TOOBAR_ITEM_BLOCk sends
     * "toobar_item_block"; SCAN_LOGIN and SCAN_LOGIN_SUCCESS share their strings with UserArticle,
     * under a different group.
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
     * Each constant passes a lower-case key, counted under UserArticle.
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
     * The static helpers pass KVDefines.Network.getStateKey(), the item key, a numeric value and
     * two booleans to OsslogCollect.logReport, instead of passing the group itself as the other
     * enums' helpers do.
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
         * Selectors for logConnectTime: 0 picks HTTP_CONNECT_TIME and 1 picks
         * HTTP_TLS_CONNECT_TIME. They are static ints held on the enum, not constants of it.
         */
        public static int HTTP_CONNECT = 0;
        public static int HTTP_TLS_CONNECT = 1;

        /**
         * Reports a connect time only for the calls where OsslogCollect.sampling(1000) returns
         * true; other calls send nothing.
         */
        public static void logConnectTime(int connectType, double value) {
            // Only a connectType equal to the current HTTP_CONNECT value picks the plain key; any
            // other value, whether 1 or 5, reports HTTP_TLS_CONNECT_TIME.
            if (OsslogCollect.sampling(1000)) {
                OsslogCollect.logReport(KVDefines.Network.getStateKey(),
                        (connectType == HTTP_CONNECT ? HTTP_CONNECT_TIME : HTTP_TLS_CONNECT_TIME).itemName(), value, true, false);
            }
        }

        /**
         * Picks the key by how the IP was resolved: HTTP gives HTTPDNS_HTTP_IP_COST and SYSTEM
         * gives HTTPDNS_SYSTEM_IP_COST. Any other DnsType, or null, matches neither branch and
         * nothing is reported.
         */
        public static void logHttpDnsHttpCost(double value, HttpDns.DnsType dnsType) {
            if (dnsType == HttpDns.DnsType.HTTP) {
                OsslogCollect.logReport(KVDefines.Network.getStateKey(), HTTPDNS_HTTP_IP_COST.itemName(), value, true, false);
            } else if (dnsType == HttpDns.DnsType.SYSTEM){
                OsslogCollect.logReport(KVDefines.Network.getStateKey(), HTTPDNS_SYSTEM_IP_COST.itemName(), value, true, false);
            }
        }

        /**
         * isWifi true reports NETWORK_TRAFFIC_WIFI and false reports NETWORK_TRAFFIC_MOBILE, with
         * the long value passed on unchanged.
         */
        public static void logNetworkTraffic(long value, boolean isWifi) {
            OsslogCollect.logReport(KVDefines.Network.getStateKey(),
                    (isWifi ? NETWORK_TRAFFIC_WIFI : NETWORK_TRAFFIC_MOBILE).itemName(), value, true, false);
        }

        /**
         * The connection type travels as the value, not in the key; every call uses the key
         * NETWORK_CHANGE_CONNECTED_TYPE.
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
         * Appends a caller key to this item's name after upper-casing it and turning every dot
         * into an underscore: RESOLVE.log("a.b.c", 12) reports "RESOLVE_A_B_C" with value 12.0.
         * The regex "\\." matches a literal dot, and a null key throws a NullPointerException.
         */
        public void log(String key, double value) {
            OsslogCollect.logReport(kvDefine().getStateKey(), itemName() + "_" + key.toUpperCase().replaceAll("\\.", "_"), value, true, false);
        }
    }

    /**
     * Show and hide pairs for each place, with lower-case keys such as "shelf_show", counted under
     * RedDot.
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
     * Keys are the names, such as "Booklist_Create", counted under BookInventory.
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
     * Each constant passes a lower-case key under Database; the two size items name their database
     * file in the key.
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
     * Keys are capitalized strings, such as "Black_User_At_Profile", under the BlackUser group.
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
     * The first eight items pass lower-case keys; the later ones, from
     * Share_to_Single_WechatFriend_Exp on, pass keys identical to their constant names.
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
     * Two keys, "Start_FeedBack_Old" and "Start_FeedBack_Chat", counted under FeedBack.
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
         * PushMonitor keys mix short numeric strings ("1", "2", "3", "9", "10", "12") with
         * descriptive ones; each constant reports exactly the string it passes.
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
         * PUSH_SERVICE_LIVE reports "push_survived_live", not its lower-cased name.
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
         * BEGIN_CONFIG_SYNC_ADAPTER_SUCCESS sends "begin_config_sync_adapter", without "success",
         * while CONFIG_SYNC_ADAPTER_SUCCESS sends "config_sync_adapter_success".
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
         * Final and set by the constructor below; every PushMonitor constant passes its own
         * string.
         */
        private final String itemName;

        PushMonitor(final String itemName) {
            this.itemName = itemName;
        }

        @Override
        public String itemName() {
            return itemName;
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.PushMonitor;
        }
    }

    /**
     * Does not implement KVItemName and names no group; key() returns the string. SCHEME_PREFIX,
     * TILE_PREFIX and PUSH_PREFIX end with an underscore and are named as prefixes, unlike the
     * other values.
     */
    public enum AppWake {
        ACTIVE_BADGE("active_badge"),
        ACTIVE_NOBADGE("active_nobadge"),
        LAUNCH_FIRST("launch_first"),
        SCHEME_PREFIX("scheme_"),
        H5_WAKE("h5_wake"),
        TILE_WAKE("tile_wake"),
        TILE_PREFIX("tile_wake_"),
        PUSH_PREFIX("push_"),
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
     * Keys are longs rather than strings, and the enum does not implement KVItemName, so no group
     * is attached in this file; key() returns the number.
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

        /**
         * Final and set by the constructor; the values are not ascending in declaration order, as
         * 41778 comes before 41747.
         */
        private final long key;

        RealTimeMonitor(final long key) {
            this.key = key;
        }

        public long key() {
            return key;
        }
    }

    /**
     * 文本选中清单项目
     */
    public enum TextSelect implements KVItemName {
        /**
         * itemName() puts "Reader_TextSelect_" before each name; the digits in UnderLine_0 to
         * UnderLine_2 are part of the name.
         */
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

        @Override
        public String itemName() {
            // Copy reports "Reader_TextSelect_Copy", counted under ReaderTextSelect.
            return "Reader_TextSelect_" + name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.ReaderTextSelect;
        }
    }

    /**
     * Keys are the constant names, copied into a field when each constant is built.
     */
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
         * name() is already set when this constructor body runs, because Enum's own constructor
         * stores it first, so each field equals its constant name, such as "Notebook_Export_Copy".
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
     * Some keys equal the constant name (ReadDetail_Exp) and others differ (LIST_SHOWED sends
     * "SameTimeReadingListShowed"); DETAIL_SHOWN sends "FriendReadingDetailShowed", outside the
     * SameTimeReading prefix.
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
     * The keys use the word "Abstract", such as "ReviewAbstractClick", counted under ReviewDigest.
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

    /**
     * Each constant passes a capitalized key, such as "Repost_Click", counted under ReviewRepost.
     */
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
        /**
         * The two ERROR_ items report "error_topic_range" and "error_atuser_range" under
         * ReviewEditor, beside the click and enter counters.
         */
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
     * Keys are the names under StoryFeed, covering feed, detail, read-record and short-video
     * items.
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
     * Keys are the names under Rate, mixing lower-case and capitalized styles in the same group.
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

    /**
     * Counted under the Beacon group; PushUnReceive reports "noPush_Days" and GAP reports "gap".
     */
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

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Beacon;
        }
    }

    /**
     * Every key starts with "BookParagraphShare" and ends with the target, counted under
     * ParagraphShare.
     */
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
     * Besides share events this enum holds timing keys; each constant passes its own key, counted
     * under ReviewDetail.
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
         * Detail_Create_View_Time above sends "Create_View_Time" and Detail_Simple_Show_Time below
         * sends "Detail_Simple_Render_Time", so those keys differ from their constant names.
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

    /**
     * Four share targets, each with its own "BookChapterShare" key under BookChapterShare.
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
     * Each constant passes a lower-case key, counted under OnlyRead.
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
     * Each constant passes a lower-case key, counted under ContentSearch.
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
     * The keys are the single digits "0" and "1", so the show and click items differ only by that
     * digit.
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
     * Each constant passes a lower-case key, counted under CertifiedAuthor.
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
     * Keys are the bare names, such as "TopicShareWeibo", counted under ReviewTopic.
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
     * Counted under the ReviewShareImage group, not one named after this enum.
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
         * BookContentShareItem also sends "CancelQRCode", but under a different group, so the
         * counts stay apart.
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
     * Counted under BookContentShareImage; the keys start with "BookContentShareImage".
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
     * Int keys 1 to 5, separate from KVItemName; key() returns the number.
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
     * Counted under the Following group; each constant passes its own key.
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
         * The parameter holds the key that itemName() returns.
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
     * Keys 0 to 17 currently equal each constant's ordinal, but being stored explicitly they do
     * not change if constants are reordered.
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

        private int key;

        BookDetailSource(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }
    }

    /**
     * Keys 1 to 6, each one more than the constant's ordinal.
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
     * Keys are the names, such as "Shuffle_List", counted under RecommendUser.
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
     * Keys are the bare names under the TTS group; two lookup tables below map small int codes to
     * some of these items.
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
         * The array index is the code passed to speaker(): 0 is TTS_Speak_Pu_Tong_Nv_Sheng through
         * 7, TTS_Speak_Zhi_Neng_Nan; reordering the array changes which item a code maps to.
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
         * Index for timeOff(): 0 is cancel, 1 the current chapter, and 2 to 5 the 15, 30, 60 and
         * 90 items.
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
         * Returns the speaker item at key, or null outside 0 to 7: speaker(5) gives
         * TTS_Speak_Zhi_Neng_Nv_1, while speaker(8) and speaker(-1) give null, so callers check
         * for null before calling itemName().
         */
        public static TTS speaker(int key) {
            if (key < 0 || key >= Speaker.length) {
                return null;
            }
            return Speaker[key];
        }
        /**
         * timeOff(3) gives TTS_TIME_OFF_30; keys below 0 or above 5 give null.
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
     * Keys are the names, such as "Chat_Enter_Session", counted under Chat.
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
     * Counted under SystemSetting, shared with Cache; none of these keys begins with
     * "Setting_Clear_Cache", so the two enums never produce the same key.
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
     * Keys are the names under Profile, including the share, recent-read and lecturer families.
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

    /**
     * Most places have a click key and a channel pattern with %s; itemName() returns the pattern
     * unformatted.
     */
    public enum ReviewShare implements KVItemName {

        //rate(single book) 右上角
        READER_RIGHTTOP_RATE_SHARE_CLICK("Reader_rightTop_rate_clickShare"),
        /**
         * Formatting with "Weibo" gives "Reader_rightTop_rate_channelShare_Weibo".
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
     * Each constant passes its own key, counted under RomPush.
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
         * A pattern: formatting with "6" gives "Hw_HMS_ErrorCode_6".
         */
        HwPUSH_HMS_ErrorCode("Hw_HMS_ErrorCode_%s"),
        HwPUSH_Cancel_Install_Update_HMS("Hw_Cancel_Install_Update_HMS"),

        HwPUSH_Received_Notification_Message("Hw_Received_Notification_Message"),
        HwPUSH_Received_PassThrough_Message("Hw_Received_PassThrough_Message"),
        /**
         * Despite the HwPUSH constant name the key is "RomPUSH_Notification_Msg_Clicked_Open_App".
         */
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

        MiPUSH_Register_ErrorCode("Mi_Push_Register_ErrorCode_%s"),

        /**
         * Sends "Job_scheduler_start", counted under RomPush like the push items.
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


    /**
     * A single item reporting "PreloadPool_Overflow" under Preload.
     */
    public enum Preload implements KVItemName {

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


    /**
     * Three LR_ patterns with %d and two plain keys, counted under BookLightRead.
     */
    public enum BookLightRead implements KVItemName {

        /**
         * Formatting with 3 gives "LR_BookLightReadDetail_top3_duration", while the INDEX pattern
         * gives "LR_BookLightReadDetail_top_3_index", with an extra underscore.
         */
        BOOKLIGHTREAD_TOP_10_DURATION("LR_BookLightReadDetail_top%d_duration"),

        BOOKLIGHTREAD_TOP_10_TYPE("LR_BookLightReadDetail_type_%d"),

        BOOKLIGHTREAD_TOP_10_INDEX("LR_BookLightReadDetail_top_%d_index"),
        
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
     * Keys are the names, extended with a position by logReport below.
     */
    public enum RecommendLine implements KVItemName {
        Recommend_Show,
        Recommend_Clk_Type,
        RecommendToday_Other_clk,
        RecommendToday_Clk_Type,
        RecommendToday_Show_Type
        ;

        @Override
        public String itemName() {
            return this.name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.RecommendLine;
        }

        /**
         * Appends "_" and the position only when it is positive: Recommend_Clk_Type at 4 reports
         * "Recommend_Clk_Type_4", and at 0 or a negative number reports "Recommend_Clk_Type".
         */
        public static void logReport(RecommendLine event, int position) {

            OsslogCollect.logReport(event.kvDefine(), event.itemName() + (position > 0 ? "_"+String.valueOf(position) : ""));
        }
    }

    /**
     * Keys are the names, extended with a style marker and a position by logReport below.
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



        @Override
        public String itemName() {
            return this.name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.LightTimeline;
        }

        /**
         * Builds the key from up to three parts: the item name, "_style1" when the feature is off,
         * and "_" plus the position when it is positive.
         */
        public static void logReport(LightTimeLine event, int position) {

            // Read on every call, so a change of the feature value takes effect on the next
            // report.
            boolean toNewUI = Features.get(FeatureTimelineRecommendStyle.class);

            // LR_recommend_click at position 2 reports "LR_recommend_click_style1_2" with the
            // feature off and "LR_recommend_click_2" with it on.
            OsslogCollect.logReport(event.kvDefine(), event.itemName() + (toNewUI ? "" : "_style1") + (position > 0 ? "_"+String.valueOf(position) : ""));
        }
    }

    //感官时间线
    public enum TimeLine implements KVItemName{

        /**
         * Each constant passes its own key, counted under the Timeline group.
         */
        OPEN_TAB("ReviewTimeline_Open_Tab"),

        DIS_TO_BOOK_DETAIL("ReviewTimeline_Dis_To_BookDetail"),

        QUO_TO_READING("ReviewTimeline_Quo_To_Reading"),

        REC_TO_BOOK_DETAIL("ReviewTimeline_Rec_To_BookDetail"),

        WRITE("ReviewTimeline_Write"),
        WRITE_CHOOSE_BOOK("ReviewTimeline_Write_Choose_Book"),

        POST("ReviewTimeline_Post"),

        /**
         * This and some following keys use "ReviewTimeLine_" with a capital L, while others use
         * "ReviewTimeline_".
         */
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

        /**
         * The performance keys use "Review_Timeline_" with an extra underscore, unlike the event
         * keys above.
         */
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
        /**
         * Set once per constant by the constructor; itemName() returns it.
         */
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
         * Each constant passes its own key, counted under Discovery.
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

        /**
         * Formatting with "Reader" gives "Discovery_ShareImageSucc_Moment_From_Reader".
         */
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
         * Formatting with 2 gives "Card_Book_Click_2".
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
        /**
         * Set once per constant by the constructor; itemName() returns it.
         */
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
     * Keys are "Font_Download_" plus the font, counted under ReaderFont.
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
     * Each constant passes its own key, counted under FreeGift.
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

    /**
     * Counted under the Reader group; the keys begin with READ_FINISH_ or Read_Finish_.
     */
    public enum FinishReading implements KVItemName {
        READ_FINISH_RECOMMEND_BOOK_SHOW("READ_FINISH_RECOMMEND_BOOK_SHOW"),
        READ_FINISH_RECOMMEND_BOOK("READ_FINISH_RECOMMEND_BOOK"),

        /**
         * Formatting with "ALSOLIKE" gives "READ_FINISH_RECOMMEND_BOOK_ALSOLIKE".
         */
        READ_FINISH_RECOMMEND_BOOK_DETAIL("READ_FINISH_RECOMMEND_BOOK_%s"),
        READ_FINISH_RECOMMEND_BOOK_ALL("READ_FINISH_RECOMMEND_BOOK_ALL"),

        /**
         * A two-placeholder pattern: "Read_Finish_%s_%d" with "TheEndMarked" and 1 gives
         * "Read_Finish_TheEndMarked_1".
         */
        Read_Finish_PageType_IsPub("Read_Finish_%s_%d"),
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
         * A constant declared without an argument uses this constructor, leaves itemName null, and
         * reports its name() instead.
         */
        FinishReading() {}

        // 没有名称时使用枚举名
        public String itemName() {
            // Returns the stored key when there is one; otherwise falls back to the constant name.
            if (itemName != null) {
                return itemName;
            }
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Reader;
        }

        /**
         * Names for the end-of-book page states, as plain constants with no key method.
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

        /**
         * Recommendation reasons; parse() maps the lower-case strings to these constants.
         */
        public enum RecommendBookReason {
            ALSOLIKE, OTHERS, HOTBOOKS;

            /**
             * Matches only "others", "alsolike" and "hotbooks", case-sensitively; "Others", an
             * empty string or null give null.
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
        /**
         * Each constant passes its own key, counted under ReadingExchange.
         */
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


        private String itemName;

        ReadingTimeExchange(String itemName) {
            this.itemName = itemName;
        }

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
        /**
         * Each constant passes its own key, counted under WinwinGift.
         */
        BOOK_DETAIL_ENTRANCE_SHOW("WinwinGiftBookDetailEntrance"),
        READING_ENTRANCE_SHOW("WinwinGiftReadingEntrance"),
        PURCHASE_ENTRANCE_SHOW("WinwinGiftPurchaseEntrance"),
        CLICK_FROM_PURCHASE("WinwinGiftClickFromPurchaseView"), // 从支付过来
        CLICK_FROM_READING("WinwinGiftClickFromReading"),

        SHARE_TO_FRIEND("WinwinGiftShareToFriend"),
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
         * Counted under SystemSetting with Setting; every key starts with "Setting_Clear_Cache".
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
        /**
         * Each constant passes its own key, counted under Buy_Win.
         */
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
        /**
         * Each constant passes its own key, counted under BookshelfStatis, and the
         * Reader_ChapterFooter_ items count in this group too.
         */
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


        /**
         * Set by the constructor; each key starts with "Purchase_" and is counted under Purchase.
         */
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

        /**
         * Set by the constructor; keys start with "Red_Packet_", counted under RedPacket.
         */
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

        /**
         * Set by the constructor; keys start with "Reader_Cover_" and share the Reader group.
         */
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
     * Performance names as plain constants; no key or group is attached in this file.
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
     * Monitor names as plain constants; no key or group is attached in this file.
     */
    public enum PeformanceMonitor {
        TimelineGetViewPeformance,
        ReviewGetViewPeformance,
        BookDetailReviewGetViewPeformance,
        GCMemoryMonitor,
    }

    /**
     * Clicks on a book and on its detail page (and the reader's links to the detail). Reported under the BookAndDetailClick group with the constant name as key.
     */
    public enum BookAndDetailClick implements KVItemName {
        /**
         * Keys are the names, so mixed-case names such as BookDetail_Click_Rate report in that
         * exact case.
         */
        BOOKDETAIL_CLICK_AddShelf,
        BOOKDETAIL_CLICK_Author,
        BOOKDETAIL_CLICK_BUY,
        BOOKDETAIL_CLICK_CHAPTER,
        BOOKDETAIL_CLICK_FreeGift,
        BOOKDETAIL_CLICK_LECTURE_BOTTOM,
        BOOKDETAIL_CLICK_LECTURE_TOP,
        BOOKDETAIL_CLICK_READING_TODAY,
        BOOKDETAIL_CLICK_ReadButton,
        BOOKDETAIL_CLICK_ReadCover,
        BOOKDETAIL_CLICK_ReadingInfo,
        BOOKDETAIL_CLICK_SHARE_AddInventory,
        BOOKDETAIL_CLICK_SHARE_Add_Discover,
        BOOKDETAIL_CLICK_SHARE_Cancel_Discover,
        BOOKDETAIL_CLICK_SHARE_Close_Offline,
        BOOKDETAIL_CLICK_SHARE_Close_Secret,
        BOOKDETAIL_CLICK_SHARE_CopyRight,
        BOOKDETAIL_CLICK_SHARE_Gift2Friend,
        BOOKDETAIL_CLICK_SHARE_Open_Offline,
        BOOKDETAIL_CLICK_SHARE_Open_Secret,
        BOOKDETAIL_CLICK_SHARE_QQZone,
        BOOKDETAIL_CLICK_SHARE_WRFriend,
        BOOKDETAIL_CLICK_SHARE_WXFriend,
        BOOKDETAIL_CLICK_SHARE_WXTimeline,
        BOOKDETAIL_CLICK_SHARE_WeiBo,
        BOOKDETAIL_CLICK_Share,
        BOOKDETAIL_CLICK_Subscribe,
        BookDetail_Change_BookRecommend,
        BookDetail_Click_BookRecommend,
        BookDetail_Click_Comments,
        BookDetail_Click_MPArticles,
        BookDetail_Click_Rate,
        BookDetail_More_Comments,
        BookDetail_More_Lectures,
        BookDetail_More_MPArticles,
        BookDetail_Show_BookRecommend,
        BookDetail_Show_Comments,
        BookDetail_Show_MPArticles,
        READER_CLICK_AddInventory,
        READER_CLICK_Catalog_BookDetail,
        READER_CLICK_Share_QZone,
        READER_CLICK_Share_WRFriend,
        READER_CLICK_Share_WeiBo,
        READER_CLICK_Share_WxFriend,
        READER_CLICK_Share_WxTimeline,
        Reader_Click_ReadingInfo,
        Reader_Click_Score_Cover,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookAndDetailClick;
        }
    }

    /**
     * Book store events. The group is BookstoreStatis, whose name differs from the enum's. Callers add the banner, section or category as a subtype through OsslogCollect.logBookstore.
     */
    public enum BookStore implements KVItemName {
        /**
         * Keys are the names exactly, so BOOKSOTRE_SIGN_CLICK_FOLLOW reports with that spelling.
         */
        ALERT_LIMIT_FREE_BOOK,
        BOOKSOTRE_SIGN_CLICK_FOLLOW,
        BOOKSTORE_BANNEREXPOSURE,
        BOOKSTORE_CLICKNOVELLECTURE,
        BOOKSTORE_ENTER_STORE_FROM_BOOKSHELF,
        BOOKSTORE_EXPOSURE_FOLLOW,
        BOOKSTORE_EXPOSURE_UNFOLLOW,
        BOOKSTORE_FOLLOW_SIGN_TO_PROFILE,
        BOOKSTORE_OPEN_SECTION_ALL_SIGNLIST_FOLLOW,
        BOOKSTORE_OPEN_SECTION_ALL_SIGNLIST_UNFOLLOW,
        BOOKSTORE_OPEN_SECTION_SIGN_FOLLOW,
        BOOKSTORE_OPEN_SECTION_SIGN_UNFOLLOW,
        BOOKSTORE_UNFOLLOW_SIGN_TO_PROFILE,
        BookStore_BannerExp_All,
        BookStore_Banner_Get_Data,
        BookStore_Category_Subcategory_Click,
        BookStore_Listen,
        BookStore_Show_Category_Book,
        BookStore_Show_RankList,
        BookStore_Show_Subcategory_Book,
        BookStore_ZYDY_First_Click,
        BookStore_ZYDY_Second_Click,
        CLOSE_LIMIT_FREE_SETTING,
        GOTO_LIMIT_FREE_SETTING,
        OPEN_LIMIT_FREE_SETTING,
        OPEN_SECTION,
        OPEN_SECTION_ALL_DETAIL,
        OPEN_SECTION_HOME_CLICK,
        RankList_Book_Click,
        RankList_ShareMe_Exp,
        SAMPLE_OPEN,
        SECTION_TYPE_STATISTIC_ALL,
        ZYDY_CLICK_GO_BOOK_DETAIL_BUY,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookstoreStatis;
        }
    }

    /**
     * Views and shares from a book's detail page. The group is BookInfo, whose name differs from the enum's.
     */
    public enum BookDetail implements KVItemName {
        /**
         * Keys are the names, such as "VIEW_CATALOG", counted under BookInfo.
         */
        CLICK_ADD_SHELF,
        CLICK_COVER_TO_READER,
        CLICK_READ_TO_READER,
        OPEN_BookSearch,
        SHARE_BOOK_QZONE,
        SHARE_BOOK_WEIBO,
        VIEW_AUTHOR,
        VIEW_CATALOG,
        VIEW_COPYRIGHT,

        ;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.BookInfo;
        }
    }

    /**
     * A book bought successfully, counted by what was bought (an article book, an audio book, or
     * any other book). Counted under the Purchase group; the key is the constant's name.
     */
    public enum Article implements KVItemName {
        /**
         * Reports "BUY_ARTICLE_BOOK_SUCCESS" under Purchase.
         */
        BUY_ARTICLE_BOOK_SUCCESS;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Purchase;
        }
    }

    public enum Audio implements KVItemName {
        /**
         * Reports "BUY_AUDIO_BOOK_SUCCESS" under Purchase.
         */
        BUY_AUDIO_BOOK_SUCCESS;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Purchase;
        }
    }

    public enum Book implements KVItemName {
        /**
         * Reports "BUY_BOOK_SUCCESS" under Purchase.
         */
        BUY_BOOK_SUCCESS;

        @Override
        public String itemName() {
            return name();
        }

        @Override
        public KVDefines kvDefine() {
            return KVDefines.Purchase;
        }
    }
}
