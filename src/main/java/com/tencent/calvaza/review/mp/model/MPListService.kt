/*
 * Keeps the local SQLite tables for article chapters, reading positions and article-linked reviews
 * in step with the server. It also sends read and exposure reports. The HTTP endpoints are
 * declared with Retrofit annotations on overriding methods that only forward to impl. The public
 * methods wrap those endpoints in RxJava chains: read a list-info entry's synckey or offset, call
 * the endpoint, persist the response through the writable database, then read local rows back.
 * Most chains replace errors with a fallback value or an empty stream, so callers rarely see
 * onError. Report and height-save calls subscribe themselves on the background scheduler and
 * discard their result.
 */
package com.tencent.calvaza.review.mp.model

import com.tencent.calvaza.MpExposureItem
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.app.MpReadItem
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.MpReadRecord
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.mplistservice.model.MpFriendReviewList
import com.tencent.calvaza.mplistservice.model.MpTopReviewList
import com.tencent.calvaza.mplistservice.model.MpUserReviewList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.domain.ReviewNote
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.util.WRSchedulers

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

import rx.Observable

import moai.rx.TransformerShareTo

/**
 * Serves the BaseMPListService calls by delegating to impl, and gets readableDatabase and
 * writableDatabase from CalvaZaKotlinService.
 */
class MPListService(private val impl: BaseMPListService) : CalvaZaKotlinService(), BaseMPListService {

    /**
     * Returns 0 when the cursor is null or has no row; load-more pages use this to record how many
     * chapters are stored locally.
     */
    private fun getMpChapterCount(bookId: String): Int {
        var count = 0
        readableDatabase.rawQuery(sqlGetMpChapterCountByBookId, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    /**
     * Looks up MpReadRecord by review id and reads only the first row; returns 0 when nothing has
     * been saved for that review.
     */
    private fun getMpRecordHeightByReviewId(reviewId: String): Int {
        var readHeight = 0
        readableDatabase.rawQuery(sqlGetMpRecordHeight, arrayOf(reviewId))?.use {
            if (it.moveToFirst()) {
                readHeight = it.getInt(0)
            }
        }
        return readHeight
    }

    /**
     * Page size is fixed at 10, and the next offset stored is offset + 10; e.g. offset 20 requests
     * 10 items from 20 and records 30. localCount is taken in doOnNext, which runs before the
     * caller's handleResponse writes this page, so it counts the rows stored before this page.
     */
    private fun loadMoreMpChapterList(bookId: String, offset: Int): Observable<MPChapterList> {
        return loadMoreMpChapters(bookId, offset, 10)
                .doOnNext {
                    it.bookId = bookId
                    it.offset = offset + 10
                    it.localCount = getMpChapterCount(bookId)
                }
    }

    /**
     * A sync restarts paging: offset is set to 10, so the next load-more asks for items after the
     * first page of 10.
     */
    private fun syncMpChapterList(bookId: String, synckey: Long): Observable<MPChapterList> {
        return syncMpChapters(bookId, 10, synckey)
                .doOnNext {
                    it.bookId = bookId
                    it.offset = 10
                }
    }

    /**
     * Removes every stored chapter row for the book; matching no rows is harmless.
     */
    fun deleteMpChapterByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeleteMpChaptersByBookId, arrayOf(bookId))
    }

    /**
     * Collects the Review.id values of reviews whose attr has bit 8 set and that belong to this
     * book and this ref article review id, then deletes them in one call. The raw bookId goes
     * through Book.generateId because Review.book is compared against that form.
     */
    fun deleteMpFriendReviews(bookId: String, refMpReviewId: String) {
        val reviewIds = mutableListOf<Int>()
        readableDatabase.rawQuery(sqlQueryAllFriendReviewsByBookId, arrayOf(Book.generateId(bookId).toString(), refMpReviewId))?.use {
            if (it.moveToFirst()) {
                do {
                    val reviewId = it.getInt(0)
                    reviewIds.add(reviewId)
                } while (it.moveToNext())
            }
        }
        // The id list is empty when no rows matched; it is still passed on.
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds, 8)
    }

    /**
     * Returns the chapters of the book saved in local db, ordered by seq
     */
    fun getLocalMpChaptersByBookId(bookId: String): List<MpChapter> {
        // Each row is mapped with MpChapter.convertFrom. A null cursor or no rows yields an empty
        // list, never null.
        return mutableListOf<MpChapter>().apply {
            readableDatabase.rawQuery(sqlGetMpChaptersByBookId, arrayOf(bookId))?.use {
                if (it.moveToFirst()) {
                    do {
                        val chapter = MpChapter()
                        chapter.convertFrom(it)
                        add(chapter)
                    } while (it.moveToNext())
                }
            }
        }
    }

    /**
     * Returns the first ReadRecord row for the book with type 0, or null. Returning inside use
     * still closes the cursor.
     */
    fun getMpLastReadRecord(bookId: String): ReadRecord? {
        readableDatabase.rawQuery(sqlGetMpRecord, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                val readRecord = ReadRecord()
                readRecord.convertFrom(it)
                return readRecord
            }
        }
        return null
    }

    /**
     * The height is looked up by review id, independently of the record, so a height can come back
     * without a record; e.g. no ReadRecord but a saved height of 540 gives Pair(null, 540).
     */
    fun getMpRecord(bookId: String, reviewId: String): Pair<ReadRecord?, Int> {
        val readHeight = getMpRecordHeightByReviewId(reviewId)
        readableDatabase.rawQuery(sqlGetMpRecord, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                val readRecord = ReadRecord()
                readRecord.convertFrom(it)
                return Pair(readRecord, readHeight)
            }
        }
        return Pair(null, readHeight)
    }

    /**
     * Sends a one-element URL list and keeps the first returned review id. A null response, null
     * list or empty list maps to "". Any error completes the stream without emitting, so a
     * subscriber may receive no value.
     */
    fun getMpReviewId(mpUrl: String): Observable<String> {
        return getMpReviewIdByUrl(mutableListOf(mpUrl))
                .map {
                    it?.reviewIds?.getOrNull(0)?.reviewId ?: ""
                }
                .onErrorResumeNext(Observable.empty())
    }

    fun getMyReviewInMp(bookId: String): List<ReviewNote> {
        // The login vid is converted to the User id form because the query compares it with
        // Review.author.
        val mySelfId = User.generateId(AccountManager.getInstance().currentLoginAccountVid).toString()
        return mutableListOf<ReviewNote>().apply {
            // Only rows with attr & 2 non-zero, offline < 3 and type < 28 are returned, per
            // sqlQueryMyMpReviewByMpBookId.
            readableDatabase.rawQuery(sqlQueryMyMpReviewByMpBookId, arrayOf(Book.generateId(bookId).toString(), mySelfId))?.use {
                if (it.moveToFirst()) {
                    do {
                        val reviewNote = ReviewNote()
                        reviewNote.convertFrom(it)
                        reviewNote.parseRange()
                        add(reviewNote)
                    } while (it.moveToNext())
                }
            }

            // Related data is filled for the whole list in one call after the cursor has closed.
            // Because this runs inside apply, the returned list is the filled one.
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(this)
        }
    }

    /**
     * Same flow as getMyReviewInMp, but it matches reviews by any author whose attr has bit 32 or
     * bit 8 set and whose ReviewExtra.refMpReviewId equals mpReviewId.
     */
    fun getReviewInArticle(bookId: String, mpReviewId: String): List<ReviewNote> {
        return mutableListOf<ReviewNote>().apply {
            readableDatabase.rawQuery(sqlQueryHighLightMpReview, arrayOf(Book.generateId(bookId).toString(), mpReviewId))?.use {
                if (it.moveToFirst()) {
                    do {
                        val reviewNote = ReviewNote()
                        reviewNote.convertFrom(it)
                        reviewNote.parseRange()
                        add(reviewNote)
                    } while (it.moveToNext())
                }
            }

            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(this)
        }
    }

    fun isMpReviewSynced(reviewId: String): Boolean {
        val review = WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(reviewId)
        review?.let {
            // Since && binds tighter than ||, this returns true when the current user wrote the
            // review and attr has bit 2, or when attr has bit 32, or bit 8. E.g. attr 40 from
            // another user gives true, and attr 2 from another user gives false. A missing review
            // gives false.
            if (it.author.userVid == AccountManager.getInstance().currentLoginAccountVid && (it.attr and 2) == 2
                    || (it.attr and 32) == 32 || (it.attr and 8) == 8) {
                return true
            }
        }

        return false
    }

    fun loadMoreMpChapter(bookId: String): Observable<List<MpChapter>> {
        // Reads the stored offset, using 0 when extraData or offset is absent, then fetches the
        // next page and saves it. The success flag is thrown away and local chapters are emitted
        // either way, so a network or write failure still yields the current local list.
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(MPChapterList.generateListInfoId(bookId))
                .flatMap {
                    loadMoreMpChapterList(bookId, it.extraData?.offset ?: 0)
                }
                .map {
                    // handleResponse writes the page through writableDatabase; an exception thrown
                    // here is also absorbed by the onErrorResumeNext below.
                    it.handleResponse(this.writableDatabase)
                    true
                }
                .onErrorResumeNext(Observable.just(false))
                .map {
                    getLocalMpChaptersByBookId(bookId)
                }
    }

    fun loadMpTopReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult> {
        // Fetches incrementally from the stored synckey in listmode 0 and emits the saved result.
        // Any failure becomes ReviewListResult.createErrorResult(). The chain is composed with
        // TransformerShareTo under "loadMpTopReview" and refMpReviewId.
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(MpTopReviewList.generateListInfoId(refMpReviewId))
                .flatMap {
                    syncTopMpReview(ReviewListType.BOOK_WONDERFUL.listType, refMpReviewId, it, 0, bookId)
                }
                .map {
                    // refMpReviewId is set on the response before saveReviewList is called.
                    it.refMpReviewId = refMpReviewId
                    WRKotlinService.of(ReviewListService::class.java).saveReviewList(it)
                }.onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadMpTopReview", refMpReviewId))
    }

    fun loadMyFriendMpReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult> {
        // Unlike the top-review and own-review loaders, a failure here completes without emitting
        // rather than producing an error result, so subscribers must cope with an empty stream.
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(MpFriendReviewList.generateListInfoId(refMpReviewId))
                .flatMap {
                    syncMpFriendReview(ReviewListType.BOOK_FRIEND.listType, refMpReviewId, it, 0, bookId)
                }
                .map {
                    // bookId and refMpReviewId are filled on the response before saving.
                    it.bookId = bookId
                    it.refMpReviewId = refMpReviewId
                    WRKotlinService.of(ReviewListService::class.java).saveReviewList(it)
                }.onErrorResumeNext(Observable.empty<ReviewListResult>())
                .compose(TransformerShareTo("loadMyFriendMpReview", refMpReviewId))
    }

    fun loadMyReviewInMp(bookId: String): Observable<ReviewListResult> {
        val mySelfVid = AccountManager.getInstance().currentLoginAccountVid
        // The synckey is keyed by the user's vid rather than the book, while bookId goes into the
        // request and into the share key. mine is sent as 1.
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(MpUserReviewList.generateListInfoId(mySelfVid))
                .flatMap {
                    syncMyMpReview(ReviewListType.USER.listType, 1, bookId, it, 0)
                }
                .map {
                    it.userVid = mySelfVid
                    WRKotlinService.of(ReviewListService::class.java).saveReviewList(it)
                }.onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadMyReviewInMp", bookId))
    }

    fun logMpExposure(keyword: String?, form: String) {
        // Runs as fire-and-forget: it subscribes on the background scheduler and drops both errors
        // and the success flag. The subscription is not kept, so the call cannot be cancelled.
        WRKotlinService.of(AppService::class.java)
                .callReport(MpExposureItem(keyword, form))
                .map {
                    it.isSuccess
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty<Boolean>() }
                .subscribe()
    }

    fun logReadMp(bookId: String, reviewId: String, from: String, formReviewId: String): Observable<Boolean> {
        // Unlike logMpExposure, this returns the stream, so the caller subscribes, picks the
        // scheduler and handles errors.
        return WRKotlinService.of(AppService::class.java)
                .callReport(MpReadItem(bookId, reviewId, from, formReviewId))
                .map {
                    it.isSuccess
                }
    }

    fun saveMpReadHeight(reviewId: String, height: Int) {
        // fromCallable defers the insert-or-replace of the MpReadRecord until subscription on the
        // background scheduler. It returns null because the callable is typed Void?. Errors are
        // dropped.
        Observable.fromCallable<Void?> {
            MpReadRecord().also {
                it.reviewId = reviewId
                it.height = height
            }.updateOrReplace(writableDatabase)
            null
        }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty<Void?>() }
                .subscribe()
    }

    fun syncMpChapterList(bookId: String): Observable<List<MpChapter>> {
        // A negative stored synckey is raised to 0 before syncing, and listInfoId is set on the
        // response before handleResponse runs. Local chapters are emitted whether the sync
        // succeeded or failed.
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(MPChapterList.generateListInfoId(bookId))
                .flatMap {
                    syncMpChapterList(bookId, Math.max(it.synckey, 0L))
                }
                .map {
                    it.listInfoId = MPChapterList.generateListInfoId(bookId)
                    it.handleResponse(this.writableDatabase)
                    true
                }.onErrorResumeNext(Observable.just(false))
                .map {
                    getLocalMpChaptersByBookId(bookId)
                }
    }

    @JSONEncoded
    @POST("/mp/getpaidinfo")
    override fun getMpPaidInfo(@JSONField("urls") url: Iterable<String>, @JSONField("need_content") needContent: Boolean): Observable<MpPaidInfoList> {
        // Forwards to impl; the annotations declare a JSON-encoded POST whose body carries urls
        // and need_content.
        return impl.getMpPaidInfo(url, needContent)
    }

    fun getMpReadHeight(reviewId: String) {
    }

    @JSONEncoded
    @POST("/mp/getreviewid")
    override fun getMpReviewIdByUrl(@JSONField("urls") url: Iterable<String>): Observable<MpReviewIds> {
        // Forwards to impl; the body carries the urls field that getMpReviewId fills with a single
        // URL.
        return impl.getMpReviewIdByUrl(url)
    }

    @GET("/mp/chapters")
    override fun loadMoreMpChapters(@Query("bookId") bookId: String, @Query("offset") offset: Int, @Query("count") count: Int): Observable<MPChapterList> {
        // Shares the /mp/chapters path with syncMpChapters and differs by sending offset instead
        // of synckey.
        return impl.loadMoreMpChapters(bookId, offset, count)
    }

    @GET("/mp/chapters")
    override fun syncMpChapters(@Query("bookId") bookId: String, @Query("count") count: Int, @Query("synckey") synckey: Long): Observable<MPChapterList> {
        // Forwards to impl; loadMoreMpChapters uses the same path but with an offset.
        return impl.syncMpChapters(bookId, count, synckey)
    }

    @GET("/review/list")
    override fun syncMpFriendReview(@Query("listtype") listType: Int, @Query("refMpReviewId") refMpReviewId: String, @Query("synckey") synckey: Long, @Query("listmode") listMode: Int, @Query("bookId") bookId: String): Observable<MpFriendReviewList> {
        // Forwards to impl; friend and top review lists send the same query parameters and differ
        // by listtype.
        return impl.syncMpFriendReview(listType, refMpReviewId, synckey, listMode, bookId)
    }

    @GET("/review/list")
    override fun syncMyMpReview(@Query("listtype") listType: Int, @Query("mine") mine: Int, @Query("bookId") bookId: String, @Query("synckey") synckey: Long, @Query("listmode") listMode: Int): Observable<MpUserReviewList> {
        // Forwards to impl; mine and bookId narrow the list to the current user's reviews for the
        // book.
        return impl.syncMyMpReview(listType, mine, bookId, synckey, listMode)
    }

    @GET("review/list")
    override fun syncTopMpReview(@Query("listtype") listType: Int, @Query("refMpReviewId") refMpReviewId: String, @Query("synckey") synckey: Long, @Query("listmode") listMode: Int, @Query("bookId") bookId: String): Observable<MpTopReviewList> {
        // Forwards to impl with the same parameters as syncMpFriendReview.
        return impl.syncTopMpReview(listType, refMpReviewId, synckey, listMode, bookId)
    }

    companion object {
        private const val sqlDeleteMpChaptersByBookId = "DELETE FROM MpChapter WHERE MpChapter.bookId = ? "

        private const val sqlGetMpChapterCountByBookId = "SELECT COUNT(*) " +
                " FROM MpChapter " +
                "WHERE MpChapter.bookId = ? "

        /**
         * Takes bookId as its only bound parameter; type is fixed to 0 by concatenation.
         */
        private val sqlGetMpRecord = "SELECT " + ReadRecord.getAllQueryFields() +
                " FROM ReadRecord" +
                " WHERE ReadRecord.bookId" +
                " = ? " + " AND ReadRecord.type" +
                " = " + 0


        /**
         * ORDER BY seq gives the order that getLocalMpChaptersByBookId documents.
         */
        private val sqlGetMpChaptersByBookId = "SELECT ${MpChapter.getAllQueryFields()}" +
                " FROM MpChapter" +
                " WHERE MpChapter.bookId" +
                " = ? " + " ORDER BY MpChapter.seq"

        /**
         * The inner joins drop any review that lacks a ReviewExtra row, a Book row or an author
         * User row.
         */
        private val sqlQueryMyMpReviewByMpBookId = "SELECT " +
                Review.getQueryFields(ReviewExtra.getQueryFields()) + "," +
                User.getQueryFields(User.QueryAlias.Author) + "," +
                BookService.sqlBookBriefItems +
                " FROM Review" +
                " INNER JOIN ReviewExtra" +
                " ON Review.reviewId" +
                " = ReviewExtra.reviewId" +

                " INNER JOIN Book" +
                " ON Review.book" +
                " = Book.id" +

                " INNER JOIN User" +
                " AS Author" + " ON Review.author" +
                " = Author_id" +

                " WHERE Review.offline < 3" +
                " AND Review.attr & 2" +
                " AND Review.type<28" +
                " AND Review.book = ? " +
                " AND Review.author = ? "

        /**
         * The parentheses keep the two attr tests as one OR term, so it combines correctly with
         * the AND conditions.
         */
        private val sqlQueryHighLightMpReview = "SELECT " +
                Review.getQueryFields(ReviewExtra.getQueryFields()) + "," +
                User.getQueryFields(User.QueryAlias.Author) + "," +
                BookService.sqlBookBriefItems +
                " FROM Review" +
                " INNER JOIN ReviewExtra" +
                " ON Review.reviewId" +
                " = ReviewExtra.reviewId" +

                " INNER JOIN Book" +
                " ON Review.book" +
                " = Book.id" +

                " INNER JOIN User" +
                " AS Author" + " ON Review.author" +
                " = Author_id" +

                " WHERE Review.offline < 3" +
                " AND ( Review.attr & 32" +
                " OR Review.attr & 8 )" +
                " AND Review.type<28" +
                " AND Review.book = ? " +
                " AND ReviewExtra.refMpReviewId = ? "

        /**
         * Selects only the id column and, unlike the other review queries, has no offline or type
         * filter.
         */
        private val sqlQueryAllFriendReviewsByBookId = "SELECT " +
                Review.getQueryFields("id") +
                " FROM Review" +
                " INNER JOIN ReviewExtra" +
                " ON Review.reviewId" +
                " = ReviewExtra.reviewId" +
                " WHERE Review.attr" +
                " & 8" + " AND Review.book" +
                " = ? " + " AND " +
                "ReviewExtra.refMpReviewId" +
                " = ? "

        /**
         * Returns the single height column; getMpRecordHeightByReviewId reads only the first row.
         */
        private val sqlGetMpRecordHeight = "SELECT " + MpReadRecord.getQueryFields("height") +
                " FROM MpReadRecord" +
                " WHERE MpReadRecord.reviewId" +
                " = ? "
    }
}
