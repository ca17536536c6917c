package com.tencent.calvaza

import android.content.Context
import android.util.Log
import com.tencent.calvaza.bookshelf.model.FeatureShelfMaxCount
import com.tencent.calvaza.cleaner.CleanerModule
import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.imgloader.ImgLoaderModule
import com.tencent.calvaza.intentutil.IntentModule
import com.tencent.calvaza.localconfig.LocalConfigModule
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.modulecontext.AppDelegate
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.NetworkModule
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.noteservice.NoteServiceModule
import com.tencent.calvaza.offlineservice.OfflineServiceModule
import com.tencent.calvaza.osslog.OsslogModule
import com.tencent.calvaza.payservice.PayServiceModule
import com.tencent.calvaza.reportservice.ReportServiceModule
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.SchedulerModule
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheduler.WRThreadMonitor
import com.tencent.calvaza.screenadservice.ScreenADServiceModule
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.singlereviewservice.SingleReviewServiceModule
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.singlereviewservice.model.SingleReviewSqliteHelper
import com.tencent.calvaza.storage.StorageModule
import com.tencent.calvaza.toastutil.ToastModule
import com.tencent.calvaza.ui.UIModule
import com.tencent.calvaza.ui.imgloader.DiamondImgLoader
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.userservice.UserServiceModule
import com.tencent.calvaza.util.WRLog
import java.net.InetAddress
import moai.feature.Features
import rx.Observable

/**
 * Starts the app's modules: WRApplicationContext calls initModuleContext and initSFB first, then
 * initFirst and initModules. The hooks each module is given are the small objects below this one
 * (ServiceHolder's service providers, SFB's toast, ReportService's and PayService's hooks ...), the
 * ModuleInitializerInit*.kt objects beside this file, and the root package's other hook objects
 * (the network layer's).
 */
object ModuleInitializer {
    const val loggerTag = "ModuleInitializer"

    /** When the e-ink feedback log was last sent (EinkFeedbackSender sends at most every 30 min). */
    @JvmStatic
    var lastFeedBackTime: Long = 0L

    @Volatile
    private var modulesInited = false

    /** Gives the modules the host: the app's context, data folder and assets, and its build values. */
    fun initModuleContext(context: Context) {
        val appContext = context.applicationContext ?: context
        ModuleContext.init(object : AppDelegate {
            override val context: Context = appContext

            override val applicationDataDir: String get() = appContext.applicationInfo.dataDir

            override fun getFromAssets(fileName: String): String =
                appContext.assets.open(fileName).bufferedReader().use { it.readText() }
        }, ModuleBuildConfig())
    }

    /** The e-ink screen layer: its toasts go to the app's toast. */
    fun initSFB() {
        SFB.toast = { message -> ToastMessageShower(message) }
        SFB.init()
    }

    /** Debug inspector hook: the app ships without one, so there is nothing to start. */
    fun initFlipper() {
        WRLog.log(Log.INFO, loggerTag, "initFlipper: no inspector in this build")
    }

    /** The light log used before the full log is ready: WRLog serves from the start. */
    fun initEasyLog() {
        WRLog.log(Log.INFO, loggerTag, "initEasyLog")
    }

    /** What has to stand before anything else reads a service: the thread pools and the service holder. */
    fun initFirst() {
        initScheduler()
        initServiceHolder()
    }

    /** The rest of the modules, once per process: each module is handed the hooks it calls back. */
    fun initModules(context: Context) {
        if (modulesInited) return
        modulesInited = true
        initServiceHolder()
        initLocalConfig()
        initToastUtil()
        initUI()
        initStorage()
        initCleaner()
        initNetworks()
        initImgLoader()
        initOsslog()
        initLoginService()
        initReportService()
        initPayService()
        initOfflineService()
        initNoteService()
        initShelfService()
        initUserService()
        initSingleReviewService()
        initScreenADService()
        initIntentUtil()
        WRLog.log(Log.INFO, loggerTag, "initModules done in ${context.packageName}")
    }

    /** Thread pools: a preload task the pool rejects stops preloading for good; pool size and block monitor keep their set values. */
    fun initScheduler() {
        SchedulerModule.init(
                onPreloadReject = ForeverStopPreload,
                monitorBlocking = WRThreadMonitor.monitorBlocking,
                maxThread = WRSchedulers.maxThread)
    }

    /** App settings: the shared preferences name, and the daily test hook (nothing to do). */
    fun initLocalConfig() {
        LocalConfigModule.init(ModuleInitializerInitLocalConfig1, ModuleInitializerInitLocalConfig2)
    }

    /** Toasts sit above the bottom bar. */
    fun initToastUtil() {
        ToastModule.init(ModuleInitializerInitToastUtil1)
    }

    /** UI widgets: how an avatar is loaded, and whether the app runs as the e-ink launcher. */
    fun initUI() {
        UIModule.init(ModuleInitializerInitUI1, ModuleInitializerInitUI2)
    }

    /** Reader storage: the type-setting version of a font. */
    fun initStorage() {
        StorageModule.init(ModuleInitializerInitStorage1)
    }

    /** Book and comic cleaners: the clean span, shelf check, book being read, data clearers, image cache size, segment version. */
    fun initCleaner() {
        CleanerModule.init(ShortenBookStorageCleanSpanProvider::invoke, ShelfBookChecker::invoke, { ReadingBookIdProvider() ?: "" }, CleanerEmptyStringProvider,
                CleanerBookDataClearer, CleanerOfflineAndChapterReset, CleanerDiskCacheSize, CleanerIntegerTwo)
    }

    /** The network layer: end points, login state, block checks, logs, DNS and connection hooks. */
    fun initNetworks() {
        NetworkModule.init(
                ignoreSslError = SslFeatureFlagProvider,
                serviceEndPoint = ServiceEndPointValue,
                isCheckLoginState = HasLoginServiceEndPoint,
                getLoginInfo = ::initLoginInfo,
                captchaTicket = ::initCaptchaTicket,
                captchaRandStr = ::initCaptchaRandStr,
                getReviewAuthorVid = ::initReviewOwnerVid,
                getBookInventoryAuthorVid = ::initBookInventoryOwnerVid,
                isBlackMeUserFromDB = ::initInBlackListDB,
                isBlackUserFromDB = BlackUserChecker,
                isExistBlack = BlackListExistenceCheck,
                logNetworkResponse = NetworkResponseLogger,
                onReceive = PushRestartLogger,
                onNetworkErrorVidBlacked = BlackListSyncAction,
                onNetworkResponseError = NetworkResponseErrorLogger,
                connectTimeout = Networks.connectTimeout,
                readTimeOut = Networks.readTimeOut,
                blackTime = Networks.blackTime,
                allowRequestCheck = Networks.allowRequestCheck,
                tcpNoDelay = TcpNoDelayEnabled,
                keepAlive = KeepAliveEnabled,
                onAvailable = OfflineDownloadTrigger,
                onMainProcessRetry = RetryErrorResolver,
                getBaseUrl = ServiceBaseUrl,
                getBaseMicroUrl = MicroServiceBaseUrl,
                httpLevel = HttpLogLevel,
                logErrorTrace = ReqSslExceptionReporter,
                extraInterceptor = listOf(WRRequestUAInterceptor()),
                openHttpDns = HttpDnsEnabled,
                ipSorter = IpSortingStrategy,
                onResolveDns = DnsResolveLogger,
                onTlsEnd = TlsConnectLogger,
                onHostConnectFail = ConnectFailLogger,
                onIpConnectFail = IpConnectFailLogger,
                onCustomConfigHttpDns = LocalDnsConfigurer,
                recordUrlCount = ::initRecordUrlCount,
                recordUrlBusAction = ::initRecordUrlResult)
    }

    /**
     * Images: the book image cache (no comic cache), the request listener that logs failures and
     * large bitmaps, the app's http client, cover and avatar URL rewrites, the skin cover, the
     * login-state and request-info headers, no CMYK conversion, the bitmap filter switch and a
     * limit of 3 * 1024 * 1024 pixels a bitmap. ImageFetcher's requests (Diamond) go through
     * DiamondImgLoader.
     */
    fun initImgLoader() {
        ImgLoaderModule.init(
                bookCacheFactory = ModuleInitializerInitImgLoader1,
                comicCacheFactory = ModuleInitializerInitImgLoader2,
                globalRequestListener = MyRequestListener(),
                client = Networks.httpClient,
                defaultRequestOptions = ModuleInitializerInitImgLoader4,
                replaceCover = ModuleInitializerInitImgLoader5,
                replaceAvatar = ModuleInitializerInitImgLoader6,
                skinCover = ModuleInitializerInitImgLoader7,
                addLoginStateHeader = ModuleInitializerInitImgLoader8,
                addRequestInfoHeader = ModuleInitializerInitImgLoader9,
                convertCMYKImage = ModuleInitializerInitImgLoader10,
                filterBitmap = ModuleInitializerInitImgLoader11,
                bitmapMaxPixel = ModuleInitializerInitImgLoader12)
        ImageFetcher.getLoader = { DiamondImgLoader }
    }

    /** The oss log: report, current vid, KV log and batch upload of collected logs. */
    fun initOsslog() {
        // The vid getter is the package's top-level initOsslog, not this function of the same name.
        OsslogModule.init(::initOssLogReport, { com.tencent.calvaza.initOsslog() }, ::initLog, ::initUploadOsslogCollectData)
    }

    /** Login: requests that need a login state check it with a LoginCheck; login errors go to the log. */
    fun initLoginService() {
        LoginService.loginCheck = ModuleInitializerInitLoginService1
        LoginService.logNetworkResponseError = LoginResponseErrorLogger
    }

    /** Reading progress reports: last read position, time checks, signatures and resend limits. */
    fun initReportService() {
        ReportServiceModule.init(
                getLastRead = LastReadProgressProvider,
                timeChange = TimeChangedProvider,
                encryptSignature = EncryptedKeysSigner,
                reportLock = ReportLockFeatureProvider,
                logResendSize = ResendPerformanceLogger,
                logMayBlock = ResendOverloadReporter,
                resendInterval = ResendKvIntervalProvider,
                onMarkBookReadingSuccess = ResendBookIdsHandler,
                timeZoneUnUsualChanged = TimeZoneUnusualChangedProvider,
                saveLastRead = LastReadSaver)
    }

    /** Payment: free-book reminder, deposit type, chapter ids, shelf and member-info refresh after a purchase. */
    fun initPayService() {
        PayServiceModule.init(
                remindOrdinal = ::initLimitFreeBookRemindOrdinal,
                isMidasRelease = ::initOfflineBuy,
                buildChapterIds = ::initBuildChapterIds,
                preloadBookShelf = ::initPreloadBookShelf,
                loadMemberInfoAndSummary = PayServiceMemberInfoLoader,
                sqlBookBriefItems = SqlBookBriefItemsProvider)
    }

    /** Offline books: free reading, downloaded chapters, free space and the download queue. */
    fun initOfflineService() {
        OfflineServiceModule.init(::initCanBookFreeReading, ::initIsChapterDownload, ::initUpdateCheckAccount, ::initAddOfflineBook)
    }

    /** Notes: the shelf's book query and the bookmark count watcher. */
    fun initNoteService() {
        NoteServiceModule.init(::initBookShelfVids, ::initDeliverMarkCount)
    }

    /** The shelf: its book query, preloads, size limit, local progress, reading book, chapters and covers. */
    fun initShelfService() {
        ShelfServiceModule.init(
                sqlBookBriefItems = ModuleInitializerInitShelfService1,
                onBooksAdded = ModuleInitializerInitShelfService2,
                onShelfSync = ModuleInitializerInitShelfService3,
                shelfMaxBookCount = Features.get<Int>(FeatureShelfMaxCount::class.java),
                getLocalReadProgress = ModuleInitializerInitShelfService4,
                currentReadingBookId = ModuleInitializerInitShelfService5,
                isChapterExist = ModuleInitializerInitShelfService6,
                imgLoadGetCover = ModuleInitializerInitShelfService7)
    }

    /** Users: book extras and shelf items read and saved through the book and shelf services. */
    fun initUserService() {
        UserServiceModule.init(ModuleInitializerInitUserService1, ModuleInitializerInitUserService2,
                ModuleInitializerInitUserService3, ModuleInitializerInitUserService4)
    }

    /** Reviews: the list ids of a book's review lists, the friends-list sort factor, the pencil-note step. */
    fun initSingleReviewService() {
        SingleReviewService.wonderfulBookReviewListListInfo = ModuleInitializerInitSingleReviewService1
        SingleReviewServiceModule.friendsBookReviewListListInfo = ModuleInitializerInitSingleReviewService2
        SingleReviewService.calculateSortFactor = ModuleInitializerInitSingleReviewService3
        SingleReviewSqliteHelper.wonderfulBookChapterReviewListInfo = ModuleInitializerInitSingleReviewService4
        SingleReviewService.generatePencilNoteBeforeObs = ModuleInitializerInitSingleReviewService5
    }

    /** Screen ads stay on. */
    fun initScreenADService() {
        ScreenADServiceModule.init(ScreenAdEnabledProvider)
    }

    /** A failed install is logged with the device. */
    fun initIntentUtil() {
        IntentModule.installFailAction = ModuleInitializerInitIntentUtil1
    }

    /**
     * Gives ServiceHolder its providers. Its bookHelper is left unset: no class of the app
     * implements BookHelperInterface yet.
     */
    fun initServiceHolder() {
        ServiceHolder.apply {
            blackListService = BlackListServiceProvider
            userService = ModuleInitializerInitServiceHolder2
            userHelper = com.tencent.calvaza.userservice.UserHelper
            accountService = ModuleInitializerInitServiceHolder3
            accountSettingManager = com.tencent.calvaza.accountservice.model.AccountSettingManager.instance
            offlineService = ModuleInitializerInitServiceHolder4
            offlineDownload = com.tencent.calvaza.offline.model.OfflineDownload
            chapterService = ModuleInitializerInitServiceHolder5
            bookService = ModuleInitializerInitServiceHolder6
            singleReviewService = ModuleInitializerInitServiceHolder7
            reviewListService = ModuleInitializerInitServiceHolder8
            singleReviewItemSaveAction = com.tencent.calvaza.commonaction.SingleReviewItemSaveAction
            chatService = ModuleInitializerInitServiceHolder9
            mpService = MpServiceProvider
            storyFeedService = StoryFeedServiceProvider
            articleService = ArticleServiceProvider
            shelfService = ShelfServiceProvider
            bookStorage = com.tencent.calvaza.storage.BookStorage
            giftService = GiftServiceProvider
            followService = FollowServiceProvider
            lightTimeLineService = LightTimeLineServiceProvider
            payService = PayServiceProvider
            memberCardService = MemberCardServiceProvider
            noteService = ModuleInitializerInitServiceHolder19
            officialArticleService = ModuleInitializerInitServiceHolder20
            userReviewListService = ModuleInitializerInitServiceHolder21
            bookReviewListService = ModuleInitializerInitServiceHolder22
            bookDetailService = ModuleInitializerInitServiceHolder23
            kolReviewService = ModuleInitializerInitServiceHolder24
            bookDownloadService = ModuleInitializerInitServiceHolder25
            feedbackUtils = ModuleInitializerInitServiceHolder26
            correctionService = ModuleInitializerInitServiceHolder27
            appService = ModuleInitializerInitServiceHolder28
            mpListService = ModuleInitializerInitServiceHolder29
            readingStatService = ModuleInitializerInitServiceHolder30
            reportService = ModuleInitializerInitServiceHolder31
            screenADService = ModuleInitializerInitServiceHolder32
            storeSearchService = ModuleInitializerInitServiceHolder33
            storeService = ModuleInitializerInitServiceHolder34
            loginService = ModuleInitializerInitServiceHolder35
            payingMemberCardExpirationDate = ModuleInitializerInitServiceHolder36
            needResetTranslateSynckey = ModuleInitializerInitServiceHolder37
            showingTranslateMode = ModuleInitializerInitServiceHolder38
        }
    }

    /** [ipList] by net successful connects (successes less failures), best first. */
    fun sortByStatistic(ipList: List<InetAddress>, statistics: Statistics): List<InetAddress> {
        return ipList.sortedByDescending { address ->
            val info = statistics.connectInfo(address.hostAddress)
            info.successCount - info.failCount
        }
    }

    /** Before a review with a pencil note is shown: the review as it is (no note image to make first). */
    fun generatePencilNoteBeforeObs(review: ReviewWithExtra): Observable<ReviewWithExtra> {
        return Observable.just(review)
    }
}

/**
 * Loads member info and summary on the background scheduler; nothing waits for the result.
 */
internal object PayServiceMemberInfoLoader : () -> Unit {
    override fun invoke() {
        com.tencent.calvaza.network.WRKotlinService.Companion
                .of(com.tencent.calvaza.membercardservice.model.MemberCardService::class.java)
                .loadMemberInfoAndSummary()
                .subscribeOn(com.tencent.calvaza.scheduler.WRSchedulers.background())
                .onErrorResumeNext { error ->
                    (null as ((Throwable) -> Unit)?)?.invoke(error)
                    // On error the chain completes empty, so the bare subscribe() never receives
                    // onError.
                    Observable.empty()
                }.subscribe()
    }
}

/**
 * Reads BookService.sqlBookBriefItems on each call; no value is cached here.
 */
internal object SqlBookBriefItemsProvider : () -> String {
    override fun invoke(): String = com.tencent.calvaza.bookservice.model.BookService.sqlBookBriefItems
}

/**
 * Returns null when ReaderSQLiteStorage has no shared instance.
 */
internal object LastReadProgressProvider : (String) -> com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo? {
    override fun invoke(bookId: String): com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo? = com.tencent.calvaza.storage.ReaderSQLiteStorage.sharedInstance()?.getLastRead(bookId)
}

/**
 * Reads TimeChangeCheck fresh on each call; the result is not cached.
 */
internal object TimeChangedProvider : () -> Boolean {
    override fun invoke(): Boolean = com.tencent.calvaza.util.time.TimeChangeCheck.time.timeChanged
}

/**
 * Signing is delegated to Encrypt, and the signature arrives as an Observable.
 */
internal object EncryptedKeysSigner : (List<String>) -> Observable<String> {
    override fun invoke(keys: List<String>): Observable<String> = com.tencent.calvaza.util.encrpy.Encrypt.encryptAntiReplaySignature(keys)
}

/**
 * Reads the FeatureReportLock flag on every call; nothing is cached here.
 */
internal object ReportLockFeatureProvider : () -> Boolean {
    override fun invoke(): Boolean = moai.feature.Features.get<Boolean>(com.tencent.calvaza.report.FeatureReportLock::class.java)
}

/**
 * Both ints are widened to Long and logged with the eink tag.
 */
internal object ResendPerformanceLogger : (Int, Int) -> Unit {
    override fun invoke(p1: Int, p2: Int) {
        com.tencent.calvaza.buscollect.WRBusCollect.logPerformance("RESEND_REPORT", p1.toLong(), p2.toLong(), "eink")
    }
}

/**
 * Logs an overload metric first, then sends the message to RDM.
 */
internal object ResendOverloadReporter : (String) -> Unit {
    override fun invoke(bookId: String) {
        val msg = bookId + " lock too much"
        com.tencent.calvaza.buscollect.WRBusCollect.logPerformance("RESEND_REPORT_LIST_OVERLOAD", 0, 0, bookId, "eink")
        com.tencent.calvaza.crashreport.WRCrashReport.reportToRDM(msg)
    }
}

/**
 * The feature value is stored as an Int and widened to Long here.
 */
internal object ResendKvIntervalProvider : () -> Long {
    override fun invoke(): Long = moai.feature.Features.get<Int>(com.tencent.calvaza.report.FeatureResendKvInterval::class.java).toLong()
}

/**
 * Only fills the callback type; both arguments are ignored.
 */
internal object ResendBookIdsHandler : (List<String>, Boolean) -> Unit {
    override fun invoke(p1: List<String>, p2: Boolean) {
        // Intentionally does nothing.
    }
}

/**
 * Reads TimeChangeCheck fresh on each call; the result is not cached.
 */
internal object TimeZoneUnusualChangedProvider : () -> Boolean {
    override fun invoke(): Boolean = com.tencent.calvaza.util.time.TimeChangeCheck.time.timeZoneUnUsualChanged
}

internal object LastReadSaver : (String, com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType?) -> Unit {
    override fun invoke(bookId: String, type: com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType?) {
        // A null progress value is ignored and nothing is saved.
        if (type == null) return
        val _chapter = com.tencent.calvaza.storage.BookStorage.getChapter(bookId, type.chapterUid)
        // If the chapter is not stored locally, -2 is saved as its index.
        val _chapterIdx = if (_chapter != null) _chapter.sequence else -2
        com.tencent.calvaza.storage.BookStorage.saveLastRead(bookId, type.chapterUid, _chapterIdx, type.chapterOffset, 0, java.util.Date())
    }
}

/**
 * msg is passed to Toasts.s unchanged, including when it is null.
 */
internal object ToastMessageShower : (String?) -> Unit {
    override fun invoke(msg: String?) {
        com.tencent.calvaza.toastutil.Toasts.s(msg)
    }
}

/**
 * No once-only guard here; each call invokes foreverStopPreload again.
 */
internal object ForeverStopPreload : () -> Unit {
    override fun invoke() {
        com.tencent.calvaza.book.PreloadManager.foreverStopPreload()
    }
}

/**
 * Always true, so this provider never turns screen ads off.
 */
internal object ScreenAdEnabledProvider : () -> Boolean {
    override fun invoke(): Boolean = true
}

/**
 * Resolves BlackListService through WRKotlinService.of and exposes it only as its interface.
 */
internal object BlackListServiceProvider : () -> com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface {
    override fun invoke(): com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.blacklistservice.model.BlackListService::class.java)
}

/**
 * Resolves MpService through WRKotlinService.of and returns it as MpServiceInterface.
 */
internal object MpServiceProvider : () -> com.tencent.calvaza.mpservice.MpServiceInterface {
    override fun invoke(): com.tencent.calvaza.mpservice.MpServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.mpservice.MpService::class.java)
}

/**
 * The implementation comes from store.feed, not the storyfeedservice package of its interface.
 */
internal object StoryFeedServiceProvider : () -> com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface {
    override fun invoke(): com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.store.feed.model.StoryFeedService::class.java)
}

/**
 * Resolves ArticleService through WRKotlinService.of and exposes it only as its interface.
 */
internal object ArticleServiceProvider : () -> com.tencent.calvaza.articleservice.model.ArticleServiceInterface {
    override fun invoke(): com.tencent.calvaza.articleservice.model.ArticleServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.articleservice.model.ArticleService::class.java)
}

/**
 * Resolves ShelfService through WRKotlinService.of and exposes it only as its interface.
 */
internal object ShelfServiceProvider : () -> com.tencent.calvaza.shelfservice.model.ShelfServiceInterface {
    override fun invoke(): com.tencent.calvaza.shelfservice.model.ShelfServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.shelfservice.model.ShelfService::class.java)
}

/**
 * Resolves GiftService through WRKotlinService.of and returns it as GiftServiceInterface.
 */
internal object GiftServiceProvider : () -> com.tencent.calvaza.giftservice.GiftServiceInterface {
    override fun invoke(): com.tencent.calvaza.giftservice.GiftServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.giftservice.GiftService::class.java)
}

/**
 * Resolves FollowService through WRKotlinService.of and exposes it only as its interface.
 */
internal object FollowServiceProvider : () -> com.tencent.calvaza.followservice.model.FollowServiceInterface {
    override fun invoke(): com.tencent.calvaza.followservice.model.FollowServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.followservice.model.FollowService::class.java)
}

/**
 * Resolves LightTimeLineService through WRKotlinService.of on each call and exposes only its
 * interface.
 */
internal object LightTimeLineServiceProvider : () -> com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface {
    override fun invoke(): com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.lighttimelineservice.model.LightTimeLineService::class.java)
}

/**
 * Resolves PayService through WRKotlinService.of and exposes it only as its interface.
 */
internal object PayServiceProvider : () -> com.tencent.calvaza.payservice.model.PayServiceInterface {
    override fun invoke(): com.tencent.calvaza.payservice.model.PayServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.payservice.model.PayService::class.java)
}

/**
 * Resolves MemberCardService through WRKotlinService.of and returns only its interface type.
 */
internal object MemberCardServiceProvider : () -> com.tencent.calvaza.membercardservice.model.MemberCardServiceInterface {
    override fun invoke(): com.tencent.calvaza.membercardservice.model.MemberCardServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.membercardservice.model.MemberCardService::class.java)
}
