/*
 * Reads and syncs the reviews flagged as KOL reviews for a book and for single chapters. The
 * Review table is the local store: SQL queries read it, and the network results are written back
 * to it through reviewListService.saveReviewList. The sync methods fetch a list-info synckey and
 * call one of the forwarding Retrofit endpoints. They save the response and turn any error into an
 * error ReviewListResult. loadMoreBookTopReviews decides between serving a page straight from the
 * database and first awaiting list info.
 */
package com.tencent.calvaza.kolreviewservice.model

import com.google.common.base.Joiner
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import moai.storage.Cache
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable
import kotlin.reflect.KClass

/**
 * BaseKOLReviewService calls are delegated to imp, and the annotated endpoint overrides below
 * forward to imp explicitly; KOLReviewServiceInterface adds the database-backed methods.
 */
class KOLReviewService(private val imp: BaseKOLReviewService): CalvaZaKotlinService(), BaseKOLReviewService by imp, KOLReviewServiceInterface {
    companion object {
        /**
         * Binds the attr mask and the generated book id, and applies the same offline and type
         * limits as the list queries so counts match what those queries return.
         */
        private val sqlQueryKOLReviewsCount = "SELECT COUNT(*) FROM Review WHERE Review.offline < 3 AND Review.attr &  ? " +
                " AND Review.book = (?) AND Review.type<28"
        /**
         * Binds the generated book id, an exclusive createTime upper bound and a row limit, newest
         * first; the interface defaults of Long.MAX_VALUE and Int.MAX_VALUE return every matching
         * row.
         */
        private val sqlQueryKOLReviews = "SELECT " + Review.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM Review" +
                " INNER JOIN User AS Author ON Review.author = Author_id" +
                " WHERE Review.offline < 3 AND Review.attr & 524288" +
                " AND Review.book = ? " +
                " AND Review.type < 28" +
                " AND Review.createTime < ? ORDER BY createTime DESC LIMIT ? "
        /**
         * Uses a different attr mask from the book-level query, and has no limit or time bound, so
         * a chapter read returns all its flagged reviews.
         */
        private val sqlQueryChapterKOLReviews = "SELECT " + Review.getAllQueryFields() + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM Review" +
                " INNER JOIN User AS Author ON Review.author = Author_id" +
                " WHERE Review.offline < 3 AND Review.attr & 1048576" +
                " AND Review.book = ? " +
                " AND Review.type < 28" +
                " AND Review.chapterUid = ? ORDER BY createTime DESC"

        /**
         * Keyed by the raw bookId, not Book.generateId, unlike the Review queries.
         */
        private val sqlQueryKOLReviewAuthors = "SELECT kolAuthors FROM BookExtra WHERE BookExtra.bookId = ?"
    }

    /**
     * The network lambda gets the synckey, and its result is saved through saveReviewList. Errors
     * become createErrorResult, so subscribers see a result, not onError. Both share keys skip
     * null args: bookId "123" with chapterUid 5 gives "getKOLReviewListFromNetwork_123_5" and
     * "KOLChapterReviewList_123_5", and with no args "getKOLReviewListFromNetwork_123".
     */
    private fun <T: KOLReviewList> getKOLReviewListFromNetwork(listInfo: String,
                                                               kClass: KClass<T>,
                                                               bookId: String,
                                                               network: (synckey: Long)-> Observable<T>,
                                                               vararg args: Any): Observable<ReviewListResult> {
        return WRKotlinService.of<ListInfoService>().getSynckeyNotNegative(listInfo).flatMap {
            network(it)
        }.map {
            ServiceHolder.reviewListService.invoke().saveReviewList(it)
        }.onErrorResumeNext(
            Observable.just(ReviewListResult.createErrorResult())
        ).compose(moai.rx.TransformerShareTo(Joiner.on("_").skipNulls().join("getKOLReviewListFromNetwork", bookId, *args),
                Joiner.on("_").skipNulls().join(kClass.java.simpleName, bookId, *args)))
    }

    /**
     * Returns 0 when the query yields no row.
     */
    private fun getKOLReviewsCount(bookId: String, attr: Int): Int {
        var count = 0
        readableDatabase.rawQuery(sqlQueryKOLReviewsCount, arrayOf(attr.toString(), Book.generateId(bookId).toString())).use {
            if (it != null && it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    @Throws(CloneNotSupportedException::class)
    override fun getChapterKOLReviewsFromDB(bookId: String, chapterUid: Int): List<ReviewWithExtra> {
        var startTime = System.currentTimeMillis()
        val book = ServiceHolder.bookService.invoke().getBook(bookId)
        val cursor = readableDatabase.rawQuery(sqlQueryChapterKOLReviews, arrayOf(Book.generateId(bookId).toString(), chapterUid.toString()))
        val reviewList = arrayListOf<ReviewWithExtra>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val realReview = ReviewWithExtra()
                    realReview.convertFrom(it)
                    // Each review gets its own copy of the book, or null if the book is not found.
                    realReview.book = book?.clone()
                    realReview.prepareExtraData()
                    reviewList.add(realReview)
                } while (it.moveToNext())
            }
        }
        // Only this chapter path fills comment data, and it does so before the list-level extras
        // are prepared.
        ServiceHolder.reviewListService.invoke().fillingCommentsData(reviewList)
        ReviewWithExtra.prepareListExtra(reviewList)
        return reviewList
    }

    /**
     * Returns null when BookExtra has no row, no kolAuthors column or a null value.
     */
    override fun getKOLAuthor(bookId: String): List<User>? {
        var users: List<User>? = null
        val cursor = readableDatabase.rawQuery(sqlQueryKOLReviewAuthors, arrayOf(bookId))
        cursor?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex("kolAuthors")
                if (index > -1) {
                    val kolAuthors = it.getString(index)
                    if (kolAuthors != null) {
                        // Blank pieces are dropped, so "12,,34" yields ids 12 and 34; a
                        // non-numeric piece makes toInt throw.
                        val kolAuthorIds = kolAuthors.split(",".toRegex()).filter(String::isNotBlank).map(String::toInt)
                        users = Cache.of(User::class.java).list(kolAuthorIds,
                                kotlin.collections.ArrayList<User>())
                    }
                }
            }
        }
        return users
    }

    override fun getKOLAuthorObs(bookId: String): Observable<List<User>> {
        // Defers getKOLAuthor to subscription time; RxJava 1 lets a null result pass through as
        // the emitted item.
        return Observable.fromCallable { getKOLAuthor(bookId) }
    }

    /**
     * Same row mapping as getChapterKOLReviewsFromDB, deferred until subscription, and without
     * fillingCommentsData.
     */
    override fun getKOLReviewsFromDB(bookId: String, count: Int, upperLimit: Long): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            var startTime = System.currentTimeMillis()
            val book = ServiceHolder.bookService.invoke().getBook(bookId)
            val cursor = readableDatabase.rawQuery(sqlQueryKOLReviews,
                    arrayOf(Book.generateId(bookId).toString(), upperLimit.toString(), count.toString()))
            val reviewList = arrayListOf<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val realReview = ReviewWithExtra()
                        realReview.convertFrom(it)
                        realReview.book = book?.clone()
                        realReview.prepareExtraData()
                        reviewList.add(realReview)
                    } while (it.moveToNext())
                }
            }
            ReviewWithExtra.prepareListExtra(reviewList)
            reviewList
        }
    }

    override fun loadMoreBookTopReviews(
            bookId: String,
            oldestReview: ReviewWithExtra?,
            count: Int): Observable<List<ReviewWithExtra>> {
        // If the database already holds at least count flagged reviews, the page is read directly;
        // for example, 35 local rows with count 20 skips the network. With 5 rows,
        // getListInfoNotNull is awaited before the same database read.
        return Observable.fromCallable { getKOLReviewsCount(bookId, 524288) }
                .flatMap{
                    // With no oldestReview the bound is Long.MAX_VALUE, so the first page starts
                    // at the newest review; otherwise it continues strictly below the oldest one
                    // shown.
                    var upperLimit = oldestReview?.createTime?.time ?: Long.MAX_VALUE
                    if (it >= count) {
                        getKOLReviewsFromDB(bookId, count, upperLimit)
                    } else {
                        WRKotlinService.of<ListInfoService>().getListInfoNotNull(KOLReviewList.generateListInfoId(bookId))
                                .flatMap { getKOLReviewsFromDB(bookId, count, upperLimit) }

                    }
                }
    }

    /**
     * Returns an empty ReviewListResult, with no network call, when the book is not found or has
     * no author review.
     */
    override fun syncKOLChapterReviews(bookId: String, chapterUid: Int): Observable<ReviewListResult> {
        return Observable.fromCallable {
            ServiceHolder.bookService.invoke().getBook(bookId)
        }.flatMap { book ->
            if (book != null) {
                if (book.hasAuthorReview) {
                    getKOLReviewListFromNetwork(KOLChapterReviewList.generateListInfoId(bookId, chapterUid),
                            KOLChapterReviewList::class,
                            bookId,
                            { synckey ->
                                LoadKOLReviewListByChapter(bookId, chapterUid, synckey, 0)
                                        .map {
                                            // Stamps the request's ids onto the response before
                                            // saveReviewList receives it.
                                            it.bookId = bookId
                                            it.chapterUid = chapterUid
                                            it
                                        }
                            }, chapterUid)
                } else {
                    Observable.just(ReviewListResult())
                }
            } else {
                Observable.just(ReviewListResult())
            }
        }
    }

    override fun syncKOLReviews(bookId: String): Observable<ReviewListResult> {
        return getKOLReviewListFromNetwork(KOLReviewList.generateListInfoId(bookId),
                KOLReviewList::class,
                bookId, {
            // Counts rows carrying the same attr mask as the book-level list query.
            val reviewTopCount: Int = getKOLReviewsCount(bookId, 524288)
            var firstPhaseObs: Observable<KOLReviewList>
            // A zero synckey or an empty local table triggers a full load of up to 500 reviews;
            // otherwise SynKOLReviewList syncs from the stored synckey with maxIdx at
            // Long.MAX_VALUE.
            if (it != null && it == 0L || reviewTopCount == 0) {
                firstPhaseObs = LoadKOLReviewList(bookId, 500, 1)
            } else {
                firstPhaseObs = SynKOLReviewList(bookId, it, Long.MAX_VALUE, 1)
            }
            firstPhaseObs.map {
                it.bookId = bookId
                it
            }
        })
    }

    /**
     * All four endpoints share this path and differ only by their query parameters; each forwards
     * to imp unchanged.
     */
    @GET("/review/authorpublish")
    override fun LoadKOLReviewList(@retrofit2.http.Query("bookId") bookId: String,
                                   @Query("count") count: Int,
                                   @Query("listmode") listMode: Int): Observable<KOLReviewList> {
        return imp.LoadKOLReviewList(bookId, count, listMode)
    }

    @GET("/review/authorpublish")
    override fun LoadKOLReviewListByChapter(@Query("bookId") bookId: String, @Query("chapterUid") chapterUid: Int, @retrofit2.http.Query("synckey") synckey: Long, @Query("listmode") listMode: Int): Observable<KOLChapterReviewList> {
        return imp.LoadKOLReviewListByChapter(bookId, chapterUid, synckey, listMode)
    }

    @GET("/review/authorpublish")
    override fun LoadMoreKOLReviewList(@Query("bookId") bookId: String, @Query("maxIdx") maxIdx: Long, @retrofit2.http.Query("count") count: Int, @Query("listmode") listMode: Int): Observable<KOLReviewList> {
        return imp.LoadMoreKOLReviewList(bookId, maxIdx, count, listMode)
    }

    @GET("/review/authorpublish")
    override fun SynKOLReviewList(@Query("bookId") bookId: String, @retrofit2.http.Query("synckey") synckey: Long, @Query("maxIdx") maxIdx: Long, @Query("listmode") listMode: Int): Observable<KOLReviewList> {
        return imp.SynKOLReviewList(bookId, synckey, maxIdx, listMode)
    }
}
