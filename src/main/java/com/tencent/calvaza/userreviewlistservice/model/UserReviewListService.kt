/*
 * Local and remote access to one user's reviews in one book, limited to review types 4, 1 and 7.
 * The network call comes from the delegated BaseUserReviewListService. Reads and deletes run raw
 * SQL against the local database and select only reviews whose attr includes 16777216. Syncing
 * works in four steps: load the stored synckey, fetch the list with it, fill in the list's
 * identifiers, and hand it to the review list service for saving. The list-info id is built from
 * the same sorted types, so it matches the id that UserReviewListInBook computes when it saves its
 * paging state.
 */
package com.tencent.calvaza.userreviewlistservice.model

import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewServiceInterface
import com.tencent.calvaza.serviceholder.ServiceHolder
import moai.rx.TransformerShareTo
import rx.Observable

/**
 * Implementing BaseUserReviewListService by delegation to impl means its Retrofit method is called
 * directly on this class.
 */
class UserReviewListService(
        impl: BaseUserReviewListService
) : CalvaZaKotlinService(), BaseUserReviewListService by impl, UserReviewListServiceInterface {
    private val reviewTypesInReadingDetail : List<Int> = listOf(4, 1, 7)

    companion object {
        // The LEFT JOIN keeps reviews that have no matching book. The $inClause$ token is replaced
        // before running, and the three ? are bound to the author id, the book id and the row
        // limit.
        private val sqlQueryAllReviewsByUserIdAndBook = "SELECT " +
                Review.getAllQueryFields() + "," +
                User.getAllQueryFields(User.QueryAlias.Author) + ", " +
                Book.getQueryFields("id", "bookId", "title", "author",
                        "cover", "format", "soldout", "star", "star", "type", "bookStatus") +
                " FROM Review " +
                "LEFT JOIN Book ON Review.book = Book.id AND Review.book != 0  " +
                "INNER JOIN User AS Author ON Review.author = Author_id " +
                "WHERE Review.author = (?) AND Review.book = (?) " +
                "AND Review.type IN \$inClause\$ " +
                "AND Review.attr & 16777216 " +
                "ORDER BY Review.createTime DESC limit ?"

        // Selects only review ids, which is enough for the bulk delete below.
        private val sqlQueryWonderReviewsByUserId = "SELECT " +
                Review.getQueryFields("id") +
                " FROM Review" +
                " WHERE Review.attr & 16777216" +
                " AND Review.author = (?) AND Review.book = (?)"
    }

    override fun deleteAllUserWonderReviewInBook(userVid: String?, bookId: String?) {
        // A null userVid deletes nothing.
        userVid ?: return

        val ids = mutableListOf<Int>()
        // If rawQuery returns null the id list stays empty, and use closes the cursor even if
        // reading throws.
        readableDatabase.rawQuery(
                sqlQueryWonderReviewsByUserId,
                arrayOf(User.generateId(userVid).toString(), Book.generateId(bookId).toString())
        )?.use {
            if (it.moveToFirst()) {
                do {
                    ids.add(it.getInt(0))
                } while (it.moveToNext())
            }
        }

        val singleReviewService: SingleReviewServiceInterface = ServiceHolder.singleReviewService()
        // The flag value is passed along with the ids collected by the query above.
        singleReviewService.deleteReviews(ids, 16777216)
    }

    override fun getUserReviewListInBookInReadingDetail(userVid : String,
                                                        bookId : String): Observable<List<ReviewWithExtra>> {
        // fromCallable defers the query until subscription, and it runs on whatever scheduler the
        // subscriber picks.
        return Observable.fromCallable {
            val sql = sqlQueryAllReviewsByUserIdAndBook.replace("\$inClause\$",
                    SqliteUtil.getInClause(reviewTypesInReadingDetail))

            val reviews = mutableListOf<ReviewWithExtra>()
            readableDatabase.rawQuery(
                    sql,
                    arrayOf(User.generateId(userVid).toString(), Book.generateId(bookId).toString(), 100.toString())
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cursor)
                        review.prepareExtraData()
                        // A joined book whose bookId is null or empty is replaced by null, so
                        // callers see no book rather than an empty one.
                        if (review.book != null && review.book.bookId.isNullOrEmpty()) {
                            review.book = null
                        }
                        reviews.add(review)
                    } while (cursor.moveToNext())
                }
            }
            return@fromCallable reviews
        }
    }

    /**
     * Emits true when the fetched list was saved, and false when the response was null, saving
     * returned null, or any step failed.
     */
    override fun syncUserReviewListInBookInReadingDetail(userVid : String,
                                                         bookId : String): Observable<Boolean> {
        // The same list feeds both the list-info id and the request, so the synckey read here is
        // the one saved back later.
        val reviewTypes = reviewTypesInReadingDetail
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(UserReviewListInBook.generateListInfoId(userVid, bookId, reviewTypes))
                .flatMap {
                    userReviewListInBook(it, userVid, bookId, reviewTypes).map { book ->
                        val result: ReviewListResult? = book?.run {
                            this.userVid = userVid
                            this.bookId = bookId
                            this.reviewTypes.clear()
                            this.reviewTypes.addAll(reviewTypes)
                            ServiceHolder.reviewListService().saveReviewList(this)
                        }
                        result != null
                    }
                }.onErrorResumeNext(Observable.just(false))
                .compose(TransformerShareTo("syncUserReviewListInBook", "$userVid$bookId" + "wonder"))
    }

    private fun userReviewListInBook(synckey : Long,
                                     userVid : String,
                                     bookId : String,
                                     reviewTypes : List<Int>) : Observable<UserReviewListInBook> {
        // This calls the delegated Retrofit method of the same name as the class, sending the
        // types sorted and comma-joined (for example "1,4,7") and a count of 100.
        return UserReviewListInBook(
                ReviewListType.USER.listType,
                synckey,
                userVid,
                bookId,
                reviewTypes.sorted().joinToString(","),
                100)
    }
}
