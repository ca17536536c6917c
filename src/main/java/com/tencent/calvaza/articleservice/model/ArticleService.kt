/*
 * Fetches a book's article reviews from the network through the delegated Retrofit calls, saves
 * them through the review list service, and reads them back from the local database through
 * ArticleSqliteHelper. The stored ListInfo's synckey decides between a first page and an
 * incremental sync. Later pages continue from the offset that each response is stamped with. The
 * private loaders tag every response with its book id and offset before it is saved. The public
 * methods either report whether the save changed anything or return rows read from the database.
 */
package com.tencent.calvaza.articleservice.model

import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import moai.rx.TransformerShareTo
import rx.Observable

/**
 * The BaseArticleService methods are forwarded to impl, so loadArticleBookReviewList and the other
 * request methods called below run on the impl passed in.
 */
class ArticleService(impl: BaseArticleService):CalvaZaKotlinService(),BaseArticleService by impl, ArticleServiceInterface{

    private val articleSqliteHelper = ArticleSqliteHelper(sqliteHelper)

    /**
     * Asks for the first 10 reviews, with topshelf 1 when the book is on the shelf, and stamps
     * offset 10 so the next load-more starts after them.
     */
    private fun LoadArticleBookReviewList(belongBookId: String): Observable<ArticleBookReviewList> =
        ServiceHolder.shelfService().isBookInMyShelfAsync(belongBookId).flatMap<ArticleBookReviewList> { inMyShelf ->
            if (inMyShelf) {
                ServiceHolder.shelfService().updateShelfItem(belongBookId)
            }
            loadArticleBookReviewList(belongBookId, 10, if (inMyShelf) 1 else 0).map {
                it.bookId = belongBookId
                it.offset = 10
                it
            }
        }

    private fun LoadMoreArticleBookReviewList(belongBookId: String, offset: Int): Observable<ArticleBookReviewList> {
        // Page size is 10 for a book that isMPArticleBook accepts and
        // LOAD_REVIEW_LIST_COUNT_AT_ONCE (20) otherwise; for another book, offset 10 gives a
        // stamped offset of 30.
        val loadReviewListCount = if (ServiceHolder.bookHelper.isMPArticleBook(ServiceHolder.bookService().getBook(belongBookId))) 10 else LOAD_REVIEW_LIST_COUNT_AT_ONCE
        return loadMoreArticleBookReviewList(belongBookId, offset, loadReviewListCount).map {
            it.bookId = belongBookId
            it.offset = offset + loadReviewListCount
            it
        }
    }

    private fun SyncArticleBookReviewList(belongBookId: String, firstReviewCreateTime: Long, listInfo: ListInfo, maxIdx: Long): Observable<ArticleBookReviewList> =
        ServiceHolder.shelfService().isBookInMyShelfAsync(belongBookId).flatMap<ArticleBookReviewList> { inMyShelf ->
            if (inMyShelf) {
                ServiceHolder.shelfService().updateShelfItem(belongBookId)
            }
            val loadReviewListCount = if (ServiceHolder.bookHelper.isMPArticleBook(ServiceHolder.bookService().getBook(belongBookId))) 10 else LOAD_REVIEW_LIST_COUNT_AT_ONCE
            synArticleBookReviewList(belongBookId, loadReviewListCount, firstReviewCreateTime, listInfo.synckey, maxIdx, if (inMyShelf) 1 else 0).map {
                it.bookId = belongBookId
                // Offset is reset to one page only when the response is marked isClearAll;
                // otherwise it stays as the response carries it.
                if (it.isClearAll) {
                    it.offset = loadReviewListCount
                }
                it
            }
        }

    /**
     * With enough local rows the database answers directly. Otherwise one more page is fetched
     * from the saved offset, or 0 when the list info has no extra data; it is saved and the first
     * count rows are read again. Asking for 30 with 20 stored therefore costs one network page.
     */
    override fun articleBookReviewListLoadMore(bookId: String, count: Int) = Observable.fromCallable { articleSqliteHelper.getArticleBookReviewListCount(bookId) }.flatMap { articleBookReviewListCount ->
        if (articleBookReviewListCount >= count) {
            Observable.just(getArticleBookReviewListFromDB(bookId, count))
        } else {
            val listInfoId = ArticleBookReviewList.generateListInfoId(bookId)
            val listInfo = WRKotlinService.of<ListInfoService>().getListInfo(listInfoId)
            LoadMoreArticleBookReviewList(bookId, listInfo.extraData?.offset ?: 0)
                    .map { ServiceHolder.reviewListService().saveReviewList(it).run { this.isDataChanged || this.isNewData } }
                    .flatMap { Observable.just(getArticleBookReviewListFromDB(bookId, count)) }
        }
    }

    override fun getArticleBookReviewListFromDB(bookId:String,count:Int) = articleSqliteHelper.getArticleBookReviewCreateTime(bookId, count)

    override fun getArticleBookReviewListFromNetwork(bookId: String) =
            WRKotlinService.of<ListInfoService>().getListInfoNotNull(ArticleBookReviewList.generateListInfoId(bookId))
                    .flatMap<ArticleBookReviewList> { listInfo ->
                        if (listInfo.synckey > 0) {
                            // The newest and the oldest stored createTime, each divided by 1000,
                            // go into the sync request.
                            val firstReviewCreateTime = articleSqliteHelper.getArticleBookReviewCreateTime(bookId, false) / 1000
                            val maxIdx = articleSqliteHelper.getArticleBookReviewCreateTime(bookId, true) / 1000
                            SyncArticleBookReviewList(bookId, firstReviewCreateTime, listInfo, maxIdx)
                        } else {
                            LoadArticleBookReviewList(bookId)
                        }
                    }.map { ServiceHolder.reviewListService().saveReviewList(it).run { this.isDataChanged || this.isNewData } }.compose(TransformerShareTo<Boolean>("getArticleBookReviewListFromNetwork$bookId"))

    override fun getNewestArticleBookReviewCreateTime(bookId: String) = articleSqliteHelper.getNewestArticleBookReviewCreateTime(bookId)

    companion object{
        private val LOAD_REVIEW_LIST_COUNT_AT_ONCE = 20
    }
}
