/*
 * A process-wide registry that one init call fills with every service the calvaza modules use, so
 * code elsewhere can read them from this object's properties. Most services are stored as lambdas,
 * and callers get a service by invoking the lambda. Whether that call returns a new or a shared
 * object is up to whoever passed the lambda to init. A few helpers are stored as plain instances,
 * and every caller shares the exact object init received. Every lateinit property must be assigned
 * before its first read, and init assigns all of them in one pass; only the two translate hooks
 * have defaults that work earlier.
 */
package com.tencent.calvaza.serviceholder

import com.tencent.calvaza.accountservice.model.AccountServiceInterface
import com.tencent.calvaza.accountservice.model.AccountSettingManagerInterface
import com.tencent.calvaza.appservice.model.AppServiceInterface
import com.tencent.calvaza.articleservice.model.ArticleServiceInterface
import com.tencent.calvaza.blacklistservice.model.BlackListServiceInterface
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.bookdetailservice.model.BookDetailServiceInterface
import com.tencent.calvaza.bookdownloadservice.model.BookDownloadServiceInterface
import com.tencent.calvaza.bookservice.model.BookHelperInterface
import com.tencent.calvaza.bookservice.model.BookServiceInterface
import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.chat.model.ChatServiceInterface
import com.tencent.calvaza.correctionservice.CorrectionServiceInterface
import com.tencent.calvaza.feedback.model.FeedbackUtilsInterface
import com.tencent.calvaza.followservice.model.FollowServiceInterface
import com.tencent.calvaza.giftservice.GiftServiceInterface
import com.tencent.calvaza.kolreviewservice.model.KOLReviewServiceInterface
import com.tencent.calvaza.lighttimelineservice.model.LightTimeLineServiceInterface
import com.tencent.calvaza.loginservice.model.LoginServiceInterface
import com.tencent.calvaza.membercardservice.model.MemberCardServiceInterface
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.mplistservice.model.MPListServiceInterface
import com.tencent.calvaza.mpservice.MpServiceInterface
import com.tencent.calvaza.noteservice.model.NoteServiceInterface
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleServiceInterface
import com.tencent.calvaza.offline.model.OfflineDownloadInterface
import com.tencent.calvaza.offline.model.OfflineServiceInterface
import com.tencent.calvaza.payservice.model.PayServiceInterface
import com.tencent.calvaza.readingstatservice.model.ReadingStatServiceInterface
import com.tencent.calvaza.reportservice.model.ReportServiceInterface
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import com.tencent.calvaza.review.model.ReviewListServiceInterface
import com.tencent.calvaza.review.model.SingleReviewItemSaveActionInterface
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.screenadservice.model.ScreenADServiceInterface
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface
import com.tencent.calvaza.storage.BookStorageInterface
import com.tencent.calvaza.storesearchservice.model.StoreSearchServiceInterface
import com.tencent.calvaza.storeservice.model.StoreServiceInterface
import com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface
import com.tencent.calvaza.userreviewlistservice.model.UserReviewListServiceInterface
import com.tencent.calvaza.userservice.UserHelperInterface
import com.tencent.calvaza.userservice.model.UserServiceInterface

// calvaza service
object ServiceHolder {

    /**
     * This has a default that always returns false, so unlike the lateinit properties it can be
     * read and called before init runs. Because it is a var, init or any other code may replace
     * the function later.
     */
    var needResetTranslateSynckey: () -> Boolean = { false }
    /**
     * Until init replaces it, this default maps every Book to TranslateMode.NONE_TRANSLATE, so
     * translation lookups work even when init has not been called.
     */
    var showingTranslateMode: (Book) -> TranslateMode = { TranslateMode.NONE_TRANSLATE }

    // blackList
    lateinit var blackListService: () -> BlackListServiceInterface
    // userService
    lateinit var userService: () -> UserServiceInterface
    /**
     * This is held as an instance rather than a lambda, so every reader gets the same object.
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var userHelper: UserHelperInterface
    // account
    lateinit var accountService: () -> AccountServiceInterface
    /**
     * Like userHelper, this is a direct instance, so the object passed to init is the one every
     * caller shares for as long as init is not called again.
     */
    lateinit var accountSettingManager: AccountSettingManagerInterface
    // offline
    lateinit var offlineService: () -> OfflineServiceInterface
    /**
     * This is a direct instance stored next to the offlineService lambda. Readers get a fixed
     * object here, but the service comes from whatever the lambda returns at each call.
     */
    lateinit var offlineDownload: OfflineDownloadInterface
    // chapter
    lateinit var chapterService: () -> ChapterServiceInterface
    // book
    lateinit var bookHelper: BookHelperInterface
    @JvmName("bookHelperOf") fun getBookHelper() = bookHelper
    /**
     * Callers write bookService() to get the service. The object comes from the lambda at the
     * moment of the call, not from anything stored at init.
     */
    lateinit var bookService: () -> BookServiceInterface
    // bookdownload
    lateinit var bookDownloadService: () -> BookDownloadServiceInterface
    // BookStorage
    lateinit var bookStorage: BookStorageInterface
    // review
    lateinit var singleReviewService: () -> SingleReviewServiceInterface
    /**
     * This is invoked on each use, like the other review lambdas in this group.
     */
    lateinit var reviewListService: () -> ReviewListServiceInterface
    /**
     * This is the only review entry stored as an instance. It is fixed at init rather than
     * produced per call.
     */
    lateinit var singleReviewItemSaveAction: SingleReviewItemSaveActionInterface
    /**
     * This is a lambda invoked on each use. It is assigned by init together with the other review
     * entries, and reading it earlier throws.
     */
    lateinit var userReviewListService: () -> UserReviewListServiceInterface
    /**
     * This lambda is also assigned only by init. Its type differs from reviewListService, so
     * passing one in place of the other does not compile.
     */
    lateinit var bookReviewListService: () -> BookReviewListServiceInterface

    // bookDetail
    lateinit var bookDetailService: () -> BookDetailServiceInterface

    // article
    lateinit var articleService: () -> ArticleServiceInterface

    // gift
    lateinit var giftService: () -> GiftServiceInterface

    // correction
    lateinit var correctionService: () -> CorrectionServiceInterface

    // chat
    lateinit var chatService: () -> ChatServiceInterface

    // mp
    lateinit var mpService: () -> MpServiceInterface
    /**
     * This is a separate lambda from mpService, each with its own interface type.
     */
    lateinit var mpListService: () -> MPListServiceInterface

    // storyFeed
    lateinit var storyFeedService: () -> StoryFeedServiceInterface

    // noteService
    lateinit var noteService: () -> NoteServiceInterface

    // officialArticle
    lateinit var officialArticleService: () -> OfficialArticleServiceInterface

    // shelf
    lateinit var shelfService: () -> ShelfServiceInterface

    // follow
    lateinit var followService: () -> FollowServiceInterface

    /**
     * This has no group header, but init sets it like every other lateinit property.
     */
    lateinit var readingStatService: () -> ReadingStatServiceInterface

    // pay
    lateinit var loginService: () -> LoginServiceInterface
    /**
     * This is a lambda invoked on each use. The service it yields is decided by the lambda passed
     * to init.
     */
    lateinit var payService: () -> PayServiceInterface
    /**
     * This is set by init like payService, and reading it before init throws.
     */
    lateinit var memberCardService: () -> MemberCardServiceInterface
    /**
     * This is a lambda returning Long, so each call gets whatever the supplied function computes
     * at that moment rather than a value captured once at init.
     */
    lateinit var payingMemberCardExpirationDate: () -> Long
    // report
    lateinit var reportService: () -> ReportServiceInterface
    // KOL review
    lateinit var kolReviewService: () -> KOLReviewServiceInterface
    // feedback
    lateinit var feedbackUtils: () -> FeedbackUtilsInterface

    // timeline
    lateinit var lightTimeLineService: () -> LightTimeLineServiceInterface

    // app
    lateinit var appService: () -> AppServiceInterface

    //screen ad
    lateinit var screenADService: () -> ScreenADServiceInterface

    //store search
    lateinit var storeSearchService: () -> StoreSearchServiceInterface

    //store
    lateinit var storeService: () -> StoreServiceInterface

    /**
     * Every parameter has a distinct function or interface type, so swapping two positional
     * arguments fails to compile instead of wiring the wrong service. Calling init again replaces
     * every entry, including the two translate hooks, and later reads see the new values.
     */
    fun init(
            blackListService: () -> BlackListServiceInterface,
            userService: () -> UserServiceInterface,
            userHelper: UserHelperInterface,
            accountService: () -> AccountServiceInterface,
            accountSettingManager: AccountSettingManagerInterface,
            offlineService: () -> OfflineServiceInterface,
            offlineDownload: OfflineDownloadInterface,
            chapterService: () -> ChapterServiceInterface,
            bookHelper: BookHelperInterface,
            bookService: () -> BookServiceInterface,
            singleReviewService: () -> SingleReviewServiceInterface,
            reviewListService: () -> ReviewListServiceInterface,
            singleReviewItemSaveAction: SingleReviewItemSaveActionInterface,
            chatService: () -> ChatServiceInterface,
            mpService: () -> MpServiceInterface,
            storyFeedService: () -> StoryFeedServiceInterface,
            articleService: () -> ArticleServiceInterface,
            shelfService: () -> ShelfServiceInterface,
            bookStorage: BookStorageInterface,
            giftService: () -> GiftServiceInterface,
            followService: () -> FollowServiceInterface,
            lightTimeLineService: () -> LightTimeLineServiceInterface,
            payService: () -> PayServiceInterface,
            memberCardService: () -> MemberCardServiceInterface,
            noteService: () -> NoteServiceInterface,
            officialArticleService: () -> OfficialArticleServiceInterface,
            userReviewListService: () -> UserReviewListServiceInterface,
            bookReviewListService: () -> BookReviewListServiceInterface,
            bookDetailService: () -> BookDetailServiceInterface,
            kolReviewService: () -> KOLReviewServiceInterface,
            bookDownloadService: () -> BookDownloadServiceInterface,
            feedbackUtils: () -> FeedbackUtilsInterface,
            correctionService: () -> CorrectionServiceInterface,
            appService: () -> AppServiceInterface,
            mpListService: () -> MPListServiceInterface,
            readingStatService: () -> ReadingStatServiceInterface,
            reportService: () -> ReportServiceInterface,
            screenADService: () -> ScreenADServiceInterface,
            storeSearchService: () -> StoreSearchServiceInterface,
            storeService: () -> StoreServiceInterface,
            loginService: () -> LoginServiceInterface,
            payingMemberCardExpirationDate: () -> Long,
            needResetTranslateSynckey: () -> Boolean,
            showingTranslateMode: (Book) -> TranslateMode) {
        // These assignments only copy references. None of the lambdas is invoked here, so no
        // service is obtained while init runs.
        this.blackListService = blackListService
        this.userService = userService
        this.userHelper = userHelper
        this.accountService = accountService
        this.accountSettingManager = accountSettingManager
        this.offlineService = offlineService
        this.offlineDownload = offlineDownload
        this.chapterService = chapterService
        this.bookHelper = bookHelper
        this.bookService = bookService
        this.singleReviewService = singleReviewService
        this.reviewListService = reviewListService
        this.singleReviewItemSaveAction = singleReviewItemSaveAction
        this.chatService = chatService
        this.mpService = mpService
        this.storyFeedService = storyFeedService
        this.articleService = articleService
        // bookStorage is assigned before shelfService, the reverse of the parameter order. The
        // assignments do not depend on each other, so their order has no effect.
        this.bookStorage = bookStorage
        this.shelfService = shelfService
        this.giftService = giftService
        this.followService = followService
        this.lightTimeLineService = lightTimeLineService
        this.payService = payService
        this.memberCardService = memberCardService
        this.noteService = noteService
        this.officialArticleService = officialArticleService
        this.userReviewListService = userReviewListService
        this.bookReviewListService = bookReviewListService
        this.bookDetailService = bookDetailService
        this.kolReviewService = kolReviewService
        this.bookDownloadService = bookDownloadService
        this.feedbackUtils = feedbackUtils
        this.correctionService = correctionService
        this.appService = appService
        this.mpListService = mpListService
        this.readingStatService = readingStatService
        this.reportService = reportService
        this.screenADService = screenADService
        this.storeSearchService = storeSearchService
        this.storeService = storeService
        this.loginService = loginService
        // This stores the function itself, so the Long is computed each time a caller invokes it.
        this.payingMemberCardExpirationDate = payingMemberCardExpirationDate
        // This overwrites the default that always returned false.
        this.needResetTranslateSynckey = needResetTranslateSynckey
        // This overwrites the NONE_TRANSLATE default. From here on, the result for each Book comes
        // from the supplied function.
        this.showingTranslateMode = showingTranslateMode
    }
}
