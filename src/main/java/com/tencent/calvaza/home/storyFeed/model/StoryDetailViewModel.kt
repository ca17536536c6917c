/*
 * Holds the state of a story detail screen on top of the chapter review list model, exposing
 * LiveData for Mp chapters, notes and highlights, shelf state, the story's best book mark, chapter
 * events, the next chapter's review and share counts. Most loaders subscribe on
 * WRSchedulers.background() and use postValue, so observers receive results on the main thread
 * later. When a review of type 16 loads and FeatureAllowReadMode is on, the review observer builds
 * the underline and note actions that loadMpNotes, removeNote and the highlight code rely on.
 * prepareBookmarkData wires two adapters whose changes feed handleBestBookMarks. onCleared
 * detaches every observer attached here with observeForever or registerObserver.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.app.Application
import android.database.DataSetObserver
import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.common.base.Strings
import com.tencent.qbar.QRUtil
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.lecture.model.ChapterReviewListViewModel
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.mp.FeatureAllowReadMode
import com.tencent.calvaza.mp.MpNoteActionImpl
import com.tencent.calvaza.mp.MpReviewActionImpl
import com.tencent.calvaza.mp.MpUnderlineActionImpl
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.officialarticle.MpCollectUpdateWatcher
import com.tencent.calvaza.officialarticleservice.domain.ReadOfficialArticleResult
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIData
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.fragment.MPReviewDetailConstructorData
import com.tencent.calvaza.review.mp.model.MpJsNote
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.TransformerSingle
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import com.tencent.calvaza.viewModel.OnceHandledEvent
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import com.tencent.calvaza.viewModel.SingleLiveEvent

import org.jetbrains.anko.AnkoLogger

import moai.core.watcher.Watchers
import moai.feature.Features

import retrofit2.HttpException

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class StoryDetailViewModel(application: Application) : ChapterReviewListViewModel(application), AnkoLogger {

    /**
     * Feed meta handed over when the story was opened from the feed; onReviewLoadedFromDb copies
     * its offset and hints into the loaded review. Volatile, so a write on one thread is seen by a
     * reader on another.
     */
    @Volatile
    var deliverMeta: StoryFeedDeliverMeta? = null

    /**
     * Set before the request is made, so logReadMp reports a read at most once per view model,
     * even if that request fails.
     */
    private var _isLogReadMp = false

    var openNewDetailWithDestroyCurrent = false

    /**
     * Must be assigned before logReadMp is called, since that reads it directly and an unset
     * lateinit throws; isMpNotFromStory checks isInitialized first and gives false until then.
     */
    lateinit var constructorData: ReviewDetailConstructorData

    /**
     * True only when constructorData is set, its reviewType is 16 and no deliverMeta was handed
     * over.
     */
    val isMpNotFromStory: Boolean
        get() = if (::constructorData.isInitialized) {
            ((constructorData.reviewType == 16) && (deliverMeta == null))
        } else {
            false
        }

    /**
     * toggleBookmark returns at once while this is null.
     */
    var readerCursor: WRReaderCursor? = null

    /** The comic story's cursor (a book story keeps readerCursor instead); set by the comic story screen. */
    var comicCursor: com.tencent.calvaza.comic.cursor.ComicReaderCursor? = null

    /**
     * Kept between loadMpChapters calls and rebuilt only when it is null or forceReload is true;
     * it is built for the bookId of the call that created it.
     */
    private var mGetMPChapterFuture: WRDataFuture<List<MpChapter>>? = null

    /**
     * Stops loadMpChapters from starting a second load while one is running; both the success and
     * the error callback clear it.
     */
    private var isLoadMpChapter = false
        set(value) {
            field = value
        }

    /**
     * Posted by queryLastImgIsQR: true only when the QR check returned true.
     */
    private val _lastImgQRLiveData = MutableLiveData<Boolean>()
    val lastImgQRLiveData: LiveData<Boolean>
        get() = _lastImgQRLiveData

    // 点击公众号链接后解析得到的 reviewId
    private val _mpReviewIdLiveData = MutableLiveData<OnceHandledEvent<String>>()
    val mpReviewIdLiveData: LiveData<OnceHandledEvent<String>>
        get() = _mpReviewIdLiveData

    /**
     * 监听文章中高亮文本
     */
    private val _mpHighlightLiveData = MutableLiveData<List<MpJsNote>>()
    val mpHighlightLiveData: LiveData<List<MpJsNote>>
        get() = _mpHighlightLiveData

    /**
     * 公众号相关
     */
    private val _mpChapterData = MutableLiveData<MpChapterData>()
    val mpChapterData: LiveData<MpChapterData>
        get() = _mpChapterData

    /**
     * Result of loadMpNotes: the note list with isError false, or null data with isError true on
     * failure.
     */
    private val _mpNoteData = MutableLiveData<MpNoteData>()
    val mpNoteData: LiveData<MpNoteData>
        get() = _mpNoteData

    /**
     * Single event telling the page which drawn note to remove, with its range and a type of
     * underline or review, posted by removeNote.
     */
    private val _mpNoteToRemoveLiveData = SingleLiveEvent<MpJsNote>()
    val mpNoteToRemoveLiveData: LiveData<MpJsNote>
        get() = _mpNoteToRemoveLiveData

    /**
     * Single event posted with true by notifyNoteModified.
     */
    private val _mpNoteUpdateEventLiveData = SingleLiveEvent<Boolean>()
    val mpNoteUpdateEventLiveData: LiveData<Boolean>
        get() = _mpNoteUpdateEventLiveData

    /**
     * Posted by getDetailScrollInfo; its errors post nothing, so observers keep the previous
     * value.
     */
    private val _scrollInfoLiveData = SingleLiveEvent<StoryDetailScrollInfo>()
    val scrollInfoLiveData: LiveData<StoryDetailScrollInfo>
        get() = _scrollInfoLiveData

    /**
     * Belonging book of the Mp review plus its sold-out flag; written by loadMpBelongBook and
     * setMpBelongBook, read back through belongBook.
     */
    private val _mpBelongBookLiveData = MutableLiveData<BookInfoData>()
    val mpBelongBookLiveData: LiveData<BookInfoData>
        get() = _mpBelongBookLiveData

    private val _lastReadRecordLiveData = SingleLiveEvent<ReadRecord>()
    val lastReadRecordLiveData: LiveData<ReadRecord>
        get() = _lastReadRecordLiveData

    var mMpReviewAction: MpReviewActionImpl? = null
        private set

    /**
     * Created at most once by the review observer; loadMpNotes posts an empty list while it is
     * still null.
     */
    var mMpNoteAction: MpNoteActionImpl? = null
        private set

    /**
     * Created at most once by the review observer from the type-16 review; the note action takes
     * the user's underlines from it, and removeNote removes underlines through it.
     */
    var mMpUnderLine: MpUnderlineActionImpl? = null
        private set

    /**
     * 书籍是否在书架上
     */
    private val _isBookInShelfLiveData = MutableLiveData<Boolean>()
    val isBookInShelfLiveData: LiveData<Boolean>
        get() = _isBookInShelfLiveData

    /**
     * 一个视角中的划线、书评、全文中的最佳划线
     */
    private var mChapterBestBookMarks: BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>? = null

    /**
     * 一个视角中的划线、书评、非全文中的我的划线, bookMarkId是服务端返回的
     */
    private var mChapterUnderlines: BaseUIDataAdapter<BookMarkNote, UnderlineUIData>? = null

    /**
     * Makes checkBookInMyShelfOnce act on its first call only.
     */
    private var isBookInMyShelfChecked = false

    /**
     * Kept so a new checkBookInMyShelf call can unsubscribe the previous query before starting
     * another.
     */
    private var bookInShelfSubscription: Subscription? = null

    /**
     * 划线和最佳划线的加载次数计数器
     */
    private var mChapterBestBookMarksAndUnderlinesLoadCounter = 2

    /**
     * Attached forever in init and removed in onCleared. It acts only on a review that loaded
     * without error, is of type 16 and has FeatureAllowReadMode enabled. It builds the underline
     * action first and the note action second, each only once, because the note action is given
     * the user's underlines taken from the underline action.
     */
    private val mpReviewInfo: Observer<ReviewDetailViewModel.ReviewInfo?> = Observer {
        it?.run {
            if (!isError) {
                reviewWithExtra?.let {
                    if (it.type == 16
                            && (Features.get<Boolean>(FeatureAllowReadMode::class.java) == true)) {
                        // 带划线的请求
                        if (mMpUnderLine == null) {
                            mMpUnderLine = MpUnderlineActionImpl(it)
                        }
                        if (mMpNoteAction == null) {
                            // No local notes are supplied; the note action is given an empty list
                            // for them.
                            val localMpNote: Observable<List<RangeNote>> = Observable.just(ArrayList())

                            // The underline note list is widened to List<RangeNote>; with no
                            // underline action an empty list is used instead.
                            val myUnderlines: Observable<List<RangeNote>> = this@StoryDetailViewModel.mMpUnderLine?.getMyUnderlineNote()?.map { it as List<RangeNote> }
                                    ?: Observable.just(ArrayList())

                            val bookId = it.belongBookId
                            this@StoryDetailViewModel.mMpNoteAction = MpNoteActionImpl(localMpNote, myUnderlines, bookId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both adapters share one counter that starts at 2, so handleBestBookMarks waits until each
     * adapter has reported once. Example: best marks change gives 1 and returns; underlines change
     * gives 0 and runs. After that the counter keeps falling below zero, so every later change of
     * either adapter runs handleBestBookMarks again.
     */
    private val mChapterBestBookMarksObserver = object : DataSetObserver() {
        override fun onChanged() {
            mChapterBestBookMarksAndUnderlinesLoadCounter--
            if (mChapterBestBookMarksAndUnderlinesLoadCounter > 0) {
                return
            }
            handleBestBookMarks()

        }
    }

    /**
     * Same countdown as the best marks observer, so it does not matter which of the two lists
     * arrives first.
     */
    private val mChapterUnderlineObserver = object : DataSetObserver() {
        override fun onChanged() {
            mChapterBestBookMarksAndUnderlinesLoadCounter--
            if (mChapterBestBookMarksAndUnderlinesLoadCounter > 0) {
                return
            }
            handleBestBookMarks()

        }
    }

    /**
     * Finds, among the chapter's best marks, the one whose bookmarkId matches the current review's
     * story bookmark, then matches the user's avatar on it to whether one of the user's underlines
     * covers its whole range. Example: a best mark over 10–20 is covered by an underline over
     * 5–25, but not by one over 12–25. The content object is changed in place and posted to
     * bookMarkDetailLiveData.
     */
    private fun handleBestBookMarks() {
        if (mChapterBestBookMarks == null) {
            return
        }
        getCurrentReview()?.run {
            // This return leaves handleBestBookMarks itself when the review has no story bookmark
            // info, since run is inline.
            val bookMarkInfo = storyFeedMeta?.bookmarkInfo ?: return
            // 在最佳列表中找出对应header
            val adapter = this@StoryDetailViewModel.mChapterBestBookMarks
            adapter?.run {
                data?.let {
                    val optBestBookMarkContent = it.firstOrNull {
                        it.bookmarkId == bookMarkInfo?.bookmarkId
                    }
                    if (optBestBookMarkContent == null) {
                        // No best mark with that id is loaded: nothing is posted.
                        return
                    }
                    val bestBookMarkContent = optBestBookMarkContent!!
                    val myUnderlines = this@StoryDetailViewModel.mChapterUnderlines?.data
                    var myUnderline: BookMarkNote? = null
                    // The first underline whose range contains the best mark's range counts. The
                    // unchanged content is posted here once when the user has any underlines, and
                    // again below after the avatar adjustment.
                    if (myUnderlines != null && myUnderlines.size > 0) {
                        for (underline in myUnderlines) {
                            if (underline.rangeStart <= bestBookMarkContent.rangeStart
                                    && underline.rangeEnd >= bestBookMarkContent.rangeEnd) {
                                myUnderline = underline
                                break
                            }
                        }
                        _bookMarkDetailLiveData.postValue(bestBookMarkContent)
                    }
                    val loginUser = currentUser
                    // Covered by one of the user's underlines: the user is put at the head of the
                    // avatar list and added to the count if missing.
                    if (myUnderline != null) {
                        if (!bestBookMarkContent.users.contains(loginUser)) {
                            // 用户划线但列表里没有当前用户头像
                            bestBookMarkContent.users.add(0, loginUser)
                            bestBookMarkContent.totalCount ++
                        }
                    } else {
                        // Not covered: the user's avatar and one count are taken off if present.
                        if (loginUser != null) {
                            if (bestBookMarkContent.users.contains(loginUser)) {
                                // 用户未划线但列表里有当前用户头像
                                bestBookMarkContent.users.remove(loginUser)
                                bestBookMarkContent.totalCount--
                            }
                        }
                    }
                    _bookMarkDetailLiveData.postValue(bestBookMarkContent)
                }
            }
        }
    }

    /**
     * Moves the Mp book's time on the shelf; called after a collect or uncollect succeeds.
     */
    private fun updateMyShelfMpReadTime() {
        val shelfServiceInterface: ShelfServiceInterface = ServiceHolder.shelfService()
        shelfServiceInterface.updateBookTime(BookHelper.MP_BOOK_ID)
    }

    /**
     * Posts the next page with isLoadMore true. On error it reposts the chapter data already held,
     * flagged as an error, so the list shown is not cleared.
     */
    fun loadMoreMpChapters(bookId: String) {

        val subscription = ServiceHolder.mpListService().loadMoreMpChapter(
                bookId).subscribeOn(WRSchedulers.background()).subscribe({
                    _mpChapterData.postValue(MpChapterData(it, true, false))
                },
                {
                    _mpChapterData.postValue(MpChapterData(_mpChapterData.value?.data, true, true))
                })
        addSubscription(subscription)
    }

    /**
     * Reports a read of the Mp article, only for MPReviewDetailConstructorData that carries
     * from-info and a non-empty belongBookId. The key given to TransformerSingle joins this
     * object's hashCode with the review id. Errors end the stream quietly through
     * SimpleBackgroundErrorHandler(null), and the subscription is not passed to addSubscription.
     */
    fun logReadMp(reviewWithExtra: ReviewWithExtra) {
        if (constructorData is MPReviewDetailConstructorData) {
            val cData = constructorData as MPReviewDetailConstructorData
            val fromInfo = cData.mpFrom
            if (!Strings.isNullOrEmpty(reviewWithExtra.belongBookId) && fromInfo != null) {
                // Tested only after the conditions above, so a call that fails them does not use
                // up the single report.
                if (_isLogReadMp) {
                    return
                }
                _isLogReadMp = true
                val subscription = ServiceHolder.mpListService()
                        .logReadMp(reviewWithExtra.belongBookId, reviewWithExtra.reviewId,
                                fromInfo.from, fromInfo.fromReviewId)
                        .compose(TransformerSingle<Boolean>(hashCode().toString() + reviewWithExtra.reviewId))
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(SimpleBackgroundErrorHandler(null)).subscribe()
            }
        }
    }

    /**
     * Resolves a tapped URL to a review id in the background; null or blank results and errors
     * post nothing.
     */
    fun clickMpUrl(url: String) {
        ServiceHolder.mpListService().getMpReviewId(url)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    if (it?.isNotBlank() == true) {
                        WRLog.log(Log.INFO, loggerTag, "url $url to reviewId $it")
                        _mpReviewIdLiveData.postValue(OnceHandledEvent(it))
                    }
                }, {
                })
    }

    /**
     * Works only with MPReviewDetailConstructorData. It zips the user's underlines with the
     * reviews to highlight, marks the note to scroll to, and posts the merged list to
     * mpHighlightLiveData. The review loader gets the scroll target's review id only when that
     * target is a ReviewNote; a missing action contributes an empty list.
     */
    fun refreshAllHighLight(underlineAction: MpUnderlineActionImpl?, reviewAction: MpReviewActionImpl?) {
        val data = constructorData as? MPReviewDetailConstructorData ?: return
        val scrollTarget = data.mpScrollRangeNote
        var scrollNoteId = if (scrollTarget is ReviewNote) scrollTarget.reviewId else ""
        var isRangedNoteInMpNote = false
        val myUnderlines = underlineAction?.getMyUnderlineForJs() ?: Observable.just(ArrayList<MpJsNote>())

        val reviewLoader = reviewAction?.getNeedHighlightReviewForJs(scrollNoteId) ?: Observable.just(ArrayList<MpJsNote>())
        Observable.zip(myUnderlines, reviewLoader, { underline, review ->
            val notesInPage = ArrayList<MpJsNote>()
            notesInPage.addAll(underline)
            notesInPage.addAll(review)
            // Looks for the scroll target among the drawn notes by its bookmark or review id, and
            // flags each match to be scrolled to, with isReference taken from
            // highlightScrollRangeNote. A target of any other note type matches nothing.
            scrollTarget?.let { scrollNote ->
                var offlineNoteId = ""
                when(scrollNote) {
                    is Bookmark -> offlineNoteId = scrollNote.bookMarkId
                    is ReviewNote -> offlineNoteId = scrollNote.reviewId
                }

                if (!offlineNoteId.isBlank()) {
                    notesInPage.forEach {
                        if (it.id == offlineNoteId) {
                            it.isReference = data.highlightScrollRangeNote
                            it.isNeedScrollTo = true
                            isRangedNoteInMpNote = true
                        }
                    }
                }

                // When no drawn note matched, a synthetic note of type other over the target's
                // range is added, so the page can still scroll there. Example: a Bookmark target
                // with range 40–55 that is not drawn adds an other note over 40–55.
                if (!isRangedNoteInMpNote) {
                    val offlineNote = MpJsNote().apply {
                        start = scrollNote.rangeStart
                        end = scrollNote.rangeEnd
                        type = "other"
                        isMySelf = false
                        isNeedScrollTo = true
                        isReference = data.highlightScrollRangeNote
                    }
                    notesInPage.add(offlineNote)
                }
            }

            notesInPage
        })
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    _mpHighlightLiveData.postValue(it)
                }, {
                })
    }

    /**
     * With no note action built yet, this posts an empty list rather than an error.
     */
    fun loadMpNotes() {
        (mMpNoteAction?.getMpNote() ?: Observable.just(ArrayList<Note>()))
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    _mpNoteData.postValue(MpNoteData(it, false))
                }, {
                    _mpNoteData.postValue(MpNoteData(null, true))
                })
    }

    /**
     * Only the first call queries the shelf; later calls are ignored, even for another bookId.
     */
    fun checkBookInMyShelfOnce(bookId: String, finishAction: (Boolean) -> Unit) {
        if (isBookInMyShelfChecked) {
            return
        }
        isBookInMyShelfChecked = true
        checkBookInMyShelf(bookId, finishAction)
    }

    /**
     * Unsubscribes any pending query, queries on the background and observes on the main thread,
     * which is why the LiveData is set with value instead of postValue. finishAction runs before
     * the LiveData update; failures are only logged.
     */
    fun checkBookInMyShelf(bookId: String, finishAction: ((Boolean) -> Unit)?) {
        bookInShelfSubscription?.unsubscribe()
        bookInShelfSubscription = (ServiceHolder.shelfService() as ShelfServiceInterface)
                .isBookInMyShelfAsync(bookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    finishAction?.invoke(it)
                    _isBookInShelfLiveData.value = it
                }, {
                    WRLog.log(Log.ERROR, loggerTag, "isBookInMyShelfAsync failed", it)
                })
    }

    /**
     * Toggles the collected state of the current Mp article, using the isCollected value read at
     * the start: a collected article is uncollected and the other way round.
     */
    fun collectMPArticleToMPSet() {
        val rv = getCurrentReview()
        // Only reviews of type 16 or 18 that carry an Mp url can be collected; otherwise it
        // returns, toasting only when the device is offline.
        if (rv == null
                || (rv.type != 16 && rv.type != 18)) {
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(R.string.network_invalid)
            }
            return
        }

        if (rv.mpInfo == null
                || rv.mpInfo?.url.isNullOrEmpty()) {
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(R.string.network_invalid)
            }
            return
        }
        val isCollect = rv.isCollected
        val subscription = Observable.just(rv)
                .flatMap {
                    with(it) {
                        val mpInfo = it.mpInfo!!
                        val url = mpInfo.url
                        val title = mpInfo.title
                        val cover = mpInfo.cover
                        val mpName = mpInfo.mpName
                        if (url != null && title != null && cover != null && mpName != null) {
                            // The lazy value is read at once, so the collect request is made right
                            // away.
                            return@flatMap lazy {
                                WRKotlinService.of(OfficialArticleService::class.java).collectMP(
                                        BookHelper.MP_BOOK_ID, reviewId, url, title, cover, mpName, if (isCollect) 1 else 0)
                            }.value
                        } else {
                            return@flatMap Observable.empty<ReadOfficialArticleResult>()
                        }
                    }
                }
                .map { result ->
                    if (result.isSuccess) {
                        // Runs on the background scheduler. On success it flips the saved state on
                        // the review, then either deletes the local copy when uncollecting or
                        // saves the article when collecting, then calls readMPBook(0).
                        postArticleSavedData(!isCollect)
                        if (isCollect) {
                            rv.mpInfo?.url?.let {
                                WRKotlinService.of(OfficialArticleService::class.java).delLocalOfficialArticle(rv.reviewId, it)
                            }
                        } else {
                            WRKotlinService.of(OfficialArticleService::class.java).saveMpArticle(rv.belongBookId, rv.reviewId, rv.mpInfo)
                        }
                        WRKotlinService.of(OfficialArticleService::class.java).readMPBook(0)
                    }
                    result.isSuccess
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On the main thread. On success it toasts, notifies MpCollectUpdateWatcher
                    // and moves the shelf time; a new collect also updates the shelf item with 1.
                    // On failure it toasts a retry message that matches the action.
                    if (it) {
                        if (isCollect) {
                            Toasts.s("已取消收藏文章")
                        } else {
                            Toasts.s("已收藏文章，可在书架的「文章收藏」中查看")
                            val shelfService = ServiceHolder.shelfService()
                            shelfService.updateMPBookShelfItem(1)
                        }
                        Watchers.of(MpCollectUpdateWatcher::class.java)
                                .update(BookHelper.MP_BOOK_ID, rv.reviewId, isCollect)
                        updateMyShelfMpReadTime()
                    } else {
                        if (isCollect) {
                            Toasts.s("取消失败,请稍后重试。")
                        } else {
                            Toasts.s("收藏失败,请稍后重试。")
                        }
                    }
                }, {
                    // Errors toast a retry message when online and the network message when
                    // offline, then log.
                    if (NetworkUtil.isNetworkConnected()) {
                        Toasts.s("设置失败,请稍后重试!")
                    } else {
                        Toasts.s(R.string.network_invalid)
                    }
                    WRLog.log(Log.ERROR, loggerTag, "error collectMPArticleToMPSet() ", it)
                })
        addSubscription(subscription)
    }

    /**
     * Besides posting the saved state, writes it into the current review (when there is one):
     * observers of the review hear of it, and the review is stored again.
     */
    override fun postArticleSavedData(save: Boolean) {
        super.postArticleSavedData(save)
        // With no current review only the posted state changes.
        currentReview?.also {
            it.isCollected = save
            notifyReviewChanged(it)
            WRKotlinService.of(SingleReviewService::class.java).saveReviewAsync(it)
        }
    }

    /**
     * Removes an underline or a review through its action and posts that note's range to the page.
     * For any other note kind, no action is called and no field is set here.
     */
    fun removeNote(note: Note) {
        val jsNote = MpJsNote()

        when (note) {
            is BookMarkNote -> {
                mMpUnderLine?.removeUnderline(note)
                jsNote.start = note.rangeStart
                jsNote.end = note.rangeEnd
                jsNote.type = "underline"
            }
            is ReviewNote -> {
                mMpReviewAction?.removeReview(note)
                jsNote.start = note.rangeStart
                jsNote.end = note.rangeEnd
                jsNote.type = "review"
            }
        }

        if (!jsNote.type.isNullOrBlank()) _mpNoteToRemoveLiveData.postValue(jsNote)

    }

    /**
     * Each call posts true once on a single event.
     */
    fun notifyNoteModified() {
        _mpNoteUpdateEventLiveData.postValue(true)
    }

    /**
     * 查询最后一张图片是否包含二维码
     */
    fun queryLastImgIsQR(bmp: Bitmap) {
        // Posts true only when the QR check returns true.
        val sub = Observable.just(QRUtil.imageHasQRCode(bmp)).onErrorResumeNext(Observable.empty())
                .subscribeOn(WRSchedulers.background()).subscribe(
                        {
                            _lastImgQRLiveData.postValue(it == true)
                        },
                        {
                            WRLog.log(Log.ERROR, loggerTag, "Failed to remove last image ", it)
                        }
                )
        addSubscription(sub)
    }

    /**
     * Errors are ignored; the subscription is tied to this model's subscriptions through
     * addSubscription.
     */
    fun getDetailScrollInfo(reviewId: String) {

        val subscription = ServiceHolder.storyFeedService().getDetailScrollInfo(reviewId).subscribeOn(WRSchedulers.background()).subscribe({
            _scrollInfoLiveData.postValue(it)
        }, {
        })
        addSubscription(subscription)
    }

    /**
     * Sets the shelf state directly, without the query checkBookInMyShelf makes.
     */
    fun setBookInShelf(isInShelf: Boolean) {
        _isBookInShelfLiveData.postValue(isInShelf)
    }

    /**
     * Posts the belonging book with its sold-out flag from BookHelper.isSoldOut. An HttpException
     * with error code -2533 is also treated as sold out: the review is marked so, and a null book
     * with isSoldOut true is posted. Other errors post nothing and are only logged.
     */
    fun loadMpBelongBook(reviewId: String, belongBookId: String) {
        WRKotlinService.of(BookService::class.java).getBookInfo(belongBookId)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    _mpBelongBookLiveData.postValue(BookInfoData(it, BookHelper.isSoldOut(it)))
                }, {
                    val isSoldOut = it is HttpException && it.getErrorCode() == -2533
                    if (isSoldOut) {
                        // 自动删除相关信息
                        markMPReviewAsSoldOut(reviewId, belongBookId)
                        _mpBelongBookLiveData.postValue(BookInfoData(null, true))
                    }
                    WRLog.log(Log.ERROR, loggerTag, "loadMpBelongBook failed(reviewId=$reviewId, bookId=$belongBookId, soldout=$isSoldOut", it)
                })
    }

    /**
     * Null until a book has been posted, and after the sold-out error case, which posts a null
     * book.
     */
    val belongBook: Book?
        get() = mpBelongBookLiveData.value?.book

    fun setMpBelongBook(book: Book) {
        _mpBelongBookLiveData.postValue(BookInfoData(book))
    }

    /**
     * Loads the chapter list through the kept WRDataFuture, calling its get() on the background
     * scheduler. Success posts a fresh list; an error posts null data with isError true.
     */
    fun loadMpChapters(bookId: String, forceReload: Boolean) {
        if (isLoadMpChapter) {
            return
        }
        isLoadMpChapter = true
        // fromCallable runs the future's get() when the background scheduler subscribes, not on
        // the caller's thread.
        val subscription = Observable.fromCallable {
            if (mGetMPChapterFuture == null || forceReload) {
                mGetMPChapterFuture = object : WRDataFuture<List<MpChapter>>() {
                    override fun init(): Observable<List<MpChapter>> {
                        return ServiceHolder.mpListService().syncMpChapterList(bookId)
                    }

                }
            }
            mGetMPChapterFuture!!.get()
        }.subscribeOn(WRSchedulers.background())
                .subscribe({
                    _mpChapterData.postValue(MpChapterData(it, false, false))
                    isLoadMpChapter = false
                }, {
                    // on error
                    _mpChapterData.postValue(MpChapterData(null, false, true))
                    isLoadMpChapter = false
                })
        addSubscription(subscription)
    }

    /**
     * isSoldOut defaults to false, as in setMpBelongBook.
     */
    class BookInfoData(val book: Book?, val isSoldOut: Boolean = false)

    /**
     * The review observer is attached forever rather than to a lifecycle, so onCleared has to
     * remove it.
     */
    init {
        reviewLiveData.observeForever(mpReviewInfo)
    }

    /**
     * Detaches every observer attached with observeForever or registerObserver, from the adapters,
     * the cursor's chapter sources and the review LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        mChapterBestBookMarks?.unregisterObserver(mChapterBestBookMarksObserver)
        mChapterUnderlines?.unregisterObserver(mChapterUnderlineObserver)
        chapterBestBookMarksSource?.removeObserver(chapterBestBookMarksSourceObserver)
        chapterUnderlinesSource?.removeObserver(chapterUnderlinesSourceObserver)
        reviewLiveData.removeObserver(mpReviewInfo)
    }

    private val _readerTipLiveData = MutableLiveData<ReaderTips>()
    val readerTipLiveData: LiveData<ReaderTips>
        get() = _readerTipLiveData

    /** The reader tips the screen's reader synced last; setting them reaches readerTipLiveData's observers. */
    var readerTip: ReaderTips?
        get() = _readerTipLiveData.value
        set(value) {
            // Uses value, not postValue, so this setter has to be called on the main thread.
            _readerTipLiveData.value = value
        }

    // 一个划线是否在视角中的最佳划线LiverData,包含头像、数量
    private val _bookMarkDetailLiveData = MutableLiveData<RangedBestMarkContent>()
    val bookMarkDetailLiveData: LiveData<RangedBestMarkContent>
        get() = _bookMarkDetailLiveData

    /**
     * Merges deliverMeta into a review read from storage. Existing feed meta takes offset and
     * hints only if it has no hints yet; missing meta is built with meta.toMeta(). A type-16
     * review with a non-empty belongBookId also starts loadMpBelongBook. The same review object is
     * returned, changed in place.
     */
    override fun onReviewLoadedFromDb(review: ReviewWithExtra?): ReviewWithExtra? {
        deliverMeta?.let {meta ->
            if (review != null) {
                val feedBackMeta = review.storyFeedMeta
                if (feedBackMeta != null) {
                    if (feedBackMeta.hints == null) {
                        feedBackMeta.offset = meta.offset
                        feedBackMeta.hints = meta.hints
                    }
                } else {
                    review.storyFeedMeta = meta.toMeta()
                }
            }
        }
        if (review?.type == 16 && review.belongBookId.isNotEmpty()) {
            loadMpBelongBook(review.reviewId, review.belongBookId)
        }
        return review
    }

    /**
     * If the user's avatar is on the best mark, it is removed and the count lowered, every user
     * underline covering the mark's range is dropped from the adapter, and those ids plus the best
     * mark's own id are sent for removal. Otherwise a new underline over the mark's range is
     * created. A toast reports either way.
     */
    fun toggleBookmark(markContent: RangedBestMarkContent) {
        val readerCursor = this.readerCursor ?: return
        val underlineAction: UnderlineAction? = readerCursor.underlineAction
        val loginUser = currentUser
        if (loginUser != null && markContent.users.contains(loginUser)) {
            // 取消划线：移除当前用户头像，并删除覆盖该最佳划线的我的划线
            markContent.users.remove(loginUser)
            markContent.totalCount--
            val bookMarkIds = ArrayList<String>()
            val underlines = this.mChapterUnderlines
            if (underlines != null) {
                // Removing through the iterator drops matches while scanning. notifyChanged then
                // runs the underline observer, which can post bookMarkDetailLiveData again.
                val iterator = underlines.data.iterator()
                while (iterator.hasNext()) {
                    val underline = iterator.next()
                    if (underline.rangeStart <= markContent.rangeStart
                            && underline.rangeEnd >= markContent.rangeEnd) {
                        bookMarkIds.add(underline.bookMarkId)
                        iterator.remove()
                    }
                }
                underlines.notifyChanged()
            }
            bookMarkIds.add(markContent.bookmarkId)
            underlineAction?.removeUnderlines(markContent.chapterUid, bookMarkIds)
            Toasts.s("删除划线成功")
        } else {
            // Best marks hold data positions, while newUnderline takes UI character positions, so
            // both ends are converted first.
            val uiStart = readerCursor.dataPos2UiPosInChar(markContent.chapterUid, markContent.rangeStart)
            val uiEnd = readerCursor.dataPos2UiPosInChar(markContent.chapterUid, markContent.rangeEnd)
            underlineAction?.newUnderline(markContent.chapterUid, uiStart, uiEnd)
            Toasts.s("划线成功")
        }
    }

    /**
     * Kept so prepareBookmarkData and onCleared can detach the observers from the previous
     * chapter's LiveData.
     */
    private var chapterBestBookMarksSource: LiveData<List<RangedBestMarkContent>>? = null
    private var chapterUnderlinesSource: LiveData<List<BookMarkNote>>? = null
    /**
     * Feeds the best marks adapter; a null list is passed on as an empty list.
     */
    private val chapterBestBookMarksSourceObserver = Observer<List<RangedBestMarkContent>?> {
        mChapterBestBookMarks?.update(it ?: emptyList())
    }
    /**
     * Feeds the underline adapter the same way.
     */
    private val chapterUnderlinesSourceObserver = Observer<List<BookMarkNote>?> {
        mChapterUnderlines?.update(it ?: emptyList())
    }

    /**
     * Follows the best marks of the chapter and the user's underlines in it, as the reader cursor
     * gives them, so that the story's book mark is shown with (or without) the user's avatar:
     * once both lists are in, handleBestBookMarks posts it to bookMarkDetailLiveData, and again on
     * every later change. A chapter followed before is let go.
     */
    fun prepareBookmarkData(readerCursor: WRReaderCursor, chapterUid: Int) {
        // Detaching first stops the previous chapter's lists from feeding the new adapters.
        chapterBestBookMarksSource?.removeObserver(chapterBestBookMarksSourceObserver)
        chapterUnderlinesSource?.removeObserver(chapterUnderlinesSourceObserver)
        mChapterBestBookMarks?.unregisterObserver(mChapterBestBookMarksObserver)
        mChapterUnderlines?.unregisterObserver(mChapterUnderlineObserver)
        // Reset so handleBestBookMarks waits again for both new lists.
        mChapterBestBookMarksAndUnderlinesLoadCounter = 2
        mChapterBestBookMarks = BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>().also {
            it.registerObserver(mChapterBestBookMarksObserver)
        }
        mChapterUnderlines = BaseUIDataAdapter<BookMarkNote, UnderlineUIData>().also {
            it.registerObserver(mChapterUnderlineObserver)
        }
        // If the cursor has no best mark action, the source stays null and nothing feeds that
        // adapter.
        chapterBestBookMarksSource = readerCursor.bestBookMarkAction?.getChapterBestBookMarks(chapterUid)?.also {
            it.observeForever(chapterBestBookMarksSourceObserver)
        }
        chapterUnderlinesSource = readerCursor.underlineAction?.getChapterUnderlines(chapterUid)?.also {
            it.observeForever(chapterUnderlinesSourceObserver)
        }
        // Asks the cursor to reload this chapter's underlines.
        readerCursor.underlineAction?.refreshUnderlines(chapterUid)
    }

    /**
     * isLoadMore tells a next page from a fresh list. On error the data is null for a fresh load
     * and the previously held data for a load-more.
     */
    class MpChapterData(data: List<MpChapter>?, val isLoadMore: Boolean, val isError: Boolean) {
        val data = data
    }

    /**
     * data is null when isError is true.
     */
    class MpNoteData(data: List<Note>?, val isError: Boolean) {
        val data = data
    }

    /**
     * A move to another chapter's story: its chapter review id (blank when none could be found),
     * whether the book is a comic (a comic screen opens it then), and the range to jump to there.
     */
    class ChapterEvent(
            val chapterUid: Int,
            val reviewId: String,
            val isComic: Boolean,
            val jumpInfo: kotlin.Pair<RangeParseAction, Boolean>?
    )

    /**
     * Single event, so each chapter lookup result is delivered once.
     */
    private val _chapterEventLiveData = SingleLiveEvent<ChapterEvent>()

    fun getChapterEventLiveData(): LiveData<ChapterEvent> = _chapterEventLiveData

    /**
     * Finds the story (chapter review) of [chapterUid], from the store or else from the server,
     * and hands it on as a ChapterEvent; a failed lookup gives an event with a blank review id.
     * refreshMode is passed on from the screens (always false there); the lookup is the same.
     */
    fun prepareChapterEvent(bookId: String, chapterUid: Int, refreshMode: Boolean,
                            jumpInfo: kotlin.Pair<RangeParseAction, Boolean>? = null) {
        WRLog.log(Log.INFO, loggerTag, "prepareChapterEvent bookId:$bookId chapterUid:$chapterUid refreshMode:$refreshMode")
        // Local function called inside both callbacks, so the book is read and checked for comic
        // on the background thread when the result arrives.
        fun isComic() = BookHelper.isComicBook(WRKotlinService.of(BookService::class.java).getBook(bookId))
        WRKotlinService.of(StoryFeedService::class.java).loadChapterReviewId(bookId, chapterUid)
                .subscribeOn(WRSchedulers.background())
                .subscribe({ reviewId ->
                    _chapterEventLiveData.postValue(ChapterEvent(chapterUid, reviewId, isComic(), jumpInfo))
                }, { error ->
                    WRLog.log(Log.ERROR, loggerTag, "prepareChapterEvent failed", error)
                    _chapterEventLiveData.postValue(ChapterEvent(chapterUid, "", isComic(), jumpInfo))
                })
    }

    private val _nextReviewLiveData = MutableLiveData<ChapterFakeReview?>()

    /** The next chapter's story (its chapter review), or null when there is none. */
    val nextReviewLiveData: LiveData<ChapterFakeReview?>
        get() = _nextReviewLiveData

    /**
     * Loads the chapter review of [chapterUid], the chapter after the one shown: the stored one
     * at once, then the one synced from the server. A uid that is no real chapter (none after the
     * last) gives null. With refreshMode a stored review is not shown before the sync.
     */
    fun loadNextChapterReview(bookId: String, chapterUid: Int, refreshMode: Boolean) {
        // Any negative uid, Int.MIN_VALUE included, posts null at once.
        if (chapterUid == Int.MIN_VALUE || chapterUid < 0) {
            _nextReviewLiveData.postValue(null)
            return
        }
        val reviewListService = WRKotlinService.of(BookReviewListService::class.java)
        // The stored review is read first and shown unless refreshMode is set. The sync then runs
        // and the store is read again, so the last value reflects the sync. Example: stored A,
        // synced B gives observers A then B; with refreshMode, only B. A failed sync keeps what
        // was posted and only logs.
        Observable.fromCallable { reviewListService.getChapterFakeReview(bookId, chapterUid) }
                .subscribeOn(WRSchedulers.background())
                .doOnNext { stored ->
                    if (!refreshMode && stored != null) {
                        _nextReviewLiveData.postValue(stored)
                    }
                }
                .flatMap { reviewListService.syncChapterReview(bookId, chapterUid) }
                .map { reviewListService.getChapterFakeReview(bookId, chapterUid) }
                .subscribe({ review ->
                    _nextReviewLiveData.postValue(review)
                }, { error ->
                    WRLog.log(Log.ERROR, loggerTag, "loadNextChapterReview failed bookId:$bookId chapterUid:$chapterUid", error)
                })
    }

    /**
     * Remembered by loadShareCount so updateShareCount knows which chapter to write.
     */
    private var shareCountBookId = ""
    private var shareCountChapterUid = Int.MIN_VALUE
    private val _chapterShareCountLiveData = MutableLiveData<Int>()

    /** How often the chapter whose share count was last loaded has been shared. */
    val chapterShareCountLiveData: LiveData<Int>
        get() = _chapterShareCountLiveData

    /** Loads the stored share count of the chapter (0 when its chapter review is not stored). */
    fun loadShareCount(bookId: String, chapterUid: Int) {
        shareCountBookId = bookId
        shareCountChapterUid = chapterUid
        // A chapter review that is not stored gives 0.
        Observable.fromCallable {
            WRKotlinService.of(BookReviewListService::class.java).getChapterFakeReview(bookId, chapterUid)?.shareCount ?: 0
        }.subscribeOn(WRSchedulers.background())
                .subscribe({ _chapterShareCountLiveData.postValue(it) }, { error ->
                    WRLog.log(Log.ERROR, loggerTag, "loadShareCount failed", error)
                })
    }

    /** Stores a new share count for the chapter loaded by loadShareCount. */
    fun updateShareCount(shareCount: Int) {
        val bookId = shareCountBookId
        val chapterUid = shareCountChapterUid
        // Does nothing until loadShareCount has set a non-empty bookId.
        if (bookId.isEmpty()) {
            return
        }
        // Posts the new count before storing it, so observers get it even if the store write then
        // fails.
        _chapterShareCountLiveData.postValue(shareCount)
        Observable.fromCallable {
            WRKotlinService.of(BookReviewListService::class.java).updateShareChapterCount(bookId, chapterUid, shareCount)
        }.subscribeOn(WRSchedulers.background())
                .subscribe({}, { error -> WRLog.log(Log.ERROR, loggerTag, "updateShareCount failed", error) })
    }
}
