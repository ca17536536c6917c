package com.tencent.calvaza

import android.content.Context
import android.util.Log
import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.modulecontext.AppDelegate
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.net.InetAddress
import rx.Observable

/**
 * Starts the app's modules: WRApplicationContext calls initModuleContext and initSFB first, then
 * initFirst and initModules. The hooks each module is given are the small objects in the
 * ModuleInitializer*.kt files beside this one (ServiceHolder's service providers, SFB's toast ...).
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
            override fun getContext(): Context = appContext

            override fun getApplicationDataDir(): String = appContext.applicationInfo.dataDir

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

    /** What has to stand before anything else reads a service: the service holder. */
    fun initFirst() {
        initServiceHolder()
    }

    /** The rest of the modules, once per process. */
    fun initModules(context: Context) {
        if (modulesInited) return
        modulesInited = true
        initServiceHolder()
        WRLog.log(Log.INFO, loggerTag, "initModules done in ${context.packageName}")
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
