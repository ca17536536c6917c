/*
 * Reads and syncs a book's rating reviews and light-read lists, combining local SQLite queries
 * with network loads through RxJava Observables. Read methods run their SQL inside
 * Observable.fromCallable, so the database is touched only on subscription. Sync methods take the
 * last stored synckey from KVBookExtra or ListInfoService, ask the network for data since then,
 * and write back what changed. The two list-type helpers turn a local list type into the two
 * request types the loader takes.
 */
package com.tencent.calvaza.bookdetailservice.model

import com.tencent.calvaza.kvDomain.customize.BookLightReadData
import com.tencent.calvaza.kvDomain.generate.KVBookExtra
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder

import rx.Observable
import rx.functions.Func2

/**
 * Members of BaseBookDetailService are forwarded to impl; this class adds the
 * BookDetailServiceInterface methods on top.
 */
class BookDetailService(impl: BaseBookDetailService)
    : CalvaZaKotlinService(), BaseBookDetailService by impl, BookDetailServiceInterface {

    companion object {

        const val TYPE_WHOLE = 0
        const val TYPE_BOOK_RECOMMEND = 1
        const val TYPE_MP_ARTICLES = 2

        /**
         * Item count that syncRatingReviewFilterList asks the loader for in one request.
         */
        const val BOOK_RATING_REVIEW_COUNT = 120

        /**
         * Binds bookId, then listType; clears one list's rows before a changed response is
         * written.
         */
        private val sqlDeleteBookLightByListType = "DELETE FROM BookLightRead WHERE bookId =? AND listType " +
                " =? "

        /**
         * The $join$ placeholder must be replaced before use; both callers put INNER, so rows
         * without a matching Review are dropped. Parameters are bookId, listType and the LIMIT,
         * which callers set to Int.MAX_VALUE so every row is read in idx order.
         */
        private val sqlQueryLightReadByBookId = "SELECT " +
                BookLightRead.getAllQueryFields() + ", " +
                Review.getAllQueryFields() + ", " +
                Book.getQueryFields(*arrayOf("bookId", "cover", "author", "title", "type", "bookStatus")) + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookLightRead" +
                " \$join\$ JOIN Review ON Review.id = BookLightRead.reviewData" +
                " LEFT JOIN Book ON Book.id = Review.book" +
                " LEFT JOIN User AS Author ON Review.author = Author_id" +
                " WHERE BookLightRead.bookId = ? " +
                " AND BookLightRead.listType = ? " +
                " ORDER BY BookLightRead.idx ASC LIMIT ? "

        /**
         * Takes only bookId because the list type is fixed in the SQL; callers read just the first
         * matching row.
         */
        private val sqlQueryLightReadHasStar = "SELECT " +
                BookLightRead.getAllQueryFields() +
                " FROM BookLightRead" +
                " WHERE BookLightRead.bookId = ? " +
                " AND BookLightRead.listType = 101"

    }

    // 主要是用来获取这本书有没有5星，1星，最新短评
    private fun getBookLightReadHasStar(bookId: String):BookLightRead{
        // A null cursor or no matching row both fall through to a default BookLightRead, so the
        // has-more flags keep their default values.
        readableDatabase.rawQuery(sqlQueryLightReadHasStar, arrayOf(bookId))?.use { cursor ->
            if (cursor.moveToFirst()){
                return BookLightRead().apply { convertFrom(cursor) }
            }
        }
        return BookLightRead()
    }

    private fun toCGIListType(listType: Int):Int{
        // Three list types collapse to 2, e.g. 500000 → 2; any other value, such as 3, passes
        // through unchanged.
        when (listType){
            100000, 500000,
            999999->return 2
            else -> {
                return listType
            }
        }
    }

    // 0 推荐和公众号文章   1 推荐 2 公众号文章
    private fun toCGIReviewListType(listType: Int):Int{
       // Unlike toCGIListType, each special type gets its own value (100000 → 2, 500000 → 1,
       // 999999 → 3), and every other type becomes 0.
       return when (listType){
            100000->return 2
            500000->return 1
           999999->return 3
            else ->{0}
        }
    }


    override fun getBookRatingReviewList(bookId: String): Observable<List<ReviewWithExtra>> {
        // zip emits once both DB reads finish, passing 20 for the friend reviews and 100 for the
        // top reviews.
        return Observable.zip(
                ServiceHolder.bookReviewListService().getFriendsRatingReviewListFromDB(bookId,20),ServiceHolder.bookReviewListService().getBookTopReviewsFromDB(bookId,100),
                Func2<List<ReviewWithExtra>, List<ReviewWithExtra>, List<ReviewWithExtra>> { friendRating, topRating ->
                    val dataList = ArrayList<ReviewWithExtra>()
                    // Friend reviews go first, so on a duplicate reviewId the friend copy is kept:
                    // friends [a, b] and top [b, c] give [a, b, c].
                    dataList.addAll(friendRating)
                    dataList.addAll(topRating)
                    // HashSet.add returns false for a reviewId already seen, so filter keeps only the first occurrence
                    val alreadyGot  = HashSet<String>()
                    val filtered = dataList.filter { alreadyGot.add(it.reviewId) }
                    filtered
                })
    }

    override fun getRatingReviewFilterListFromDB(bookId: String, listType: Int): Observable<BookLightReadList> {
        return Observable.fromCallable {
            BookLightReadList().apply {
                this.bookId = bookId
                this.listType = listType
                // The block converts each row into BookLightReadData and appends it to reviews,
                // keeping idx order.
                readableDatabase.rawQuery(sqlQueryLightReadByBookId.replace("\$join\$", "INNER"), arrayOf(bookId, listType.toString(), Int.MAX_VALUE.toString())).use { cursor ->
                    cursor.moveToFirst { reviews.add(BookLightReadData().apply { convertFrom(cursor) }) }
                }
                // The has-more flags come from a separate row of the same book, not from the list
                // just read.
                val bookLightReadHasStar = getBookLightReadHasStar(bookId)
                this.reviewsHas5Star = bookLightReadHasStar.fiveStarReviewHasMore
                this.reviewsHas1Star = bookLightReadHasStar.oneStarReviewHasMore
                this.reviewsHasRecent = bookLightReadHasStar.recentReviewHasMore
            }
        }
    }

    override fun getRatingReviewFilterListSizeFromDB(bookId: String, listType: Int): Observable<Int> {
        return Observable.fromCallable {
            // Uses the same INNER JOIN query and limit as getRatingReviewFilterListFromDB, so the
            // count covers the same rows.
            val cursor = readableDatabase.rawQuery(sqlQueryLightReadByBookId.replace("\$join\$", "INNER"), arrayOf(bookId, listType.toString(), Int.MAX_VALUE.toString()))
            cursor.use {
                cursor.moveToFirst { BookLightReadData().convertFrom(cursor) }
            }
            cursor.count
        }
    }

    override fun syncBookDetailInfo(bookId: String): Observable<Boolean> {

        val bookExtra = KVBookExtra(bookId)
        // A book with no stored reviews sends synckey 0 rather than whatever key is stored.
        val synckey = if (bookExtra.reviewData.reviewsCnt != 0L) {
            bookExtra.reviewData.synckey
        } else {
            0
        }

        // Emits true whenever the request succeeds; KVBookExtra is rewritten only on a changed
        // synckey, e.g. stored 42 and returned 42 leaves it alone, returned 50 overwrites
        // reviewData and calls update().
        return GetDetailInfo(bookId, synckey.toString())
                .map<Boolean> { bookDetailInfo ->
                    if (synckey != bookDetailInfo.reviewData.synckey) {
                        bookExtra.reviewData = bookDetailInfo.reviewData
                        bookExtra.update()
                    }
                    true
                }
    }

    override fun syncRatingReviewFilterList(bookId: String, listType: Int): Observable<Boolean> {
        return syncBookLightReads(bookId, listType,BOOK_RATING_REVIEW_COUNT)
    }

   private fun syncBookLightReads(bookId: String, listType: Int,count:Int): Observable<Boolean> {
        // This id ties the stored synckey to the book and list type pair.
        val listInfoId = BookLightReadList.generateListInfoId(bookId, listType)
        // The stored synckey feeds the network load, and the local listType becomes two request
        // types, e.g. 100000 gives 2 and 2.
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)
                .flatMap { synckey ->
                    LoadBookLightRead(bookId, synckey, count, toCGIListType(listType),toCGIReviewListType(listType))
                }
                .onErrorResumeNext(Observable.just(null))
                .map { bookLightReadList ->
                    bookLightReadList.bookId = bookId
                    bookLightReadList.listType = listType
                    // An empty response reports false and leaves the database untouched.
                    if (!bookLightReadList.isNotEmpty) {
                        false
                    } else {
                        val listInfo = WRKotlinService.of(ListInfoService::class.java).getListInfo(listInfoId)
                        // Old rows are deleted only when a positive synckey was stored and the
                        // response carries another: stored 10, returned 12 deletes then writes;
                        // stored 0 skips the delete.
                        if (listInfo.synckey > 0 && listInfo.synckey != bookLightReadList.synckey) {
                            // 说明数据有更新
                            writableDatabase.execSQL(sqlDeleteBookLightByListType, arrayOf<Any>(bookId, listType))
                        }
                        // The sync result is whatever handleResponse returns after writing the
                        // list.
                        bookLightReadList.handleResponse(writableDatabase)
                    }
                }
    }


}
