/*
 * Turns comic chapters into the flat list of reader pages and keeps per-chapter review observers.
 * loadChapterInfo runs on the background scheduler and asks createChapterPages for each chapter
 * uid in order. createChapterPages picks sold-out, preview, buy, error or content pages from the
 * book's pricing state. Content becomes image pages plus one closing review page, numbered from
 * the cursor's start index for that chapter. Previews must be stored with addChapterPreview before
 * a load with needPreview set, or that chapter becomes an error page; syncChapterReview sends
 * ready review pages to onComicReviewReady.
 */
package com.tencent.calvaza.comic.domain

import android.database.DataSetObserver
import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.comic.ComicUrls
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.extra.ComicReviewAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import rx.Observable

class ComicSources(private val mBook: Book, private val cursor: ComicReaderCursor) {

    companion object {
        private val TAG = ComicSources::class.java.simpleName
    }

    /**
     * Keyed by chapter uid; an entry here makes syncChapterReview skip that uid, and removing it
     * lets the next call register a new observer and sync again.
     */
    private val mComicObservers = HashMap<Int, DataSetObserver>()
    /**
     * Previews keyed by chapter uid and read by createPreviewPage; adding again for the same uid
     * replaces the earlier preview.
     */
    private val mChapterPreview = mutableMapOf<Int, ComicChapterPreview>()

    /**
     * Called with the chapter uid and its review page, only after the review page's chapterReview
     * has been checked to match that uid.
     */
    var onComicReviewReady: ((Int, ReaderPage.ReviewPage) -> Unit)? = null

    var topReviews: List<Review>? = null
    /**
     * Set only by loadInterestBookList, and only with a list whose data is non-empty.
     */
    var interestBookList: InterestBookList? = null
        private set

    /**
     * Synchronized so the lookup and the put on the observer map happen as one step, and repeated
     * calls for the same uid do nothing. The observer is registered before syncChapterReviewList
     * runs so the change raised by that sync can reach it.
     */
    @Synchronized
    fun syncChapterReview(chapterUid: Int, comicReviewAction: ComicReviewAction) {
        val observer = mComicObservers.get(chapterUid)
        if (observer == null) {
            val newObserver = object : DataSetObserver() {
                // Int.MIN_VALUE marks the uid as not yet set; onChanged ignores changes until
                // apply sets it.
                var uid = Int.MIN_VALUE

                override fun onChanged() {
                    // Takes the first item of UI data index 0 from the chapter's review list; a
                    // null anywhere in the chain ends with no callback.
                    val pageUIData = comicReviewAction
                            .getChapterReviews(uid)
                            ?.getUIData(0)
                            ?.getOrNull(0)
                            ?.let { it as ReaderPage.ReviewPage }
                    pageUIData?.apply {
                        val localChapterReview = chapterReview
                        // Drops review pages with no chapter review or one from another chapter.
                        if (uid != Int.MIN_VALUE && localChapterReview != null && localChapterReview.chapterUid == uid) {
                            onComicReviewReady?.invoke(uid, this)
                        }
                    }
                }
            }.apply {
                this.uid = chapterUid
            }
            mComicObservers.put(chapterUid, newObserver)
            // When the chapter has no review list, no observer is registered, though the map entry
            // is still stored.
            comicReviewAction
                    .getChapterReviews(chapterUid)
                    ?.registerObserver(newObserver)
            comicReviewAction.syncChapterReviewList(chapterUid)
        }
    }

    fun clearReviewObs() {
        mComicObservers.clear()
    }

    fun clearReviewObs(uid: Int) {
        if (mComicObservers.containsKey(uid)) {
            mComicObservers.remove(uid)
        }
    }

    fun addChapterPreview(chapterUid: Int, preview: ComicChapterPreview) {
        mChapterPreview[chapterUid] = preview
    }

    fun getChapterPreview(chapterUid: Int): ComicChapterPreview? {
        return mChapterPreview[chapterUid]
    }

    /**
     * Only the chapter equal to chapterUid gets local review data. chapterUids must not be empty,
     * because the log reads its first element. Pages are joined in input order: with chapterUids
     * [3, 4] and chapter 3 holding 10 images, the list starts with 11 pages for chapter 3.
     */
    fun loadChapterInfo(chapterUid: Int, chapterUids: List<Int>, needPreview: Boolean): Observable<List<ReaderPage>> {
        return Observable.fromCallable<List<ReaderPage>> {
            val pages = mutableListOf<ReaderPage>()
            for (uid in chapterUids) {
                pages.addAll(createChapterPages(uid, chapterUid, needPreview))
            }
            WRLog.log(Log.DEBUG, TAG, "load ${chapterUids.size} chapters " +
                    "[${chapterUids[0]}~${chapterUids[chapterUids.size - 1]}], ${pages.size} pages")
            return@fromCallable pages
        }.subscribeOn(WRSchedulers.background())
    }

    /**
     * The filter drops a null result or empty data, so neither the field nor subscribers see an
     * empty list.
     */
    fun loadInterestBookList(): Observable<InterestBookList> {
        return WRKotlinService.of<BookService>().getPromoteBookList(cursor.bookId)
                .filter { !it?.data.isNullOrEmpty() }
                .doOnNext {
                    interestBookList = it
                }
    }

    /**
     * Paid chapters in books without free reading become a sold-out page first, then preview
     * pages, then a buy page. Other chapters load their content. An unknown chapter uid gives an
     * empty list.
     */
    private fun createChapterPages(chapterUid: Int, curChapterUid: Int, preview: Boolean): List<ReaderPage> {
        val pages = mutableListOf<ReaderPage>()
        val comicService = WRKotlinService.of<ComicService>()
        val chapterService = WRKotlinService.of<ChapterService>()
        val bookId = mBook.bookId
        chapterService.getChapter(bookId, chapterUid)?.let { chapter ->
            if (!MemberShipPresenter.canBookFreeReading(mBook) && BookHelper.isChapterCostMoney(mBook, chapter)) {
                if (BookHelper.isSoldOut(mBook)) {
                    pages.add(createSoldoutPage(chapter))
                } else if (preview) {
                    pages.addAll(createPreviewPage(chapter))
                } else {
                    pages.add(createBuyPage(chapter))
                }
            } else {
                try {
                    //这里是加载所有已购章节
                    val comicData = comicService.loadChapterContent(mBook.bookId, chapter)
                    pages.addAll(convertChapterToReaderPage(chapter, comicData, chapter.chapterUid == curChapterUid))
                } catch (e: Exception) {
                    // Both branches log and end with a single error page; they differ only in
                    // which log they use.
                    if (e is IllegalStateException) {
                        WeTeX.WTLog.assertLog(TAG, "load chapter error0", e)
                    } else {
                        WRLog.log(Log.ERROR, TAG, "load chapter error1", e)
                    }
                    pages.add(createErrorPage(chapter))
                }
            }
        }
        return pages
    }

    /**
     * 获取本地的评论相关数据，并与数据绑定
     */
    private fun getLocalReviewPage(chapterUid: Int):ReaderPage.ReviewPage {
        // Builds the review page from local data only: reviews are copied into ReviewWithExtra,
        // newest createTime first, and totalCount is the local list size.
        val reviewPage =  ReaderPage.ReviewPage()
        reviewPage.chapterReview =WRKotlinService.of<BookReviewListService>().getChapterFakeReview(mBook.bookId, chapterUid)

        reviewPage.reviews = WRKotlinService.of<ReviewListService>()
                .getReviewListInBookChapter(mBook.bookId, chapterUid).toList().map {
                    ReviewWithExtra().apply { cloneFrom(it) }
                }
                .sortedByDescending { it.createTime }
        reviewPage.totalCount = reviewPage.reviews.size
        return reviewPage
    }

    /**
     * page counts from 0 within the chapter; pageIdx starts at the cursor's start index for the
     * chapter, or 0. With start 20 and 3 images, images get pageIdx 20 to 22 and chapterPage 0 to
     * 2, and the review page gets 23 and 3.
     */
    private fun convertChapterToReaderPage(chapter: Chapter, data: ComicChapterData, needReview:Boolean): List<ReaderPage> {
        val pages = mutableListOf<ReaderPage>()
        var page = 0
        var pageIdx = (cursor.getChapterIndex(chapter.chapterUid)?.startPageIndex) ?: 0
        data.pages.forEach {
            val readerPage = ReaderPage(ReaderPage.TYPE_IMAGE, chapter).apply {
                comicImage = it
                chapterPage = page++
                this.pageIdx = pageIdx++
            }
            pages.add(readerPage)
        }

        // 生成评论页面
        val reviewPage = ReaderPage(ReaderPage.TYPE_REVIEW, chapter).apply {
            this.pageIdx = pageIdx++
            this.chapterPage = page++
            if( needReview ) {
                this.reviewPage = getLocalReviewPage(chapter.chapterUid)
            }
        }
        pages.add(reviewPage)

        return pages
    }


    /**
     * A locked chapter becomes one cover-type page at the chapter's start index.
     */
    private fun createBuyPage(chapter: Chapter): ReaderPage {
        val pageIdx = cursor.getChapterIndex(chapter.chapterUid)?.startPageIndex ?: 0
        return ReaderPage(ReaderPage.TYPE_COVER, chapter).apply {
            this.pageIdx = pageIdx
        }
    }

    private fun createPreviewPage(chapter: Chapter): List<ReaderPage> {
        // Unlike the other builders, pageIdx equals the index inside the preview, so 3 preview
        // images get pageIdx 0, 1 and 2. Empty image urls are filled from ComicUrls.getPreview for
        // that index. A preview whose pages list is null gives an empty list.
        val bookId = chapter.bookId!!
        val chapterUid = chapter.chapterUid
        val preview = getChapterPreview(chapterUid)
        val previewPages = arrayListOf<ReaderPage>()
        if (preview != null) {
            (0 until (preview.pages?.size ?: 0)).forEach {
                val image = preview.pages!![it].apply {
                    if (url.isEmpty()) {
                        url = ComicUrls.getPreview(bookId, chapterUid, it)
                    }
                }
                previewPages += ReaderPage(ReaderPage.TYPE_IMAGE, chapter).apply {
                    comicImage = image
                    chapterPage = it
                    pageIdx = it
                }
            }
        } else {
            // With no stored preview for the chapter, a single error page stands in.
            previewPages.add(createErrorPage(chapter))
        }
        return previewPages
    }

    private fun createSoldoutPage(chapter: Chapter): ReaderPage {
        val pageIdx = cursor.getChapterIndex(chapter.chapterUid)?.startPageIndex ?: 0
        return ReaderPage(ReaderPage.TYPE_SOLDOUT, chapter).apply {
            this.pageIdx = pageIdx
        }
    }

    private fun createErrorPage(chapter: Chapter): ReaderPage {
        val pageIdx = cursor.getChapterIndex(chapter.chapterUid)?.startPageIndex ?: 0
        return ReaderPage(ReaderPage.TYPE_ERROR, chapter).apply {
            this.pageIdx = pageIdx
        }
    }
}
