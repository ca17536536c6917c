/*
 * Serves article chapters, article reviews and paid info for books, combining network calls
 * delegated to a BaseMPListService with local SQLite tables. Network results flow through RxJava
 * chains that read paging state from ListInfoService, persist the response with the writable
 * database, then often answer from local queries. Review queries are built once in the companion
 * from the provider that MPListServiceModule.init installs, so that call must come before the
 * companion is first used. Chapter paging uses a fixed page size of 10, tracked as an offset in
 * the chapter list info.
 */
package com.tencent.calvaza.mplistservice.model

import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.mplistservice.domain.MpPaidInfoList
import com.tencent.calvaza.mplistservice.domain.MpReadItem
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.serviceholder.ServiceHolder
import kotlin.math.max
import moai.rx.TransformerShareTo
import rx.Observable

/**
 * Looks up the MPListService through WRKotlinService.
 */
fun mpListService(): MPListService {
    return WRKotlinService.of(MPListService::class.java)
}

/**
 * Retrofit methods such as loadMoreMpChapters and syncTopMpReview resolve to impl through Kotlin
 * delegation.
 */
class MPListService(impl: BaseMPListService) : CalvaZaKotlinService(), BaseMPListService by impl, MPListServiceInterface {

    /**
     * Counts stored chapters for the book; yields 0 when the cursor is null or has no row.
     */
    private fun getMpChapterCount(bookId: String): Int {
        var count = 0
        readableDatabase.rawQuery(sqlGetMpChapterCountByBookId, arrayOf(bookId)).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
        }
        return count
    }

    /**
     * Requests a page of 10 at offset and tags the response: with offset 20 it stores next offset
     * 30 and seeds localCount with the stored chapter count, so new seq values follow the existing
     * ones.
     */
    private fun loadMoreMpChapterList(bookId: String, offset: Int): Observable<MPChapterList> =
            loadMoreMpChapters(bookId, offset, 10).doOnNext {
                it.bookId = bookId
                it.offset = offset + 10
                it.localCount = getMpChapterCount(bookId)
            }

    /**
     * A sync restarts paging, so the next loadMore begins at offset 10 and localCount stays at its
     * default 0.
     */
    private fun syncMpChapterList(bookId: String, synckey: Long): Observable<MPChapterList> =
            syncMpChapters(bookId, 10, synckey).doOnNext {
                it.bookId = bookId
                it.offset = 10
            }

    override fun deleteMpChapterByBookId(bookId: String) {
        val args = arrayOf<String>(bookId)
        writableDatabase.execSQL(sqlDeleteMpChaptersByBookId, args)
    }

    /**
     * Review.book holds Book.generateId(bookId), so the id is converted before matching; the ids
     * of reviews with attr bit 8 for this book and article are collected, then deleted through the
     * single-review service with the same 8 that MpFriendReviewList reports as its attribute.
     */
    override fun deleteMpFriendReviews(bookId: String, refMpReviewId: String) {
        val ids = mutableListOf<Int>()
        readableDatabase.rawQuery(sqlQueryAllFriendReviewsByBookId, arrayOf(Book.generateId(bookId).toString(), refMpReviewId)).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.singleReviewService().deleteReviews(ids, 8)
    }

    /**
     * Returns stored chapters ordered by seq, or an empty list if none.
     */
    override fun getLocalMpChaptersByBookId(bookId: String): List<MpChapter> {
        return mutableListOf<MpChapter>().apply {
            readableDatabase.rawQuery(sqlGetMpChaptersByBookId, arrayOf(bookId)).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val mpChapter = MpChapter().also { chapter -> chapter.convertFrom(cursor) }
                        add(mpChapter)
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Returns the first record of type 0 for the book, or null when there is none; the cursor
     * closes as use exits through the return.
     */
    override fun getMpLastReadRecord(bookId: String): ReadRecord? {
        readableDatabase.rawQuery(sqlGetMpRecord, arrayOf(bookId)).use { it ->
            return if (it != null && it.moveToFirst()) {
                ReadRecord().also { readRecord -> readRecord.convertFrom(it) }
            } else {
                null
            }
        }
    }

    override fun getMpPaidInfo(url: Iterable<String>, needContent: Boolean): Observable<MpPaidInfoList> {
        return GetMpPaidInfo(url, needContent)
    }

    /**
     * Looks up one URL and emits the first review id, or an empty string when the reply or the id
     * is missing; on error it completes without emitting.
     */
    override fun getMpReviewId(mpUrl: String): Observable<String> {
        return getMpReviewIdByUrl(mutableListOf(mpUrl)).map {
            it?.reviewIds?.getOrNull(0)?.reviewId ?: ""
        }.onErrorResumeNext(Observable.empty())
    }

    override fun getMpReviewIds(mpUrls: List<String>): Observable<List<String?>> {
        return getMpReviewIdByUrl(mpUrls).map {
            // As in getMpReviewId, a response without ids gives an empty result.
            it.reviewIds?.map { pair -> pair.reviewId } ?: emptyList()
        }
    }

    /**
     * Reads the current account's own reviews (attr bit 2, offline below 3, type below 28) for the
     * book, parses each range, then fills related data in one batch.
     */
    override fun getMyReviewInMp(bookId: String): MutableList<ReviewNote> {
        val reviews = mutableListOf<ReviewNote>()
        readableDatabase.rawQuery(sqlQueryMyMpReviewByMpBookId, arrayOf(Book.generateId(bookId).toString(), User.generateId(AccountManager.getInstance().currentLoginAccountVid).toString())).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val reviewNote = ReviewNote().also { note ->
                        note.convertFrom(cursor)
                        note.parseRange()
                    }
                    reviews.add(reviewNote)
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.reviewListService().fillingRelatedData(reviews)
        return reviews
    }

    /**
     * Works like getMyReviewInMp but selects reviews from any author with attr bit 32 or 8, linked
     * to the article through ReviewExtra.refMpReviewId.
     */
    override fun getReviewInArticle(bookId: String, mpReviewId: String): MutableList<ReviewNote> {
        val reviews = mutableListOf<ReviewNote>()
        readableDatabase.rawQuery(sqlQueryHighLightMpReview, arrayOf(Book.generateId(bookId).toString(), mpReviewId)).use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val reviewNote = ReviewNote().also { note ->
                        note.convertFrom(cursor)
                        note.parseRange()
                    }
                    reviews.add(reviewNote)
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.reviewListService().fillingRelatedData(reviews)
        return reviews
    }

    /**
     * True when the stored review is the current account's and has bit 2, or carries bit 32 or 8;
     * these match the attributes of the user, top and friend review lists. For attr 34 from
     * another author, 34 and 32 gives 32, so the result is true.
     */
    override fun isMpReviewSynced(reviewId: String): Boolean {
        val review = ServiceHolder.singleReviewService().getReviewWithoutRelated(reviewId)
        return review != null && ((review.author.userVid == AccountManager.getInstance().currentLoginAccountVid && (review.attr and 2 > 0)) || (review.attr and 32 > 0)
                || (review.attr and 8 > 0))
    }

    /**
     * Reads the saved offset (0 if absent), fetches the next page, persists it and returns all
     * local chapters; unlike syncMpChapterList, errors reach the subscriber.
     */
    override fun loadMoreMpChapter(bookId: String): Observable<List<MpChapter>> {
        return WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getListInfoNotNull(MPChapterList.generateListInfoId(bookId)).flatMap {
            loadMoreMpChapterList(bookId, it.extraData?.offset ?: 0)
        }.map {
            it.handleResponse(writableDatabase)
            true
        }.map {
            getLocalMpChaptersByBookId(bookId)
        }
    }

    /**
     * Syncs top reviews from the stored synckey with listmode 0; saveReviewList persists and
     * yields the result, and any error becomes an error result instead of failing the stream.
     */
    override fun loadMpTopReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult> {
        return WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getSynckeyNotNegative(MpTopReviewList.generateListInfoId(refMpReviewId)).flatMap {
            syncTopMpReview(ReviewListType.BOOK_WONDERFUL.listType, refMpReviewId, it, 0, bookId)
        }.map {
            it.refMpReviewId = refMpReviewId
            ServiceHolder.reviewListService().saveReviewList(it)
        }.onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadMpTopReview", refMpReviewId))
    }

    /**
     * Friend reviews follow the same pattern but also set bookId, which resetReviewListData needs,
     * and on error the stream simply completes with no item.
     */
    override fun loadMyFriendMpReview(refMpReviewId: String, bookId: String): Observable<ReviewListResult> {
        return WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getSynckeyNotNegative(MpFriendReviewList.generateListInfoId(refMpReviewId)).flatMap {
            syncMpFriendReview(ReviewListType.BOOK_FRIEND.listType, refMpReviewId, it, 0, bookId)
        }.map {
            it.bookId = bookId
            it.refMpReviewId = refMpReviewId
            ServiceHolder.reviewListService().saveReviewList(it)
        }.onErrorResumeNext(Observable.empty())
                .compose(TransformerShareTo("loadMyFriendMpReview", refMpReviewId))
    }

    /**
     * The synckey is kept per account, not per book, while the share key is the bookId; the
     * request is sent with mine set to 1.
     */
    override fun loadMyReviewInMp(bookId: String): Observable<ReviewListResult> {
        val userVid = AccountManager.getInstance().currentLoginAccountVid
        return WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getSynckeyNotNegative(MpUserReviewList.generateListInfoId(userVid)).flatMap {
            syncMyMpReview(ReviewListType.USER.listType, 1, bookId, it, 0)
        }.map {
            it.userVid = userVid
            ServiceHolder.reviewListService().saveReviewList(it)
        }.onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadMyReviewInMp", bookId))
    }

    /**
     * Sends an MpReadItem report and emits whether the call succeeded.
     */
    override fun logReadMp(bookId: String, reviewId: String, from: String, formReviewId: String): Observable<Boolean> {
        return ServiceHolder.appService().callReport(MpReadItem(bookId, reviewId, from, formReviewId)).map {
            it.isSuccess
        }
    }

    /**
     * Clamps a negative synckey to 0, sets listInfoId before handleResponse, turns errors into
     * false and still emits the local chapters, so a failed sync returns the stored data.
     */
    override fun syncMpChapterList(bookId: String): Observable<List<MpChapter>> {
        return WRKotlinService.of<ListInfoService>(ListInfoService::class.java).getListInfoNotNull(MPChapterList.generateListInfoId(bookId)).flatMap {
            syncMpChapterList(bookId, max(it.synckey, 0L))
        }.map {
            it.listInfoId = MPChapterList.generateListInfoId(bookId)
            it.handleResponse(writableDatabase)
            true
        }.onErrorResumeNext(
            Observable.just(false)
        ).map {
            getLocalMpChaptersByBookId(bookId)
        }
    }

    companion object {
        private const val sqlDeleteMpChaptersByBookId = "DELETE FROM MpChapter WHERE MpChapter.bookId = ? "

        private const val sqlGetMpChapterCountByBookId = "SELECT COUNT(*)  FROM MpChapter WHERE MpChapter.bookId = ? "

        /**
         * Read only in the companion init below, so later changes do not alter the queries already
         * built.
         */
        internal var sqlBookBriefItems: () -> String = { "" }

        private val sqlGetMpChaptersByBookId = "SELECT " +
                MpChapter.getAllQueryFields() +
                " FROM MpChapter WHERE MpChapter.bookId = ? " +
                " ORDER BY MpChapter.seq"

        private val sqlQueryMyMpReviewByMpBookId: String
        private val sqlQueryHighLightMpReview: String

        /**
         * Selects only the ids of friend-attribute reviews (bit 8) for one book id and one
         * article.
         */
        private val sqlQueryAllFriendReviewsByBookId = "SELECT " +
                "${Review.getQueryFields("id")}" +
                " FROM Review INNER JOIN ReviewExtra ON Review.reviewId = ReviewExtra.reviewId" +
                " WHERE Review.attr & 8" +
                " AND Review.book = ? " +
                " AND ReviewExtra.refMpReviewId = ? "

        private val sqlGetMpRecord = "SELECT " +
                ReadRecord.getAllQueryFields() +
                " FROM ReadRecord WHERE ReadRecord.bookId = ? " +
                " AND ReadRecord.type = 0"

        /**
         * Both review queries join Review, ReviewExtra, Book and the Author-aliased User, and
         * differ only in the author versus article filter and the attribute bits.
         */
        init {
            sqlQueryMyMpReviewByMpBookId = "SELECT ${Review.getAllQueryFields()},${User.getAllQueryFields(User.QueryAlias.Author)},${sqlBookBriefItems()}" +
                    " FROM Review INNER JOIN ReviewExtra ON Review.reviewId = ReviewExtra.reviewId INNER JOIN Book ON Review.book = Book.id INNER JOIN User AS Author ON Review.author = Author_id" +
                    " WHERE Review.offline < 3" +
                    " AND Review.attr & 2" +
                    " AND Review.type<28" +
                    " AND Review.book = ? " +
                    " AND Review.author = ? "
            sqlQueryHighLightMpReview = "SELECT ${Review.getAllQueryFields()},${User.getAllQueryFields(User.QueryAlias.Author)},${sqlBookBriefItems()}" +
                    " FROM Review INNER JOIN ReviewExtra ON Review.reviewId = ReviewExtra.reviewId INNER JOIN Book ON Review.book = Book.id INNER JOIN User AS Author ON Review.author = Author_id" +
                    " WHERE Review.offline < 3" +
                    " AND ( Review.attr & 32 OR Review.attr & 8 )" +
                    " AND Review.type<28" +
                    " AND Review.book = ? " +
                    " AND ReviewExtra.refMpReviewId = ? "
        }
    }
}
