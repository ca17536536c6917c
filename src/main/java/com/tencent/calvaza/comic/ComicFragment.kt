/*
 * Runs the comic reader screen for one book: it decides which chapter and page to open, fetches
 * book info, the chapter list, saved progress and chapter content, and hands laid-out pages to a
 * page adapter shown inside the reader layout. Chapter lists, pay marks and failure counts are
 * held in a shared ComicReaderCursor, while ComicSources builds the page lists that the adapter
 * displays. Opening follows one path: resetToChapterPage, then moveToChapterWithOffset resolves
 * the position, checkLoadChapter chooses between downloading and direct layout, and
 * downloadChapter with doDownload or preloadNextChapter end in handleChapterLoadRequest, which
 * must run on the main thread. Scrolling updates mChapterUid and mChapterPage and asks for
 * neighbouring chapters. Payment, unlock and network callbacks clear pay marks and lay the current
 * position out again, and the companion keeps the window awake for a while after input.
 */
package com.tencent.calvaza.comic

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.google.common.base.Optional
import com.google.common.primitives.Ints
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.moai.diamond.Diamond
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AppSettingManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.account.qrlogin.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.OnceInReader
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.domain.BookPromote
import com.tencent.calvaza.book.domain.ChapterNeedPayError
import com.tencent.calvaza.book.domain.ReadProgressInfo
import com.tencent.calvaza.book.exception.BookSoldoutException
import com.tencent.calvaza.book.exception.NeedPayException
import com.tencent.calvaza.book.exception.WxExpiredAutoBuyFailedException
import com.tencent.calvaza.book.fragment.OfflineHelper
import com.tencent.calvaza.book.model.DownloadProcessException
import com.tencent.calvaza.book.watcher.BookChapterGetWatcher
import com.tencent.calvaza.book.watcher.LoadingProgress
import com.tencent.calvaza.book.watcher.ReaderWatcher
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.bookshelf.domain.AddToShelfObject
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.cleaner.Storages
import com.tencent.calvaza.comic.action.ConsumeReportAction
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ComicService
import com.tencent.calvaza.comic.domain.ComicSources
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.extra.ComicReviewActionImpl
import com.tencent.calvaza.comic.layout.ComicReaderLayout
import com.tencent.calvaza.comic.layout.RichBaseComicReaderLayout
import com.tencent.calvaza.comic.view.ComicPageAdapter
import com.tencent.calvaza.comic.view.PageProgressInfo
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvazaFragmentInjectInterface
import com.tencent.calvaza.giftservice.GiftEvent
import com.tencent.calvaza.giftservice.GiftEventInfo
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.login.KickOutWatcher
import com.tencent.calvaza.membership.fragment.MemberShipReceiveFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.offline.model.OfflineDownloadWatcher
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.offline.model.OfflineWatcher
import com.tencent.calvaza.pay.BookPayAction
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.pay.fragment.BookBuyDetailForChapterFragment
import com.tencent.calvaza.pay.fragment.ChapterBuyFragment
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.InviteLockEvent
import com.tencent.calvaza.pay.model.queryInviteLockInfo
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.model.ReaderTipsPresenter
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.prefs.DevicePrefs
import com.tencent.calvaza.prefs.Preferences
import com.tencent.calvaza.reader.container.delegate.PayAction
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.reader.domain.ReadConfig
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.book.fragment.ProgressReportNotify
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.anim.BookContentOpenAnimation
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.ValidateHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.util.action.InventoryCollectAction
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.log.osslog.TransformerKeyFunc
import com.tencent.calvaza.util.userguide.Action
import com.tencent.calvaza.util.userguide.ActionRecorder
import com.tencent.calvaza.watcher.ChapterPriceChangeWatcher
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.watcher.ReadingStateWatcher
import com.tencent.calvaza.watcher.ReviewAddWatcher
import com.tencent.calvaza.watcher.ReviewWatcher
import com.tencent.calvaza.commonwatcher.ThemeChangeWatcher
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import rx.Observable
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/**
 * The default chapter uid Integer.MIN_VALUE + 2 means no chapter was asked for: the init block
 * then sets restoreProgress, and resolveWillReadingPosition replaces the value with the cursor's
 * last read position. Plain Integer.MIN_VALUE is asserted against in debug builds, and any other
 * virtual uid is kept only when its VirtualPage can be jumped to.
 */
open class ComicFragment @JvmOverloads constructor(
        internal val mBookId: String,
        private val mOriChapterUid: Int = Integer.MIN_VALUE + 2,
        private val mReadConfig: ReadConfig = ReadConfig.getReadConfig()
) : CalvaZaFragment(), ReviewWatcher, ChapterPriceChangeWatcher, BookShelfAction,
        BookSecretAction, ProgressReportNotify, ReaderWatcher, ThemeChangeWatcher,
        ReviewAddWatcher, KickOutWatcher, NetworkChangedWatcher,
        OfflineWatcher, OfflineDownloadWatcher, MemberShipPresenter.MemberShipViewInf,
        ConsumeReportAction, BookPayAction, InventoryCollectAction {

    /**
     * When this is set, onCreateAnimation uses the book-open animation from this rect, and leaving
     * through back or popBackStack posts fragment result 100.
     */
    private var animStartRect: Rect? = null
    /**
     * Set in downloadChapter when the chapter list load emits a value. The error path of
     * doDownload reads it once to force a full relayout and then clears it.
     */
    private var chapterListChanged: Boolean = false
    private var mIsBookInMyShelf: Boolean = false
    override val isBookInMyShelf: Boolean
        get() = mIsBookInMyShelf

    /**
     * Calls the onBookInMyShelfChanged hook only on a real change, so the repeated checks from
     * initDataSource, onResume and the pay callbacks do not fire it again for the same value.
     */
    override fun setBookInMyShelf(inMyShelf: Boolean) {
        if (mIsBookInMyShelf != inMyShelf) {
            mIsBookInMyShelf = inMyShelf
            onBookInMyShelfChanged(inMyShelf)
        }
    }
    override var isBuyDialogShowing: Boolean = false
    internal var isChapterListLoaded: Boolean = false
    /**
     * Paid flag and price of the chapter about to download, captured in downloadChapter. The
     * completion handler of doDownload reads them to log an auto-buy when the price was above zero
     * and the chapter was unpaid.
     */
    private var localChapterPaid: Boolean = false
    private var localChapterPrice: Float = 0f
    /**
     * Copied from account settings in refreshData. When true, keepScreenOn arms the timer that
     * later drops the keep-screen-on flag.
     */
    private var mAutoLockScreen: Boolean = false
    private var mComicFrom: OssSourceFrom? = null
    private var mImageFilePathToShare: String? = null
    override var mNeedHandleBuyWinGiftTipsShow: Boolean = false
    internal var mOldMemberShipValid: Boolean = false
    /**
     * Page offset inside the target page, written by moveToChapterWithOffset and read by
     * handleChapterLoadRequest when a reload positions the adapter.
     */
    private var mPageOffset: Int = 0
    private var mReviewType: Int = 0
    private var mTipDialog: QMUITipDialog? = null
    /**
     * When true, the volume keys are consumed in onKeyDown and onKeyUp instead of reaching the
     * system.
     */
    private var mVolumeKeyIntercept: Boolean = false
    override var memberShipDialog: MemberShipReceiveFragment? = null
    internal var progressSyncDialog: QMUIDialog? = null
    /**
     * Ensures only the first reload after entering decides whether to hide the action bar. Later
     * reloads leave the bar as the user set it.
     */
    private var toggledActionFrameOnEnter = false

    /**
     * The position the reader is heading to or showing. Integer.MIN_VALUE means none. It is
     * written by page selection, by moveToChapterWithOffset, by progress restored in
     * downloadChapter and by afterPaid.
     */
    internal var mChapterUid: Int = Integer.MIN_VALUE
    internal var mChapterPage: Int = 0

    /**
     * Must be declared before mComicSources, because property initializers run top to bottom and
     * ComicSources reads mBook, which comes from this cursor.
     */
    val mReaderCursor: ComicReaderCursor = ComicReaderCursor(mBookId)

    /**
     * A getter, not a stored field: every read returns the cursor's current book, so changes made
     * through cloneFrom in loadBookInfoWithGift show here.
     */
    internal val mBook: Book
        get() = mReaderCursor.book

    internal val mBookExtra: BookExtra
        get() = mReaderCursor.bookExtra

    /**
     * Built during construction with the cursor's book at that moment. Its onComicReviewReady
     * callback is attached in the init block.
     */
    internal val mComicSources: ComicSources = ComicSources(mBook, mReaderCursor)

    private val bookService = WRKotlinService.of(BookService::class.java)

    internal val chapterService = WRKotlinService.of(ChapterService::class.java)

    private val mSettingManager = AccountSettingManager.getInstance()

    /**
     * Lazy because a Context is needed. The first access must come after the fragment is attached,
     * or context!! throws. The subclass hook createReaderLayout chooses the concrete layout.
     */
    val mReaderLayout: RichBaseComicReaderLayout by lazy {
        createReaderLayout(context!!, mReaderCursor)
    }
    /**
     * Inner class, so its callbacks reach the fragment's state and methods directly.
     */
    val mActionHandler: ReaderActionHandler by lazy {
        ReaderActionHandler(mReaderCursor)
    }
    internal val mReaderTipsPresenter by lazy {
        ReaderTipsPresenter(mBookId)
    }
    /**
     * Lazy for the same reason as the layout. The main-thread scheduler is passed on for image
     * work, and createPageAdapter lets subclasses supply their own adapter.
     */
    val mPageAdapter: ComicPageAdapter by lazy {
        createPageAdapter(context!!, mBookId, mReaderCursor, mComicSources, AndroidSchedulers.mainThread())
    }
    override val mGiftEvent: GiftEvent by lazy { GiftEvent() }
    override val mInviteLockEvent: InviteLockEvent by lazy { InviteLockEvent() }

    private var restoreProgress: Boolean = true
    /**
     * Receives onPause and onResume and saves and reports the read position for the cursor under
     * this fragment's ReadConfig.
     */
    internal val progressReporter by lazy {
        ComicProgressReportStrategy(mReaderCursor, mReadConfig)
    }
    /**
     * Lets checkLoadChapter send the very first open of a never-read book straight to download.
     * Both that check and downloadChapter clear it.
     */
    private var firstReadThisBook: Boolean = true
    /**
     * Chapter most recently requested through moveToChapterWithOffset. afterPaid jumps back to it
     * when the config asks for that and the cursor still knows the chapter.
     */
    private var mJumpToTheChapterAfterPaid = Integer.MIN_VALUE
    /**
     * Keyed by this fragment's hash code and applied as a transformer to the merged stream in
     * loadOnce. onDestroy invalidates it.
     */
    private val mOnceInReader: OnceInReader<Int, Any> = OnceInReader(hashCode())
    private var networkConnected: Boolean = true
    /**
     * Wrapped with Collections.synchronizedSet, so adds and lookups from different threads go
     * through the set's own lock.
     */
    override val mConsumeReported: MutableSet<String> = Collections.synchronizedSet(HashSet())
    /**
     * Values of zero or below, -1 by default, mean no chapter is waiting for payment. Every reader
     * of this field checks it with > 0.
     */
    override var currentNeedPayChapterUid: Int = -1

    /**
     * Bound on the main thread in initDataSource and unbound in onDestroy. Each callback ignores
     * events for other book ids.
     */
    private val mBookChapterGetWatcher = object : BookChapterGetWatcher {
        override fun onBookGet(bookId: String) {
            if (mBookId == bookId) {
                mReaderCursor.clearAllPagePayInfo()
            }
        }

        override fun onChapterGet(bookId: String, chapterUid: IntArray) {
            if (mBookId == bookId) {
                mReaderCursor.clearChapterNeedPayInfo(chapterUid)
            }
        }

        // After an unlock, the chapter's pay and auto-buy failure marks are cleared, every reader
        // watcher relays out, and the chapter is requested again with a reload request so it is
        // fetched if it is not yet downloaded.
        override fun onChapterUnlock(bookId: String, chapterUid: Int) {
            if (mBookId == bookId) {
                mReaderCursor.apply {
                    clearChapterNeedPayInfo(chapterUid)
                    clearWxExpiredAutoBuyFailedToLoad(chapterUid)
                }
                Watchers.of(ReaderWatcher::class.java).relayout(false)
                preloadNextChapter(ChapterLoadRequest.reload(chapterUid))
            }
        }

        override fun onSyncMemberCardInReader(bookId: String) {
        }
    }

    private val memberShipPresenter by lazy {
        MemberShipPresenter(this)
    }

    /**
     * Example: opening with uid Integer.MIN_VALUE + 2 skips the virtual-uid check and leaves
     * restoreProgress true. Opening with a virtual uid that cannot be jumped to turns it into -1,
     * which resolveWillReadingPosition maps to the cursor's chapter for -1.
     */
    init {
        WRLog.log(Log.INFO, TAG, "#init bookId:$mBookId, chapterUid:$mOriChapterUid")
        ValidateHelper.assertInDebug("chapterUid undefined, bookId: $mBookId", mOriChapterUid != Integer.MIN_VALUE)
        mChapterUid = mOriChapterUid
        mChapterPage = 0
        // Only uids that were passed in and are not real chapter uids reach this check. Real
        // chapter uids are kept as given.
        if (mOriChapterUid != Integer.MIN_VALUE + 2 && !WRReaderCursorImpl.isRealChapterUid(mOriChapterUid)) {
            val canJump = VirtualPage.uid(mChapterUid)?.canJump() == true
            if (!canJump) {
                mChapterUid = -1
            }
            WRLog.log(Log.INFO, TAG, "bookId:$mBookId chapterUid:$mChapterUid canJump:$canJump")
        }
        // When ComicSources finishes loading a chapter's reviews, both the adapter and the layout
        // are updated for that chapter. Because this lambda runs later, the lazy adapter and
        // layout are not forced during construction.
        mComicSources.onComicReviewReady = { chapterUid, reviewPage: ReaderPage.ReviewPage ->
            mPageAdapter.updateReviewByChapterUid(chapterUid, reviewPage)
            mReaderLayout.updateReviewByChapterUid(chapterUid, reviewPage)
        }
        // True only when no chapter was passed in. This later allows both the server progress
        // request in checkRequestProgress and the progress alarm.
        restoreProgress = (mOriChapterUid == Integer.MIN_VALUE + 2)
        networkConnected = NetworkUtil.isNetworkConnected()
        bookService.saveBookReadRecord(mBookId)
        ActionRecorder.of().record(Action.Read)

        // getThemeType is open, so a subclass decides the global reader theme type at
        // construction.
        ThemeManager.getInstance().readerType = getThemeType()
    }

    override val imp: CalvazaFragmentInjectInterface by lazy {
        object : com.tencent.calvaza.CalvazaFragmentInjectImpl() {}
    }

    /**
     * The setter ignores its value. The book always comes from the reader cursor.
     */
    override var book: Book
        get() = mBook
        set(value) {}

    internal fun gotoDeposit() {
    }

    override fun gotoBuyMemberShip() {
        QRMemCardDialogFragment().show(requireActivity())
    }

    /**
     * Clears the reading book id that onResume set, so settings no longer report this book as
     * being read.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mSettingManager.readingBookId = ""
    }

    /**
     * Undoes what the fragment started: it ends the duration logs, empties the ComicService cache,
     * removes the keep-screen-on flag, invalidates the once-per-reader guard and unbinds the
     * chapter watcher bound in initDataSource.
     */
    override fun onDestroy() {
        super.onDestroy()
        OsslogCollect.logReaderDurationEnd("Reader_ReadingDuration_Total")
        OsslogCollect.logReaderDurationEnd("Reader_ReadingDuration_Page")
        WRKotlinService.of(ComicService::class.java).clearCache()
        clearScreenOn()
        mOnceInReader.invalidate()
        Watchers.unbind(mBookChapterGetWatcher)
    }

    /**
     * Shelf state is read here so the top bar and the auto-buy of free chapters start from the
     * right value. The watcher is bound on the main thread because its callbacks relayout views.
     */
    override fun initDataSource() {
        setBookInMyShelf(WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(mBookId))
        Diamond.from(activity).trimMemory(5)
        Watchers.bind(mBookChapterGetWatcher, AndroidSchedulers.mainThread())
        OsslogCollect.logClickStream("1006")
        refreshBookPaidState()
        refreshAddBookButton()
    }

    /**
     * Asks PayService whether the book is paid and writes the flag back only when it differs, so
     * the top bar is redrawn only on a real change.
     */
    private fun refreshBookPaidState() {
        bindObservable(Observable.fromCallable {
            WRKotlinService.of(PayService::class.java).isNormalBookPaid(mBookId)
        }, {
            if (mBook.paid != it) {
                mBook.paid = it
                mReaderLayout.notifyActionFrameTopBarChanged()
            }
        })
    }

    /**
     * Assumes the host activity is a ReaderFragmentActivity. The cast throws otherwise.
     */
    override fun fullscreen(show: Boolean) {
        if (show) {
            (activity as ReaderFragmentActivity).changeToFullScreen(requireActivity().window)
        } else {
            (activity as ReaderFragmentActivity).changeToNotFullScreen(requireActivity().window)
        }
    }

    fun setAnimStartRect(animStartRect: Rect) {
        this.animStartRect = animStartRect
    }

    /**
     * Stores the entry source and logs one book-open event with it.
     */
    fun setComicFrom(from: OssSourceFrom?) {
        mComicFrom = from
        OsslogCollect.logBookReading(from,
                mBookId, OssSourceAction.BookReadingAction.BookReading_Open)
    }

    override fun report() {
        saveLastReadAndReport()
    }

    /**
     * With no start rect, the default animation is used. With one, opening takes 800 ms and
     * closing 400 ms, and only the opening animation gets a listener, so layout is held back only
     * while the book opens.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (animStartRect == null) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        val animation = BookContentOpenAnimation(animStartRect, if (enter) 800L else 400L, enter)
        if (enter) {
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    this@ComicFragment.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation) {
                    this@ComicFragment.onAnimationEnd(animation)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }
        return animation
    }

    /**
     * Pairs with onAnimationStart: layout passes held back during the opening animation resume
     * when it ends.
     */
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        mReaderLayout.resumeEatenLayout()
    }

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
        mReaderLayout.eatLayout()
    }

    /**
     * The window goes into a static weak reference in the companion, so the screen-on helpers can
     * reach it without keeping the activity alive. The last fragment to create its view owns it.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?,
                              bundle: Bundle?): View? {
        val view = super.onCreateView(inflater, group, bundle)
        //为了让漫画能够从头顶开始显示
        view?.fitsSystemWindows = false
        weakWindow = WeakReference(requireActivity().window)
        return view
    }

    /**
     * The order is needed: the adapter's page listener is set before the layout takes the adapter,
     * and the cursor is reloaded before resetToChapterPage starts, so position resolution sees the
     * chapter list. loadExtra then starts background syncs.
     */
    override fun onCreateView(): View? {
        initPageAdapter()
        initReaderLayout()
        initAction()
        initReadingInfo()
        bindObservable(mReaderCursor.reload(), {
            WRLog.log(Log.INFO, TAG, "start reading bookId:" + mBookId + ", title:" + mBook.title)
            resetToChapterPage(mChapterUid, mChapterPage)
        })
        loadExtra()

        OsslogCollect.logPreformanceEnd(OsslogDefine.Perf.ReadBookTimeLocal)
        OsslogCollect.logReaderDurationBegin("Reader_ReadingDuration_Total")
        return mReaderLayout
    }

    /**
     * Open so subclasses can change it. If the cursor is still empty, the chapter list is synced
     * in the background with errors swallowed, and the cursor is reloaded once the sync emits.
     */
    protected open fun reloadCursorWhenEmpty() {
        // 如果没有章节List，则加载一次
        if (mReaderCursor.chapterCount == 0) {
            mReaderCursor.reload()
        }
        if (mReaderCursor.chapterCount <= 0) {
            chapterService.syncBookChapterList(mBookId)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(Observable.empty())
                    .subscribe { mReaderCursor.reload() }
        }
    }

    /**
     * Reading stats are synced in the background, and any error is dropped so it cannot reach the
     * screen.
     */
    private fun initReadingInfo() {
        WRKotlinService.of(ReadingStatService::class.java).syncBookReadingStat(mBookId, 4)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Reading the two lazy properties forces their creation before any pay or invite callback
     * needs them.
     */
    private fun initAction() {
        mGiftEvent
        mInviteLockEvent
    }

    private fun initReaderLayout() {
        mReaderLayout.pageContainer.pageAdapter = mPageAdapter
        mPageAdapter.setActionListener(mReaderLayout)
        mReaderLayout.id = R.id.book_page
        mReaderLayout.setReaderActionHandler(mActionHandler)

        // The setting counts only the first three entries into the comic reader. After that the
        // counter stays at 3.
        val gotoComicReaderModeCount = AppSettingManager.getInstance().appGotoComicReaderModeCount
        if (gotoComicReaderModeCount < 3) {
            AppSettingManager.getInstance().appGotoComicReaderModeCount = gotoComicReaderModeCount + 1
            mReaderLayout.showTopBarAndFootBar(false)
        } else {
            mReaderLayout.showTopBarAndFootBar(false)
        }
        mReaderLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.reader_layout_bg))
    }

    /**
     * The listener is the adapter's only path back into the fragment for position changes and for
     * neighbour chapter requests.
     */
    private fun initPageAdapter() {
        mPageAdapter.setOnPageChangedListener(object : ComicPageAdapter.OnPageChangedListener() {

            override fun onPageSelectedCompleted(position: Int, chapterUid: Int, chapterPage: Int,
                                                 pageCount: Int, pageOffset: Int) {
                // Progress is saved and reported only when the selected chapter differs from the
                // stored one. This happens before the fields are overwritten.
                val chapterPageChanged = mChapterUid != chapterUid
                if (chapterPageChanged) {
                    saveLastReadAndReport()
                }
                mChapterUid = chapterUid
                mChapterPage = chapterPage
                mReaderLayout.notifyProgressTableStateChanged()
                showReadProgressAlarm()
            }

            override fun loadMoreChapter(position: Int, chapterUid: Int, chapterPage: Int, loadAfter: Boolean) {
                this@ComicFragment.loadMoreChapter(chapterUid, loadAfter)
            }
        })
    }

    /**
     * Changes the theme on the layout, then asks every reader watcher for a non-forced relayout.
     */
    override fun changeReaderTheme(themeId: Int) {
        mReaderLayout.changeReaderTheme(themeId)
        Watchers.of(ReaderWatcher::class.java).relayout(false)
    }

    /**
     * A reconnect lays out the current position again, so chapters that failed offline can be
     * fetched.
     */
    override fun onNetworkChanged(networkIsConnected: Boolean, isWifi: Boolean, notifyUser: Boolean) {
        networkConnected = networkIsConnected
        if (networkIsConnected) {
            refreshChapterAtCurrentPosition()
        }
    }

    /**
     * Only progress values from 0 to 100 for this book are shown. Each one also reloads the cursor
     * so the catalog shows newly downloaded chapters.
     */
    override fun bookDownloadProgress(bookId: String?, downloadedCount: Int, progress: Int) {
        if (bookId == mBook.bookId && progress >= 0 && progress <= 100) {
            mReaderLayout.refreshOfflineDownload(progress)
            onChapterContentLoaded()
        }
    }

    /**
     * The new offline status is stored on the book. Status 5 also shows a long toast.
     */
    override fun bookOfflineStatusChange(bookId: String, oldStatus: Int, newStatus: Int) {
        if (bookId == mBook.bookId) {
            mBook.offlineStatus = newStatus
            if (newStatus == 5) {
                Toasts.l("\u79bb\u7ebf\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5!")
            }
        }
    }

    /**
     * Reviews written from this reader, identified by the two request ids, give a toast and
     * refresh either their chapter's reviews or the book's top reviews.
     */
    override fun localReviewAdd(review: Review, requestId: String?) {
        if (REQUEST_ID_ADD_REVIEW == requestId || REQUEST_ID_ADD_BOOK_COMMENT_REVIEW == requestId) {
            hideKeyBoard()
            Toasts.s(resources.getString(com.tencent.calvaza.eink.R.string.review_write_suc))
            if (review.chapterUid.isNotEmpty()) {
                mActionHandler.refreshChapterReview(review.chapterUid.toInt())
            } else {
                // The top reviews are read from the database and synced from the network through
                // RenderObservable, and each result is passed to onTopReviewsLoaded.
                val comicService = WRKotlinService.of(ComicService::class.java)
                val renderableObservable = RenderObservable(
                        comicService.getTopReviewsFromDB(mBook, true),
                        comicService.syncTopReviews(mBookId, true)
                ).fetch()
                bindObservable(renderableObservable, {
                    onTopReviewsLoaded(it.result)
                })
            }
            OsslogCollect.logReport(OsslogDefine.Discuss.Toolbar)
        }
        // Any review of this book, wherever it was written, refreshes its chapter's reviews when
        // the chapter uid parses as a number.
        val book = review.book
        if (book != null && book.bookId == mBookId) {
            // tryParse returns null for text that is not a number, and Optional turns that into
            // the Integer.MIN_VALUE marker. For example, "12" gives 12, while "" or "abc" gives
            // the marker and nothing is refreshed.
            val chapterUid = Optional.fromNullable(Ints.tryParse(review.chapterUid)).or(Integer.MIN_VALUE)
            if (chapterUid != Integer.MIN_VALUE) {
                mActionHandler.refreshChapterReview(chapterUid)
            }
        }
    }

    /**
     * Handles a review once the server has accepted it: reviews with no book, no book id or
     * another book's id are ignored, and the rest refresh their chapter's reviews the same way
     * localReviewAdd does.
     */
    override fun networkReviewAdd(oldReviewLocalId: String, newReview: Review, requestId: String?) {
        val book = newReview.book
        if (book == null || book.bookId == null) {
            return
        }
        if (book.bookId != mBookId) {
            return
        }

        val chapterUid = Optional.fromNullable(Ints.tryParse(newReview.chapterUid)).or(Integer.MIN_VALUE)
        if (chapterUid != Integer.MIN_VALUE) {
            mActionHandler.refreshChapterReview(chapterUid)
        }
    }

    /**
     * Applies the secret flag through BookSecretAction, then logs whether private reading was
     * opened or closed.
     */
    protected fun addSecretBook(isDefaultSecret: Boolean) {
        secretBook(mBook)
        OsslogCollect.logPrivateReading(if (isDefaultSecret)
            "Open_PrivateReading_Reading"
        else
            "Close_PrivateReading_Reading")
    }

    /**
     * Pausing saves the position and re-arms restoreProgress, so the next page selection after
     * returning may check server progress again. The paid-in-page flag of the gift event is reset.
     */
    override fun onPause() {
        super.onPause()
        progressReporter.onPause()
        saveLastReadAndReport()
        restoreProgress = true
        mGiftEvent.isPaidInPage = false
        Observable.just(mutableListOf<Long>())
                .map {
                    val fpsCount = it.size
                    if (fpsCount > 0) {
                        var sum = 0
                        for (i in 0 until fpsCount) {
                            sum += it[i].toInt()
                        }
                        val average = (sum / fpsCount).toDouble()
                        WRLog.perf("turn page fps bookId:$mBookId", 1, average.toString())
                        OsslogCollect.logReport(OsslogDefine.ReviewDetail.TurnPage_Frame_Average, average)
                    }
                    true
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        // Only configs that ask for it update the shelf read time. The update runs in the
        // background and errors are dropped.
        if (mReadConfig.needUpdateShelfTime) {
            WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(mBookId, false)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * When this reader is the task root, finishing it leads to the shelf instead of closing the
     * app.
     */
    override fun onLastFragmentFinish(): Any? {
        if (requireActivity().isTaskRoot) {
            return CalvaZaFragmentActivity.createIntentForShelf(activity)
        }
        return super.onLastFragmentFinish()
    }

    /**
     * A book with offline status 3 syncs its download progress on exit.
     */
    override fun onExit() {
        super.onExit()
        if (mBook.offlineStatus == 3) {
            WRKotlinService.of(OfflineService::class.java).syncDownloadProgress(mBook)
        }
    }

    /**
     * Marks this book as the one being read, with book type 5, and starts reading-time tracking.
     * Shelf state is checked again asynchronously because it may have changed while paused.
     */
    override fun onResume() {
        super.onResume()
        progressReporter.onResume()
        mSettingManager.readingBookId = mBookId
        mSettingManager.readingBookType = 5
        Storages.trackReadingTime(mBookId)
        OsslogCollect.logKeyIndicators("KeyIndicators_Activity_User_Action")
        Watchers.of(ReaderWatcher::class.java).relayout(true)
        bindObservable(WRKotlinService.of(ShelfService::class.java).isBookInMyShelfAsync(mBookId), { setBookInMyShelf(it) })
    }

    /**
     * Only when the fragment last saw no network is connectivity checked again. On reconnect, the
     * current position is laid out again.
     */
    override fun onStart() {
        super.onStart()
        if (!networkConnected) {
            networkConnected = NetworkUtil.isNetworkConnected()
            if (networkConnected) {
                refreshChapterAtCurrentPosition()
            }
        }
    }

    /**
     * Reads the auto-lock and volume-key settings and applies keep-screen-on at once. The returned
     * 0 carries no data.
     */
    override fun refreshData(): Int {
        mAutoLockScreen = mSettingManager.autolockWhenReading
        mVolumeKeyIntercept = mSettingManager.useVolumeButtonToFlipPage
        keepScreenOn(mAutoLockScreen)
        return 0
    }

    /**
     * The adapter's page size is recomputed before the layout reacts to the new screen.
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and is logged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ComicPageAdapter.updateSize()
        mReaderLayout.screenChange()
        if (newConfig.orientation == 2) {
            OsslogCollect.logReader("Reader_Landscape")
        }
        WRLog.log(Log.INFO, TAG, "config changed " + newConfig.orientation)
    }

    override fun render(model: Int) {

    }

    /**
     * A forced relayout also runs loadExtra again before the layout is notified.
     */
    override fun relayout(force: Boolean) {
        if (force) {
            loadExtra()
        }
        mReaderLayout.notifyDataSetChanged()
    }

    /**
     * Runs the merged load first, then queries the gift book when the book came from a gift.
     */
    private fun loadExtra() {
        loadOnce()
        WRLog.log(Log.INFO, TAG, "loadExtra bookId:" + mBookId)
        if (!mBook.fromGiftId.isNullOrEmpty()) {
            mGiftEvent.queryGiftBook(mBook.fromGiftId)
        }
    }

    /**
     * 装载必要信息
     */
    private fun loadOnce() {
        // The background loads are collected into one list so they can run together under one
        // error policy and one once-per-reader guard.
        val list = LinkedList<Observable<*>>()
        if (mReadConfig.needUpdateShelfTime) {
            list.add(WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(mBookId, false))
        }
        // 同步tips
        list.add(mReaderTipsPresenter.sync(mReadConfig.isStory).doOnNext { onReaderTipSynced(mReaderTipsPresenter.readerTips) })
        // 后台加载书籍信息
        list.add(loadBookInfoWithGift()
                .flatMap { mReaderCursor.reload() })
        // 懒加载目录
        if (!isChapterListLoaded) {
            // The chapter list loads only until one emission sets isChapterListLoaded. After that,
            // later calls skip it.
            list.add(chapterService.loadBookChapterList(mBookId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { isChapterListLoaded = true })
        }
        // 查询邀请解锁信息
        list.add(mInviteLockEvent.queryInviteLockInfo(mBookId))
        // 加载可能喜欢的书
        list.add(mComicSources.loadInterestBookList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mPageAdapter.notifyRecommendBookChanged() })
        // Top reviews are synced first and then read back from the database, so the adapter gets
        // the stored list.
        list.add(WRKotlinService.of(ComicService::class.java)
                .syncTopReviews(mBookId, true)
                .flatMap {
                    WRKotlinService.of(ComicService::class.java).getTopReviewsFromDB(mBook, true)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { onTopReviewsLoaded(it) })
        // mergeDelayError runs every source and reports any error only at the end. doOnCompleted
        // sits before the error is swallowed, so auto-buying free chapters runs only when every
        // load succeeded.
        Observable.mergeDelayError(list)
                .doOnCompleted { checkToAutoBuyFreeChapters() }
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background())
                .compose(mOnceInReader)
                .subscribe()
    }

    /**
     * Stores the list, possibly null, on ComicSources, which the adapter and the recommend popup
     * read, then tells the adapter.
     */
    internal fun onTopReviewsLoaded(it: List<Review>?) {
        mComicSources.topReviews = it
        mPageAdapter.notifyTopReviewChanged()
    }

    /**
     * 书在书架上时，自动购买免费章节
     */
    private fun checkToAutoBuyFreeChapters() {
        // Free chapters are auto-bought only for books on the shelf. Errors are dropped.
        if (isBookInMyShelf)
            autoBuyFreeChaptersObs()
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
    }

    /**
     * Called when the adapter reaches either end of its pages. Unknown chapters fail the
     * load-more, and Integer.MIN_VALUE from the cursor means there is nothing beyond.
     */
    internal fun loadMoreChapter(chapterUid: Int, isLoadNext: Boolean) {
        WRLog.log(Log.DEBUG, TAG, "loadMoreChapter " + chapterUid + " loadNext " + isLoadNext)
        if (mReaderCursor.getChapter(chapterUid) == null) {
            mPageAdapter.loadMoreFailed(isLoadNext)
            return //其他 CHAPTER uid 暂不处理
        }

        val nextChapterUid = if (isLoadNext) {
            mReaderCursor.nextChapterUid(chapterUid)
        } else {
            mReaderCursor.previousChapterUid(chapterUid)
        }
        if (nextChapterUid == Integer.MIN_VALUE) {
            //到底了
            mPageAdapter.loadMoreEnd(isLoadNext)
            return
        }
        val request = ChapterLoadRequest.more(nextChapterUid, isLoadNext)

        // A downloaded neighbour is laid out at once. Otherwise the choice depends on price,
        // membership, auto-buy and balance.
        if (mReaderCursor.isChapterDownload(nextChapterUid)) {
            handleChapterLoadRequest(request)
        } else {
            WRLog.log(Log.DEBUG, TAG, "next chapter not downloaded. uid=$nextChapterUid")

            val chapter = mReaderCursor.getChapter(nextChapterUid) ?: return

            // useMemberShip is true when the chapter costs money and membership does not cover it.
            // Example: with auto-buy on, price 15 and balance 10, the second branch lays out the
            // pay page without fetching. With a balance of 20, the chapter is fetched so it can be
            // auto-bought.
            val costMoney = isChapterCostMoney(chapter)
            val useMemberShip = costMoney && !isMemberShipValid()
            val nextChapterPriceChecked = AccountManager.getInstance().balance >= chapter.price
            if (BookHelper.isAutoBuy(mBook) && useMemberShip && nextChapterPriceChecked) {
                preloadNextChapter(request)
            } else if (useMemberShip) {
                handleChapterLoadRequest(request)
            } else {
                preloadNextChapter(request)
            }
        }
    }

    /**
     * 加载请求对应的章节及其前后可预加载的章节，并交给 adapter 展示
     */
    private fun handleChapterLoadRequest(request: ChapterLoadRequest) {
        // Adapter calls and the shared position fields are only touched from the main thread, and
        // debug builds assert this.
        ValidateHelper.assertInDebug("should run in main thread",
                Thread.currentThread() == Looper.getMainLooper().thread)

        // realChapterUid may differ from the uid asked for, because downloadChapter points it at
        // the chapter actually resolved.
        val chapterUid = request.realChapterUid
        // Page and offset are captured now, so changes to the fields while the load runs do not
        // move this reload.
        val chapterPosInBook = mChapterPage
        val pageOffset = mPageOffset
        WRLog.log(Log.DEBUG, TAG, "#handleChapterLoadRequest " + chapterUid + "," + chapterPosInBook
                + " reload=" + request.isReloadChapter + ",loadNext=" + request.isLoadAfterChapter)
        val calc = PageProgressInfo()

        val previewChapter = mReadConfig.isStory
        bindObservable(Observable
                .fromCallable {
                    val chapter = mReaderCursor.getChapter(chapterUid)
                    if (chapter == null) {
                        WRLog.log(Log.ERROR, TAG, "handleChapterLoadRequest chapterUid: $chapterUid, downloaded: ${mReaderCursor.isChapterDownload(chapterUid)}")
                        throw IllegalStateException()
                    }
                    val chapterUidList = mutableListOf<Int>().apply {
                        add(chapter.chapterUid)
                    }

                    // Update requests reload only their own chapter. Reloads take neighbours on
                    // both sides, and load-more takes them on its own side. Example: reload of 5
                    // with previous [3,4] and next [6,7] yields [3,4,5,6,7], because earlier
                    // chapters are inserted at index 0.
                    if (!request.isUpdateChapter && loadPreAfterChapters()) {
                        // Under auto-buy, preloading stops at the first chapter that needs
                        // payment, as getPreloadChapters shows.
                        val autoBuy = BookHelper.isAutoBuy(mBook)
                        if (request.isReloadChapter || request.isLoadAfterChapter) {
                            chapterUidList.addAll(getPreloadChapters(chapterUid, true, autoBuy))
                        }
                        if (request.isReloadChapter || request.isLoadBeforeChapter) {
                            chapterUidList.addAll(0, getPreloadChapters(chapterUid, false, autoBuy))
                        }
                    }

                    chapterUidList
                }
                .flatMap { mComicSources.loadChapterInfo(chapterUid, it, previewChapter) }
                .doOnNext {
                    if (request.isReloadChapter) {
                        // The no-chapter marker becomes page 0, so a fresh open starts at the
                        // first page.
                        val chapterPage = if (chapterPosInBook == Integer.MIN_VALUE + 2) 0 else chapterPosInBook
                        calc.calc(it, request.realChapterUid, chapterPage, pageOffset)
                        WRLog.log(Log.DEBUG, TAG, "reload pages:" + calc)
                    }
                }, {
            // On the first reload only, the action bar is hidden unless the reader lands at the
            // very start. Example: first page with chapterIdx 1, index 0 and offset 0 keeps the
            // bar, while any other landing hides it.
            if (request.isReloadChapter) {
                if (!toggledActionFrameOnEnter) {
                    val afterPoliticalCard = if (it.size != 0) {
                        !(it.first().chapterIdx == 1 && calc.indexInPages == 0 && calc.offset <= 0)
                    } else {
                        true
                    }
                    if (afterPoliticalCard) {
                        mReaderLayout.hideActionBar()
                    }
                    toggledActionFrameOnEnter = true
                }

                // Reload replaces the adapter's pages and places it at the computed index and
                // offset. Update swaps the data in place, and load-more appends or prepends.
                mPageAdapter.setNewData(it as MutableList<ReaderPage>, calc.indexInPages, calc.offset)
            } else if (request.isUpdateChapter) {
                mPageAdapter.updateData(it)
            } else {
                mPageAdapter.acceptLoadMoreData(it, request.isLoadAfterChapter)
            }
            onPageLoaded(request.realChapterUid)
        }, {
            // A failed reload invalidates the whole adapter with code 2. A failed load-more only
            // marks that end as failed, and both paths still call onPageLoaded.
            WRLog.log(Log.ERROR, TAG, "load chapter content error", it)
            if (!request.isReloadChapter) {
                mPageAdapter.loadMoreFailed(request.isLoadAfterChapter)
            } else {
                mPageAdapter.notifyDataSetInvalidated(2)
            }
            onPageLoaded(request.realChapterUid)
        })
    }

    /**
     * The server's pay error carries JSON: its info becomes the chapter's pay mark and disables
     * the progress alarm, and its data becomes a preview for the chapter. A reload request is then
     * laid out again so the pay page or preview appears.
     */
    private fun handleNeedPayError(request: ChapterLoadRequest, chapterUid: Int, e: NeedPayException) {
        WRLog.log(Log.ERROR, TAG, "handleNeedPayError $chapterUid")
        val cause = e.cause
        val jsonInfo = cause.jsonInfo
        if (!jsonInfo.isNullOrBlank()) {
            val needPayError = JSON.parseObject(cause.jsonInfo, ChapterNeedPayError::class.java)
            if (needPayError.info != null) {
                mReaderCursor.setChapterNeedPayInfo(e.chapterUid, needPayError.info)
                restoreProgress = false
            }
            val data = needPayError.data
            if (data != null) {
                mComicSources.addChapterPreview(chapterUid, data)
            }
        }
        if (request.isReloadChapter) {
            handleChapterLoadRequest(request)
        } else {
            WRLog.log(Log.ERROR, TAG, "unreachable path")
        }
    }

    /**
     * Walks chapters from chapterUid in one direction until the budget PRELOAD_PAGE_COUNT (50) is
     * spent. A chapter that costs money uses 1 unit, and any other chapter uses its wordCount.
     */
    private fun getPreloadChapters(chapterUid: Int, loadNext: Boolean, onlyPreloadDownloadedChapter: Boolean): List<Int> {
        var nextChapterUid = chapterUid
        var readChapters = 0
        val preloadChapterUidList = mutableListOf<Int>()
        while (readChapters < PRELOAD_PAGE_COUNT) {
            nextChapterUid = if (loadNext) {
                mReaderCursor.nextChapterUid(nextChapterUid)
            } else {
                mReaderCursor.previousChapterUid(nextChapterUid)
            }

            // Stops at virtual uids, including the end-of-list marker, and at chapters the cursor
            // does not know.
            if (!WRReaderCursorImpl.isRealChapterUid(nextChapterUid)) {
                break
            }

            val chapter = mReaderCursor.getChapter(nextChapterUid) ?: break

            //付费章节在非自动购买时，需要手动购买，不预加载
            val costMoney = isChapterCostMoney(chapter)
            val useMemberShip = costMoney && !isMemberShipValid()
            // && binds tighter than ||. The walk stops at a free chapter that is not downloaded,
            // or, when only downloaded chapters may be preloaded, at a chapter that needs payment.
            // An undownloaded chapter that needs payment without auto-buy is still included.
            if (!mReaderCursor.isChapterDownload(nextChapterUid) && !useMemberShip || onlyPreloadDownloadedChapter && useMemberShip) {
                break
            }
            if (loadNext) {
                preloadChapterUidList.add(nextChapterUid)
            } else {
                preloadChapterUidList.add(0, nextChapterUid)
            }
            // Example: free chapters of wordCount 20 each give totals of 20, 40 and then 60. Three
            // chapters are added before the loop ends.
            readChapters += if (isChapterCostMoney(chapter)) 1 else chapter.wordCount
        }
        return preloadChapterUidList
    }

    /**
     * Open for subclasses. Uses the preload scheduler and delivers on the main thread, and the
     * subscription is added to the fragment's subscription holder.
     */
    protected open fun preloadNextChapter(request: ChapterLoadRequest) {
        val nextChapterUid = request.chapterUid
        // A downloaded chapter only needs laying out again, so a ready-made RETYPESETTING progress
        // replaces the network fetch.
        val subscription = (if (mReaderCursor.isChapterDownload(nextChapterUid)) {
            Observable.just(LoadingProgress(LoadingProgress.Loading.RETYPESETTING, mBookId, nextChapterUid))
        } else {
            loadChapterAndContent(nextChapterUid)
        })
                .subscribeOn(WRSchedulers.preload())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    WRLog.log(Log.ERROR, TAG, "preloadNextChapter doOnError", it)
                    // For load-more, a pay error still lays the chapter out so its pay page
                    // appears, and other errors mark that end as failed. Any error on other
                    // requests lays the chapter out.
                    if (request.isLoadMore) {
                        if (it is NeedPayException) {
                            WRLog.log(Log.DEBUG, TAG, "preload need pay, reload pay page")
                            handleChapterLoadRequest(request)
                        } else {
                            mPageAdapter.loadMoreFailed(request.isLoadAfterChapter)
                        }
                    } else {
                        handleChapterLoadRequest(request)
                    }
                }
                .flatMap {
                    // The cursor is reloaded after each fetch, so the layout sees the new download
                    // and pay state before handleChapterLoadRequest runs.
                    WRLog.log(Log.DEBUG, TAG, "preloadNextChapter flatMap: " + nextChapterUid)
                    mReaderCursor.reload()
                }
                .doOnCompleted {
                    // With auto-buy, a load-more may have bought the chapter, so the layout is
                    // notified to redraw purchase state.
                    if (BookHelper.isAutoBuy(mBook) && request.isLoadMore) {
                        //刷新目录,需要显示购买状态
                        mReaderLayout.notifyDataSetChanged()
                    }
                    handleChapterLoadRequest(request)
                }
                .onErrorResumeNext {
                    if (request.isLoadMore) {
                        mPageAdapter.loadMoreFailed(request.isLoadAfterChapter)
                    }
                    Observable.empty()
                }
                .subscribe()
        this.subscription.add(subscription)
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Load_NextChapter)
    }

    /**
     * Subclasses return false to lay out only the requested chapter, without neighbours.
     */
    protected open fun loadPreAfterChapters() = true

    protected open fun getThemeType(): ThemeManager.ReaderType {
        return ThemeManager.ReaderType.Comic
    }

    /**
     * 章节付费成功
     * @param loadChapterUids 重新加载的章节
     * @param ret 支付结果，包含是否自动购买
     */
    internal fun onChaptersPaidSuccess(loadChapterUids: IntArray, ret: HashMap<String, Any>?) {
        // The auto-pay flag is stored on the book only when the result map has isautopay set to
        // true.
        if (ret != null && (ret["isautopay"] as Boolean)) {
            mBook.setIsAutoPay(1)
        }

        // The current position is laid out again first. Pay marks are then cleared, and each
        // bought chapter except the Integer.MIN_VALUE marker is reloaded as an update. A purchase
        // also counts as adding to the shelf, so free chapters are auto-bought too.
        refreshChapterAtCurrentPosition()
        mReaderCursor.clearChapterNeedPayInfo(loadChapterUids)
        mReaderLayout.notifyDataSetChanged()
        loadChapterUids.forEach {
            if (Integer.MIN_VALUE != it) {
                preloadNextChapter(ChapterLoadRequest.update(it))
            }
        }
        setBookInMyShelf(true)
        refreshAddBookButton()
        autoBuyFreeChaptersObs()
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    internal fun onMemberShipFreeObtainBookSuccess() {
        afterPaid()
    }

    /**
     * Decides from the book and the chapter's index, price and paid flag whether reading the
     * chapter costs money.
     */
    private fun isChapterCostMoney(chapter: Chapter): Boolean {
        return BookHelper.isChapterCostMoney(mBook, chapter.chapterIdx, chapter.price, chapter.paid)
    }

    /**
     * A chapter's reviews are synced when it is free to read or membership covers it.
     */
    internal fun chapterNeedSyncReviewList(chapter: Chapter): Boolean {
        return !BookHelper.isChapterCostMoney(mBook, chapter) || isMemberShipValid()
    }

    /**
     * Only a successful coupon purchase is passed on. The Integer.MIN_VALUE chapter uid tells
     * _payChapterFragment to reload nothing.
     */
    override fun onUseCouponBuyDone(payOperation: PayOperation?) {
        if (payOperation?.isSuccess == true) {
            mActionHandler._payChapterFragment(payOperation.map, Integer.MIN_VALUE)
        }
    }

    /**
     * Hook called after every handleChapterLoadRequest outcome, on success or error.
     */
    protected open fun onPageLoaded(chapterUid: Int) {

    }

    override fun onChapterPriceChange(bookId: String) {
        if (mBookId == bookId) {
            refreshChapterAtCurrentPosition()
        }
    }

    /**
     * 手动触发一次章节更新，例如支付等操作后重新排版。注意reset会导致重新请求该章节
     */
    internal fun refreshChapterAtCurrentPosition() {
        // The requested fields are captured before anything changes, for the fallback reset.
        val requestUid = mChapterUid
        val requestPage = mChapterPage
        val readingPosition = mPageAdapter.readingPosition
        val chapterUid: Int
        val chapterPage: Int
        val offset: Int
        when {
            // The adapter's own position is best, because it keeps the offset within the page. The
            // cursor's current chapter is next, with offset 0.
            readingPosition != null -> {
                chapterUid = readingPosition.chapterUid
                chapterPage = readingPosition.chapterPage
                offset = readingPosition.pageOffset
            }
            // When the cursor has no current chapter, a full reset to the stored target is done
            // instead. It also clears the review streams and the zoom.
            mReaderCursor.currentChapterUid == Integer.MIN_VALUE -> {
                resetToChapterPage(requestUid, requestPage)
                return
            }
            else -> {
                chapterUid = mReaderCursor.currentChapterUid
                chapterPage = mReaderCursor.currentChapterPage
                offset = 0
            }
        }
        mPageAdapter.reset()
        moveToChapterWithOffset(chapterUid, chapterPage, offset)
    }

    /**
     * Clears adapter pages, pending review streams and zoom before moving, so the new chapter
     * starts from a clean state.
     */
    internal fun resetToChapterPage(chapterUid: Int, chapterPos: Int) {
        WRLog.log(Log.DEBUG, TAG, "resetToChapterPage:$chapterUid chapterPage:$chapterPos")
        mPageAdapter.reset()
        mComicSources.clearReviewObs()
        mReaderLayout.resetZoomStatus()
        moveToChapterPage(chapterUid, chapterPos)
    }

    protected fun moveToChapterPage(chapterUid: Int, pagePos: Int) {
        moveToChapterWithOffset(chapterUid, pagePos, 0)
    }

    /**
     * The raw request is recorded for afterPaid before it is resolved. State is updated on the
     * main thread and the download check runs in the background.
     */
    private fun moveToChapterWithOffset(chapterUid: Int, chapterPage: Int, pageOffset: Int) {
        ValidateHelper.assertInDebug("Error moveToChapterWithOffset: $mBookId, $chapterUid",
                chapterUid != Integer.MIN_VALUE)
        mJumpToTheChapterAfterPaid = chapterUid
        bindObservable(resolveWillReadingPosition(chapterUid, chapterPage, pageOffset)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { touchPosition ->
                    mChapterUid = touchPosition.chapterUid
                    mChapterPage = touchPosition.chapterPage
                    mPageOffset = touchPosition.pageOffset
                    // Only real chapter uids move the cursor. Virtual positions such as -1 are
                    // left for later resolution.
                    if (WRReaderCursorImpl.isRealChapterUid(touchPosition.chapterUid)) {
                        mReaderCursor.moveToReadPosition(touchPosition)
                    }

                    WRLog.log(Log.DEBUG, TAG, "moveToChapterWithOffset mChapterUid=" + mChapterUid
                            + ", chapterPage=" + mChapterPage
                            + ", currentChapterUid=" + mReaderCursor.currentChapterUid)
                }
                .observeOn(WRSchedulers.background())
                .map { touchPosition -> checkLoadChapter(touchPosition.chapterUid) }
        ) {
            //需要下载
            val request = ChapterLoadRequest.reload(mChapterUid)
            if (it) {
                downloadChapter(request)
            } else {
                handleChapterLoadRequest(request)
            }
        }
    }

    /**
     * Example: the marker uid Integer.MIN_VALUE + 2 with a last read of chapter 12, page 3 and
     * offset 40 resolves to (12, 3, 40). With no usable last read it becomes -1, which maps to the
     * cursor's chapter for -1 when there is one.
     */
    private fun resolveWillReadingPosition(chapterUid: Int, pagePos: Int, offset: Int): Observable<ReadPosition> {
        return Observable.fromCallable {
            var uid = chapterUid
            var page = pagePos
            var pageOffset = offset
            if (uid == Integer.MIN_VALUE + 2) {
                val lastRead = mReaderCursor.lastRead
                if (lastRead != null && lastRead.chapterUid != 0
                        && WRReaderCursorImpl.isRealChapterUid(lastRead.chapterUid)) {
                    WRLog.log(Log.INFO, TAG, "lastRead=$lastRead")
                    uid = lastRead.chapterUid
                    page = lastRead.chapterOffset
                    pageOffset = lastRead.pageOffset
                } else {
                    uid = -1
                    page = 0
                    pageOffset = 0
                }
            }
            if (uid == -1) {
                val chapter = mReaderCursor.getChapter(-1)
                if (chapter != null) {
                    uid = chapter.chapterUid
                    page = 0
                    pageOffset = 0
                }
            }
            // Any other virtual uid that survives is logged and replaced with -1 at page 0.
            if (uid != -1 && !WRReaderCursorImpl.isRealChapterUid(uid)) {
                WRLog.log(Log.ERROR, TAG, "resolveWillReadingPosition error bookId=$mBookId chapterUid=$chapterUid resolve=$uid")
                uid = -1
                page = 0
                pageOffset = 0
            }
            ReadPosition(uid, 0, page, pageOffset, 0, 0)
        }
    }

    /**
     * Returns true when the chapter must be downloaded before layout, and false when it can be
     * laid out as it stands, as a pay or sold-out page or with content already downloaded. The
     * checks run in order, and the first match decides.
     */
    private fun checkLoadChapter(chapterUid: Int): Boolean {
        if (chapterUid != -1 && !WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            throw IllegalArgumentException("checkLoadChapter bookId[$mBookId], uid[$chapterUid]")
        }
        val uid = if (chapterUid == -1) {
            // When -1 cannot be resolved, there is nothing to lay out locally, so a download is
            // asked for.
            val chapter = mReaderCursor.getChapter(chapterUid) ?: return true
            chapter.chapterUid
        } else {
            chapterUid
        }
        ValidateHelper.assertInDebug("Invalid chapter UID", uid != Integer.MIN_VALUE)
        val chapter = mReaderCursor.getChapter(chapterUid)
        if (chapter != null)
            // In a sold-out book, a chapter that costs money and is not covered by membership is
            // never downloaded.
            if (BookHelper.isSoldOut(mBook)) {
                if (BookHelper.isChapterCostMoney(mBook, chapter) && !isMemberShipValid()) {//不可读 soldout
                    return false
                }
            }

        val chapterRead = mReaderCursor.lastRead
        // The first ever open of a book with no last read always downloads, whatever its state.
        if (firstReadThisBook && chapterRead == null) {//这本书第一次读，直接加载
            firstReadThisBook = false
            return true
        }
        if (mReaderCursor.isChapterDownload(uid)) {
            WRLog.log(Log.DEBUG, TAG, "checkLoadChapter downloaded bookId[$mBookId], uid[$uid]")
            return false
        }
        if (BookHelper.isPermanentSoldOut(mBook)) {
            WRLog.log(Log.DEBUG, TAG, "checkLoadChapter soldout bookId[$mBookId], uid[$uid]")
            return false
        }
        // A chapter known to need payment, with no failed attempts, shows its pay page without a
        // request.
        if (mReaderCursor.getCountOfChapterFailedToLoad(uid) == 0 &&
                (mReaderCursor.getChapterNeedPayInfo(uid) != null || mReaderCursor.isChapterNeedPay(uid))) {
            WRLog.log(Log.DEBUG, TAG, "checkLoadChapter pay bookId[$mBookId], uid[$uid]")
            return false
        }
        // Example: after three failed loads the count reaches RETRY_LOAD_COUNT, so the chapter is
        // laid out as it is and no longer retried.
        if (mReaderCursor.getCountOfChapterFailedToLoad(uid) >= RETRY_LOAD_COUNT) {
            WRLog.log(Log.DEBUG, TAG, "checkLoadChapter exceed bookId[$mBookId], uid[$uid]")
            return false
        }
        // Story mode needs the chapter preview, so a chapter without one is downloaded.
        if (mReadConfig.isStory && mComicSources.getChapterPreview(chapterUid) == null) {
            return true
        }

        // A chapter that costs money is downloaded only when it will be auto-bought or membership
        // covers it.
        if (chapter != null && isChapterCostMoney(chapter)) {
            return BookHelper.isAutoBuy(mBook) || isMemberShipValid()
        }
        return true
    }

    /**
     * 下载并绘制章节，流程：loadBookInfo -> 章节信息 -> 阅读进度 -> 下载章节 -> 排版
     */
    private fun downloadChapter(request: ChapterLoadRequest) {
        // Only -1 and real chapter uids are accepted, and anything else throws. A permanently
        // sold-out book invalidates the adapter with code 3 and stops.
        val chapterUid = request.chapterUid
        if (chapterUid != -1 && !WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
            throw IllegalArgumentException("downloadChapter bookId[$mBookId], uid[$chapterUid]")
        }
        if (BookHelper.isPermanentSoldOut(mBook)) {
            mPageAdapter.notifyDataSetInvalidated(3)
            return
        }

        // Slot 0 is the chapter to download and slot 1 the chapter charged with failures. Slot 1
        // starts as Integer.MIN_VALUE + 1 when the cursor has no chapters, else Integer.MIN_VALUE.
        // Example: uid -1 with an empty list gives [-1, MIN+1], and once chapter 7 is found both
        // slots become 7.
        val fChapterUid = intArrayOf(chapterUid,
                if (mReaderCursor.chapters().isEmpty()) Integer.MIN_VALUE + 1 else Integer.MIN_VALUE)
        WRLog.log(Log.INFO, TAG, "downloadChapter: chapter size:" + mReaderCursor.chapters().size +
                "," + " chapterUid:" + fChapterUid[0])
        firstReadThisBook = false

        // For a sold-out book without membership, a chapter that costs money returns without
        // downloading or notifying the adapter.
        if (!isMemberShipValid() && BookHelper.isSoldOut(mBook)) {
            val chapterToDownload = mReaderCursor.getChapter(fChapterUid[0])
            if (chapterToDownload != null && BookHelper.isChapterCostMoney(mBook, chapterToDownload)) {
                return
            }
        }
        val observable = loadBookInfoWithGift()
                .flatMap { chapterService.loadBookChapterList(mBookId) }
                .flatMap {
                    // The chapter list has just been refreshed. If the uid is still unknown, the
                    // cursor's chapter for -1 is used, and it becomes the reading target only when
                    // that uid was the target.
                    var chapter = mReaderCursor.getChapter(fChapterUid[0])
                    if (chapter == null) {
                        val error = "fChapterUid invalid bookId[$mBookId], uid[${fChapterUid[0]}]," +
                                " mChapterUid[$mChapterUid], chapterPage[$mChapterPage]"
                        WRLog.assertLog(TAG, error, DownloadProcessException(error))
                        chapter = mReaderCursor.getChapter(-1)
                        if (chapter != null && fChapterUid[0] == mChapterUid) {
                            mChapterUid = chapter.chapterUid
                            mChapterPage = 0
                        }
                    }
                    if (chapter != null) {
                        fChapterUid[0] = chapter.chapterUid
                        fChapterUid[1] = fChapterUid[0]
                    }
                    if (it != null) {
                        chapterListChanged = true
                    }
                    if (chapter == null) {
                        WRLog.log(Log.ERROR, TAG, "chapterInfo cannot getChapter bookId[$mBookId]," +
                                " uid[${fChapterUid[0]}]")
                        throw DownloadProcessException("chapterInfo")
                    }
                    localChapterPaid = chapter.paid
                    localChapterPrice = chapter.price

                    val readBookProgress: Observable<ReadProgressInfo?>
                    // Server progress is fetched only for a fresh open with nothing read locally,
                    // as checkRequestProgress decides. Otherwise a null stands in.
                    if (checkRequestProgress()) {
                        WRLog.log(Log.INFO, TAG, "GetBookProgress bookId[" + mBookId + "]," +
                                " uid[" + mChapterUid + "," + mOriChapterUid + "]")
                        readBookProgress = WRKotlinService.of(ReportService::class.java).getReadBookProgress(mBookId)
                    } else {
                        WRLog.log(Log.INFO, TAG, "no_GetBookProgress bookId[$mBookId]," +
                                " uid[$mChapterUid,$mOriChapterUid]")
                        readBookProgress = Observable.just<ReadProgressInfo?>(null)
                    }
                    readBookProgress
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // With no server progress, only the empty-cursor reload runs and the current
                    // target stays.
                    if (it == null) {
                        reloadCursorWhenEmpty()
                        return@doOnNext
                    }
                    WRLog.log(Log.INFO, TAG, "intermediatesProgress bookId[" + mBookId + "]," +
                            " new[" + it.chapterUid + "," + it.chapterOffset + "]," +
                            " old[" + mChapterUid + "," + mChapterPage + "]" +
                            " chapterSize[" + mReaderCursor.chapters().size + "]")
                    val progressChapterUid = it.chapterUid
                    // Server progress naming an unknown chapter is logged and ignored. A known one
                    // moves the target, both slots and the request, so the later layout opens that
                    // chapter.
                    if (mReaderCursor.getChapter(progressChapterUid) == null) {
                        val error = "intermediatesProgress chapter($mBookId, $progressChapterUid) invalid"
                        WRLog.assertLog(TAG, error, DownloadProcessException(error))
                    } else {
                        mChapterUid = it.chapterUid
                        mChapterPage = it.chapterOffset
                        mReaderCursor.moveToProgress(it)
                        fChapterUid[1] = mChapterUid
                        fChapterUid[0] = fChapterUid[1]
                        request.realChapterUid = mChapterUid
                    }
                    reloadCursorWhenEmpty()
                }
                .flatMap<LoadingProgress> {
                    // Reads the chapter named by slot 0 after the progress step may have moved it,
                    // and fails the chain when the cursor does not know it.
                    val chapterToDownload = mReaderCursor.getChapter(fChapterUid[0])
                            ?: throw DownloadProcessException("downloadChapter chapter null: " + fChapterUid[0])

                    localChapterPaid = chapterToDownload.paid
                    localChapterPrice = chapterToDownload.price
                    // A chapter that is already downloaded only needs laying out again. Any other
                    // is loaded with its content, in story mode as a preview.
                    if (mReaderCursor.isChapterDownload(chapterToDownload.chapterUid)) {
                        Observable.just(LoadingProgress(LoadingProgress.Loading.RETYPESETTING, mBookId, chapterToDownload.chapterUid))
                    } else {
                        loadChapterAndContent(fChapterUid[0], mReadConfig.isStory, true)
                                .subscribeOn(WRSchedulers.background())
                    }
                }
        doDownload(request, observable, fChapterUid)
    }

    /**
     * All three conditions must hold: progress restore is still on, there is no local last read,
     * and the constructor's uid was not a real chapter, such as the default marker.
     */
    private fun checkRequestProgress(): Boolean {
        val chapterRead = mReaderCursor.lastRead
        return restoreProgress && chapterRead == null && !WRReaderCursorImpl.isRealChapterUid(mOriChapterUid)
    }

    /**
     * Each progress emission marks the chapter as loading. Errors are mapped to pay, sold-out,
     * auto-buy-expired or generic handling, and completion clears the loading marks and lays the
     * chapter out.
     */
    private fun doDownload(request: ChapterLoadRequest, observable: Observable<LoadingProgress>, fChapterUid: IntArray) {
        WRLog.log(Log.DEBUG, TAG, "doDownload chapterUid[" + fChapterUid[0] + ", " + fChapterUid[1] + "]")
        observable.compose(TransformerKeyFunc(OsslogDefine.KeyFunc.LoadBookContent))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    WRLog.log(Log.DEBUG, TAG, "downloadChapter," +
                            " resouceResponse: beforeSend, uid:" + fChapterUid[0] + ", " + fChapterUid[1])
                }
                .subscribe({
                    // The two placeholder uids Integer.MIN_VALUE + 1 and -1 are never marked as
                    // loading.
                    if (fChapterUid[0] != Integer.MIN_VALUE + 1 && fChapterUid[0] != -1) {
                        mReaderCursor.setChapterLoading(fChapterUid[0], true)
                    }
                }, {
                    WRLog.log(Log.ERROR, TAG, "doDownload err:" +
                            " chapterListChanged:" + chapterListChanged +
                            ";" + " " + Arrays.toString(fChapterUid))
                    Log.e(TAG, "throwable:", it)
                    if (fChapterUid[0] != -1) {
                        mReaderCursor.setChapterLoading(fChapterUid[0], false)
                    }
                    if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[1])) {
                        mReaderCursor.setChapterLoading(fChapterUid[1], false)
                        mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(fChapterUid[1])
                    }
                    // The failure count is cleared first, so checkLoadChapter's rule for chapters
                    // needing payment with zero failures applies on the next pass.
                    if (it is NeedPayException) {
                        mReaderCursor.clearChapterFailedToLoad(fChapterUid[1])
                        handleNeedPayError(request, fChapterUid[1], it)
                    } else if (it is BookSoldoutException) {
                        if (BookHelper.isPermanentSoldOut(mBook)) {
                            mPageAdapter.notifyDataSetInvalidated(3)
                        }

                        if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[1])) {
                            mReaderCursor.clearChapterFailedToLoad(fChapterUid[1])
                        }
                    } else if (it is WxExpiredAutoBuyFailedException) {
                        // Auto-buy-expired failures are counted separately, against slot 1 when it
                        // is real or the empty-list marker, else against slot 0 if that chapter is
                        // not downloaded. The chapter is then laid out so its state can show.
                        if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[1]) || fChapterUid[1] == Integer.MIN_VALUE + 1) {
                            mReaderCursor.incCountOfWxExpiredAutoBuyFailedToLoad(fChapterUid[1])
                        } else if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[0]) &&
                                !mReaderCursor.isChapterDownload(fChapterUid[0])) {
                            mReaderCursor.incCountOfWxExpiredAutoBuyFailedToLoad(fChapterUid[0])
                        }
                        handleChapterLoadRequest(request)
                    } else {
                        WRLog.log(Log.DEBUG, TAG, "downloadChapters:", it)
                        // When slot 0 was already downloaded, its content is still usable and is
                        // laid out. Otherwise the adapter is invalidated with code 2. The failure
                        // count feeds the RETRY_LOAD_COUNT limit.
                        val isChapter = WRReaderCursorImpl.isRealChapterUid(fChapterUid[0]) && mReaderCursor.isChapterDownload(fChapterUid[0])
                        if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[1]) || fChapterUid[1] == Integer.MIN_VALUE + 1) {
                            mReaderCursor.incCountOfChapterFailedToLoad(fChapterUid[1])
                        } else if (WRReaderCursorImpl.isRealChapterUid(fChapterUid[0]) && !isChapter) {
                            mReaderCursor.incCountOfChapterFailedToLoad(fChapterUid[0])
                        }
                        if (isChapter) {
                            handleChapterLoadRequest(request)
                        } else {
                            mPageAdapter.notifyDataSetInvalidated(2)
                        }
                    }
                    // A changed chapter list forces one full relayout of every reader watcher.
                    // Otherwise only the progress table is refreshed.
                    if (chapterListChanged) {
                        chapterListChanged = false
                        Watchers.of(ReaderWatcher::class.java).relayout(true)
                    } else {
                        mReaderLayout.notifyProgressTableStateChanged()
                    }
                }) {
                    WRLog.log(Log.INFO, TAG, "doDownload complete:" + fChapterUid[0] +
                            "; " + Arrays.toString(fChapterUid))
                    // For books sold by chapter, a successful download of a chapter that had a
                    // price and was unpaid is logged as an auto-buy.
                    if (fChapterUid[0] != Integer.MIN_VALUE && fChapterUid[0] != Integer.MIN_VALUE + 1
                            && BookHelper.isBuyUnitChapters(mBook)) {
                        if (localChapterPrice > 0 && !localChapterPaid) {
                            WRLog.timeLine(Log.DEBUG, TAG, "doDownload autobuy success:" + fChapterUid[0])
                        }
                    }
                    //标记一次onDownloadBook完成
                    mReaderCursor.setChapterLoading(Integer.MIN_VALUE + 1, false)

                    //标记正在加载的章节结束
                    if (fChapterUid[0] != Integer.MIN_VALUE + 1 && fChapterUid[0] != -1) {
                        mReaderCursor.setChapterLoading(fChapterUid[0], false)
                    }
                    // Paid flags are updated before layout, so the chapter draws as bought.
                    // request.realChapterUid follows slot 0, which may have moved to the server
                    // progress chapter.
                    updatePaidFlag(fChapterUid[0])
                    request.realChapterUid = fChapterUid[0]
                    if (BookHelper.isAutoBuy(mBook)) {
                        mReaderLayout.notifyDataSetChanged()
                    }
                    handleChapterLoadRequest(request)
                }
    }

    /**
     * Syncs the book's chapter list from version 0 and then lays out the current position again.
     */
    private fun syncChaptersAndReload() {
        bindObservable(chapterService.syncBookChapter(mBookId, 0L), { _: Boolean ->
            refreshChapterAtCurrentPosition()
        })
    }

    /**
     * Content for a chapter that BookHelper says needs the pay or get page has just loaded. Books
     * sold whole are then marked paid and saved, and for books sold by chapter a costly chapter
     * without membership cover has its paid flag updated.
     */
    private fun updatePaidFlag(chapterUid: Int) {
        if (BookHelper.isBuyUnitBook(mBook)) {
            if (!mBook.paid) {
                val chapter = mReaderCursor.getChapter(chapterUid)
                if (chapter != null &&
                        (BookHelper.isChapterNeedGotoPayPage(mBook, chapter.chapterIdx, chapter.price, chapter.paid) ||
                                BookHelper.isChapterLimitedFreeButNeedGotoGetPage(mBook, chapter.chapterIdx, chapter.price, chapter.paid))) {
                    mBook.paid = true
                    bookService.saveBook(mBook)
                }
            }
        } else if (BookHelper.isBuyUnitChapters(mBook)) {
            val chapter = mReaderCursor.getChapter(chapterUid)
            if (chapter != null) {
                if (BookHelper.isChapterCostMoney(mBook, chapter.chapterIdx, chapter.price, chapter.paid) && !isMemberShipValid()) {
                    chapterService.updateChapterPaid(chapter)
                }
            }
        }
    }

    /**
     * A successful load clears the chapter's failure count, so later checks may retry freely.
     */
    private fun loadChapterAndContent(chapterUid: Int, loadContent: Boolean = false, minimalDownprog: Boolean = false): Observable<LoadingProgress> {
        WRLog.log(Log.DEBUG, TAG, "loadChapterAndContent:$chapterUid")
        return chapterService.loadChapter(mBookId, chapterUid, null, loadContent)
                .doOnCompleted { mReaderCursor.clearChapterFailedToLoad(chapterUid) }
    }

    /**
     * Hook called each time loadBookInfoWithGift copies fresh book info in.
     */
    protected open fun onBookInfoMayChanged() {

    }

    protected open fun onBookInMyShelfChanged(inMyShelf: Boolean) {

    }

    /**
     * Hook called with the tips once the tips sync in loadOnce emits.
     */
    open fun onReaderTipSynced(tips: ReaderTips?) {

    }

    /**
     * A BookPromote result carries gift info into the gift event. A permanently sold-out book
     * throws BookSoldoutException, which doDownload handles. Fresh data is copied into the
     * existing book and book extra with cloneFrom, so every holder of those objects sees it.
     */
    private fun loadBookInfoWithGift(): Observable<Book> {
        return bookService.loadBookInfoWithGift(mBook)
                .map {
                    if (it is BookPromote) {
                        mGiftEvent.setGiftEventInfo(GiftEventInfo().apply { myzy = it.myzy; myzy_pay = it.myzy_pay })
                    }
                    if (BookHelper.isPermanentSoldOut(it)) {
                        throw BookSoldoutException()
                    }
                    it
                }
                .doOnNext {
                    mBook.cloneFrom(it)
                    onBookInfoMayChanged()
                    val bookExtra = bookService.getBookExtra(mBookId)
                    if (bookExtra != null) {
                        mBookExtra.cloneFrom(bookExtra)
                    } else {
                        mBookExtra.bookId = mBookId
                    }
                }
    }

    /**
     * Reads the shelf flag through bindObservable and refreshes the top bar's add button with it.
     */
    private fun refreshAddBookButton() {
        val shelfObservable = Observable.fromCallable {
            isBookInMyShelf
        }
        bindObservable(shelfObservable, {
            mReaderLayout.notifyActionFrameTopBarChanged()
        })
    }

    override fun supportWin(): Boolean {
        return mReadConfig.supportBuyWin
    }

    /**
     * Any previous tip dialog is dismissed before a new one is shown, so at most one loading
     * dialog is on screen.
     */
    override fun toggleMemberShipLoading(show: Boolean, msg: Int) {
        if (show) {
            toggleMemberShipLoading(false, 0)
            val builder = QMUITipDialog.Builder(context)
            builder.a(1)
            builder.a(resources.getString(msg))
            val dialog = builder.a()
            dialog.show()
            mTipDialog = dialog
        } else {
            mTipDialog?.dismiss()
        }
    }

    override fun memberShipFreeObtainBook(bookId: String, isAutoBuy: Boolean) {
        memberShipPresenter.freeObtainBook(bookId, isAutoBuy)
    }

    /**
     * A deposit clears every page's pay mark, so chapters are checked again on the next layout.
     */
    override fun extraSideActionIfNeedDeposit() {
        mReaderCursor.clearAllPagePayInfo()
    }

    override fun extraSideActionIfSuccessOrUseCouponSuccess(ret: HashMap<String, Any>, loadChapterUid: Int) {
        mActionHandler._payChapterFragment(ret, loadChapterUid)
    }

    /**
     * These three server error codes sync the chapter list and lay the current position out again.
     * Other codes do nothing here.
     */
    override fun extraSubscribeActionIfError(errorCode: Int, chapterUid: Int) {
        if (errorCode == -2228 || errorCode == -2227 || errorCode == -2202) {
            syncChaptersAndReload()
        }
    }

    /**
     * A successful purchase or coupon use puts the book on the shelf and refreshes the add button.
     */
    override fun extraSubscribeActionIfSuccessOrUseCouponSuccess() {
        setBookInMyShelf(true)
        refreshAddBookButton()
    }

    /**
     * Review detail and profile results redraw the layout. Change type 2 with a chapter uid clears
     * that chapter's cached comic data and refreshes the reviews of the chapter waiting for
     * payment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_REVIEW_DETAIL || requestCode == REQUEST_CODE_PROFILE) {
            mReaderLayout.notifyDataSetChanged()
            if (data != null) {
                val changeType = data.getIntExtra("return_data_change_type", -1)
                if (changeType == 2) {
                    // Non-digits are stripped before parsing. For example, "c12" becomes "12", and
                    // a value with no digits is skipped.
                    val chapterUid = data.getStringExtra("return_modify_review_chapter_uid")?.filter { it.isDigit() }
                    if (chapterUid != null && chapterUid.isNotBlank()) {
                        bindObservable(Observable
                                .fromCallable {
                                    WRKotlinService.of(ComicService::class.java).clearCache(mBookId, chapterUid.toInt())
                                }.map {
                                    if (currentNeedPayChapterUid > 0) {
                                        mActionHandler.refreshChapterReview(currentNeedPayChapterUid)
                                    }
                                }
                        ) {}
                    }
                    return
                }
            }
            if (currentNeedPayChapterUid > 0) {
                mActionHandler.refreshChapterReview(currentNeedPayChapterUid)
            }
        } else if (requestCode == REQUEST_CODE_CHAPTERS_PAY) {
            if (resultCode == ChapterBuyFragment.RESULT_CODE_ASK_TO_PAY_CHAPTERS) {
                if (data == null) {
                    return
                }
                val chapters = data.getIntArrayExtra("chapters")
                val totalPrice = data.getFloatExtra("totalPrice", 0f)

                val chapterCount = data.getIntExtra("chapterCount", 0)
                val buyall = data.getBooleanExtra("buyall", false)

                if (chapters != null && chapters.isNotEmpty()) {
                    mActionHandler.gotoPaymentForChapters(mBook, chapters, totalPrice, chapterCount, buyall)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back first closes the catalog, then lets the action frame handle it. Leaving a reader opened
     * with the animation posts result 100 for the opener.
     */
    override fun onBackPressed() {
        if (mReaderLayout.isCatalogShow) {
            //隐藏目录
            mReaderLayout.scrollCatalog(false)
        } else if (mReaderLayout.isActionBarShow) {
            //隐藏工具栏
            if (!mReaderLayout.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            if (animStartRect != null) {
                setFragmentResult(100, BaseFragment.EMPTY_RESULT)
            }
            super.onBackPressed()
        }
    }

    override fun popBackStack() {
        if (animStartRect != null) {
            setFragmentResult(100, BaseFragment.EMPTY_RESULT)
        }
        super.popBackStack()
    }

    /**
     * Lifting or cancelling a touch counts as activity and restarts the keep-screen-on timer.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val action = ev?.action
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            keepScreenOn(mAutoLockScreen)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returning true while interception is on consumes volume key presses, so the system volume
     * does not change. All other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP -> if (!mVolumeKeyIntercept) {
                return super.onKeyDown(keyCode, event)
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    /**
     * Key releases also restart the screen-on timer. Intercepted volume keys are consumed, and
     * page-by-volume is logged only when the page is still and neither the action bar nor the
     * catalog is showing.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        keepScreenOn(mAutoLockScreen)
        val catchedKey = when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (!mVolumeKeyIntercept) {
                    false
                } else {
                    if (!mReaderLayout.pageContainer.isScrolling() &&
                            !mReaderLayout.isActionBarShow &&
                            !mReaderLayout.isCatalogShow) {
                        OsslogCollect.logReader("Reader_PageByVoice")
                    }
                    true
                }
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                if (!mVolumeKeyIntercept) {
                    false
                } else {
                    if (!mReaderLayout.pageContainer.isScrolling() &&
                            !mReaderLayout.isActionBarShow &&
                            !mReaderLayout.isCatalogShow) {
                        OsslogCollect.logReader("Reader_PageByVoice")
                    }
                    true
                }
            }
            else -> false
        }
        return catchedKey || super.onKeyUp(keyCode, event)
    }

    /**
     * Drag-back is allowed only when the page manager holds more than one page and the catalog is
     * closed.
     */
    override fun canDragBack(): Boolean {
        return when {
            mReaderLayout.isCatalogShow -> false
            WRPageManager.shareInstance().getPageSize() > 1 -> true
            else -> false
        }
    }

    /**
     * If the book is already on the shelf, the already-added operation runs and the screen may
     * return to fullscreen. Otherwise the book is added, and on success the first add shows a
     * one-time alert unless the secret-add setting is on, then free chapters are auto-bought.
     */
    protected fun addBookInMyShelf(hideStatusBarAfterDismiss: Boolean, withAutoBuyFreeChapters: Boolean, addShelfButton: View?) {
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_AddToBookshelf)
        if (isBookInMyShelf) {
            ShelfUIHelper.alreadyAddToShelfOperation(context, AddToShelfObject(100, true, true))
                    .doOnCompleted {
                        if (hideStatusBarAfterDismiss) {
                            Watchers.of(ReaderWatcher::class.java).fullscreen(true)
                        }
                    }
                    .subscribe {
                        mReaderLayout.notifyActionFrameTopBarChanged()
                    }
        } else {
            addBookIntoShelf(fragment, mBook, 0, afterAddSuccess = {
                mReaderLayout.notifyActionFrameTopBarChanged()
                mPageAdapter.notifyAddShelfChanged()
                val addShelfAlerted = Preferences.of(DevicePrefs::class.java).isAddShelfAlerted
                if (addShelfAlerted) {
                    val addShelf = com.tencent.calvaza.eink.R.string.book_detail_btn_addtoshelf_added
                    Toasts.s(addShelf)
                } else if (!AccountSettingManager.getInstance().addToShelfSecret) {
                    // The alerted flag is set before the dialog appears, so the alert is shown
                    // only once per device.
                    DeviceInfoDeviceStorage.addShelfAlerted.set(true)
                    val builder = QMUIDialog.e(activity)
                            .setTitle(com.tencent.calvaza.eink.R.string.book_detail_first_add_shelf_alert_title)
                    builder.a(com.tencent.calvaza.eink.R.string.book_detail_first_add_shelf_alert)
                    val dialog = builder
                            .addAction(com.tencent.calvaza.eink.R.string.i_know) { dialog, _ -> dialog.dismiss() }
                            .create()
                    if (hideStatusBarAfterDismiss) {
                        dialog.setOnDismissListener { Watchers.of(ReaderWatcher::class.java).fullscreen(true) }
                    }
                    dialog.showWithImmersiveCheck(baseFragmentActivity)
                }
                autoBuyFreeChaptersObs()
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }
                        .subscribe()
                Watchers.of(ReaderWatcher::class.java).fullscreen(true)
            })
            OsslogCollect.logReport(OsslogDefine.ShelfStatis.ADD_BOOK_READER)
        }
    }

    /**
     * Only article books and comic books have a detail screen to open. Others, and null, are
     * ignored.
     */
    protected fun goBookDetail(book: Book?, fromReviewLayer: Boolean) {
        if (book == null) {
            return
        }
        val intent = if (BookHelper.isMPArticleBook(book) || BookHelper.isKBArticleBook(book)) {
            CalvaZaFragmentActivity.createIntentForOfficialBookDetail(activity, book.bookId)
        } else if (BookHelper.isComicBook(book)) {
            CalvaZaFragmentActivity.createIntentForComicDetail(activity, book.bookId, BookDetailFrom.Reader)
        } else {
            null
        }
        if (intent != null) {
            startActivity(intent)
        }
    }

    /**
     * Does nothing until the adapter has a reading position. Otherwise the cursor is moved there
     * and the reporter saves it.
     */
    internal fun saveLastReadAndReport() {
        mPageAdapter.readingPosition?.let {
            mReaderCursor.moveToReadPosition(it)
            progressReporter.saveLastReadAndReport(it)
        }
    }

    /**
     * Jumps to the server's saved progress at most once per restore cycle: after pausing, once the
     * page is idle, showing real content and the book is on the shelf.
     */
    internal fun showReadProgressAlarm() {
        if (!restoreProgress) {
            return
        }
        if (progressReporter.isReportProgressFail) {
            WRLog.log(Log.DEBUG, TAG, "showReadProgressAlarm reportProgressFail")
            return
        }
        if (!mReadConfig.needShowReadProgressAlarm) {
            restoreProgress = false
            WRLog.log(Log.VERBOSE, TAG, "showReadProgressAlarm onlyRead")
            return
        }
        if (mReaderLayout.pageContainer.isScrolling()) {
            WRLog.log(Log.VERBOSE, TAG, "showReadProgressAlarm scrolling")
            return
        }
        val status = mReaderCursor.getPageStatus(0)
        if (status == VirtualPage.UNLOAD ||
                status == VirtualPage.LOADING ||
                status == VirtualPage.SOLDOUT ||
                status == VirtualPage.PERMANENT_SOLDOUT ||
                status == VirtualPage.ERROR
        ) {
            WRLog.log(Log.VERBOSE, TAG, "showReadProgressAlarm status: $status")
            return
        }
        if (!isBookInMyShelf) {
            return
        }
        // Cleared before the request, so a second page selection cannot start another one. onPause
        // sets it again.
        restoreProgress = false
        bindObservable(WRKotlinService.of(ReportService::class.java).getProgress(mBookId), { progress ->
            // The progress names its own point: chapter and, for a comic, the page in it (chapterOffset),
            // as ComicProgressAlarmAction reads it.
            val pointPosition = progress
            if (pointPosition != null) {
                WRLog.log(Log.INFO, TAG, "showReadProgressAlarm" +
                        " chapterUid: " + mChapterUid +
                        " progress.chapterUid=" + pointPosition.chapterUid)
                // The jump is made only when the progress chapter is downloaded and the adapter is
                // not already on that chapter and page.
                if (mReaderCursor.isChapterDownload(pointPosition.chapterUid)) {
                    val adapterPosition = mPageAdapter.readingPosition
                    if (adapterPosition == null ||
                            adapterPosition.chapterUid != pointPosition.chapterUid ||
                            adapterPosition.chapterPage != pointPosition.chapterOffset) {
                        resetToChapterPage(pointPosition.chapterUid, pointPosition.chapterOffset)
                    }
                }
            } else {
                WRLog.log(Log.INFO, TAG, "showReadProgressAlarm result null")
            }
        })
    }

    /**
     * Reloads the cursor with true and then refreshes the catalog frame, for example as offline
     * download progress arrives.
     */
    internal fun onChapterContentLoaded() {
        bindObservable(mReaderCursor.reload(true), {
            mReaderLayout.notifyCatalogFrameChanged()
        })
    }

    override fun onFreeObtainSuccess() {
        afterPaid()
    }

    /**
     * Clears every page's pay mark, optionally sets the target back to the chapter asked for
     * before payment, then notifies reading-state watchers and lays out the current position
     * again.
     */
    override fun afterPaid() {
        mReaderCursor.clearAllPagePayInfo()
        if (mReadConfig.jumpChapterAfterPaid && mJumpToTheChapterAfterPaid != Integer.MIN_VALUE) {
            if (mReaderCursor.getChapter(mJumpToTheChapterAfterPaid) != null) {
                mChapterUid = mJumpToTheChapterAfterPaid
            }
        }

        Watchers.of(ReaderWatcher::class.java).relayout(false)
        // Only when a chapter was waiting for payment is it counted as read. The pay event is sent
        // every time.
        if (currentNeedPayChapterUid > 0) {
            Watchers.of(ReadingStateWatcher::class.java).onReadChapter(mBookId)
        }
        Watchers.of(ReadingStateWatcher::class.java).onPay(mBookId)
        mReaderLayout.notifyDataSetChanged()
        refreshChapterAtCurrentPosition()
    }

    /**
     * The pay page of one chapter at its listed price (0 when the chapter is unknown); a paid
     * chapter is then cleared and reloaded, as after any chapter payment.
     */
    internal fun showPayChapterFragment(chapterUid: Int) {
        val price = mReaderCursor.getChapter(chapterUid)?.price ?: 0f
        mActionHandler.gotoPaymentForChapters(mBook, intArrayOf(chapterUid), price, 1, false)
    }

    /**
     * Buys the book's free chapters that are not paid yet, with the book's auto-pay setting; with
     * none left it emits true at once. Subscribers choose the scheduler and handle errors.
     */
    internal fun autoBuyFreeChaptersObs(): Observable<Boolean> {
        return Observable.fromCallable {
            chapterService.getUnPaidFreeChapters(mBookId)
        }.flatMap { chapters ->
            if (chapters.isEmpty()) {
                Observable.just(true)
            } else {
                WRKotlinService.of(PayService::class.java).autoBuyFreeChapters(mBookId, chapters, mBook.isAutoPay)
            }
        }.doOnError {
            WRLog.log(Log.ERROR, TAG, "Error autoBuyFreeChaptersObs(): ", it)
        }
    }

    /**
     * A purchase made from the pay page went through: the pay marks are cleared and the pages laid
     * out again, as after any payment.
     */
    internal fun onBuyBookSuccess() {
        afterPaid()
    }

    /**
     * Asks MemberShipPresenter whether membership lets this book be read free. The cost checks
     * above all combine with it.
     */
    internal fun isMemberShipValid(): Boolean {
        return MemberShipPresenter.canBookFreeReading(mBook)
    }

    /**
     * Factory hooks, so subclasses can supply their own layout and adapter types.
     */
    protected open fun createReaderLayout(context: Context, cursor: ComicReaderCursor): RichBaseComicReaderLayout {
        return ComicReaderLayout(context, cursor)
    }

    protected open fun createPageAdapter(context: Context, bookId: String, cursor: ComicReaderCursor,
                                         source: ComicSources, imageScheduler: Scheduler): ComicPageAdapter {
        return ComicPageAdapter(context, bookId, cursor, source, imageScheduler)
    }

    /**
     * Only the first matching entry for this book counts. It syncs the reviews of the chapter
     * waiting for payment when the cursor has a current chapter.
     */
    override fun updateReview(updateBookIds: Set<String>, reviewIds: List<String>, isNeedUpdate: Boolean) {
        if (updateBookIds.isEmpty()) return
        for (bookId in updateBookIds) {
            if (!StringExtention.equals(bookId, mBookId)) {
                continue
            }
            if (mReaderCursor.currentChapterUid != Integer.MIN_VALUE) {
                mActionHandler.syncChapterReviewList(currentNeedPayChapterUid)
            }
            break
        }
    }

    /**
     * Stores the secret state reported through BookSecretAction on the book.
     */
    override fun updateSecretStatus(secret: Boolean) {
        mBook.isSecret = secret
    }

    override fun translucentFull(): Boolean {
        return true
    }

    /**
     * Receives user actions from the reader layout and routes them to the fragment, starting
     * screens, payments and reloads.
     */
    inner class ReaderActionHandler(cursor: ComicReaderCursor) : ComicReaderActionDelegate(cursor, this@ComicFragment, ComicReviewActionImpl(mBookId)) {
        private var isFreeOrLimitFreeGiftDialogFragmentShowing = false

        /**
         * Shows a spinner while free chapters are bought, refreshes the position on success and
         * dismisses the spinner either way. It adds the book to the shelf at the same time.
         */
        private fun buyFreeChapters() {
            val builder = QMUITipDialog.Builder(this@ComicFragment.context)
            builder.a(1)
            val tipDialog = builder.a()
            tipDialog.show()
            this@ComicFragment.bindObservable(autoBuyFreeChaptersObs(), {
                tipDialog.dismiss()
                refreshChapterAtCurrentPosition()
            }, {
                tipDialog.dismiss()
            })
            this@ComicFragment.addBookIntoShelf(this@ComicFragment.fragment, mBook, 0, afterAddSuccess = {
                mReaderLayout.notifyActionFrameTopBarChanged()
            })
        }

        private fun gotoBookDetail(book: Book?, fromReviewLayer: Boolean) {
            this@ComicFragment.goBookDetail(book, fromReviewLayer)
        }

        /**
         * A paid current chapter opens an empty selection at price 0. Otherwise the current
         * chapter is preselected with its price, or 0 if unknown. The result returns through
         * onActivityResult.
         */
        private fun gotoChapterSelectionForPayment() {
            showStatusBar()
            OsslogCollect.logPurchaseSerial("Serial_Purchase_Batch")
            val chapterUid = mReaderCursor.currentChapterUid

            val chapter = mReaderCursor.getChapter(chapterUid)
            val price = if (chapter != null && !chapter.paid) chapter.price else 0f
            val intent = if (chapter != null && chapter.paid) {
                CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(activity, mBookId,
                        intArrayOf(), 0f, mBook.type)
            } else {
                CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(activity, mBookId,
                        intArrayOf(chapterUid), price, mBook.type)
            }
            startActivityForResult(intent, REQUEST_CODE_CHAPTERS_PAY)
        }

        /**
         * Syncs the chapter list so new prices arrive, then lays out the current position again.
         */
        internal fun refreshChapterPrice() {
            this@ComicFragment.bindObservable(chapterService.syncBookChapterList(mBookId), {
                refreshChapterAtCurrentPosition()
            })
        }

        /**
         * The unpaid result is not used. Once the check succeeds, the top bar is refreshed, and
         * errors end the stream quietly.
         */
        private fun showPaidView() {
            Observable.fromCallable { chapterService.hasChapterUnPaid(mBookId) }
                    .onErrorResumeNext(Observable.empty())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { mReaderLayout.notifyActionFrameTopBarChanged() }
        }

        /**
         * An empty result map only redraws. Otherwise auto-buy clears every pay mark and a single
         * purchase clears only its chapter, the auto-pay flag is saved, and reading-state watchers
         * are told.
         */
        fun _payChapterFragment(ret: HashMap<String, Any>, loadChapterUid: Int) {
            var autoBuy = false
            if (!ret.isEmpty()) {
                autoBuy = ret["isautopay"] as Boolean
                if (autoBuy) {
                    mReaderCursor.clearAllPagePayInfo()
                } else {
                    mReaderCursor.clearChapterNeedPayInfo(loadChapterUid)
                }
                mReaderCursor.clearWxExpiredAutoBuyFailedToLoad(loadChapterUid)

                mBook.setIsAutoPay(if (autoBuy) 1 else 0)
                bookService.saveBook(mBook)
                if (autoBuy && currentNeedPayChapterUid > 0) {
                    Watchers.of(ReadingStateWatcher::class.java).onReadChapter(mBookId)
                }
                Watchers.of(ReadingStateWatcher::class.java).onPay(mBookId)
            }
            mReaderLayout.notifyDataSetChanged()
            WRLog.log(Log.DEBUG, TAG, "payChapterFragment onBuySuccess:" + mReaderCursor.currentChapterUid + "," + loadChapterUid)
            // After auto-buy, the whole position is laid out again so following chapters load too.
            // After a single purchase, only that chapter is reloaded as an update.
            if (loadChapterUid != Integer.MIN_VALUE) {// 重新加载章节
                if (autoBuy) {
                    refreshChapterAtCurrentPosition()
                } else {
                    preloadNextChapter(ChapterLoadRequest.update(loadChapterUid))
                }
            }
        }

        override fun addBookInMyShelf(hideStatusBarAfterDismiss: Boolean, withAutoBuyFreeChapters: Boolean, addShelfButton: View?) {
            this@ComicFragment.addBookInMyShelf(hideStatusBarAfterDismiss, withAutoBuyFreeChapters, addShelfButton)
        }

        /**
         * Passes the book, the auto-buy choice and this fragment to OfflineHelper to add the book
         * for offline reading.
         */
        override fun addOfflineBook(autoBuy: Boolean) {
            OfflineHelper.addOfflineBook(this@ComicFragment.book, autoBuy, this@ComicFragment)
        }

        /**
         * Opens the add-recommend screen under the book-comment request id, so the resulting
         * review is recognised in localReviewAdd.
         */
        override fun addRecommend(reviewType: Int, from: OssSourceFrom?) {
            val intent = CalvaZaFragmentActivity.createIntentForAddRecommend(activity, mBookId, REQUEST_ID_ADD_BOOK_COMMENT_REVIEW, reviewType)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.scale_enter, R.anim.slide_still)
        }

        override fun addSecretBook(isDefault: Boolean) {
            this@ComicFragment.addSecretBook(isDefault)
        }

        override fun bookDetailFragment(book: Book) {
            gotoBookDetail(book, false)
        }

        override fun collectToInventory() {
            OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.READER_CLICK_AddInventory)
            this@ComicFragment.collectToInventory(this@ComicFragment, mBook, null) {
                mReaderLayout.notifyActionFrameTopBarChanged()
            }
        }

        override fun getReaderTips(): ReaderTips? {
            return mReaderTipsPresenter.readerTips
        }

        override fun getReviewListpopUpActionListener(popup: ReaderReviewListPopup): ReaderReviewListPopup.ActionListener? {
            return object : ReaderReviewListPopup.ActionListener {}
        }

        override fun goToBookDetailFragment(book: Book, useAlphaAnim: Boolean) {
            gotoBookDetail(book, useAlphaAnim)
        }

        override fun gotoFriendReading() {
            val intent = CalvaZaFragmentActivity.createIntentForReadingFriend(activity, mBookId)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        override fun gotoInterestBookFragment() {
            if (!isAttachedToActivity) {
                return
            }
            startActivity(CalvaZaFragmentActivity.createIntentForInterestBookFragment(activity, mBookId))
            OsslogCollect.logReport(OsslogDefine.FinishReading.READ_FINISH_RECOMMEND_BOOK)
        }

        /**
         * Invite unlock is offered only for a single chapter in a book that allows it. A
         * successful sheet result leads to onChaptersPaidSuccess for those chapters.
         */
        internal fun gotoPaymentForChapters(book: Book, chapters: IntArray, totalPrice: Float,
                                            chapterBatch: Int, isPreferentialBuyAction: Boolean) {
            BookBuyDetailForChapterFragment(book, chapters, totalPrice, chapterBatch, isPreferentialBuyAction,
                    BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW)
                    .apply {
                        setCanInviteUnlock(chapters.size == 1 && mInviteLockEvent.isBookCanInviteLock(mBookId))
                        show(baseFragmentActivity)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError { WRLog.log(Log.ERROR, TAG, "gotoPaymentForChapters error", it) }
                                .subscribe({
                                    if (it.isSuccess) {
                                        onChaptersPaidSuccess(chapters, it.map)
                                    }
                                }, {})
                    }
        }

        override fun gotoProfile(user: User) {
            showStatusBar()
            val intent = CalvaZaFragmentActivity.paddingIntentWithExitAnimation(CalvaZaFragmentActivity.createIntentForFriendProfile(activity, user.userVid, null), 3)
            startActivityForResult(intent, REQUEST_CODE_PROFILE)
            activity?.overridePendingTransition(R.anim.scale_enter, R.anim.slide_still)
        }

        /**
         * Opens a rank list only when the book extra has one with a non-empty category id.
         */
        override fun gotoRankList() {
            val rankList = mBookExtra.ranklist ?: return
            val categoryId = rankList.categoryId
            if (categoryId == null || categoryId.isEmpty()) {
                return
            }
            val intent = CalvaZaFragmentActivity.createIntentForRankList(activity,
                    categoryId, mBookId, rankList.storeSubType)
            startActivity(intent)
            activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        override fun gotoReadingToday(bookId: String) {
            val intent = CalvaZaFragmentActivity.createIntentForReadingToday(activity, bookId)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }

        override fun gotoReviewDetail(review: Review, requestId: String?) {
            showStatusBar()
            val intent = CalvaZaFragmentActivity.paddingIntentWithExitAnimation(CalvaZaFragmentActivity.createIntentForReviewDetailFragment(activity,
                    review.reviewId, review.type, "", false, requestId,
                    false, false, false, 0, -1,
                    review.isBookAuthor), 1)
            startActivityForResult(intent, REQUEST_CODE_REVIEW_DETAIL)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        override fun gotoSearchAuthor() {
            startActivity(CalvaZaFragmentActivity.createIntentForSearchFragmentForAuthor(activity, mBook.author, mBook.authorVids, mBook.bookId))
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        override fun gotoTTSFragment() {
            startActivity(CalvaZaFragmentActivity.createIntentForTTS(activity, mBook.bookId, Integer.MIN_VALUE, -1,
                    -1, -1, BookLectureFrom.Reader))
            activity?.overridePendingTransition(0, 0)
        }

        override fun gotoWebViewExplorer(url: String) {
            startActivity(CalvaZaFragmentActivity.createIntentForWebView(activity, url, "", false))
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        override fun gotoWriteRefReview(refReviewId: String) {
            val intent = CalvaZaFragmentActivity.createIntentForWriteQuoteArticleReview(activity, refReviewId, REQUEST_ID_ADD_REVIEW)
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still)
        }

        /**
         * Links that the scheme handler refuses open in the in-app web view.
         */
        override fun handleScheme(url: String) {
            if (!SchemeHandler.defaultHandler(activity).handleScheme(url)) {
                val intent = CalvaZaFragmentActivity.createIntentForWebView(activity, url, null, true)
                startActivity(intent)
            }
        }

        override fun hideActionBar() {
            mReaderLayout.hideActionBar()
        }

        override fun hideStatusBar() {
            Watchers.of(ReaderWatcher::class.java).fullscreen(true)
        }

        override fun isActionBarShow(): Boolean {
            return mReaderLayout.isActionBarShow
        }

        override fun isBookInMyShelf(): Boolean {
            return this@ComicFragment.isBookInMyShelf
        }

        override fun isBuySendWin(): Boolean {
            return mGiftEvent.isBuySendWin
        }

        override fun isBuyWin(): Boolean {
            return mGiftEvent.isBuyWin
        }

        /**
         * The add-to-shelf entry shows only for books that are not on the shelf and not sold out.
         */
        override fun isNeedShowAddShelf(): Boolean {
            return !this@ComicFragment.isBookInMyShelf && !isSoldout()
        }

        /**
         * Paid or gifted books show as paid. On a real chapter or the cover, a sold-out book needs
         * no icon, any unpaid chapter shows the buy icon, and otherwise the book shows as paid.
         * Other pages need no icon.
         */
        override fun isNeedShowPayIcon(): PayAction.Pay {
            val bookItem = mBook
            if (BookHelper.isPaid(bookItem) || BookHelper.isGift(bookItem)) {
                return PayAction.Pay.PAID
            } else {
                val currentChapterUid = mReaderCursor.currentChapterUid
                return if (WRReaderCursorImpl.isRealChapterUid(currentChapterUid)
                        || currentChapterUid == VirtualPage.BOOK_COVER.chapterUid()) {
                    if (BookHelper.isSoldOut(mBook)) {
                        PayAction.Pay.NOT_NEED
                    } else if (chapterService.hasChapterUnPaid(mBookId)) {
                        PayAction.Pay.NOT_PAY
                    } else {
                        PayAction.Pay.PAID
                    }
                } else PayAction.Pay.NOT_NEED
            }
        }

        override fun isSoldout(): Boolean {
            return BookHelper.isSoldOut(mBook)
        }

        /**
         * Integer.MIN_VALUE + 1 means the current target and page. Any other uid is reset to with
         * the offset used as a page.
         */
        override fun moveToChapterWithOffset(chapterUid: Int, offset: Int) {
            WRLog.log(Log.DEBUG, TAG, "moveToChapterWithOffset: $chapterUid, $offset")
            if (chapterUid == Integer.MIN_VALUE + 1) {
                resetToChapterPage(mChapterUid, mChapterPage)
            } else {
                resetToChapterPage(chapterUid, offset)
            }
        }

        /**
         * All the work happens through side effects: buy icon with chapters to buy opens
         * selection, buy icon without them buys free chapters, and paid refreshes the top bar. The
         * returned stream is always empty.
         */
        override fun payBuyBookOrChapters(): Observable<PayOperation> {
            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_Buy)
            val isNeedShowPayIcon = isNeedShowPayIcon()
            if (isNeedShowPayIcon == PayAction.Pay.NOT_PAY) {
                if (chapterService.hasChapterNeedBuy(mBookId)) {
                    gotoChapterSelectionForPayment()
                } else {
                    buyFreeChapters()
                }
            } else if (isNeedShowPayIcon == PayAction.Pay.PAID) {
                showPaidView()
            }
            return Observable.empty()
        }

        override fun payChapterFragment(chapterUid: Int) {
            this@ComicFragment.showPayChapterFragment(chapterUid)
        }

        override fun popbackFragment() {
            this@ComicFragment.popBackStack()
        }

        override fun refreshReadingInfo(refresh: Boolean) {
            WRKotlinService.of(ReadingStatService::class.java).syncBookReadingStat(mBookId, 4)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }

        /**
         * Every mark that would block a load is cleared, along with cached comic data, then the
         * chapter is fetched again as an update.
         */
        override fun reloadChapter(chapterUid: Int) {
            mReaderCursor.apply {
                clearChapterNeedPayInfo(chapterUid)
                clearChapterFailedToLoad(chapterUid)
                clearWxExpiredAutoBuyFailedToLoad(chapterUid)
            }
            WRKotlinService.of(ComicService::class.java).clearCache(mBookId, chapterUid)
            preloadNextChapter(ChapterLoadRequest.update(chapterUid))
        }

        /**
         * The adapter is emptied first. Once the chapter list reloads, the current position is
         * laid out again, and on error the adapter stays empty.
         */
        override fun reloadChapterInfo() {
            mPageAdapter.reset()
            chapterService.loadBookChapterList(mBookId)
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { WRLog.log(Log.ERROR, TAG, "reloadChapterInfo error", it) }
                    .onErrorResumeNext(Observable.empty())
                    .subscribe { refreshChapterAtCurrentPosition() }
        }

        override fun scrollCatalog(enable: Boolean) {
            mReaderLayout.scrollCatalog(enable)
        }

        override fun setStatusBarMode(isLight: Boolean) {
            if (isLight) {
                com.qmuiteam.qmui.util.l.a(activity)
            } else {
                com.qmuiteam.qmui.util.l.b(activity)
            }
        }

        /**
         * A cached top-review list is shown unless a refresh is asked for. Otherwise it is loaded
         * from the database and network, and only stored, not shown.
         */
        override fun showRecommendPopList(refresh: Boolean) {
            val list = mComicSources.topReviews
            if (!list.isNullOrEmpty() && !refresh) {
                mReaderLayout.showReviewLayout(mComicSources.topReviews, true)
            } else {
                val comicService = WRKotlinService.of(ComicService::class.java)
                val renderableObservable = RenderObservable(
                        comicService.getTopReviewsFromDB(mBook, refresh),
                        comicService.syncTopReviews(mBookId, refresh)
                ).fetch()
                bindObservable(renderableObservable, {
                    onTopReviewsLoaded(it.result)
                })
            }
        }

        override fun showStatusBar() {
            Watchers.of(ReaderWatcher::class.java).fullscreen(false)
        }

        /**
         * Integer.MIN_VALUE names no chapter for the add-to-shelf action.
         */
        override fun getChapterUidWhereAddShelf(): Int {
            return Integer.MIN_VALUE
        }

        override fun gotoBuyMemberShip() {

        }
    }

    companion object {
        private const val TAG = "ComicFragment"
        const val REQUEST_CODE_REVIEW_DETAIL = 1
        const val REQUEST_CODE_CHAPTERS_PAY = 2
        const val REQUEST_CODE_PROFILE = 5
        const val SHARE_CHAPTER = 10001

        const val TYPE_REDPACKET_BOOK = 1
        const val TYPE_REDPACKET_CHAPTER = 2

        /**
         * Static, so the screen-on helpers work without a fragment reference. It is weak, so a
         * destroyed activity's window can be collected.
         */
        private var weakWindow = WeakReference<Window>(null)

        /**
         * Time in milliseconds after which the screen may dim. Each keepScreenOn call moves it
         * forward, and clearScreenOn sets it to 0.
         */
        var screenOnDelay: Long = 0L
        private const val DELAY_KEEP_SCREEN_ON = 120_000L

        var REQUEST_ID_ADD_REVIEW = "ComicFragment_ADD_REVIEW"
            private set
        var REQUEST_ID_ADD_BOOK_COMMENT_REVIEW = "ComicFragment_ADD_BOOK_COMMENT_REVIEW"
            private set

        const val REVIEW_TYPE_USELESS = -1
        /**
         * Budget for getPreloadChapters: one unit per chapter that costs money, and wordCount
         * units per other chapter.
         */
        private const val PRELOAD_PAGE_COUNT = 50
        /**
         * Failure count at which checkLoadChapter stops asking for downloads.
         */
        private const val RETRY_LOAD_COUNT = 3

        /**
         * No window means nothing to clear. Resetting the deadline makes any pending timer's check
         * pass, which only clears the flag again.
         */
        internal fun clearScreenOn() {
            weakWindow.get()?.let {
                screenOnDelay = 0
                it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        /**
         * Example: a touch at time 0 sets the deadline to 119500, and the timer at 120000 clears
         * the flag. A second touch at 60000 moves the deadline to 179500, so the first timer
         * leaves the flag and the second one clears it. The 500 ms margin lets a timer that fires
         * slightly early still clear the flag.
         */
        private fun keepScreenOn(autoLockScreen: Boolean) {
            weakWindow.get()?.let {
                it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (autoLockScreen) {
                    screenOnDelay = Date().time + DELAY_KEEP_SCREEN_ON - 500
                    Observable.just(true)
                            .delaySubscription(DELAY_KEEP_SCREEN_ON, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // 超过亮屏时长且期间没有新的操作时，取消常亮
                                if (Date().time >= screenOnDelay) {
                                    clearScreenOn()
                                }
                            }
                }
            }
        }
    }
}
