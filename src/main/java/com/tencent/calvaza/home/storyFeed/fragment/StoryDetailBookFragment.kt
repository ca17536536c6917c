/*
 * Shows a story chapter as a detail screen: a book reader sits inside a scrolling detail view,
 * with a catalog drawer around it. The constructor records the chapter and review id.
 * initDataSource then gets the review id, from the network if it is empty, and onDataSource fills
 * the StoryDetailViewModel. The observers registered in onCreate and onActivityCreated turn its
 * LiveData into rendering, scroll restore, counts, shelf state and fragment replacement. Scroll
 * restore waits for both the top controller load and the saved scroll info, and runs at most once.
 * Text-to-speech progress is followed through highlight callbacks and a watcher that is bound in
 * onStart and unbound in onStop or before jumping chapters.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.audio.view.AudioPlayGlobalButton
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryContinuousReadInfoWatcher
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.model.StoryFeedDeliverMeta
import com.tencent.calvaza.home.storyFeed.model.StoryFeedService
import com.tencent.calvaza.home.storyFeed.util.FontChangePresenter
import com.tencent.calvaza.home.storyFeed.util.StoryChapterSharePresenter
import com.tencent.calvaza.home.storyFeed.util.StoryUIHelper
import com.tencent.calvaza.home.storyFeed.view.StoryBookDetailView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.home.storyFeed.view.chapter.StoryDrawerLayout
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.BaseBookBuyDetailFragment
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.reader.container.ReaderShareChapterGuidPresenter
import com.tencent.calvaza.reader.container.catalog.CatalogConfig
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.container.readerLayout.StoryReaderLayout
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.reader.extra.StoryReaderStorage
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.fragment.ReviewRepostPresenter
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.review.write.fragment.WriteReviewFragment
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.watcher.TTSTurnWatcher
import com.tencent.calvaza.ui.FictionDrawerLayout
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.user.BetaUserHelper
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.util.HashMap

import kotlin.Pair

import moai.core.watcher.Watchers

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Story-detail reader built on BookFragment. The start of jumpRangeInfo's range is the initial
 * char position, or 0 when there is no jump. Reading uses the story read config and the shared
 * StoryStorage.
 */
// BookFragment.java overrides CalvaZaFragment's `TAG` through getTAG(); the Kotlin compiler does not
// pair an all-capitals property with its Java getter and reports the one JVM method twice.
@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
class StoryDetailBookFragment(bookId: String,
                              chapterUid: Int,
                              private var chapterReviewId: String,
                              private var deliverMeta: StoryFeedDeliverMeta?,
                              private var jumpRangeInfo: Pair<RangeParseAction, Boolean>? = null,
                              private var openNewDetailWithDestroyCurrent: Boolean = false,
                              bookType: Int = 0
) : BookFragment(bookId, chapterUid, jumpRangeInfo?.first?.rangeStart ?: 0, ReadConfig.getStoryReadConfig(), StoryReaderStorage), StoryDetailView.Callback, ReviewRepostPresenter, StoryChapterSharePresenter, FontChangePresenter {

    /**
     * Created in initDataSource before the base setup runs. The share getters, observers and
     * lifecycle callbacks read it, so none of them may be reached before initDataSource.
     */
    private lateinit var storyDetailViewModel: StoryDetailViewModel
    /**
     * Assigned in onCreateView. Observers in onActivityCreated and the resume, pause, stop and
     * destroy callbacks dereference it, so they depend on the view having been created.
     */
    private lateinit var detailView: StoryBookDetailView
    /**
     * Scratch rectangle reused by gotoBookChapter and onJumpToRange. Each call overwrites it just
     * before reading it, so its contents are only meaningful right after that call.
     */
    private val tempRect = Rect()
    /**
     * -1 until the first onResume. onPause reports reading time only while this is positive.
     * onTopViewLoadFinish restarts it when the fragment is already resumed, so the time spent
     * loading the top view is not counted.
     */
    private var onResumeTime = -1L
    /**
     * Returned as repostReviewRequestId; localReviewAdd matches this value to bump the current
     * review's repost count.
     */
    private val REPOST_REQUEST_ID = "REPOST_REQUEST_ID"
    /**
     * Becomes true in onTopViewLoadFinish. Until then handleScrollRestore refuses to run, and any
     * scroll info that arrives early is kept in lastScrollInfo.
     */
    var isTopControllerLoadFinished: Boolean = false
    //本次阅读记录正确加号的flag
    private var isContinuousRecord = false

    /**
     * Saved scroll position delivered by scrollInfoLiveData. It is held here until
     * handleScrollRestore applies it, then set back to null.
     */
    private var lastScrollInfo: StoryDetailScrollInfo? = null
    // restore only once
    private var scrollHandled = false

    /**
     * Root view returned by onCreateView; it wraps detailView and hosts the catalog drawer.
     */
    private lateinit var drawerLayout: StoryDrawerLayout
    private lateinit var drawer: CatalogLayout
    /**
     * Nullable buttons; the shelf observer and showTTSButton use safe calls, so their updates are
     * skipped while these are null.
     */
    private var mAddToShelfButton: WRImageButton? = null
    private var mTTSButton: WRImageButton? = null
    /**
     * Reused on every onStop: coordinatorLayout writes its scroll state here, and the same bundle
     * is then persisted under chapterReviewId.
     */
    private val scrollInfoSaveBundle:Bundle = Bundle()
    /**
     * Construction time used to measure how long the reader takes to open. checkReaderPageLoaded
     * resets it to 0 after the first report, so the cost log and the first chapter-review load
     * happen once per fragment.
     */
    private var startTime:Long = System.currentTimeMillis()

    /**
     * Assigned only by ensureShareHelper, which replaces it with a new helper on each call.
     */
    protected lateinit var mReviewShareHelper: ReviewShareHelper

    companion object {
        /**
         * Companion property, so one value is shared by every instance of this fragment.
         */
        var FONT_NAME = FontRepo.APP_DEFAULT_FONT_NAME

    }

    /**
     * Runs during construction, before the fragment is attached. getThemeType returns a constant,
     * so calling it here does not depend on uninitialised fields. The chapter uid stored here is
     * read back by initDataSource when the review id has to be fetched.
     */
    init {
        Resource.getInstance().init()
        ThemeManager.getInstance().setReaderType(getThemeType())
        AccountSettingManager.getInstance().setReadingStoryChapterUid(chapterUid)
        AccountSettingManager.getInstance().setReadingStoryReviewId(chapterReviewId)
    }

    /**
     * When chapterReviewId is empty, the id is loaded for the stored chapter and onDataSource runs
     * only after it arrives. A load error is only logged, so the view model is then never filled
     * and nothing further is loaded.
     */
    override fun initDataSource() {
        storyDetailViewModel = ViewModelProvider(this).get(StoryDetailViewModel::class.java)
        super.initDataSource()
        if (chapterReviewId.isEmpty()){
            val storyFeedService = WRKotlinService.of(StoryFeedService::class.java)
            bindObservable(storyFeedService.loadChapterReviewId(mBookId, AccountSettingManager.getInstance().getReadingStoryChapterUid()), {
                    chapterReviewId = it
                    onDataSource() },{ WRLog.log(Log.ERROR, TAG, "error on go to story detail: $it") })
        } else {
            onDataSource()
        }
    }

    /**
     * Starts every view-model load for this chapter. The start position follows TTS when TTS is
     * playing this same book and chapter. Otherwise, when there is no jump range, the position's
     * chapterUid is overwritten with a fixed value. With a jump range, the position given to the
     * constructor is kept.
     */
    private fun onDataSource() {
        storyDetailViewModel.init(false)
        storyDetailViewModel.deliverMeta = deliverMeta
        storyDetailViewModel.openNewDetailWithDestroyCurrent = openNewDetailWithDestroyCurrent
        storyDetailViewModel.loadNextChapterReview(mBookId, readerCursor.nextChapterUid(mQuoteChapterUid), refreshMode = false)
        storyDetailViewModel.loadLocalReview(chapterReviewId)
        storyDetailViewModel.syncReview(chapterReviewId)
        storyDetailViewModel.readerCursor = readerCursor
        storyDetailViewModel.getDetailScrollInfo(chapterReviewId)
        storyDetailViewModel.loadShareCount(mBookId, mQuoteChapterUid)
        val ttsProgress = TTSSetting.getInstance().playingTTSProgress
        if (ttsProgress.bookId == mBookId && ttsProgress.chapterUid == mQuoteChapterUid){
            mBookPosition.chapterUid = ttsProgress.chapterUid
            mBookPosition.charPos = ttsProgress.chapterPosInChar
        }else if (jumpRangeInfo == null){
            mBookPosition.chapterUid = -2147483646
        }
    }

    /**
     * Built once, on first read, from the beta user info with its alias set to the current user
     * name; later reads return the same object.
     */
    private val _currentAuthor by lazy {
        val result = BetaUserHelper.getBetaUserInfo()
        result.setAlias(UserHelper.userName)
        result
    }
    /**
     * The setters of this and the other interface properties below ignore assignments; reads
     * always go to the live source.
     */
    override var currentAuthor: User
        get() = _currentAuthor
        set(value) {}
    override var shareCurrentAuthor: User
        get() = currentAuthor
        set(value) {}
    /**
     * Reads the view model on every access, so it reflects whichever review is current at the time
     * of the share.
     */
    override var shareReview: ReviewWithExtra?
        get() = storyDetailViewModel.getCurrentReview()
        set(value) {}
    override var shareStoryDetailViewModel: StoryDetailViewModel
        get() = storyDetailViewModel
        set(value) {}

    override fun getThemeType(): ThemeManager.ReaderType {
        return ThemeManager.ReaderType.StoryRead
    }

    /**
     * The cast relies on super.onCreateView having built the layout from onProvideReaderLayout.
     * The content callback hides the read-more text once all content shows. On the last chapter it
     * shows a status text, chosen by mBook.finished. Each time the drawer opens, the listener
     * reinitialises the catalog extras and its selection.
     */
    override fun onCreateView(): View {
        super.onCreateView()
        val readerLayout = mReaderLayout as StoryReaderLayout
        detailView = StoryBookDetailView(this, storyDetailViewModel, this, readerLayout)
        readerLayout.allContentShowCallback = {
                isShow ->
            val header = detailView.storyDetailTopController
            if (header is StoryDetailTopRichBookController){
                header.footerView.getReadMoreTv().visibility = if (isShow) View.GONE else View.VISIBLE
                if (isShow && readerCursor.isLastChapter(mQuoteChapterUid)) {
                    header.footerView.getStatusTv().visibility = View.VISIBLE
                    header.footerView.getStatusTv().text = if (mBook.finished) "全书完" else "未完待续"
                } else {
                    header.footerView.getStatusTv().visibility = View.GONE
                }
            }
        }
        // The empty view is shown from creation; the !! throws if the detail view has none.
        detailView.emptyView!!.show(true)
        drawerLayout = StoryDrawerLayout(context, detailView)
        // The catalog shares readerCursor with the reader through initDrawer, which must run
        // before the drawer is handed to drawerLayout and readerLayout.
        drawer = CatalogLayout(context, CatalogConfig.inStoryDetail())
        initDrawer()
        drawerLayout.setDrawerView(drawer)
        drawerLayout.addDrawerListener(object : FictionDrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                drawer.initExtra()
                drawer.renderExtra()
                drawer.setSelection()
            }
        })
        readerLayout.drawer = drawer
        return drawerLayout
    }

    /**
     * Builds a fresh helper each call with a page path template whose %s is filled later. Every
     * share target except picture logs its own report event.
     */
    private fun ensureShareHelper() {
        mReviewShareHelper = ReviewShareHelper(baseFragmentActivity, "/page/radio_detail/radio_detail?%s")
        mReviewShareHelper.setOsslogListener(object : ReviewShareHelper.OsslogListener {

            override fun onClickChat() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_CHAT)
            }

            override fun onClickFriend() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_SESSION)
            }

            override fun onClickMoment() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WECHAT_MOMENT)
            }

            override fun onClickPicture() {}

            override fun onClickQZone() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_QZONE)
            }

            override fun onClickWeibo() {
                OsslogCollect.logReport(OsslogDefine.ReviewDetail.SHARE_LINK_TO_WEIBO)
            }
        })
    }

    /**
     * Finds the first character visible at the top of the screen. pageStartY is the page's top
     * edge in detail coordinates, so -pageStartY is the offset into the page. For example, a page
     * top of 200, a reader top of -500 and scrollY 0 give -300, so the page is asked for the char
     * after y 300. The first page that answers wins; with no answer, position 0 is used. The
     * result goes back to the TTS screen when it opened this reader, otherwise the TTS activity is
     * started.
     */
    private fun goToTTS() {
        val pageContainer = mReaderLayout.pageContainer
        var posInChar = 0
        for (i in 0 until pageContainer.childCount) {
            val pageView = pageContainer.getChildAt(i)
            if (pageView is PageView) {
                val pageStartY = pageView.top + mReaderLayout.top - pageContainer.scrollY
                posInChar = pageView.page.getCharPosAfterY(0 - pageStartY)
                if (posInChar != -1) {
                    break
                }
            }
        }
        if (posInChar == -1) {
            posInChar = 0
        }
        val currentEstimatePage = mActionHandler.getCurrentEstimatePage()
        if (mActionHandler.comeFromTTSFragment()) {
            val intent = Intent()
            intent.putExtra("uid", mQuoteChapterUid)
            intent.putExtra("posInChar", posInChar)
            intent.putExtra("tipspage", currentEstimatePage)
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        } else if (mBook != null && activity != null) {
            startActivity(CalvaZaFragmentActivity.createIntentForTTS(activity, mBook.bookId, mQuoteChapterUid, posInChar, -1, currentEstimatePage, BookLectureFrom.Reader))
            requireActivity().overridePendingTransition(0, 0)
            UIUtil.DeviceUtil.lockScreenOrientation(requireActivity())
        }
    }

    /**
     * Catalog actions are mostly forwarded to mActionHandler with safe calls, so they are skipped
     * while it is null.
     */
    private fun initDrawer() {
        drawer.setCursor(readerCursor)
        drawer.setActionListener(object : CatalogLayout.ActionListener {
            override fun onBackClick() {
                drawerLayout.hideDrawerView()
            }

            override fun resetContentSearchResult() {
                mActionHandler?.resetContentSearchResult()
            }

            override fun showContentSearchResult(result: ContentSearchResultInterface, keyword: String?, count: Int) {
                mActionHandler?.showContentSearchResult(result, keyword, count)
            }

            override fun exitSearchMode() {
                mActionHandler?.exitSearchMode()
            }

            override val readingData: Observable<BookExtra>?
                get() = mActionHandler?.getReadingData()

            // Passes noAnim false, so a best-mark range takes the animated path in the private
            // gotoBookChapter.
            override fun gotoBookChapter(rangeData: RangeParseAction, chapterUid: Int, showReviewPopup: Boolean?) {
                gotoBookChapter(rangeData, chapterUid, showReviewPopup, false)
            }

            // Picking another chapter asks the view model for a chapter event; the onCreate
            // observer then replaces this fragment. Picking the current chapter only closes the
            // drawer.
            override fun gotoBookChapter(index: ChapterIndex, isBookFirstChapter: Boolean) {
                if (index.id != mQuoteChapterUid){
                    storyDetailViewModel.prepareChapterEvent(mBookId, index.id, refreshMode = false)
                    OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_From_Contents)
                }
                drawerLayout.hideDrawerView()
            }

            override fun gotoReviewDetail(review: Review) {
                mActionHandler?.gotoReviewDetail(review, null)
            }

            override fun showNoteBookMark() {
                mActionHandler?.scrollCatalog(true, CatalogLayout.STATE.NOTE, onlyBookMark = true)
            }

            // A null action handler counts as false.
            override fun checkCanUseTranslate(): Boolean {
                return mActionHandler?.checkCanUseTranslate() == true
            }
        })
    }

    /**
     * A best-mark range with noAnim false is opened through the handler and returns early. A
     * different chapter becomes a chapter event that carries the range, with a null needPay read
     * as false. For the current chapter, a paid chapter returns at once and leaves the drawer
     * open. Otherwise the coordinator is scrolled from tempRect, and the highlight is posted so it
     * runs after that scroll.
     */
    private fun gotoBookChapter(range: RangeParseAction, chapterUid: Int, needPay: Boolean?, noAnim: Boolean = true) {
        if (range is RangedBestMarkContent && !noAnim) {
            detailView.post {
                mActionHandler?.gotoOnlyReadBestMark(mBookId, chapterUid, range)
            }
            drawerLayout.hideDrawerView()
            return
        }
        if (chapterUid != mQuoteChapterUid) {
            storyDetailViewModel.prepareChapterEvent(mBookId, chapterUid, refreshMode = false, jumpInfo = Pair(range, needPay ?: false))
        } else {
            if (readerCursor.isChapterNeedPay(chapterUid))
                return
            p.a(detailView.getCoordinatorLayout(), mReaderLayout, tempRect)
            // A positive top scrolls by that amount. Otherwise, a bottom above the coordinator's
            // height scrolls to the top and then by the reader's own top offset.
            if (tempRect.top > 0) {//内容有向下移动空间
                detailView.getCoordinatorLayout().scrollBy(tempRect.top)
            } else if (tempRect.bottom < detailView.getCoordinatorLayout().height) {
                detailView.getCoordinatorLayout().scrollToTop()
                detailView.getCoordinatorLayout().scrollBy(mReaderLayout.top)
            }
            detailView.post {
                mActionHandler?.setHighLightLikeSearch(range, chapterUid)
            }
            drawerLayout.hideDrawerView()
        }
    }

    /**
     * A null review after the network response stops here; a null before it does nothing either
     * way. Reviews of type 21 with a non-blank title and bookmark id also prepare bookmark data.
     * New non-blank hints replace deliverMeta, so later navigations pass on the new hints.
     */
    private fun renderReview(reviewWithExtra: ReviewWithExtra?, isAfterNetWork:Boolean) {
        if (null == reviewWithExtra && isAfterNetWork)
            return
        fun handleChapterReview(storyFeedMeta: StoryFeedMeta?) {
            if (storyFeedMeta?.title.isNullOrBlank() || storyFeedMeta?.bookmarkInfo?.bookmarkId.isNullOrBlank())
                return
            storyDetailViewModel.prepareBookmarkData(readerCursor, mQuoteChapterUid)
        }

        reviewWithExtra?.let { review ->
            val storyFeedMeta = review.storyFeedMeta
            if (21 == review.type)
                handleChapterReview(storyFeedMeta)
            storyFeedMeta?.run {
                if (!hints.isNullOrBlank() && deliverMeta?.hints != hints)
                    deliverMeta = StoryFeedDeliverMeta(hints, 0, null)
            }
            detailView.render(review)
            // Runs at most once per fragment. It records a continuous-read link only when
            // deliverMeta has an origin review id that differs from the review being shown.
            if (!isContinuousRecord) {
                isContinuousRecord = true
                deliverMeta?.originReviewId?.let { originReviewId ->
                    if (originReviewId != reviewWithExtra.reviewId) {
                        Watchers.of(StoryContinuousReadInfoWatcher::class.java)
                            .recordContinuousInfo(
                                originReviewId, reviewWithExtra.reviewId,
                                reviewWithExtra.book, mQuoteChapterUid,
                                StoryUIHelper.getBookComposeTitle(reviewWithExtra)
                            )
                    }
                }
            }
        }
    }

    /**
     * Bound to viewLifecycleOwner, so these observers stop with the view. Review updates that are
     * null, deleted or in error are dropped. Scroll info is ignored once restore has happened.
     * Otherwise it is stored and restore is attempted, and it stays pending if the top controller
     * has not loaded yet. A null chapter list counts as zero reviews.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        storyDetailViewModel.reviewLiveData.observe(viewLifecycleOwner, t@{
            if (null == it || it.alreadyDeleted || it.isError)
                return@t
            renderReview(it.reviewWithExtra, it.isAfterNetWork)
        })
        storyDetailViewModel.scrollInfoLiveData.observe(viewLifecycleOwner, t@{
            if (scrollHandled || null == it)
                return@t
            lastScrollInfo = it
            handleScrollRestore()
        })
        storyDetailViewModel.chapterDataLiveData.observe(viewLifecycleOwner, t@{
            val reviewCount = it?.data?.size ?: 0
            detailView.toolbar.renderChapterReviewCount(reviewCount)
        })
        storyDetailViewModel.isBookInShelfLiveData.observe(viewLifecycleOwner, t@{
            // true selects the cancel icon; false or null selects the add icon.
            mAddToShelfButton?.setImageResource(if(it == true){com.tencent.calvaza.eink.R.drawable.icon_reader_top_bookshelf_cancel}else{com.tencent.calvaza.eink.R.drawable.icon_reader_top_bookshelf})
        })
        detailView.onActivityCreated()
    }

    /**
     * Bound to the fragment's own lifecycle rather than the view's. Comic and null chapter events
     * are ignored. A non-blank review id replaces this fragment with a new one that carries the
     * jump info and the deliver meta. A blank id shows a toast.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storyDetailViewModel.fragmentResultData.observe(this, t@{
            if (it != null)
                setFragmentResult(it.first, it.second)
        })
        storyDetailViewModel.getChapterEventLiveData().observe(this, t@{
            if (it?.isComic == false) {
                if (it.reviewId.isNotBlank()) {
                    startFragmentAndDestroyCurrent(StoryDetailBookFragment(mBookId, it.chapterUid, it.reviewId, deliverMeta?.deliver(), it.jumpInfo, bookType = mBook?.type ?: 0), false)
                } else {
                    Toasts.s("跳转失败，请重试")
                }
            }
        })
    }

    /**
     * Results that are not OK, or that have no data, are ignored. Request code 1000 comes from
     * onRefContentClick. For a deletion, the first ref content whose id matches the returned id is
     * removed and refCount drops by one. For example, ids [5, 7, 7] with 7 returned remove index
     * 1. When nothing matches, the return leaves onActivityResult entirely. A missing extra
     * compares against -1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || null == data)
            return
        when (requestCode) {
            1 -> {
                when (data.getIntExtra("return_data_change_type", -1)) {
                    // LikeReview, DeleteReview
                    0, 2 -> {
                        storyDetailViewModel.loadLocalChapterReviewsData(mBookId, mQuoteChapterUid)
                    }
                }
            }
            1000 -> {
                when (data.getIntExtra("return_data_change_type", -1)) {
                    // DeleteReview
                    2 -> {
                        storyDetailViewModel.getCurrentReview()?.run {
                            var refIndexNeedRemove = -1
                            refContents?.let {
                                it.forEachIndexed{index , item ->
                                    if(refIndexNeedRemove < 0 && item.id == data.getIntExtra("return_modify_review_id", -1)) {
                                        refIndexNeedRemove = index
                                    }
                                }
                                if(refIndexNeedRemove < 0)
                                    return
                                it.removeAt(refIndexNeedRemove)
                                refCount --
                                storyDetailViewModel.notifyReviewUpdated(this, 8)
                            }
                        }

                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Opens the reply editor addressed to the comment author's display name, anchored at the
     * tapped view.
     */
    override fun onCommentClick(view: View, comment: Comment) {
        detailView.showChatEditor(UserHelper.getUserNameShowForMySelf(comment.author), comment.id, view)
    }

    override fun onDestroy() {
        super.onDestroy()
        detailView.onDestroy()
    }

    /**
     * Reapplies the text type and size, then invalidates the page container so setting changes
     * made elsewhere are drawn. It also starts the reading-time clock.
     */
    override fun onResume() {
        super.onResume()
        detailView.onResume()
        setTextTypeAndSize(FontTypeManager.getInstance().currentIsEn)
        mReaderLayout.pageContainer.notifyDataSetInvalidated()
        onResumeTime = System.currentTimeMillis()
    }

    /**
     * Reports whole seconds since the last resume, before the base pause. For example, a resume at
     * 10,000 ms and a pause at 12,900 ms report 2. Spans under one second report nothing.
     */
    override fun onPause() {
        storyDetailViewModel.getCurrentReview()?.run {
            if (onResumeTime > 0) {
                val createTime = ((System.currentTimeMillis() - onResumeTime) / 1000).toInt()
                if (createTime > 0) {
                    WRKotlinService.of(StoryFeedService::class.java).reportReadingTime(context, this, createTime)
                }
            }
        }
        detailView.onPause()
        super.onPause()
    }

    /**
     * The watcher is bound on the main thread before super.onStart and unbound in onStop. When the
     * highlight is on screen and TTS is playing this chapter, the reader turns to the TTS
     * position. That position is mapped through txt2html when a chapter index exists and used raw
     * otherwise.
     */
    override fun onStart() {
        Watchers.bind(mTtsTurnChapterWatcher, AndroidSchedulers.mainThread())
        if (isHighlightInScreen()) {
            val ttsProgress = TTSSetting.getInstance().playingTTSProgress
            if (ttsProgress.bookId == mBookId && ttsProgress.chapterUid == mQuoteChapterUid) {
                val chapterIndex = readerCursor.getChapterIndex(mQuoteChapterUid)
                val pos = if (chapterIndex != null) {
                    chapterIndex.txt2html(ttsProgress.chapterPosInChar)
                } else {
                    ttsProgress.chapterPosInChar
                }
                WRLog.log(Log.INFO, TAG, "tts is playing charPos:$pos")
                turnToChapterAtPositionAndInvalidate(BookPosition(mQuoteChapterUid, pos), true)
            }
        }
        super.onStart()
    }

    override fun onListenClick() {
        super<FontChangePresenter>.onListenClick()
    }

    /**
     * Called from relayout and from the reader layout's refresh callback. With no chapters loaded,
     * a fixed chapter uid is queried. The first time the status is neither loading state, the open
     * cost is logged and chapter reviews are loaded. Every call forwards the status to a rich book
     * top controller.
     */
    private fun checkReaderPageLoaded() {
        val chapterUid = if (readerCursor.chapters().isEmpty()) -2147483647 else mQuoteChapterUid
        val statu = readerCursor.getChapterStatus(chapterUid)
        WRLog.log(Log.INFO, TAG, "checkReaderPageLoaded chapterUid:$chapterUid, page:$statu")
        if (startTime > 0 && statu != VirtualPage.LOADING && statu != VirtualPage.BOOK_HEADER_LOADING) {
            val readerLoadTime = System.currentTimeMillis() - startTime
            WRLog.log(Log.INFO, TAG, "show story book:$mBookId chapter:$chapterUid cost:${readerLoadTime}ms")
            OsslogCollect.logReport(OsslogDefine.Paragraph.Story_Open_Cost, readerLoadTime.toDouble())
            startTime = 0
            storyDetailViewModel.loadLocalChapterReviewsData(mBookId, chapterUid)
            storyDetailViewModel.syncChapterReviewsData(mBookId, chapterUid)
        }
        (detailView.storyDetailTopController as? StoryDetailTopRichBookController)?.run {
            checkReaderLayoutLoaded(statu, chapterUid)
        }
    }

    /**
     * Only ever makes the button visible; it is never hidden here.
     */
    fun showTTSButton(){
        if (mBook.showLectureButton){
            mTTSButton?.visibility = View.VISIBLE
        }
    }

    override fun onReload() {
        super<StoryDetailView.Callback>.onReload()
    }

    override fun relayout(jump: Boolean) {
        super.relayout(jump)
        checkReaderPageLoaded()
    }

    override fun runOnMainThread(r: () -> Unit, delayed: Long) {
        super.runOnMainThread(r, delayed)
    }

    override fun onSegmentServiceConnected() {

    }

    /**
     * After the cursor reloads, the next chapter review is loaded again. nextReviewLiveData, which
     * the TTS watcher reads, therefore follows the new cursor.
     */
    override fun reloadCursor(z: Boolean) {
        super.reloadCursor(z)
        val chapterUids = readerCursor.nextChapterUid(mQuoteChapterUid)
        storyDetailViewModel.loadNextChapterReview(mBookId, chapterUids, refreshMode = false)
    }

    /**
     * Calls with visible true are swallowed; only false reaches the base implementation.
     */
    override fun fullscreen(visible: Boolean) {
        if (!visible)
            super.fullscreen(visible)
    }

    override fun onUserClick(user: User) {
        mActionHandler.gotoProfile(user)
    }

    override fun goToReviewDetail(r: Review, requestCode: String?) {
        mActionHandler.gotoReviewDetail(r,requestCode)
    }

    override fun gotoBookDetail(review: ReviewWithExtra) {
        review.book?.let { mActionHandler.bookDetailFragment(it) }
    }

    /**
     * A positive base value is returned as is. Otherwise the result is how far the reader layout's
     * top sits above its parent, floored at 0. For example, base 0 with a top of -240 gives 240,
     * and a top of 50 gives 0.
     */
    override fun getPageContainerRealScrollY(): Int {
        var y = super.getPageContainerRealScrollY()
        val readTop = mReaderLayout.top
        if (y > 0) {
            return y
        }
        return Math.max(0, -readTop)
    }

    /**
     * Always returns 0 whatever the base returns, and clears the volume-key intercept.
     */
    override fun refreshData(): Int {
        super.refreshData()
        mVolumeKeyIntercept = false
        return 0
    }

    override fun handleShelfAdd(v: View) {
        mActionHandler.addBookInMyShelf(false, false, null)
    }

    /**
     * Forwarded to the view model; the shelf icon changes through the observer in
     * onActivityCreated.
     */
    override fun onInShelfStateChanged(isInShelf: Boolean) {
        storyDetailViewModel.setBookInShelf(isInShelf)
    }

    /**
     * Unit-bought books open the whole-book purchase; all others open the purchase for the current
     * chapter.
     */
    override fun onPayButtonClick() {
        mActionHandler?.run {
            if (BookHelper.isBuyUnitBook(mBook)) {
                payBookFragment(BaseBookBuyDetailFragment.BookPayFrom.BOOK_READING_VIEW)
            } else {
                payChapterFragment(mQuoteChapterUid)
            }
        }
    }

    /**
     * onCreateView casts mReaderLayout to StoryReaderLayout, so this must keep returning that
     * type. Page refreshes re-run checkReaderPageLoaded.
     */
    override fun onProvideReaderLayout(): BaseReaderLayout {
        return StoryReaderLayout(requireActivity(), readerCursor, mConfig).also {
            it.refreshPageCallback = { checkReaderPageLoaded() }
        }
    }

    /**
     * Opens the full reader at the fake review's chapter, sliding in from the right.
     */
    fun gotoReader(reviewWithExtra: ChapterFakeReview) {
        startActivity(ReaderFragmentActivity.createIntentForReadBookWithChapterUid(context, mBookId, reviewWithExtra.chapterUid))
        overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right, com.tencent.calvaza.ui.R.anim.slide_still)
    }

    override fun onQuoteBegin(review: ReviewWithExtra) {
        OsslogCollect.logReport(OsslogDefine.ReviewRepost.REFERENCE_CLICK)
    }

    /**
     * The scroll state is stored under chapterReviewId, the same id that onDataSource passes to
     * getDetailScrollInfo.
     */
    override fun onStop() {
        super.onStop()
        detailView.coordinatorLayout.saveScrollInfo(scrollInfoSaveBundle)
            WRKotlinService.of(StoryFeedService::class.java)
                .saveDetailScrollInfo(detailView.coordinatorLayout, chapterReviewId, scrollInfoSaveBundle)

            Watchers.unbind(mTtsTurnChapterWatcher)
    }

    /**
     * When there is no jump range, the saved scroll is restored. Otherwise the range is applied
     * for the current chapter, with noAnim left at true. jumpRangeInfo is cleared afterwards so a
     * repeated call falls back to scroll restore. The resume clock restarts, the caller's action
     * runs, and the TTS button may be shown.
     */
    override fun onTopViewLoadFinish(finishAction: () -> Unit) {
        isTopControllerLoadFinished = true
        val ttsProgress = TTSSetting.getInstance().playingTTSProgress
        if (ttsProgress.bookId == mBookId && ttsProgress.chapterUid == mQuoteChapterUid && !isTopControllerLoadFinished){
            //tts is playing, and need scroll to current
            val chapterIndex = readerCursor.getChapterIndex(mQuoteChapterUid)
            val pos = if (chapterIndex != null) {
                chapterIndex.txt2html(ttsProgress.chapterPosInChar)
            } else {
                ttsProgress.chapterPosInChar
            }
            WRLog.log(Log.INFO, TAG, "tts is playing charPos:$pos")
            turnToChapterAtPositionAndInvalidate(BookPosition(mQuoteChapterUid, pos), true)
        }else {
            if( jumpRangeInfo==null ){
                handleScrollRestore()
            }
            jumpRangeInfo?.let {
                gotoBookChapter(it.first, mQuoteChapterUid, it.second)
            }
        }
        jumpRangeInfo = null

        if(isResumed) {
            onResumeTime = System.currentTimeMillis()
        }
        finishAction.invoke()

        showTTSButton()
    }

    // return true: handled | false: not handle
    private fun handleScrollRestore(): Boolean {
        if (scrollHandled) {
            return false
        }

        if (!isTopControllerLoadFinished) { // wait for page layout view loaded
            return false
        }


        val review = storyDetailViewModel.getCurrentReview()
        val storyFeedMeta = review?.storyFeedMeta

        storyFeedMeta?.run {
            if(offset > 0){
                // The tip is shown only when the turn reports a positive result.
                if (turnToChapterAtPositionAndInvalidate(BookPosition(mQuoteChapterUid, offset), true) > 0) {
                    detailView.showLastReadTipLayout()
                }
                offset = 0
                WRKotlinService.of(StoryFeedService::class.java).resetMetaOffsetInfo(id)
                scrollHandled = true
                return true
            }
        }

        val scrollInfo = lastScrollInfo
        if (scrollInfo != null) {
            if (scrollInfo.outerOffset < detailView.coordinatorLayout.offsetRange) {
                if (scrollInfo.topContentAnchorPosition > 0 || scrollInfo.topContentOffset > com.qmuiteam.qmui.arch.h.b(context, 120)) {
                    detailView.showLastReadTipLayout()
                    scrollInfo.topContentOffset = scrollInfo.topContentOffset - com.qmuiteam.qmui.arch.h.b(context, 60)
                }
            }
            StoryUIHelper.restoreScrollInfo(detailView, scrollInfo)
            lastScrollInfo = null
            scrollHandled = true
            return true
        }

        return false
    }

    /**
     * The explicit super call selects the ReviewRepostPresenter implementation among the inherited
     * ones.
     */
    override fun doRepost(review: ReviewWithExtra, v: View) {
        super<ReviewRepostPresenter>.doRepost(review, v)
    }

    override fun doQuote(review: ReviewWithExtra) {
        super<ReviewRepostPresenter>.doQuote(review)
    }

    /**
     * Ignores every argument: the share action here opens the catalog drawer and logs an event.
     */
    override fun doShareReview(reviewWithExtra: ReviewWithExtra?, type: Int, shareView: View, showRepost: Boolean) {
        drawerLayout.showDrawerView()
        OsslogCollect.logReport(OsslogDefine.StoryFeed.Story_Detail_Contents)
    }

    /**
     * A repost bumps refCount and drops refContents before asking the view model to load reposts
     * again. A new review reloads the chapter's reviews. Other request ids get only the base
     * handling.
     */
    override fun localReviewAdd(review: Review, requestId: String?) {
        super.localReviewAdd(review, requestId)
        when (requestId) {
            REPOST_REQUEST_ID -> {
                storyDetailViewModel.getCurrentReview()?.let {
                    it.refCount += 1
                    it.refContents = null
                    storyDetailViewModel.loadRepost(it)
                }
            }
            REQUEST_ID_ADD_REVIEW -> {
                storyDetailViewModel.loadLocalChapterReviewsData(mBookId, mQuoteChapterUid)
            }
        }
    }

    /**
     * Request code 1000 is the one onActivityResult checks to drop a deleted ref content.
     */
    override fun onRefContentClick(refContent: RefContent) {
        val intent = CalvaZaFragmentActivity.paddingIntentWithExitAnimation(CalvaZaFragmentActivity.createIntentForReviewDetailFragment(activity, refContent.reviewId, 0, null, false, "", false, false, false, 0, -1, false), 1)
        startActivityForResult(intent, 1000)
        requireActivity().overridePendingTransition(com.tencent.calvaza.ui.R.anim.slide_in_right, com.tencent.calvaza.ui.R.anim.slide_still)
    }

    /**
     * Uses repostReviewRequestId, which localReviewAdd matches as REPOST_REQUEST_ID.
     */
    override fun onQuoteItemClick(review: ReviewWithExtra) {
        startFragment(WriteReviewFragment(repostReviewRequestId, review))
        onQuoteBegin(review)
    }

    /**
     * Ignores status and result, and always sets an OK result with EMPTY_RESULT.
     */
    override fun onQuoteFinish(status: Int, result: HashMap<String, Any>) {
        setFragmentResult(Activity.RESULT_OK, EMPTY_RESULT)
    }

    override fun onStartFragment(fragment: CalvaZaFragment) {
        startFragment(fragment)
    }

    override fun startFragment(fragment: CalvaZaFragment) {
        super.startFragment(fragment)
    }

    override fun onRepost(review: ReviewWithExtra, isQuote: Boolean) {
        storyDetailViewModel.afterRepostReview(review)
    }

    override var repostReviewRequestId: String
        get() = REPOST_REQUEST_ID
        set(value) {}

    /**
     * The view lifecycle exists only between view creation and destruction, so calls outside that
     * window fail.
     */
    override fun getParentLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun getCallerActivity(): Activity = getBaseFragmentActivity()

    override fun toggleVideoFullscreen(toFullscreen: Boolean) {
        super<StoryDetailView.Callback>.toggleVideoFullscreen(toFullscreen)
    }

    override fun onRepostCostTime(costTime: Long) {
        OsslogCollect.logReport(OsslogDefine.ReviewDetail.Detail_Repost_Time, costTime.toDouble())
    }

    override var shareBook: Book
        get() = mBook
        set(value) {}

    override fun onSheetItemClick(context: Context, view: View) {
        super<StoryChapterSharePresenter>.onSheetItemClick(context, view)
    }

    /**
     * Ignores the review; the text comes from the current chapter of readerCursor.
     */
    override fun getMomentText(reviewWithExtra: ReviewWithExtra): String? {
        return ReaderShareChapterGuidPresenter.getShareText(readerCursor, mQuoteChapterUid)
    }

    /**
     * The parameter shadows the readerCursor property, and a null cursor returns at once; so does
     * a page range with either end at -1. The scroll depends on where the reader sits in tempRect
     * and how tall it is. For example, with a coordinator of 2000 and a toolbar of 150, a
     * 1500-tall reader fits. There a top of -100 scrolls by -100, and a bottom of 1900 scrolls by
     * 50.
     */
    fun onJumpToRange(readerCursor: WRReaderCursor?, chapterUid: Int, startCharPos: Int, endCharPos: Int) {
        readerCursor?: return
        val rangeCharPos = readerCursor.getCharPosRangeInPage(chapterUid)
        if (rangeCharPos != null){
            val start = rangeCharPos.lowerEndpoint()
            val end = rangeCharPos.upperEndpoint()
            if (start == -1 || end == -1)
                return

            val startPos = readerCursor.dataPos2UiPosInChar(mQuoteChapterUid, start)
            val endPos = readerCursor.dataPos2UiPosInChar(mQuoteChapterUid, end)
            p.a(detailView.getCoordinatorLayout(), mReaderLayout, tempRect)
            val readerHeight = mReaderLayout.height
            val coordinatorHeight = detailView.getCoordinatorLayout().height
            val toolbarHeight = detailView.toolbar.height
            if (readerHeight <= (coordinatorHeight - toolbarHeight)){
                if (tempRect.top < 0){
                    detailView.getCoordinatorLayout().scrollBy(tempRect.top)
                }else if(tempRect.bottom > (detailView.getCoordinatorLayout().height - detailView.toolbar.height)){
                    detailView.getCoordinatorLayout().scrollBy(tempRect.bottom - detailView.getCoordinatorLayout().height + detailView.toolbar.height)
                }
            }else if (readerCursor.isChapterLastPage(chapterUid)){
                if (tempRect.top > -detailView.toolbar.height){
                    detailView.getCoordinatorLayout().scrollBy(detailView.toolbar.height)
                }
            }else if (endCharPos > endPos){
                detailView.getCoordinatorLayout().scrollBy(detailView.getHeight() / 3)
            }else{
                detailView.post {
                    detailView.getCoordinatorLayout().scrollBy(0)
                }
            }
        }
    }

    override fun onFontChangeClick(context: Context, fontLevel: Int) {
        super<FontChangePresenter>.onFontChangeClick(context, fontLevel)
    }

    /**
     * The story-specific font level is read and passed to the interface implementation.
     */
    override fun onFontChangeClick() {
        val context = context
        val fontLevel = AccountSettingManager.getInstance().getStoryFontLevel()
        onFontChangeClick(context, fontLevel)
    }

    /**
     * Persists the level, resizes a rich header, reapplies text settings, then restyles.
     */
    override fun onFontSizeLevelChange(fontLevel: Int) {
        AccountSettingManager.getInstance().setStoryFontLevel(fontLevel)
        (detailView.storyDetailTopController as? StoryDetailTopRichBookController)?.run { changeHeaderTextSize() }
        setTextTypeAndSize(FontTypeManager.getInstance().currentIsEn)
        onStyleChange(false)
    }

    override fun shareReview(reviewWithExtra: ReviewWithExtra?, type: Int, shareView: View, showRepost: Boolean) {
        super<ReviewRepostPresenter>.shareReview(reviewWithExtra, type, shareView, showRepost)
    }

    override fun secretBook(book: Book, callback: ((Boolean, Boolean) -> Unit)?) {
        super<StoryChapterSharePresenter>.secretBook(book, callback)
    }

    override fun logReport(osslogDefine: OsslogDefine.KVItemName) {
        super<StoryChapterSharePresenter>.logReport(osslogDefine)
    }

    override fun addExtraItem(context: Context, sheetBuilder: QMUIBottomSheet.BottomGridSheetBuilder) {
        super<StoryChapterSharePresenter>.addExtraItem(context, sheetBuilder)
    }

    fun updateShareChapterCount(chapterCount: Int) {
        storyDetailViewModel.updateShareCount(chapterCount)
    }

    override fun shareToOther(content: String) {
        super<StoryChapterSharePresenter>.shareToOther(content)
    }

    override fun onShareClick(context: Context, callback: (() -> Unit)?) {
        super<StoryChapterSharePresenter>.onShareClick(context, callback)
    }

    /**
     * Returns the char's y in detail coordinates: page top + reader top - scroll + char offset.
     * For example, 800 + (-200) - 300 + 40 = 340. It returns -1 when the page does not contain the
     * char.
     */
    private fun calCharPosDistanceToTopBar(pageView: PageView, pos: Int): Int {
        val highlightCharTop = pageView.page.getYByCharPos(pos)
        if (highlightCharTop == -1){
            return -1
        }
        return pageView.top + mReaderLayout.top - mReaderLayout.pageContainer.scrollY + highlightCharTop
    }

    /**
     * Scans pages from last to first and returns the first hit, which is the highlight end's
     * position on the lowest page that has it. Returns -1 when no page does.
     */
    private fun calHighlightBottomDistanceToTopBar(): Int{
        val pageContainer = mReaderLayout.pageContainer
        (pageContainer.childCount - 1 downTo 0).forEach {
            val pageView = pageContainer.getChildAt(it)
            if (pageView is PageView && pageView.page.highlightPosition != null){
                val y = calCharPosDistanceToTopBar(pageView, pageView.page.highlightPosition[1])
                if (y != -1){
                    return y
                }
            }
        }
        return -1
    }

    /**
     * Same scan for the highlight start, again taking the lowest page that holds it.
     */
    private fun calHighlightTopDistanceToTopBar(): Int{
        val pageContainer = mReaderLayout.pageContainer
        (pageContainer.childCount - 1 downTo 0).forEach {
            val pageView = pageContainer.getChildAt(it)
            if (pageView is PageView && pageView.page.highlightPosition != null){
                val y = calCharPosDistanceToTopBar(pageView, pageView.page.highlightPosition[0])
                if (y != -1){
                    return y
                }
            }
        }
        return -1
    }

    /**
     * The toolbar's top edge serves as the lower edge of the visible text. With no highlight, both
     * values are -1 and the result is false. For example, a top of 500, a bottom of 620 and a
     * toolbar top of 1800 give true.
     */
    fun isHighlightInScreen(): Boolean{
        val highlightTop = calHighlightTopDistanceToTopBar()
        val highlightBottom = calHighlightBottomDistanceToTopBar()
        return highlightBottom >= 0 && highlightTop <= detailView.toolbar.top
    }

    /**
     * Position jumps from TTS are ignored here; scrolling follows ttsHighlight instead.
     */
    override fun ttsTurnToPos(bookId: String, chapterUid: Int, charPos: Int) {
    }

    /**
     * After the base turn, the page offset is mapped through html2txt. A missing chapter index
     * stops here. The first page whose computed distance is exactly 0 gets a zero scroll and ends
     * the loop.
     */
    override fun turnToPageAtOffset(pageIndex: Int, smoothScroll: Boolean) {
        super.turnToPageAtOffset(pageIndex, smoothScroll)
        val offset = mBookPosition.pageOffset

        val pos = readerCursor.getChapterIndex(mQuoteChapterUid)?.html2txt(offset) ?: return
        val pageContainer = mReaderLayout.pageContainer

        (0 until pageContainer.childCount).forEach {
            val pageView = pageContainer.getChildAt(it)
            if (pageView is PageView) {
                val distance = calCharPosDistanceToTopBar(pageView, pos)
                if (distance != -1){
                    if (distance == 0){
                        detailView.getCoordinatorLayout().scrollBy(0)
                        return
                    }
                }
            }
        }
    }

    private fun ttsScroll(y: Int) {
        detailView.coordinatorLayout.scrollBy(y)
    }

    /**
     * Only a book bag for this fragment's book and chapter clears the highlight. Every page is
     * cleared, then redrawn together.
     */
    override fun stopTTSHighlight(ttsBag: TTSBag) {
        if (ttsBag !is TTSBookBag)
            return
        val bookId = ttsBag.bookId
        val chapterUid = ttsBag.chapterUid
        if (bookId != mBookId || chapterUid != mQuoteChapterUid)
            return
        WRLog.log(Log.DEBUG, TAG, "stopTTSHighlight, bookId:$bookId, chapterUid:$chapterUid")
        val pageContainer = mReaderLayout.pageContainer

        (0 until pageContainer.childCount).forEach {
            val pageView = pageContainer.getChildAt(it)
            if (pageView is PageView) {
                setHighLightPosition(pageView, bookId, chapterUid, null)
            }
        }
        pageContainer.reDrawChildren()
    }

    /**
     * Checks in order: TTS allowed, a book bag, TTS playing, highlighting enabled, same book and
     * chapter. Following only happens when the user is not scrolling. When the top view is within
     * its footer height plus 100 of its range end, the reader updates its read distance. The last
     * page spanning the toolbar's top gives the last visible char. If TTS has passed it and the
     * highlight is visible, the view scrolls by max(highlight bottom, half the page height). For
     * example, a bottom of 300 on a 1200-tall page scrolls 600. Every page then gets the
     * highlight.
     */
    override fun ttsHighlight(ttsBag: TTSBag, highlight: IntRange) {
        val charList: IntArray? = intArrayOf(highlight.first, highlight.last)
        if (!mConfig.allowTts)
            return
        if (ttsBag !is TTSBookBag)
            return
        if (!TTSSetting.getInstance().isPlaying && charList != null)
            return
        val bookId = ttsBag.bookId
        val chapterUid = ttsBag.chapterUid
        WRLog.log(Log.DEBUG, TAG, "ttsHighlight, bookId:$bookId, chapterUid:$chapterUid, page:${ttsBag.page}, highlight:${if (charList != null) "${charList[0]}~${charList[1]}" else ""}")
        if (!TTSSetting.getInstance().isEnableHighLine)
            return
        if (bookId != mBookId || chapterUid != mQuoteChapterUid)
            return
        val pageContainer = mReaderLayout.pageContainer

        val comeIn = isHighlightInScreen()
        //tts滚动逻辑
        if (!detailView.isScrolling && charList != null) {
            val ttsCurrentPos = charList[1]
            if (comeIn && detailView.coordinatorLayout.topView.currentScroll > detailView.coordinatorLayout.topView.scrollOffsetRange - (detailView.coordinatorLayout.topView as QMUIContinuousNestedTopDelegateLayout).footerView.height  - 100) { //StoryReaderLayout存在的时候，动态计算自己的高度
                (mReaderLayout as StoryReaderLayout).updateReadDistance()
            }
            for (i in pageContainer.childCount - 1 downTo 0) {
                val pageView = pageContainer.getChildAt(i)
                if (pageView is PageView) {
                    val pageStartY = pageView.top + mReaderLayout.top - pageContainer.scrollY
                    val pageEndY = pageView.bottom + mReaderLayout.top - pageContainer.scrollY
                    //看到了当前页
                    if (pageStartY <= detailView.toolbar.top && pageEndY >= detailView.toolbar.top) {
                        // getCharPosBeforeY returning -1 falls back to the page's own posInChar.
                        val lastVisibleCharPos = pageView.page.getCharPosBeforeY(detailView.toolbar.top - pageStartY).let {
                            if (it == -1) {
                                pageView.page.posInChar()
                            } else {
                                it
                            }
                        }
                        if (ttsCurrentPos > lastVisibleCharPos){
                            if (comeIn) {
                                val dy = Math.max(calHighlightBottomDistanceToTopBar(), pageView.height / 2)
                                WRLog.log(Log.INFO, TAG, "lastVisibleCharPos:$lastVisibleCharPos dy:$dy")
                                //跟随滚动
                                ttsScroll(dy)
                                break
                            }
                        }
                    }
                }
            }
        }

        (0 until pageContainer.childCount).forEach {
            val pageView = pageContainer.getChildAt(it)
            if (pageView is PageView) {
                setHighLightPosition(pageView, bookId, chapterUid, charList)
            }
        }
        pageContainer.reDrawChildren()
    }

    /**
     * Calls with noAnim at its default of true, so even a best mark is highlighted in place
     * instead of opened through the handler.
     */
    override fun scrollToBookMark(range: RangedBestMarkContent) {
        gotoBookChapter(range, mQuoteChapterUid, false)
    }

    /**
     * Hides the global audio button while the emoji panel is open and restores it afterwards.
     */
    override fun onQQFaceViewToggle(emojiShow: Boolean) {
        if (emojiShow) {
            AudioPlayGlobalButton.hide(activity)
        } else {
            imp.handleGlobalAudioButton()
        }
    }

    /**
     * As the last fragment of a root task, the home tab is switched to the story feed and an
     * intent for the home story screen is returned.
     */
    override fun onLastFragmentFinish(): Any? = if (requireActivity().isTaskRoot) {
        AccountSettingManager.getInstance().setHomeTabToStoryFeed(true)
        CalvaZaFragmentActivity.createIntentForHomeStory(activity)
    } else super.onLastFragmentFinish()

    /**
     * Moves to the next chapter's detail when TTS reaches the end of this chapter. This requires
     * TTS to be allowed, the next review to be loaded, and the bag to be for this book and
     * chapter. An off-screen highlight blocks the move unless the chapter is a single page that
     * has not scrolled. The watcher unbinds before navigating, so this fragment gets no further
     * TTS callbacks. The next review must be a ChapterFakeReview with a review id, or the cast and
     * !! throw.
     */
    private val mTtsTurnChapterWatcher = object : TTSTurnWatcher {
        override fun ttsTurnToChapter(bookId: String, chapterUid: Int) {
            if (!mConfig.allowTts)
                return
            if (storyDetailViewModel.nextReviewLiveData.value == null)
                return
            if (bookId != mBookId || chapterUid != mQuoteChapterUid)
                return

            WRLog.log(Log.INFO, TAG, "bookId:$bookId chapterUid:$chapterUid highlightInScreen:${isHighlightInScreen()}")
            if (!isHighlightInScreen() && !(readerCursor.pageCount() == 1 && getPageContainerRealScrollY() == 0)){
                //不在屏幕中，且本章节不是只有一页，则不切换章节
                return
            }

            unbindTTS()

            val nextChapterReview = storyDetailViewModel.nextReviewLiveData.value!! as ChapterFakeReview
            gotoStoryDetailAndDestroyCurrent(nextChapterReview.reviewId!!, nextChapterReview.type)
        }

        // Clears the highlight from every page of this chapter and redraws them.
        override fun lastBookBag(bookId: String, chapterUid: Int) {
            if (bookId != mBookId || chapterUid != mQuoteChapterUid)
                return
            val pageContainer = mReaderLayout.pageContainer
            (0 until pageContainer.childCount).forEach {
                val pageView = pageContainer.getChildAt(it)
                if (pageView is PageView){
                    pageView.page.setHighlightPosition(null)
                }
            }
            pageContainer.reDrawChildren()

        }
    }

    private fun unbindTTS() {
        Watchers.unbind(mTtsTurnChapterWatcher)
    }

    override fun gotoStoryDetailAndDestroyCurrent(nextReviewId: String, type: Int) {
        startFragmentAndDestroyCurrent(StoryUIHelper.getStoryDetailFragment(nextReviewId, type, deliverMeta?.deliver()), false);
    }

    override fun <T : Any> onBindObservable(obs: Observable<T>, onNext: (T) -> Unit) {
        bindObservable(obs, onNext)
    }

    /**
     * Each book-info emission schedules a main-thread task 10 ms later. That task reloads the next
     * chapter review only when a current review exists and mBookId is empty.
     */
    override fun loadBookInfo(): Observable<android.util.Pair<Book, BookExtra>> {
        return super.loadBookInfo().doOnNext {
            runOnMainThread({
                if (null != storyDetailViewModel.getCurrentReview() && TextUtils.isEmpty(mBookId)) {
                    storyDetailViewModel.getCurrentReview()?.run {
                        storyDetailViewModel.loadNextChapterReview(mBookId, readerCursor.nextChapterUid(mQuoteChapterUid), false)
                    }
                }
            }, 10)
        }
    }

    /**
     * Passes true and the delivered meta to the helper that opens the next detail.
     */
    override fun gotoStoryDetailAndDestroyCurrent(reviewWithExtra: ReviewWithExtra) {
        StoryUIHelper.gotoStoryDetail(this, reviewWithExtra, true, deliverMeta?.deliver())
    }

    override fun getFragment(): BaseFragment = this

    /**
     * The green (web-article) reading mode belongs to official-account stories; a book story has
     * no other mode to switch to.
     */
    override fun changeReaderModeForGreenType() {
    }

    /** Screen height less the detail's toolbar, in dp (a toolbar not yet measured counts 0). */
    override fun getMaxContentHeight(): Int = detailView.screenHeightLessToolbar()

    fun onBookInfoMayChanged() {
    }

    override fun onShowChatEditor() {
    }
}
