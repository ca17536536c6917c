/*
 * Keeps underline and review data for the open book's chapters and turns it into per-page UI
 * underlines for the reader. refreshReview loads a chapter's underlines in the background into
 * chapterData and posts them. postPageData then keeps the underlines that touch one page by
 * converting the page's UI character interval to data positions through mReaderCursor. Reviews
 * under a single underline range sit in a small cache keyed by book id, chapter uid and range;
 * they are filled from local storage or the network and marked dirty for lazy refresh.
 * init(bookId, cursor, config) must run before any method that reads mReaderCursor or mConfig,
 * since both are lateinit.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.SparseArray
import android.util.SparseIntArray

import androidx.lifecycle.LiveData

import com.alibaba.fastjson.JSON
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.primitives.Ints
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.bookreviewlistservice.model.BookReviewListService
import com.tencent.calvaza.bookreviewlistservice.model.WonderfulBookChapterReviewList
import com.tencent.calvaza.bookservice.domain.RangedUnderLine
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.review.model.domain.ReviewContent
import com.tencent.calvaza.kvDomain.generate.KVUnderLine
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.customize.RemoteUnderLine
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.extra.ReviewAction
import com.tencent.calvaza.reader.container.extra.UnderLineReview
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.AddReviewBuilderInterface
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.util.Machine
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * Chapter data are lists of RangedUnderLine and page data are lists of UIUnderLine; the
 * ReviewAction overrides are the entry points the reader calls.
 */
class ReviewViewModel(application: Application) : BookChapterPageViewModel<RangedUnderLine, UIUnderLine>(application, false), ReviewAction {

    /**
     * Written together by addEmphasis with the chapter uid, range and review id passed there.
     */
    private var emphasisChapterUid: Int = 0
    private var quoteRange: String? = null
    private var quoteReviewId: String? = null

    /**
     * Fake chapter reviews by chapter uid, filled by syncChapterReview and, for upload books,
     * created lazily in getChapterReview.
     */
    private val mChapterLike: SparseArray<ChapterFakeReview?> = SparseArray()
    /**
     * Comment totals by chapter uid, written by refreshChapterComment; an unknown uid reads as 0.
     */
    private val mChapterComment: SparseIntArray = SparseIntArray()

    /**
     * Holds at most two entries, so moving to a third range can evict an earlier one; the next
     * getUnderLineReview for it then reloads from local storage.
     */
    private val underLineReviewCache: Cache<String, UnderLineReview> = CacheBuilder.newBuilder().maximumSize(2L).build()

    /**
     * Set only in init; reading either before init throws UninitializedPropertyAccessException.
     */
    lateinit var mReaderCursor: WRReaderCursor
    lateinit var mConfig: ReadConfigInterface

    /**
     * Marks book+chapter+range keys whose reviews were already requested by
     * preloadUnderLineReview; entries expire 15 minutes after writing, after which the range can
     * be preloaded again.
     */
    val preloadUnderlineCache: Cache<String, Boolean> = CacheBuilder.newBuilder().expireAfterWrite(15, TimeUnit.MINUTES).build()

    /**
     * Parses str as an int, falling back to i, subtracts i, maps the result from HTML to text
     * offset and adds the chapter prefix length; e.g. i = 0 and "120" gives html2txt(120) +
     * prefix, while an unparsable string gives html2txt(0) + prefix.
     */
    private fun dataPos2UiPosInChar(chapterIndex: ChapterIndexInterface, str: String?, i: Int = 0): Int {
        return chapterIndex.html2txt((Ints.tryParse(str) ?: i) - i) + chapterIndex.prefixLengthInChar
    }

    // ui --> data
    fun uiPos2dataPosInChar(chapterUid: Int, uiPos: Int) = mReaderCursor.uiPos2dataPosInChar(chapterUid, uiPos)

    // data --> ui
    fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int) = mReaderCursor.dataPos2UiPosInChar(chapterUid, dataPos)

    /**
     * Builds the subscriber for refreshReview; on error only a log is written, so the chapter
     * keeps its previous underlines.
     */
    private fun getRefreshReviewSubscriber(chapterUid: Int): Subscriber<List<RangedUnderLine>> {
        return object : Subscriber<List<RangedUnderLine>>() {
            override fun onCompleted() {
            }

            override fun onError(th: Throwable?) {
                WRLog.log(3, TAG, "refreshReview fail:$th")
            }

            override fun onNext(underLineList: List<RangedUnderLine>) {
                // If chapterData is null the put is skipped, but postChapterData still runs.
                chapterData?.put(chapterUid, underLineList.toMutableList())
                postChapterData(chapterUid)
            }
        }
    }

    // data --> ui
    override fun postPageData(chapterUid: Int, pageNum: Int, liveData: MutableDirtyLiveData<List<UIUnderLine>>) {
        // The second interval element is treated as exclusive, so an interval of [100, 250]
        // converts UI positions 100 and 249 into the data range searched below.
        val pageInterval = mReaderCursor.pageInterval(pageNum)
        val chapterIndex = mReaderCursor.getChapterIndex(chapterUid)
        val underLineList = chapterData?.get(chapterUid)
        val pageType = mReaderCursor.getPageStatus(pageNum)
        // Posting null when the chapter index or the underline list is missing lets the page clear
        // its previous underlines.
        if (chapterIndex == null || underLineList.isNullOrEmpty()) {
            liveData.postValue(null)
        } else {
            val accountVidStr = AccountManager.getInstance().getCurrentLoginAccountVid()
            val startPos = pageInterval[0]
            val endPos = pageInterval[1] - 1
            // The page bounds are converted on the calling thread; only the per-underline
            // filtering runs in the background.
            val uiPos2dataStart = uiPos2dataPosInChar(chapterUid, startPos)
            val uiPos2dataEnd = uiPos2dataPosInChar(chapterUid, endPos)
            val isShowOrigin = TranslateHelper.showingTranslateMode(mReaderCursor.book)
            Observable.fromCallable {
                val uiUnderLines = ArrayList<UIUnderLine>()
                underLineList?.forEach {
                    if (it != null) {
                        // parseRange fills rangeStart and rangeEnd from the stored range before
                        // they are compared.
                        it.parseRange()
                        val dataStart = it.rangeStart
                        val dataEnd = it.rangeEnd
                        // An underline is kept when its start or its end falls inside the page's
                        // data range; e.g. with a page of 300..600, an underline 250..320 is kept
                        // because its end lies inside.
                        if ((uiPos2dataStart <= dataStart && dataStart <= uiPos2dataEnd) || (uiPos2dataStart <= dataEnd && dataEnd <= uiPos2dataEnd)) {
                            // 当前页存在的数据
                            val sUiStart = dataPos2UiPosInChar(chapterUid, dataStart)
                            val sUiEnd = dataPos2UiPosInChar(chapterUid, dataEnd)
                            val uiUnderLine = UIUnderLine(sUiStart, sUiEnd).apply {
                                score = it.score
                                type = it.type
                                count = it.count
                                // A translated range string is used when one exists for the
                                // current translate mode, otherwise the raw range.
                                range = it.getTranslateRangeString(isShowOrigin) ?: it.range
                                // htmlStart and htmlEnd keep the data positions;
                                // preloadUnderLineReview compares chapter underlines against
                                // htmlStart.
                                htmlStart = it.rangeStart
                                htmlEnd = it.rangeEnd
                                this.chapterUid = chapterUid
                            }
                            uiUnderLines.add(uiUnderLine)
                        }
                    }
                }
                uiUnderLines
            }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { liveData.postValue(null) }
                .onErrorResumeNext(Observable.empty())
                .subscribe { liveData.postValue(it) }
        }
    }

    fun init(bookId: String, readerCursor: WRReaderCursor, readConfig: ReadConfigInterface) {
        // The base init with the book id runs first, then the cursor and config are stored.
        init(bookId)
        mReaderCursor = readerCursor
        mConfig = readConfig
    }

    fun addEmphasis(chapterUid: Int, range: String?, reviewId: String?) {
        emphasisChapterUid = chapterUid
        quoteRange = range
        quoteReviewId = reviewId
    }

    override fun editReview(reviewId: String, canOffline: Boolean, editAction: (review: ReviewWithExtra) -> Unit, succAction: () -> Unit, failAction: (throwable: Throwable) -> Unit) {
        // After the edit finishes, the review's chapter is refreshed; a missing or non-numeric
        // chapterUid is passed on as Int.MIN_VALUE.
        val onFinishSub: (review: ReviewWithExtra?) -> Unit = {
            val toInt = it?.chapterUid?.toIntOrNull() ?: Int.MIN_VALUE
            refreshChapterData(toInt)
        }
        WRKotlinService.of<SingleReviewService>()
            .editReview(reviewId, canOffline, editAction, { succAction() }, failAction, onFinishSub)
    }

    override fun getChapterComment(chapterUid: Int): Int {
        // SparseIntArray.get returns 0 for a chapter whose count was never loaded.
        return mChapterComment.get(chapterUid)
    }

    override fun getChapterReview(chapterUid: Int): ChapterFakeReview? {
        var chapterLike = mChapterLike.get(chapterUid)
        // Upload books get a locally built fake review, cached so it is built once per chapter;
        // for other books the result stays null until syncChapterReview stores one.
        if (chapterLike == null && mIsUploadBook) {
            chapterLike = ReviewHelper.createUploadBookChapterFakeReview(mBookId, chapterUid)
            mChapterLike.put(chapterUid, chapterLike)
        }
        return chapterLike
    }

    override fun getChapterReviews(chapterUid: Int): LiveData<List<RangedReview>>? {
        return super.getChapterReviews(chapterUid)
    }

    override fun getPageChapterReview(chapterUid: Int, pageNum: Int): LiveData<List<UIUnderLine>>? {
        return getPageData(chapterUid, pageNum)
    }

    /**
     * The key concatenates book id, chapter uid and range, the same form used by
     * syncUnderLineReview.
     */
    override fun getUnderLineReview(chapterUid: Int, range: String): UnderLineReview? {
        val cacheKey = mBookId + chapterUid + range
        var underLineReview = underLineReviewCache.getIfPresent(cacheKey)
        if (underLineReview != null) {
            // A dirty entry refetches every cached review by id and replaces each one found,
            // keeping the list order and keeping reviews the service did not return, then clears
            // the flag.
            if (underLineReview.dirty) {
                val reviews = underLineReview.reviews.toMutableList()
                val freshReviewMap = WRKotlinService.of<SingleReviewService>()
                    .getUnderLineReviews(underLineReview.reviews.map { it.reviewId })
                    .associateBy { it.reviewId }
                for ((index, review) in reviews.withIndex()) {
                    val replace = freshReviewMap[review.reviewId] ?: review
                    reviews[index] = replace
                }
                underLineReview.reviews = reviews
                underLineReview.dirty = false
            }
            // An empty cached list sets hasMore to 1 so the caller still asks for more.
            if (underLineReview.reviews.isEmpty()) {
                underLineReview.hasMore = 1
            }
        } else {
            // On a cache miss the pair's first value is the max index and the second is the review
            // list, both read from local storage.
            val pair = WRKotlinService.of<BookReviewListService>().getUnderLineReviewFromLocal(mBookId, chapterUid, range)
            underLineReview = UnderLineReview().apply {
                reviews = pair.second
                maxIdx = pair.first
            }
            underLineReviewCache.put(cacheKey, underLineReview)
        }
        return underLineReview
    }

    /**
     * Only flags the entries; the actual refetch happens lazily on the next getUnderLineReview for
     * each range.
     */
    override fun invalidateUnderLineReview() {
        underLineReviewCache.asMap().values.forEach {
            it.dirty = true
        }
    }

    /**
     * The branch is picked by the input: a blank range with chapterUid Int.MIN_VALUE adds a
     * standalone recommendation; no pencil note, empty content and non-empty abs adds a plain
     * digest; anything else adds a review on the range with its content and optional pencil note.
     */
    override fun newReview(chapterUid: Int, chapterIdx: Int, chapterTitle: String, range: String, content: String, contextAbstract: String,
                           abs: String, secretType: Int, atUserVids: List<String>?, topicRanges: List<String>?,
                           star: Int, htmlContent: String, requestId: String, translate: CSS.WrTranslate?,
                           shareToGroup: Boolean, pencilNode: PencilNote?): Review {
        val addBuilder: AddReviewBuilderInterface = AddReviewBuilder().setBookId(mBookId)
        addBuilder.setTranslate(translate?.value())
        val review: Review
        when {
            // 输入想法（没有选择原文）
            range.isBlank() && chapterUid == Int.MIN_VALUE -> {
                addBuilder.setContent(content).setStar(star).setSecretType(secretType).setHtmlContent(htmlContent)
                review = WRKotlinService.of<SingleReviewService>().addRecommend(addBuilder, requestId)
            }
            // 标记划线（没有想法）
            pencilNode == null && content.isEmpty() && abs.isNotEmpty() -> {
                addBuilder.setChapterUid(chapterUid)
                    .setChapterIdx(chapterIdx)
                    .setChapterTitle(chapterTitle)
                    .setRange(range)
                    .setAbs(abs)
                    .setHtmlContent(htmlContent)
                review = WRKotlinService.of<SingleReviewService>().addDigest(addBuilder, requestId)
            }
            // 标记划线（有评论）
            else -> {
                addBuilder.setChapterUid(chapterUid).setChapterIdx(chapterIdx).setChapterTitle(chapterTitle).setRange(range).setContextAbstract(contextAbstract)
                    .setContent(content).setAbs(abs).setSecretType(secretType).setHtmlContent(htmlContent).setPencilNote(pencilNode?.let {JSON.toJSONString(it) })
                review = WRKotlinService.of<SingleReviewService>().addReview(addBuilder, requestId)
            }
        }
        // Runs for every branch, including the recommendation case, where chapterUid is
        // Int.MIN_VALUE.
        refreshChapterData(chapterUid)
        return review
    }

    override fun notifyPageChanged() {
        setDirty()
    }

    // 预加载本页划线的评论
    override fun preloadUnderLineReview(chapterUid: Int, pageUnderLine: PageUnitUnderLine) {
        val bookExtra = mReaderCursor.bookExtra
        // Nothing is preloaded when the book's extra says reviews are hidden or when no book extra
        // is loaded.
        if (bookExtra != null && !BookHelper.isHideReview(bookExtra)) {
            GlobalScope.launch {
                if (pageUnderLine.underLines == null || pageUnderLine.underLines!!.isEmpty()) {
                    return@launch
                }
                val translateMode =TranslateHelper.showingTranslateMode(mReaderCursor.book)
                // If the page's last underline was already requested, the whole page is taken as
                // preloaded and skipped.
                if (null != preloadUnderlineCache.getIfPresent(mBookId + chapterUid + pageUnderLine.underLines!!.last().range)) {
                    return@launch
                }
                val list = chapterData?.get(chapterUid)
                // Without chapter data only the page's own non-bookmark ranges are used; with it,
                // non-bookmark chapter underlines from the page's first htmlStart onward are
                // taken, up to 20 on a tablet or 10 otherwise, which can reach past the page.
                val rangeList: List<String?> = if (null == list) {
                    pageUnderLine.underLines!!
                        .asSequence()
                        .filter { it.type != UnderLineType.BOOKMARK.ordinal }
                        .map { it.range }
                        .toList()
                } else {
                    list
                        .asSequence()
                        .filter { it != null && it.type != UnderLineType.BOOKMARK.ordinal }
                        .filter { it != null && it.rangeStart >= pageUnderLine.underLines!!.first().htmlStart }
                        .map { it?.getTranslateRangeString(translateMode) ?: it?.rangeString }
                        .take(if (Machine.isTablet(WRApplicationContext.sharedContext())) 20 else 10)
                        .toList()
                }
                // Ranges still in preloadUnderlineCache are dropped; e.g. 10 candidates with 3
                // already cached leave 7 to request.
                val finalList = rangeList.filter { underRange ->
                    null == preloadUnderlineCache.getIfPresent(mBookId + chapterUid + underRange)
                }
                val preloadReviewCount = if (Machine.isTablet(WRApplicationContext.sharedContext())) 10 else 5
                val localUnderLineList = finalList.map { underLineString ->
                    preloadUnderlineCache.put(mBookId + chapterUid + underLineString, true)
                    RemoteUnderLine().apply {
                        // A null range leaves the RemoteUnderLine at its defaults.
                        underLineString?.let {
                            this.range = underLineString
                            this.count = preloadReviewCount
                            synckey = KVUnderLine(mBookId, chapterUid, underLineString).synckey
                        }
                    }
                }.toList()
                // Fire-and-forget: errors are swallowed and the result is not used here.
                if (localUnderLineList.isNotEmpty()) {
                    WRKotlinService.of<BookReviewListService>()
                        .preloadBookUnderLineReviews(mBookId, chapterUid, localUnderLineList)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe()
                }
            }
        }
    }

    override fun refreshChapterCommentCount(chapterUid: Int) {
        refreshChapterComment(chapterUid)
    }

    override fun refreshChapterData(chapterUid: Int) {
        refreshReview(chapterUid)
    }

    // 刷新当前章节的数据
    override fun refreshReview(chapterUid: Int) {
        // Reads the chapter's underlines in the background and delivers them on the main thread to
        // the subscriber that stores and posts them.
        Observable.fromCallable { ServiceHolder.bookService().getBookChapterUnderLines(mBookId, chapterUid) }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getRefreshReviewSubscriber(chapterUid))
    }

    override fun setDirty() {
        markPageDirty()
    }

    override fun syncChapterReview(chapterUid: Int) {
        ServiceHolder.bookReviewListService()
            .syncChapterReview(mBookId, chapterUid)
            .onErrorResumeNext(Observable.just(false))
            .map { ServiceHolder.bookReviewListService().getChapterFakeReview(mBookId, chapterUid) }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it?.let { mChapterLike.put(it.chapterUid, it) } }, { WRLog.log(6, TAG, "syncChapterReview failed", it) })
    }

    override fun syncChapterReviewList(chapterUid: Int) {
        ServiceHolder.bookService()
            .syncBookChapterUnderLines(mBookId, chapterUid)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                WRLog.log(4, TAG, "syncChapterReviewList res:$it")
                // After the sync the chapter is re-read from local storage so pages show the
                // synced underlines.
                refreshReview(chapterUid)
            }, {
                WRLog.log(6, TAG, "syncChapterReviewList failed", it)
            })
    }

    override fun syncFriendReviewList() {
        ServiceHolder.bookReviewListService()
            .syncFriendsBookReviewList(mBookId)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                WRLog.log(4, TAG, "syncFriendReviewList:${it.totalCount}")
                // The current chapter is refreshed unless the config is only-read and no friend
                // review came back.
                if (!mConfig.isOnlyRead || it.totalCount > 0) {
                    refreshReview(mReaderCursor.viewContainer().currentChapterUid)
                }
            }, {
                WRLog.log(6, TAG, "syncFriendReviewList failed", it)
            })
    }

    override fun syncUnderLineReview(syncNew: Boolean, chapterUid: Int, range: String): Observable<UnderLineReview>? {
        val cacheKey = mBookId + chapterUid + range
        // Reads as: a fresh object when syncNew, else the cached entry or a fresh one.
        val underLineReview = if (syncNew) UnderLineReview() else underLineReviewCache.getIfPresent(cacheKey) ?: UnderLineReview()
        val listSize = underLineReview.reviews.size
        val maxIdx = underLineReview.maxIdx
        val remoteUnderLine = RemoteUnderLine().apply {
            this.range = range
            this.count = 10 // 默认加载数量
            // syncNew starts from the stored sync key; otherwise an empty list loads from sync key
            // 0 and a non-empty one continues from its maxIdx.
            if (syncNew) {
                this.synckey = KVUnderLine(mBookId, chapterUid, range).synckey
            } else {
                if (listSize == 0) {
                    this.synckey = 0
                } else {
                    this.maxIdx = maxIdx
                }
            }
        }
        return WRKotlinService.of<BookReviewListService>()
            .loadUnderLineReview(mBookId, chapterUid, remoteUnderLine)
            .map { it ->
                val reviewContents = ArrayList<ReviewContent>()
                it.pageReviews.forEach {
                    it.review?.let {
                        reviewContents.add(it)
                    }
                }
                // New reviews are appended to the existing object, which may be the cached
                // instance itself, and hasMore and maxIdx are taken from the response.
                underLineReview.reviews = underLineReview.reviews + reviewContents
                underLineReview.hasMore = it.hasMore
                underLineReview.maxIdx = it.maxIdx
                underLineReview
            }
            .doOnNext {
                // Results are cached except when a syncNew load came back empty, so an empty fresh
                // sync does not replace a cached list.
                if (((!syncNew) || it.reviews.isNotEmpty())) {
                    underLineReviewCache.put(cacheKey, it)
                }
            }
    }
    private fun refreshChapterComment(chapterUid: Int) {
        // Failures end the stream empty, leaving the chapter's previous count unchanged.
        Observable.fromCallable { ((WRKotlinService.of<ListInfoService>()).getListInfo(WonderfulBookChapterReviewList.generateListInfoId(mBookId, chapterUid))) }
            .onErrorResumeNext(Observable.empty())
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A response without extraData stores 0 as the chapter's count.
                mChapterComment.put(chapterUid, it.extraData?.chapterTotalCount ?: 0)
            }
    }
}
