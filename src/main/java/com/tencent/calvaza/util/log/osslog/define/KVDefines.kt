/*
 * Enumerates KV log groups, each with a stateKey formed by adding a fixed offset to GROUP_LOG_ID.
 * Declaration order, and so each entry's ordinal, does not follow stateKey order, so ordinal
 * cannot stand in for stateKey. The offsets run from 15 up to 3352, giving keys from 78500015 to
 * 78503352, and no two entries share an offset.
 */
package com.tencent.calvaza.util.log.osslog.define

/**
 * This must stay const. It sits at file level, not in the companion, because the entries are built
 * before an enum's companion is initialized. Changing the value shifts every stateKey.
 */
private const val GROUP_LOG_ID = 78500000

/**
 * 建议：stateKey请尽量依次排列
 */
enum class KVDefines private constructor(val stateKey: Int) {

    /**
     * First entry, so ordinal 0, yet its stateKey is 78500000 + 2709 = 78502709, well above the
     * entries that follow.
     */
    Database(GROUP_LOG_ID + 2709),

    /**
     * Smallest offset of all: 78500000 + 15 = 78500015.
     */
    AppProcessTime(GROUP_LOG_ID + 15),

    KeyFunctionResult(GROUP_LOG_ID + 16),

    WReadWakeup(GROUP_LOG_ID + 19),

    BookshelfStatis(GROUP_LOG_ID + 20),

    AccountStatis(GROUP_LOG_ID + 21),

    PurchasePublication(GROUP_LOG_ID + 22),

    PurchaseSerial(GROUP_LOG_ID + 23),

    Discovery(GROUP_LOG_ID + 24),

    BookInfo(GROUP_LOG_ID + 25),

    /**
     * Offset 3116 gives 78503116, declared between BookInfo (78500025) and BookLightRead
     * (78503055).
     */
    BookAndDetailClick(GROUP_LOG_ID + 3116),

    BookLightRead(GROUP_LOG_ID + 3055),

    RomPush(GROUP_LOG_ID + 3127),

    Reader(GROUP_LOG_ID + 26),

    ReaderCatalog(GROUP_LOG_ID + 27),

    ReaderProgressBar(GROUP_LOG_ID + 28),

    ReaderBrightness(GROUP_LOG_ID + 29),

    ReaderFont(GROUP_LOG_ID + 30),

    ReaderToolbarMore(GROUP_LOG_ID + 31),

    Discuss(GROUP_LOG_ID + 32),

    BookstoreStatis(GROUP_LOG_ID + 33),

    BookGiven(GROUP_LOG_ID + 34),

    Mymind(GROUP_LOG_ID + 35),

    Message(GROUP_LOG_ID + 36),

    Profile(GROUP_LOG_ID + 37),

    /**
     * Jumps from 37 to 42, so offsets 38 to 41 belong to no entry.
     */
    SystemSetting(GROUP_LOG_ID + 42),

    ShareBook(GROUP_LOG_ID + 57),

    MyFavorite(GROUP_LOG_ID + 58),

    MyRecommand(GROUP_LOG_ID + 59),

    FriendRanking(GROUP_LOG_ID + 60),

    ReaderTextSelect(GROUP_LOG_ID + 61),

    Recharge(GROUP_LOG_ID + 75),

    PrivateReading(GROUP_LOG_ID + 76),

    AppSysInfo(GROUP_LOG_ID + 79),

    BookSearch(GROUP_LOG_ID + 85),

    Prepay(GROUP_LOG_ID + 86),

    AppKeyIndicators(GROUP_LOG_ID + 90),

    Timeline(GROUP_LOG_ID + 94),

    /**
     * 78500096 is the last offset below 100 before the keys move to 113 and 116.
     */
    KeyFunctionResultDeviceId(GROUP_LOG_ID + 96),

    NetworkResponseResult(GROUP_LOG_ID + 113),

    ErrorTrace(GROUP_LOG_ID + 116),

    /**
     * From here most offsets are above 2000; 2156 gives 78502156.
     */
    Following(GROUP_LOG_ID + 2156),

    CalvaZaBookFollowing(GROUP_LOG_ID + 2157),

    Purchase(GROUP_LOG_ID + 2158),

    WinwinGift(GROUP_LOG_ID + 2189),

    FreeGift(GROUP_LOG_ID + 2225),

    /**
     * Offset 2850 gives 78502850, declared between FreeGift's 2225 and ReadingExchange's 2226.
     */
    Gift(GROUP_LOG_ID + 2850),

    ReadingExchange(GROUP_LOG_ID + 2226),

    ReviewShareImage(GROUP_LOG_ID + 2227),

    BookContentShareImage(GROUP_LOG_ID + 2228),

    CertifiedAuthor(GROUP_LOG_ID + 2375),

    Dictionary(GROUP_LOG_ID + 2392),

    ParagraphShare(GROUP_LOG_ID + 2393),

    GuideAPPStore(GROUP_LOG_ID + 2405),

    Buy_Win(GROUP_LOG_ID + 2408),

    ContentSearch(GROUP_LOG_ID + 2409),

    OnlyRead(GROUP_LOG_ID + 2465),

    BookChapterShare(GROUP_LOG_ID + 2466),

    FlyleafShare(GROUP_LOG_ID + 2467),

    ReviewDetail(GROUP_LOG_ID + 2468),

    SameTimeReading(GROUP_LOG_ID + 2521),

    ReviewDigest(GROUP_LOG_ID + 2523),

    ReviewTopic(GROUP_LOG_ID + 2524),

    ReviewRepost(GROUP_LOG_ID + 2526),

    Beacon(GROUP_LOG_ID + 2527),

    Rate(GROUP_LOG_ID + 2528),

    ReviewEditor(GROUP_LOG_ID + 2529),

    Chat(GROUP_LOG_ID + 2532),

    /**
     * Offset 2882 follows AudioRead's 2881 in value but is declared well before it.
     */
    TTS(GROUP_LOG_ID + 2882),

    /**
     * Offset 2520 is one below SameTimeReading's 2521, though declared after it.
     */
    RecommendUser(GROUP_LOG_ID + 2520),

    MyNotes(GROUP_LOG_ID + 2563),

    AppWake(GROUP_LOG_ID + 2616),

    PushMonitor(GROUP_LOG_ID + 2632),

    Patch(GROUP_LOG_ID + 2659),

    FeedBack(GROUP_LOG_ID + 2645),

    InviteFriend(GROUP_LOG_ID + 2646),

    PushReceive(GROUP_LOG_ID + 2662),

    BlackUser(GROUP_LOG_ID + 2647),

    BookInventory(GROUP_LOG_ID + 2738),

    RedDot(GROUP_LOG_ID + 2788),

    Network(GROUP_LOG_ID + 2794),

    UserArticle(GROUP_LOG_ID + 2803),

    WriteArticle(GROUP_LOG_ID + 2804),

    DetailArticle(GROUP_LOG_ID + 2805),

    DetailArticleBook(GROUP_LOG_ID + 2806),

    ReadArticle(GROUP_LOG_ID + 2807),

    H5Action(GROUP_LOG_ID + 2826),

    OfficialArticle(GROUP_LOG_ID + 2830),

    Weekly(GROUP_LOG_ID + 2857),

    AudioRate(GROUP_LOG_ID + 2880),

    AudioRead(GROUP_LOG_ID + 2881),

    H5(GROUP_LOG_ID + 2859),

    EditProFile(GROUP_LOG_ID + 2908),

    Lecture(GROUP_LOG_ID + 2903),

    LectureRecord(GROUP_LOG_ID + 2905),

    LectureList(GROUP_LOG_ID + 2906),

    AudioColumn(GROUP_LOG_ID + 2930),

    WXSDKLogin(GROUP_LOG_ID + 2957),

    RedPacket(GROUP_LOG_ID + 3070),

    LightTimeline(GROUP_LOG_ID + 3052),

    ReviewDetailDuration(GROUP_LOG_ID + 3074),

    ReviewShare(GROUP_LOG_ID + 3076),

    WeekRankShare(GROUP_LOG_ID + 3096),

    ChatStory(GROUP_LOG_ID + 3075),

    WeChatFriend(GROUP_LOG_ID + 3099),

    OfflineMode(GROUP_LOG_ID + 3100),

    ActivityPage(GROUP_LOG_ID + 3105),

    RelatedBooks(GROUP_LOG_ID + 3165),

    Kuaibao(GROUP_LOG_ID + 3148),

    RecommendLine(GROUP_LOG_ID + 3250),

    /**
     * Offset 78 gives 78500078, a small key declared among the 3000-range entries.
     */
    LoginKick(GROUP_LOG_ID + 78),

    ReaderAuthorSignature(GROUP_LOG_ID + 3195),

    LockBook(GROUP_LOG_ID + 3216),

    LockLecture(GROUP_LOG_ID + 3217),

    /**
     * Offset 2663 gives 78502663, one above PushReceive's 2662.
     */
    GuestMode(GROUP_LOG_ID + 2663),

    Comic(GROUP_LOG_ID + 3255),

    ReaderVip(GROUP_LOG_ID + 3240),

    LogicError(GROUP_LOG_ID + 3247),

    Preload(GROUP_LOG_ID + 3262),

    Shake(GROUP_LOG_ID + 3248),

    MemberShip(GROUP_LOG_ID + 3266),

    Alive(GROUP_LOG_ID + 3278),

    Fiction(GROUP_LOG_ID + 3280),

    ReaderBanner(GROUP_LOG_ID + 3292),

    Paragraph(GROUP_LOG_ID + 3304),

    /**
     * 78503277 is one below Alive's 78503278, although declared after it.
     */
    LevelDB(GROUP_LOG_ID + 3277),

    StoryFeed(GROUP_LOG_ID + 3309),

    AppStatis(GROUP_LOG_ID + 3323),

    ReadingGroup(GROUP_LOG_ID + 3324),

    /**
     * Offset 2652 gives 78502652, placed out of sequence between ReadingGroup's 3324 and
     * EInkCommon's 3352.
     */
    SystemPush(GROUP_LOG_ID + 2652),

    /**
     * Largest offset, 3352, so its stateKey 78503352 is the highest in the enum.
     */
    EInkCommon(GROUP_LOG_ID + 3352),
    /**
     * This semicolon ends the entry list.
     */
    ;

}
