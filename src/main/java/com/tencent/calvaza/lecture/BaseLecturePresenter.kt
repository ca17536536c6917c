/*
 * Abstract presenter for the lecture playback screen: it keeps the current selection (a chapter or
 * a review, which the setters keep mutually exclusive) along with book data, lecturer ranks and
 * the chapter list, and pushes them into the view. onCreateView binds watchers, shows loading and
 * calls start. onDestroy releases audio and unbinds in reverse. Play callbacks either switch
 * content, when the user asked for it, or render the controller, buy button and review section and
 * bind the review view model. RxJava calls sync shelf state, friend listening counts and book info
 * off the main thread, and subclasses supply the updatePageView renderers.
 */
package com.tencent.calvaza.lecture

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.fragment.base.BaseFragmentPresenter
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.audio.MpLectureAudioIterator
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.lecture.model.LectureChapter
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineWatcher
import com.tencent.calvaza.pay.fragment.LectureBuyDialogFragment
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.InviteLockEvent
import com.tencent.calvaza.profile.fragment.ProfileFragment
import com.tencent.calvaza.reader.container.pagecontainer.PageAdapter
import com.tencent.calvaza.reader.cursor.CursorDelegate
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.write.fragment.WriteRecommendWebViewFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.core.watcher.Watchers
import moai.proxy.Reflections

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Acts as the view's listener and as a TTS, TTS-download and offline watcher, so one instance
 * receives both UI and background events.
 */
abstract class BaseLecturePresenter(override val lectureView: BookLectureContract.View, override val fragmentPresenter: BaseFragmentPresenter, val reviewViewModel: BookLectureViewModel, val shareOperaton: (ReviewWithExtra, View, String) -> Unit, override val constructorData: LectureConstructorData) : BookLectureContract.Presenter, TTSProxy, TTSDownLoadSuccessWatcher, OfflineWatcher {
    override var currentChapter: Chapter? = null
        set(value) {
            field = value
            // Choosing a chapter clears the review, which runs the review setter. That setter
            // calls getListData whenever the review was already null, so selecting a chapter with
            // no prior review still requests list data.
            if (value != null) {
                currentReviewWithExtra = null
                readerTips?.let { renderReaderTips(it) }
            }
        }
    override var currentReviewWithExtra: ReviewWithExtra? = null
        set(value) {
            // Captured before assignment: getListData fires only when the previous review was
            // null, and that includes assigning null over null.
            val noData = field == null
            field = value
            if (value != null) {
                // The chapter setter does nothing extra for null, so this assignment cannot
                // recurse back into this setter.
                currentChapter = null
                readerTips?.let { renderReaderTips(it) }
            }
            // Request the list data when no review was set before
            if (noData) {
                // Goes through the presenter property, which defaults to this but can be
                // reassigned, so a replacement presenter receives the request.
                presenter.getListData()
            }
        }
    override var elapsed: Int = 0
    private var mIsBookInMyShelf: Boolean = false
    override val isBookInMyShelf: Boolean
        get() = mIsBookInMyShelf
    override var isCurrentPreparePlay: Boolean = false
    override var isMyzyShare: Boolean = false
    override var isShareToFriend: Boolean = false
    override var mAskToBuyChapters: Boolean = false
    override var mAudioIterator: LectureAudioIterator? = null
    override var mBook: Book? = null
    override var mBookExtra: BookExtra? = null
    override var mLectureBuyDialogFragment: LectureBuyDialogFragment? = null
    override var mLectureDiscount: Int = 0
    override var mLectureTotalCount: Int = 0
    override var mNeedAutoBuy: Boolean = false
    override var mPlayIcon: Drawable? = null
    protected var mShouldPlayReview: Boolean = false
    override var mpAudioIterator: MpLectureAudioIterator? = null
    /**
     * renderReaderTips and updateLectureTips read this map under the key "lecture" when a review
     * is current and "tts" otherwise.
     */
    override var readerTips: HashMap<String, com.tencent.calvaza.book.domain.ReaderTips>? = null
    private val TAG: String = javaClass.simpleName
    override val mAudioPlayContext: AudioPlayContext by lazy { AudioPlayContext(context) }
    override val mImageFetcher: ImageFetcher by lazy { ImageFetcher(context) }
    // Keep only lecturers whose lectures are not all sold out
    override var vidRankMap: LinkedHashMap<String, LectureVidRank> = LinkedHashMap()
        set(value) {
            // Example: totalCount 5 with soldoutTotalCount 5 is dropped, and soldoutTotalCount 3
            // is kept. Entries are copied in iteration order, so the incoming order survives.
            val newVidRankMap: LinkedHashMap<String, LectureVidRank> = LinkedHashMap()
            for (entry in value.entries) {
                if (entry.value.soldoutTotalCount < entry.value.totalCount) {
                    newVidRankMap[entry.key] = entry.value
                }
            }
            field = newVidRankMap
        }
    // Skip the cover and copyright pages
    override var chapterList: List<LectureChapter> = ArrayList()
        set(value) {
            val filterChapterList = ArrayList<LectureChapter>()
            val iterator = value.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // An item is removed only when index, uid and title all match. Index 1 and uid 1
                // with a different title stays in the list.
                if (!((item.chapterIdx == 1 && item.chapterUid == 1 && item.title == "封面") || (item.chapterIdx == 2 && item.chapterUid == 2 && item.title == "版权信息"))) {
                    filterChapterList.add(item)
                }
            }
            field = filterChapterList
        }
    override val mInviteLockEvent: InviteLockEvent = InviteLockEvent()
    override val mMemberShipPresenter: MemberShipPresenter by lazy { MemberShipPresenter(lectureView) }
    override var isFreeMyzy = true
    override var mMyzyShareReviewId: String = ""
    /**
     * First access needs mBook and mBookExtra to be non-null, otherwise the !! throws. The cursor
     * is marked for background use and reloaded once, when it is created.
     */
    override val mCursor: WRBookReaderCursor by lazy {
        val cursor = WRBookReaderCursor(WRReaderCursorImpl(BookStorage, mBook!!, mBookExtra!!, Reflections.defaults(CursorDelegate::class.java), ReadConfig()).apply { setUseInBackground() }, book)
        cursor.reload()
        cursor
    }
    /**
     * Touching the adapter forces the cursor to be built. Page size comes from the shared reader
     * storage settings, which must exist for the !! to pass.
     */
    override val mPageAdapter: PageAdapter by lazy {
        val pageContext = context
        val mCursor1 = mCursor
        val readerSQLiteStorage = ReaderSQLiteStorage.sharedInstance()
        val pageWidth = readerSQLiteStorage!!.setting.pageWidth
        val readerSQLiteStorage2 = ReaderSQLiteStorage.sharedInstance()
        PageAdapter(pageContext, mCursor1, pageWidth, readerSQLiteStorage2!!.setting.pageHeight)
    }
    override var presenter: BookLectureContract.Presenter = this

    /**
     * The speed default is read from the TTS settings at each call that omits it.
     */
    abstract fun updatePageView(chapter: Chapter, speed: Int = TTSSetting.getInstance().speed)
    abstract fun updatePageView(review: ReviewWithExtra, refresh: Boolean = false)

    /**
     * Runs after the property initializers above, so the view can call back into a presenter whose
     * fields are already set up.
     */
    init {
        lectureView.setListener(this)
        lectureView.addEventListener()
    }

    override val audioIterator: LectureAudioIterator?
        get() = mAudioIterator
    override val audioPlayUI: AudioPlayUi?
        get() = lectureView.getAudioPlayUI()
    override val book: Book?
        get() = mBook
    override val bookExtra: BookExtra?
        get() = mBookExtra
    override val curChapter: Chapter?
        get() = currentChapter
    override val curReview: ReviewWithExtra?
        get() = currentReviewWithExtra
    override val curLecturer: LectureVidRank?
        get() {
            // Returns null when no review is selected, or when its author was filtered out of
            // vidRankMap for having every lecture sold out.
            val vid = currentReviewWithExtra?.author?.userVid ?: ""
            return vidRankMap[vid]
        }
    /**
     * The setter ignores its argument, so the getter always returns the current resources.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}
    override val reviewShareHelper: ReviewShareHelper
        get() = (fragment as BookLectureFragment).reviewShareHelper

    /**
     * The local copy loads first so cached data can show at once, and then the network sync runs
     * for the same id.
     */
    override fun bindReviewModel(reviewId: String) {
        reviewViewModel.init(false)
        reviewViewModel.loadLocalReview(reviewId)
        reviewViewModel.syncReview(reviewId)
    }
    /**
     * For chapters the sync is requested before the local load.
     */
    override fun bindReviewModel(bookId: String, chapterUid: Int) {
        reviewViewModel.syncChapterReviewsData(bookId, chapterUid)
        reviewViewModel.loadChapterReviewData(bookId, chapterUid)
    }
    override fun setBookInMyShelf(inMyShelf: Boolean) { mIsBookInMyShelf = inMyShelf }
    override fun bookOfflineStatusChange(bookId: String, type: Int, offlineStatus: Int) {
        val book = mBook
        // Only events for the loaded book with type 1 change its offlineStatus. All other events
        // are ignored.
        if (book != null && book.bookId == bookId && type == 1) {
            book.offlineStatus = offlineStatus
        }
    }
    /**
     * After a TTS download succeeds, the engine is initialised again in the background.
     */
    override fun downLoadSuccess() { initTTSInBackground() }
    /**
     * Emits no item and completes immediately.
     */
    override fun getReviewData(userVid: String, reviewId: String): Observable<ComplexAudioData?> { return Observable.empty() }
    override fun goToAuthor(user: User) { OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Lecture_Profile)
        startFragment(ProfileFragment(user, ProfileFragment.From.BOOK_LECTURE)) }
    override fun goToFriendListening() { OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Click_FriendList)
        startFragment(SimpleListeningListFragment.create(bookId, BaseReadingListFragment.PageType.friendsPage)) }
    /**
     * When the chapter list is open, back closes it and the event is consumed. Otherwise the event
     * passes on.
     */
    override fun interceptBackPressEvent(): Boolean {
        return if (lectureView.isChapterListShown()) { lectureView.hideChapterList()
            true } else false }
    override fun isLectureCanInviteLock(review: ReviewWithExtra?): Boolean { return mInviteLockEvent.isLectureCanInviteLock(bookId, review) }
    /**
     * onErrorResumeNext turns failures into an empty stream, so the error lambda is not reached
     * for errors from the sync itself. Lifecycle binding stops delivery after the fragment ends,
     * and results are rendered on the main thread.
     */
    override fun loadRelatedUserInfo() { WRKotlinService.of(ReadingStatService::class.java)
            .syncBookListeningStatCount(bookId)
            .onErrorResumeNext(Observable.empty())
            .compose(fragment.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(WRSchedulers.background())
            .subscribe({ readingList ->
                lectureView.renderFriendReadingCount(readingList.todayListeningCount) }, { throwable ->
                WRLog.log(6, TAG, "Error loadRelatedUserInfo(): $throwable")
            }) }
    /**
     * The 300 ms delay lets the toolbar tap finish before navigation begins.
     */
    override fun onClickToolBarBookInfoView() { runOnMainThread({ onClickBookCover() }, 300L) }
    override fun onClickToolBarRatingView(ratingNum: Int) { runOnMainThread({
        val book = mBook
        // No fragment opens when the book has not loaded yet.
        if (book != null) { startFragment(WriteRecommendWebViewFragment(TAG, book.bookId, ratingNum)) } }, 300L) }
    /**
     * Watchers are bound before start so events raised during loading are not missed.
     */
    override fun onCreateView() { bindLectureLockWatcher()
        bindBookChapterGetWatcher()
        Watchers.bind(this)
        lectureView.showLoading()
        start() }
    /**
     * Reading mAudioPlayContext here creates it if it was never used, since it is lazy.
     */
    override fun onDestroy() { releaseAudioPlayContext()
        unbindLectureLockWatcher()
        unbindBookChapterGetWatcher()
        Watchers.unbind(this)
        lectureView.unbindListWatcher() }
    /**
     * Hides the speed and share actions so the error view offers no actions that depend on loaded
     * data.
     */
    protected fun onLoadError() { lectureView.displaySpeedImageButton(false)
        lectureView.enableShareImageButton(false)
        lectureView.showErrorView() }
    override fun onPause() { changePosInShelf() }
    /**
     * A user tap switches content and autoplays according to the constructor data. An automatic
     * transition only re-renders, and it needs mBook to be loaded or the !! throws.
     */
    override fun onPlayChapter(chapter: Chapter, isFromUser: Boolean) { if (isFromUser) { switchToChapter(bookId, chapter, autoPlay = constructorData.autoPlay)
        } else { lectureView.renderBookCoverInfoTextView(mBook!!, chapter)
            lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, duration = audioDuration)
            lectureView.renderBuyInfoButton(chapter, mBook!!)
            lectureView.toggleReviewSection(true)
            bindReviewModel(bookId, chapter.chapterUid) } }
    /**
     * The cover text shows lecturer context only when more than one lecturer remains after the
     * sold-out filter.
     */
    override fun onPlayReview(review: ReviewWithExtra, isFromUser: Boolean) { if (isFromUser) { switchToReview(constructorData.bookId, review, false)
        } else { lectureView.renderBookCoverInfoTextView(mBook!!, review, vidRankMap.size > 1)
            lectureView.renderPlayController(review, mAudioPlayContext, duration = audioDuration)
            lectureView.renderBuyInfoButton(review)
            lectureView.toggleReviewSection(false)
            val reviewId = review.reviewId
            bindReviewModel(reviewId) } }
    /**
     * The shelf lookup runs inside fromCallable, so it executes when subscribed rather than when
     * this method is called. A failure is only logged, and the shelf button keeps its old state.
     */
    override fun refreshShelfInfo() { val manager: Observable<Boolean> = Observable.fromCallable { WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(bookId) }
        bindObservable(manager, {
            setBookInMyShelf(it)
            lectureView.renderShelfButton(isBookInMyShelf) }, {
            WRLog.log(4, TAG, "renderShelfButton Failed ", it) }) }
    override fun releaseAudioPlayContext() { mAudioPlayContext.release(true)
        lectureView.unBindTImeOff() }
    /**
     * Stores the map first so the selection setters can re-render later. Because the setters keep
     * the chapter and review exclusive, at most one branch below shows or hides the tips, and
     * neither runs when nothing is selected.
     */
    override fun renderReaderTips(readerTips: HashMap<String, com.tencent.calvaza.book.domain.ReaderTips>) { this.readerTips = readerTips
        val review = currentReviewWithExtra
        val tips = readerTips[if (review != null) "lecture" else "tts"]
        WRLog.log(3, TAG, "renderReaderTips:$tips")
        if (tips != null) { val book = mBook
            val currentReview = currentReviewWithExtra
            if (currentReview != null) { if (ReaderTips.canShowTips(currentReview)) { lectureView.displayReaderTips(true, tips, mAudioIterator)
                } else { lectureView.displayReaderTips(false, tips, mAudioIterator) } }
            val chapter = currentChapter
            if (chapter != null) { if (ReaderTips.canShowTips(book, chapter)) { lectureView.displayReaderTips(true, tips, mAudioIterator)
                } else { lectureView.displayReaderTips(false, tips, mAudioIterator) } } } }
    override fun shareOperation(reviewWithExtra: ReviewWithExtra, view: View, tag: String) { shareOperaton.invoke(reviewWithExtra, view, tag) }
    override fun startNewLectureFragment(constructorData: LectureConstructorData) { startFragment(BookLectureFragment(constructorData)) }
    /**
     * Fetches the book from the network, then reads the stored copy and copies it into mBook.
     * Errors are logged, then swallowed by BackgroundErrorResume with no handler, so the
     * subscription ends quietly. There is no observeOn, so the copy runs on the background
     * scheduler.
     */
    protected fun syncBookInfo() {
        val networkObs = WRKotlinService.of(BookService::class.java).getNetworkBookInfo(bookId)
        networkObs.flatMap { WRKotlinService.of(BookService::class.java).getBookInfo(bookId) }
                .map { mBook?.cloneFrom(it) }
                .doOnError { WRLog.log(6, TAG, "sync book info Failed ", it) }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(BackgroundErrorResume<Unit?, Any>(null))
                .subscribe() }
    /**
     * When the book extra allows lecture tips, the iterator receives the tips text, with null
     * becoming an empty text. Otherwise the tips are cleared. Nothing changes when there is no
     * tips entry, no extra or no iterator.
     */
    override fun updateLectureTips(readerTips: HashMap<String, com.tencent.calvaza.book.domain.ReaderTips>) { val review = currentReviewWithExtra
        val tips = readerTips[if (review != null) "lecture" else "tts"]
        if (tips != null) { val bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(tips.bookId)
            if (bookExtra != null) {
                if (ReaderTips.canPlayLectureTips(bookExtra)) { val mAudioIterator = mAudioIterator
                    if (mAudioIterator != null) { val lectureTipsString = tips.lectureTips ?: ""
                        mAudioIterator.setBookExtraLectureTips(lectureTipsString) } } else { val mAudioIterator = mAudioIterator
                    if (mAudioIterator != null) { mAudioIterator.setBookExtraLectureTips("") } } } } }
    /**
     * These reading-position hooks do nothing here.
     */
    override fun calculateIfShowCurrentReading(chapterIdx: Int, pageIdx: Int, offset: Int, frameHeight: Int) {}
    override fun restoreCurrentReading(chapterIdx: Int, pageIdx: Int, offset: Int) {}
    override fun restoreCurrentReading(review: ReviewWithExtra, offset: Int) {}
    override fun restoreMpCurrentReading() {}
}
