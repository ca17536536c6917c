/*
 * Fetches a book's article review list from the network, saves it through ReviewListService, and
 * reads reviews back from a local SQLite cache; all other list calls are delegated to the supplied
 * BaseArticleService. The network path does a full first-page load when the list info's synckey is
 * zero or less. Otherwise it does an incremental sync bounded by create times taken from the
 * cache. Both paths refresh the shelf item first if the book is on the user's shelf. Each fetched
 * result is stamped with the book id and, where set, the offset for the next page.
 */
package com.tencent.calvaza.article

import com.tencent.calvaza.article.model.ArticleBookReviewList
import com.tencent.calvaza.article.model.BaseArticleService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra

import moai.rx.TransformerShareTo

import rx.Observable

class ArticleService(impl: BaseArticleService) : CalvaZaKotlinService(), BaseArticleService by impl {

    /**
     * The cache is built on the sqliteHelper inherited from CalvaZaKotlinService, so it reads the
     * same database the base service uses.
     */
    private val cache = ArticleSqliteHelper(sqliteHelper)

    private fun LoadArticleBookReviewList(bookId: String): Observable<ArticleBookReviewList> {
        return WRKotlinService.of(ShelfService::class.java).isBookInMyShelfAsync(bookId).flatMap { isShelfBook ->

            if (isShelfBook) {
                WRKotlinService.of(ShelfService::class.java).updateShelfItem(bookId)
            }

            // The first page is fixed at 10 items, and the last argument is 1 for a shelf book and
            // 0 otherwise. The offset is set to 10 so the next page starts right after this one.
            loadArticleBookReviewList(bookId, 10, if (isShelfBook) 1 else 0).map {
                it.bookId = bookId
                it.offset = 10
                it
            }
        }
    }

    private fun LoadMoreArticleBookReviewList(bookId: String, offset: Int): Observable<ArticleBookReviewList> {
        // The page size is 10 for books BookHelper treats as MP article books and 20 otherwise.
        // For example, offset 20 with count 20 stores a next offset of 40.
        val count = if (BookHelper.isMPArticleBook(WRKotlinService.of(BookService::class.java).getBook(bookId))) {
            10
        } else {
            20
        }

        return loadMoreArticleBookReviewList(bookId, offset, count).map {
            it.bookId = bookId
            it.offset = offset + count
            it
        }
    }

    private fun SyncArticleBookReviewList(bookId: String,
                                          createTime: Long,
                                          listInfo: ListInfo,
                                          maxIndex: Long): Observable<ArticleBookReviewList> {
        return WRKotlinService.of(ShelfService::class.java).isBookInMyShelfAsync(bookId).flatMap { isShelfBook ->
            if (isShelfBook) {
                WRKotlinService.of(ShelfService::class.java).updateShelfItem(bookId)
            }

            val count = if (BookHelper.isMPArticleBook(WRKotlinService.of(BookService::class.java).getBook(bookId))) {
                10
            } else {
                20
            }

            synArticleBookReviewList(bookId, count, createTime, listInfo.synckey, maxIndex, if (isShelfBook) 1 else 0).map {
                it.bookId = bookId
                // The offset is reset to one page (count) only when the result clears the whole
                // list; otherwise it is left as the result carried it.
                if (it.isClearAll) {
                    it.offset = count
                }
                it
            }
        }
    }

    fun getArticleBookReviewListFromDB(bookId: String, count: Int): List<ReviewWithExtra> {
        return cache.getArticleBookReviewCreateTime(bookId, count)
    }

    fun articleBookReviewListLoadMore(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        // The row count is read when the call is subscribed to. If the cache already holds at
        // least count rows, the network is skipped. Otherwise one more page is fetched from the
        // stored offset (0 when extraData is null) and saved. The cache is then re-read whether or
        // not the save changed anything.
        return Observable.fromCallable { cache.getArticleBookReviewListCount(bookId) }
                .flatMap { listCount ->
                    if (listCount >= count) {
                        Observable.just(getArticleBookReviewListFromDB(bookId, count))
                    } else {
                        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(ArticleBookReviewList.generateListInfoId(bookId))
                        LoadMoreArticleBookReviewList(bookId, listInfo.extraData?.offset ?: 0)
                                .map {
                                    val reviewListResult = WRKotlinService.of(ReviewListService::class.java).saveReviewList(it)
                                    reviewListResult.isDataChanged || reviewListResult.isNewData
                                }
                                .flatMap { changedOrNew ->
                                    return@flatMap Observable.just(getArticleBookReviewListFromDB(bookId, count))
                                }
                    }
                }
    }

    fun getArticleBookReviewListFromNetwork(bookId: String): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(ArticleBookReviewList.generateListInfoId(bookId)).flatMap { listInfo ->
            if (listInfo.synckey > 0) {
                // Both cached create times are integer-divided by 1000 before being sent. The
                // false lookup gives the sync's createTime, and the true lookup gives its
                // maxIndex.
                val localCreateTime = cache.getArticleBookReviewCreateTime(bookId, false) / 1000
                val maxIndex = cache.getArticleBookReviewCreateTime(bookId, true) / 1000
                SyncArticleBookReviewList(bookId, localCreateTime, listInfo, maxIndex)
            } else {
                LoadArticleBookReviewList(bookId)
            }
        }.map { it ->
            val reviewListResult = WRKotlinService.of(ReviewListService::class.java).saveReviewList(it)
            // Emits true when the save reported changed or new data. The transformer key includes
            // the book id, so each book gets its own key.
            reviewListResult.isDataChanged || reviewListResult.isNewData
        }.compose(TransformerShareTo("getArticleBookReviewListFromNetwork$bookId"))
    }


    fun getNewestArticleBookReviewCreateTime(bookId: String): Long {
        return cache.getNewestArticleBookReviewCreateTime(bookId)
    }

    companion object {

        const val READ_ARTICLE_IN_ARTICLE_BOOK: Int = 2
    }
}
