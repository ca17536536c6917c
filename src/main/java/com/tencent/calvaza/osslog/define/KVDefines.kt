package com.tencent.calvaza.osslog.define

/**
 * Each entry carries a fixed stateKey, and no two entries share one, so a key identifies exactly
 * one entry. Entries are not sorted by key: Database (78502709) is first, and AppProcessTime
 * (78500015) comes after it. So sorting by ordinal and sorting by stateKey give different orders.
 */
enum class KVDefines private constructor(val stateKey: Int){

    /**
     * Listed first, so its ordinal is 0 even though its key is one of the larger ones. Moving an
     * entry shifts the ordinals of the entries after it but never changes any stateKey.
     */
    Database(78502709),

    /**
     * OSSLOG_APP_PROCESS_TIME
     */
    AppProcessTime(78500015),
    /**
     * 关键流程统计数据
     */
    KeyFunctionResult(78500016),
    /**
     * OSSLOG_WREAD_WAKUP
     */
    WReadWakeup(78500019),
    /**
     * 书架相关数据统计
     */
    BookshelfStatis(78500020),
    /**
     * 账号数据统计
     */
    AccountStatis(78500021),
    /**
     * 购买图书（电子书）
     */
    PurchasePublication(78500022),
    /**
     * 购买期刊（杂志）
     */
    PurchaseSerial(78500023),
    /**
     * 发现数据统计
     */
    Discovery(78500024),
    /**
     * 图书信息
     */
    BookInfo(78500025),
    /**
     * 图书点击以及详情页的点击统计
     */
    BookAndDetailClick(78503116),
    /**
     * 练习（假）书 的跳转及加入书架统计数据
     */
    BookLightRead(78503055),
    /**
     * 厂商推送统计
     */
    RomPush(78503127),
    /**
     * 阅读页面
     */
    Reader(78500026),
    /**
     * 阅读页面目录点击
     */
    ReaderCatalog(78500027),
    /**
     * 阅读页面进度条操作
     */
    ReaderProgressBar(78500028),
    /**
     * 阅读亮度设置
     */
    ReaderBrightness(78500029),
    /**
     * 阅读字体调节
     */
    ReaderFont(78500030),
    /**
     * 阅读工具栏
     */
    ReaderToolbarMore(78500031),
    /**
     * 评论回复
     */
    Discuss(78500032),
    /**
     * 书城
     */
    BookstoreStatis(78500033),
    /**
     * 赠书
     */
    BookGiven(78500034),
    /**
     * 个人书记
     */
    Mymind(78500035),
    /**
     * 消息通知
     */
    Message(78500036),
    /**
     * 我的个人资料
     */
    Profile(78500037),
    /**
     * 设置项
     */
    SystemSetting(78500042),
    /**
     * 分享书籍
     */
    ShareBook(78500057),
    /**
     * 收藏夹-书籍列表
     */
    MyFavorite(78500058),
    /**
     * 个人中心-我的推荐-荐书
     */
    MyRecommand(78500059),
    /**
     * 朋友交流子模块-好友互荐榜统计
     */
    FriendRanking(78500060),
    /**
     * 书摘
     */
    ReaderTextSelect(78500061),
    /**
     * 充值页
     */
    Recharge(78500075),
    /**
     * 私密阅读的阅读状态反馈
     */
    PrivateReading(78500076),
    /**
     * CFUN
     */
    AppSysInfo(78500079),
    /**
     * 分享微信的错误个数
     */
    ShareRating(78500080),
    /**
     * 第一次充值数据统计
     */
    FirstDeposit(78500082),
    /**
     * 全网搜索
     */
    BookSearch(78500085),
    /**
     * 充值业务微信支付结果返回统计、进入广告页、enter状态统计
     */
    Prepay(78500086),

    /**
     * 关键指标统计
     */
    AppKeyIndicators(78500090),
    /**
     * 时间轴相关
     */
    Timeline(78500094),
    /**
     * 关键流程统计数据(deviceID)
     */
    KeyFunctionResultDeviceId(78500096),
    /**
     * 网络反馈错误相关监控
     */
    NetworkResponseResult(78500113),
    /**
     * 错误收集统计
     */
    ErrorTrace(78500116),
    /**
     * 微信订阅
     */
    Following(78502156),
    /**
     * 微读公众号follow点击时统计
     */
    CalvaZaBookFollowing(78502157),
    /**
     * 购买功能统计
     *
     */
    Purchase(78502158),

    /**
     * 裂变抽奖统计
     *
     */
    WinwinGift(78502189),

    /**
     * 领取图书统计
     * (旧逻辑)
     */
    FreeGift(78502225),

    /**
     * 兑礼
     */
    Gift(78502850),

    /**
     * 读书兑礼
     * (新逻辑)
     */
    ReadingExchange(78502226),
    /**
     * 书评分享图
     */
    ReviewShareImage(78502227),
    /**
     * 书摘分享图
     */
    BookContentShareImage(78502228),

    /**
     * 加V认证
     */
    CertifiedAuthor(78502375),

    /**
     * 字典
     */
    Dictionary(78502392),

    /**
     * 段落分享
     */
    ParagraphShare(78502393),

    /**
     * 应用商店Guide
     */
    GuideAPPStore(78502405),

    /**
     * 购买大转盘
     */
    Buy_Win(78502408),
    /**
     * 内容搜索
     */
    ContentSearch(78502409),
    /**
     * 阅读
     */
    OnlyRead(78502465),
    /**
     * 章节分享
     */
    BookChapterShare(78502466),
    /**
     * 扉页分享
     */
    FlyleafShare(78502467),
    /**
     * 书评详情
     */
    ReviewDetail(78502468),
    /**
     * 同时在读
     */
    SameTimeReading(78502521),
    /**
     * 书摘
     */
    ReviewDigest(78502523),
    /**
     * 主题
     */
    ReviewTopic(78502524),
    /**
     * 书评转发
     */
    ReviewRepost(78502526),
    /**
     * video red packet beacon
     */
    Beacon(78502527),
    /**
     * video red packet photo interact logger
     */
    Rate(78502528),
    /**
     * 新书评-图片编辑
     */
    ReviewEditor(78502529),
    /**
     * 聊天
     */
    Chat(78502532),
    /**
     * TTS
     */
    TTS(78502882),
    /**
     * 推荐用户统计
     */
    RecommendUser(78502520),
    /**
     * 笔记
     */
    MyNotes(78502563),

    /**
     * 唤醒统计
     */
    AppWake(78502616),

    /**
     * 推送统计
     */
    PushMonitor(78502632),
    /**
     * Patch
     */
    Patch(78502659),
    /**
     * 反馈
     */
    FeedBack(78502645),
    /**
     * 分享上传次数
     */
    InviteFriend(78502646),
    /**
     * 推送接收
     */
    PushReceive(78502662),
    /**
     * 黑名单
     */
    BlackUser(78502647),

    /**
     * 图书存量统计
     */
    BookInventory(78502738),
    /**
     *
     * 新版消息红点
     */
    RedDot(78502788),
    /**
     * 网络情况统计
     */
    Network(78502794),

    /**
     * 内容研究院
     */
    UserArticle(78502803),

    /**
     * 内容研究院文章编辑直接写入编辑字数样本
     */
    WriteArticle(78502804),

    /**
     * 内容研究院文章编辑长按查词点击和推荐书籍
     */
    DetailArticle(78502805),

    /**
     * 内容研究院文章编辑推荐书籍打开书详情页详情
     */
    DetailArticleBook(78502806),

    /**
     * 内容研究院文章编辑标记值
     */
    ReadArticle(78502807),

    /**
     * 书评、签名 H5 的角标使用展示，App 分享二维码点击和分享长按对话框打开等数据，以及分享文字点击回调使用统计数据
     */
    H5Action(78502826),

    /**
     * 公众号文章item点击统计
     */
    OfficialArticle(78502830),

    /**
     * 周读报
     */
    Weekly(78502857),

    /**
     * 听书评分
     */
    AudioRate(78502880),

    /**
     * 听书
     */
    AudioRead(78502881),

    /**
     * calvaza h5模块
     */
    H5(78502859),

    /**
     * 改资料
     */
    EditProFile(78502908),

    /**
     * 讲座
     */
    Lecture(78502903),

    /**
     * 讲座
     */
    LectureRecord(78502905),

    /**
     * 讲座列表
     */
    LectureList(78502906),
    /**
     * 讲座入口
     */
    AudioColumn(78502930),

    /**
     * 微信Sdk统计上传
     */
    WXSDKLogin(78502957),


    /**
     * 红包
     */
    RedPacket(78503070),

    /**
     * 轻书架
     */
    LightTimeline(78503052),

    /**
     * 书评阅读时间
     */
    ReviewDetailDuration(78503074),

    /**
     * 第三方分享读书时间
     */
    ReviewShare(78503076),

    /**
     * 第三方分享度排行榜
     */
    WeekRankShare(78503096),

    /**
     * 聊天小说
     */
    ChatStory(78503075),

    /**
     * 微信好友
     */
    WeChatFriend(78503099),

    /**
     * 离线模式操作
     */
    OfflineMode(78503100),

    /**
     * 领取活动的日志
     */
    ActivityPage(78503105),

    //相关书籍
    RelatedBooks(78503165),
    // 阅读页内容广告请求的日志
    Kuaibao(78503148),
    RecommendLine(78503250),

    LoginKick(78500078),
    //作者亲笔信的日志上传
    ReaderAuthorSignature(78503195),
    //马甲包相关日志上传
    LockBook(78503216),
    LockLecture(78503217),

    GuestMode(78502663),
    //漫画
    Comic(78503255),
    //阅读页VIP相关
    ReaderVip(78503240),

    //逻辑错误
    LogicError(78503247),
    //预加载一些统计信息
    Preload(78503262),

    //摇一摇
    Shake(78503248),
    //会员
    MemberShip(78503266),
    //活跃度统计SDK
    Alive(78503278),
    //小说日志
    Fiction(78503280),
    //阅读页广告
    ReaderBanner(78503292),

    //段落点感统计
    Paragraph(78503304),

    //leveldb日志上传
    LevelDB(78503277),
    //看见~
    StoryFeed(78503309),
    //app3.0 关键性统计
    AppStatis(78503358),
    //读书小组
    ReadingGroup(78503324),
    /**
     * push推送统计
     */
    SystemPush(78502652),
    /**
     * 分享图片数据统计
     */
    ImageShare(78503356),

    /**
     * 字体选择统计
     */
    FontChoosed(78503357),

    AccountUnregister(78503361),

    // 进度分享
    ProgressShare(78503364),

    AutoRead(78503362),

    // Tinker上传
    Tinker(78503367),

    // 阅读页背景色
    ReaderBackground(78503373),

    // 讲座文档
    LectureDocument(78503390),

    // 书架超出最大限制
    ShelfExceedMax(78503392),

    // 额外部分统计
    Other(78503394),

    // 纸书
    PaperBook(78503397),

    //阅读页读书笔记入口统计
    ReaderGroupEntrance(78503398),
    /**
     * 微信订阅数据统计
     */
    SubscribeList(78502155),

    /**
     * This entry holds the largest key in the list (78503430), though it is not the last entry.
     */
    HearPromote(78503430),

    /**
     * The semicolon after the last entry is required because the companion object follows. Add a
     * new entry before this one, or move the semicolon to the new last entry.
     */
    EInkLauncherCommon(78503419);

    companion object {
        /**
         * Every stateKey above is GROUP_LOG_ID plus an offset from 15 to 3430. For example,
         * AppProcessTime is 78500000 + 15 and HearPromote is 78500000 + 3430. Being const, it is a
         * compile-time constant usable in annotations and when branches.
         */
        const val GROUP_LOG_ID = 78500000
    }
}
