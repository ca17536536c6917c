/*
 * Caches a book's lists of light-read entries (reviews, lectures, recommended books, MP articles)
 * in a local SQLite table, one row per entry tagged with a list type and an ordering idx. Pages
 * come from a network endpoint through the injected impl; their handleResponse writes them to the
 * database, and every list shown is read back from there with joined queries. syncBookLightReads
 * fetches the first page and clears the cache when the synckey changes. getBookLightReadListFromDB
 * builds the initial capped lists, and loadMoreBookLightRead extends one list from cached rows or
 * from the network. A row with listType 100 holds each list's hasMore flags.
 */
package com.tencent.calvaza.book.detail.model

import android.util.Log

import com.google.common.a.y
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.model.CalvaZaKotlinService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookLightRead
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable
import rx.functions.Func2

/**
 * The two endpoint methods only forward to impl. All other methods read and write the database
 * inherited through CalvaZaKotlinService.
 */
class BookDetailService(private val impl: BaseBookDetailService) : CalvaZaKotlinService(), BaseBookDetailService {

    companion object {
        /**
         * Removes every row of the book, whatever its list type, including the hasMore row with
         * listType 100. syncBookLightReads runs it before writing a response whose synckey differs
         * from the stored one.
         */
        @JvmField
        var sqlDeleteBookLightByBookId = "DELETE FROM BookLightRead WHERE bookId =? "

        /**
         * The $join$ token is replaced before use. INNER drops entries with no matching Review
         * row. LEFT keeps them, which the recommend list needs. Callers pass Int.MAX_VALUE as the
         * LIMIT to read all rows of one list type, in ascending idx.
         */
        @JvmField
        val sqlQueryLightReadByBookId = "SELECT " + BookLightRead.getAllQueryFields() + ", " + Review.getAllQueryFields() +
                ", " + Book.getQueryFields("bookId", "cover", "author", "title", "type", "bookStatus") + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookLightRead \$join\$ JOIN Review ON " +
                "Review.id = BookLightRead.reviewData LEFT JOIN Book ON Book.id = Review.book LEFT JOIN " +
                "User AS Author ON Review.author = Author_id WHERE BookLightRead.bookId = ? " +
                " AND BookLightRead.listType = ? " + " ORDER BY BookLightRead.idx ASC LIMIT ? "

        /**
         * Same shape as the query above, with an extra idx > ? bound. It returns the page that
         * follows a given idx, at most the bound count of rows.
         */
        private val sqlLoadMoreLightReadByBookId = ("SELECT " + BookLightRead.getAllQueryFields() + ", " + Review.getAllQueryFields() +
                ", " + Book.getQueryFields("bookId", "cover", "author", "title", "type", "bookStatus") + ", " +
                User.getAllQueryFields(User.QueryAlias.Author) + " FROM BookLightRead \$join\$ JOIN Review ON " +
                "Review.id = BookLightRead.reviewData LEFT JOIN Book ON Book.id = Review.book LEFT JOIN " +
                "User AS Author ON Review.author = Author_id WHERE BookLightRead.bookId = ? " +
                " AND BookLightRead.listType = ? " + " AND BookLightRead.idx > ? " + " ORDER BY BookLightRead.idx ASC LIMIT ? ")

        /**
         * #bookReviewIds is replaced with one ? per id by getBookReviewListByIds, so the ids are
         * bound as arguments.
         */
        private val sqlQueryBookReviewByIds = ("SELECT " + BookReview.getAllQueryFields() +
                " FROM BookReview WHERE id IN (#bookReviewIds)")

        /**
         * 列表类型，书籍导读
         */
        const val LIST_TYPE_WHOLE = 1
        /**
         * These values are the listType both stored in BookLightRead rows and sent to the
         * endpoint. They are also the keys for the count and hasMore lookups below.
         */
        const val LIST_TYPE_REVIEW = 2
        const val LIST_TYPE_LECTURE = 3
        /**
         * 列表类型，推荐书籍
         */
        const val LIST_TYPE_RECOMMEND = 4
        /**
         * 列表类型，公号推荐
         */
        const val LIST_TYPE_MP = 5
        /**
         * 伪类型，该行记录各列表是否还有更多
         */
        const val LIST_TYPE_HASMORE = 100

        /**
         * Counts the cached rows of one list type. loadMoreBookLightRead uses it to decide whether
         * enough rows are already local.
         */
        private var sqlQueryLightReadCount = "SELECT COUNT(*) FROM BookLightRead WHERE bookId = ? AND listType = ? "

        /**
         * Gives the highest cached idx of one list type. It is sent to the endpoint as maxIdx when
         * more rows must be fetched.
         */
        private var sqlQueryLightReadMaxIdx = "SELECT MAX(BookLightRead.idx) AS max FROM BookLightRead WHERE bookId = ? " +
                " AND listType = ? "

        /**
         * Selects the pseudo-row holding the hasMore flags of every list. Callers read only the
         * first row returned.
         */
        private val sqlQueryLightReadHasMore = "SELECT " + BookLightRead.getAllQueryFields() +
                " FROM BookLightRead WHERE " +
                "BookLightRead.bookId = ? " + " AND BookLightRead.listType = 100"

        /**
         * 书籍导读
         */
        const val INIT_WHOLE_COUNT = 5
        /**
         * The lecture list shows a single entry at first. Both DB readers stop after the first
         * lecture row.
         */
        const val INIT_LECTURE_COUNT = 1
        /**
         * 热评
         */
        const val INIT_REVIEW_COUNT = 3
        /**
         * 公号推荐
         */
        const val INIT_MP_COUNT = 4
        /**
         * 热门书籍推荐
         */
        const val INIT_RECOMMEND_COUNT = 2

        /**
         * 更多书籍推荐
         */
        const val MORE_RECOMMEND_COUNT = 2
        /**
         * 更多热评
         */
        const val MORE_REVIEW_COUNT = 5
        /**
         * Page sizes used by getLoadMoreCount and by the cap applied after each load-more.
         */
        const val MORE_LECTURE_COUNT = 3
        /**
         * 更多公号推荐
         */
        const val MORE_MP_COUNT = 4
    }

    @GET("/book/podcasts")
    override fun LoadBookLightRead(@Query("bookId") bookId: String, @Query("synckey") synckey: Long, @Query("count") count: Int, @Query("listType") listType: Int): Observable<BookLightReadList> {
        return impl.LoadBookLightRead(bookId, synckey, count, listType)
    }

    @GET("/book/podcasts")
    override fun MoreBookLightRead(@Query("bookId") bookId: String, @Query("maxIdx") maxIdx: Int, @Query("count") count: Int, @Query("listType") listType: Int): Observable<BookLightReadList> {
        return impl.MoreBookLightRead(bookId, maxIdx, count, listType)
    }

    /**
     * Stamps bookId on each emitted list. loadMoreBookLightRead later requires that field to be
     * set.
     */
    fun LoadBookLightReadList(bookId: String, synckey: Long, count: Int, listType: Int): Observable<BookLightReadList> {
        return LoadBookLightRead(bookId,
                synckey, count, listType
        ).doOnNext { data -> data.bookId = bookId }
    }

    /**
     * Same as LoadBookLightReadList, but for the page after maxIdx.
     */
    internal fun MoreBookLightReadList(bookId: String, maxIdx: Int, count: Int, listType: Int): Observable<BookLightReadList> {
        return MoreBookLightRead(
                bookId, maxIdx, count, listType
        ).doOnNext { latest -> latest.bookId = bookId }
    }

    /**
     * Emits the result of handleResponse, or false when the response holds no data. On a network
     * error the stream completes without emitting anything, because the error is replaced by an
     * empty Observable.
     */
    fun syncBookLightReads(bookId: String): Observable<Boolean> {
        val readerManager = ReaderManager.getInstance()
        val listInfoId = BookLightReadList.generateListInfoId(bookId)
        // Only the whole-list type is fetched here, with INIT_WHOLE_COUNT (5) entries, starting
        // from the stored synckey for this book's list id.
        return readerManager.getSynckeyNotNegative(listInfoId)
                .flatMap { synckey ->
                    LoadBookLightReadList(bookId,
                            synckey, BookDetailService.INIT_WHOLE_COUNT, BookDetailService.LIST_TYPE_WHOLE)
                }.onErrorResumeNext(Observable.empty())
                .map { data: BookLightReadList ->
                    if (!data.isNotEmpty()) {
                        return@map false
                    }

                    val readerManager1 = ReaderManager.getInstance()
                    val listInfo = readerManager1.getListInfo(BookLightReadList.generateListInfoId(bookId))
                    // A stored synckey of 0 or less means nothing was cached yet, so nothing is
                    // deleted. A positive one that differs from the response means the cached rows
                    // are stale and are removed before the new page is written.
                    if (listInfo.synckey > 0 && listInfo.synckey != data.synckey) {
                        writableDatabase.execSQL(sqlDeleteBookLightByBookId, arrayOf(bookId))
                        Log.e("BookLightRead info", "delete BookLight table data as synckey not same")
                    }
                    return@map data.handleResponse(writableDatabase)
                }
    }

    /**
     * Reads only the lecture list. It keeps the first row in idx order and always reports no more
     * lectures.
     */
    fun getBookLectureListFromDB(bookId: String): Observable<BookLightReadList> {
        return Observable.fromCallable {
            val data = BookLightReadList()

            val timeCost = System.currentTimeMillis()

            readableDatabase.rawQuery(
                    sqlQueryLightReadByBookId.replace("\$join\$", "INNER"),
                    arrayOf(
                            bookId,
                            LIST_TYPE_LECTURE.toString(),
                            Int.MAX_VALUE.toString())
            ).use { cursor ->
                data.lecturesHasMore = false
                if (cursor.moveToFirst()) {
                    do {
                        val item = BookLightReadList.BookLightReadData()
                        item.convertFrom(cursor)
                        data.lectures.add(item)
                        if (data.lectures.size > 0) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }
            data.bookId = bookId
            TAG
            System.currentTimeMillis() - timeCost
            data
        }
    }

    /**
     * Builds the initial in-memory lists from the cache, with no network access: up to 3 reviews,
     * 1 lecture, about 6 recommendations and 4 MP articles. Each list has a hasMore flag.
     */
    fun getBookLightReadListFromDB(bookId: String): Observable<BookLightReadList> {
        return Observable.fromCallable {
            val data = BookLightReadList()

            val timeCost = System.currentTimeMillis()
            // Read once up front. Each section below falls back to this row's flag when the local
            // row count alone does not show more data.
            val bookLightReadHasMore = getBookLightReadHasMore(bookId)
            readableDatabase.rawQuery(
                    sqlQueryLightReadByBookId.replace("\$join\$", "INNER"),
                    arrayOf(
                            bookId,
                            LIST_TYPE_REVIEW.toString(),
                            Int.MAX_VALUE.toString())
            ).use { cursor ->
                data.reviewsHasMore = if (cursor.count > INIT_REVIEW_COUNT) {
                    true
                } else {
                    bookLightReadHasMore?.reviewHasMore ?:false
                }
                if (cursor.moveToFirst()) {
                    do {
                        val item = BookLightReadList.BookLightReadData()
                        item.convertFrom(cursor)
                        data.reviews.add(item)
                        if (data.reviews.size >= INIT_REVIEW_COUNT) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }

            readableDatabase.rawQuery(
                    sqlQueryLightReadByBookId.replace("\$join\$", "INNER"),
                    arrayOf(
                            bookId,
                            LIST_TYPE_LECTURE.toString(),
                            Int.MAX_VALUE.toString())
            ).use { cursor ->
                data.lecturesHasMore = false
                if (cursor.moveToFirst()) {
                    do {
                        val item = BookLightReadList.BookLightReadData()
                        item.convertFrom(cursor)
                        data.lectures.add(item)
                        if (data.lectures.size > 0) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }

            // Recommend rows use LEFT so that entries without a joined Review still come back.
            // Their content sits in the similarBooks column.
            readableDatabase.rawQuery(
                    sqlQueryLightReadByBookId.replace("\$join\$", "LEFT"),
                    arrayOf(
                            bookId,
                            ""
                                    + LIST_TYPE_RECOMMEND,
                            ""
                                    + Int.MAX_VALUE)
            ).use { cursor ->
                data.similarsHasMore = if (cursor.count > INIT_RECOMMEND_COUNT) {
                    true
                } else {
                    // similarReload mirrors the stored flag only when the local count does not
                    // already prove more rows exist. Otherwise it keeps its prior value.
                    data.similarReload = bookLightReadHasMore?.similarHasMore?: false
                    data.similarReload
                }
                // The column is read under the name BookLightRead_similarBooks, the dotted name
                // with '.' replaced by '_'.
                val bookReviewColumnName = "BookLightRead.similarBooks".replace(".", "_")
                if (cursor.moveToFirst()) {
                    do {
                        val item = BookLightReadList.BookLightReadData()
                        item.convertFrom(cursor)
                        val bookReviewIdsStr = cursor.getString(cursor.getColumnIndex(bookReviewColumnName))
                        // Each row expands into one item per BookReview, each a clone of the row
                        // holding a single similar book. A row whose id list yields null (fewer
                        // than 3 ids or found reviews) adds nothing here.
                        val reviewList = getBookReviewListByIdsInOrder(bookReviewIdsStr)
                        reviewList?.let {
                            for (review in it) {
                                val reviewItem = BookLightReadList.BookLightReadData()
                                reviewItem.cloneFrom(item)
                                reviewItem.similarBooks = listOf(review)
                                data.similars.add(reviewItem)
                            }
                        }
                        // Checked after a whole row has expanded, so the list can pass 6. Example:
                        // two rows of 4 reviews each give 8 items.
                        if (data.similars.size >= 6) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }
            // Snapshot of the recommendations shown first, kept next to the list that loadMore
            // later grows.
            data.reloadSimilars.addAll(data.similars)

            readableDatabase.rawQuery(
                    sqlQueryLightReadByBookId.replace("\$join\$", "INNER"),
                    arrayOf(
                            bookId,
                            LIST_TYPE_MP.toString(),
                            Int.MAX_VALUE.toString())
            ).use { cursor ->
                data.mpArticlesHasMore = if (cursor.count > 4) {
                    true
                } else {
                    data.mpArticleReload = bookLightReadHasMore?.mpArticleHasMore?:false
                    data.mpArticleReload
                }
                if (cursor.moveToFirst()) {
                    do {
                        val item = BookLightReadList.BookLightReadData()
                        item.convertFrom(cursor)
                        data.mpArticles.add(item)
                        if (data.mpArticles.size >= 4) {
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }

            data.reloadMpArticles.addAll(data.mpArticles)

            data.bookId = bookId
            this.TAG
            System.currentTimeMillis() - timeCost
            data
        }
    }

    /**
     * Initial size of each list as shown by getBookLightReadListFromDB. Recommend is 2 × 3 = 6,
     * matching the cap on expanded similar items. Unknown types give 0.
     */
    fun getInitCount(listType: Int): Int {
        return when (listType) {
            LIST_TYPE_LECTURE -> INIT_LECTURE_COUNT
            LIST_TYPE_REVIEW -> INIT_REVIEW_COUNT
            LIST_TYPE_MP -> INIT_MP_COUNT
            LIST_TYPE_RECOMMEND -> INIT_RECOMMEND_COUNT * 3
            else -> 0
        }
    }

    /**
     * Page size per list type. Any type not listed gets 10.
     */
    internal fun getLoadMoreCount(listType: Int): Int {
        when (listType) {
            LIST_TYPE_LECTURE -> return MORE_LECTURE_COUNT
            LIST_TYPE_REVIEW -> return MORE_REVIEW_COUNT
            LIST_TYPE_MP -> return MORE_MP_COUNT
            LIST_TYPE_RECOMMEND -> return MORE_RECOMMEND_COUNT
            else -> return 10
        }
    }

    /**
     * Reads at most one page of rows past idx for one list type. Recommend uses LEFT so rows
     * without a Review still appear.
     */
    internal fun getMoreBookLightReadFromDB(bookId: String,
                                                       listType: Int,
                                                       idx: Int): List<BookLightReadList.BookLightReadData> {
        val data = ArrayList<BookLightReadList.BookLightReadData>()
        val count = getLoadMoreCount(listType)
        val sql = if (listType == LIST_TYPE_RECOMMEND) {
            sqlLoadMoreLightReadByBookId.replace("\$join\$", "LEFT")
        } else {
            sqlLoadMoreLightReadByBookId.replace("\$join\$", "INNER")
        }
        readableDatabase.rawQuery(
                sql,
                arrayOf(
                        bookId,
                        listType.toString(),
                        idx.toString(),
                        count.toString())
        ).use { cursor ->
            val bookReviewColumnName = "BookLightRead.similarBooks".replace(".", "_")
            if (cursor.moveToFirst()) {
                do {
                    val item = BookLightReadList.BookLightReadData()
                    item.convertFrom(cursor)
                    val bookReviewIdsStr = cursor.getString(cursor.getColumnIndex(bookReviewColumnName))
                    val reviewList = getBookReviewListByIdsInOrder(bookReviewIdsStr)
                    // Unlike the initial read, a row whose similar-book list resolves to null is
                    // kept as a single item instead of being dropped.
                    if (reviewList != null) {
                        for (review in reviewList) {
                            val reviewItem = BookLightReadList.BookLightReadData()
                            reviewItem.cloneFrom(item)
                            reviewItem.similarBooks = listOf(review)
                            data.add(reviewItem)
                        }
                    } else {
                        data.add(item)
                    }
                } while (cursor.moveToNext())
            }
        }
        return data
    }

    /**
     * Emits the list's new hasMore flag after appending to the in-memory list for listType. The
     * list for that type must be non-empty, since its last item's idx marks where the next page
     * starts.
     */
    fun loadMoreBookLightRead(lightReadList: BookLightReadList,
                              listType: Int): Observable<Boolean> {
        // bookId is set by LoadBookLightReadList or getBookLightReadListFromDB. The !! throws if
        // it was never set.
        val bookId = lightReadList.bookId!!

        return Observable.fromCallable { getBookLightReadCount(bookId, listType) }
                .flatMap { originSize ->
                    val listData = lightReadList.getDataList(listType)
                    // Example: 3 reviews shown and 13 cached give 3 + 5 = 8 ≤ 13, so the page is
                    // served from the cache without a network call.
                    val count = listData.size + getLoadMoreCount(listType)
                    if (count <= originSize) {
                        listData.addAll(getMoreBookLightReadFromDB(bookId,
                                listType, listData[listData.size - 1].idx))
                        // Continuing the example: after appending, 8 + 5 = 13 equals the cached
                        // count, so the stored hasMore row decides. With 20 cached, 13 ≠ 20, so
                        // more local rows remain and the result is true.
                        val hasMore = if (listData.size + getLoadMoreCount(listType) == originSize) {
                            getListTypeHasMore(lightReadList.bookId!!, listType)
                        } else {
                            true
                        }
                        return@flatMap Observable.just(hasMore.also {
                            lightReadList.setListTypeHasMore(listType, it)
                        })
                    } else if ((listType == LIST_TYPE_RECOMMEND && !lightReadList.similarsHasMore)
                            || listType == LIST_TYPE_MP && !lightReadList.mpArticlesHasMore) {
                        // 已经没有更多
                        return@flatMap Observable.just(true)
                    }

                    // The request starts after the highest idx in the database, not the in-memory
                    // list. The new rows are then read back from after the list's last idx, so any
                    // cached rows not yet shown come along too.
                    MoreBookLightReadList(bookId,
                            getBookLightReadMaxIdx(bookId, listType),
                            getLoadMoreCount(listType),
                            listType).flatMap { res ->
                        res.handleResponse(writableDatabase)
                        val newData = getMoreBookLightReadFromDB(bookId, listType,
                                listData[listData.size - 1].idx)

                        listData.addAll(newData)
                        // The network response, not the local count, sets hasMore on this path.
                        lightReadList.setListTypeHasMore(listType,
                                res.listTypeHasMore(listType))
                        return@flatMap Observable.just(lightReadList.listTypeHasMore(listType))
                    }
                }
                .doOnNext {
                    when (listType) {
                        LIST_TYPE_RECOMMEND -> lightReadList.reloadNewData(INIT_RECOMMEND_COUNT * 3, listType)
                        else -> lightReadList.reloadNewData(getLoadMoreCount(listType), listType)
                    }
                }
    }

    /**
     * 根据shareBookId 获取
     * @param bookReviewIdsStr 顺序排列的书评ids  reviewShareBookId,reviewShareBookId,...
     */
    internal fun getBookReviewListByIdsInOrder(bookReviewIdsStr: String?): List<BookReview>? {
        // Null or blank input returns null without querying. Callers treat null as "do not expand
        // this row".
        if (bookReviewIdsStr.isNullOrBlank()) {
            return null
        }
        val bookReviewIds = y.aj(",").E(bookReviewIdsStr).filter {
            !it.isBlank()
        }
        // Fewer than 3 non-blank ids, or fewer than 3 reviews found in the table, returns null.
        // Example: "a,b" gives null, while "a,b,c" with all three stored gives 3 reviews.
        if (bookReviewIds.size < 3) {
            return null
        }

        val reviewList = getBookReviewListByIds(bookReviewIdsStr)
        if (reviewList.size < 3) {
            return null
        } else {
            return reviewList
        }

    }

    /**
     * 查找ids指定的bookReview
     * @param bookReviewIds   shareBookId,shareBookId,...
     */
    private fun getBookReviewListByIds(bookReviewIds: String): List<BookReview> {
        // Example: "a, b,,c" becomes [a, b, c] and the placeholders "?,?,?". Empty input returns
        // an empty list with no query.
        val ids = bookReviewIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val data = ArrayList<BookReview>()
        if (ids.isEmpty()) {
            return data
        }
        val placeholders = ids.joinToString(",") { "?" }
        val cursor = readableDatabase.rawQuery(sqlQueryBookReviewByIds.replace("#bookReviewIds", placeholders), ids.toTypedArray())
        cursor?.use { cursors ->
            if (cursors.moveToFirst()) {
                do {
                    val item = BookReview()
                    item.convertFrom(cursor)
                    data.add(item)
                } while (cursors.moveToNext())
            }
        }

        return data
    }

    /**
     * Returns 0 when rawQuery gives null or the cursor has no row.
     */
    internal fun getBookLightReadCount(bookId: String, listType: Int): Int {
        val cursor = readableDatabase.rawQuery(sqlQueryLightReadCount, arrayOf(bookId, "" + listType))
        return cursor?.use {
            if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else {
                0
            }
        } ?: 0
    }

    /**
     * Returns 0 when no row comes back.
     */
    internal fun getBookLightReadMaxIdx(bookId: String, listType: Int): Int {
        val cursor = readableDatabase.rawQuery(sqlQueryLightReadMaxIdx, arrayOf(bookId, "" + listType))
        cursor?.use {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("max"))
            }
        }
        return 0
    }

    /**
     * Reads the flag for one list type from the first hasMore row. Types without a flag, or a
     * missing row, give false.
     */
    internal fun getListTypeHasMore(bookId: String, listType: Int): Boolean {
        val cursor = readableDatabase.rawQuery(sqlQueryLightReadHasMore, arrayOf(bookId))
        return cursor?.use {
            if (cursor.moveToFirst()) {
                val data = BookLightRead()
                data.convertFrom(cursor)
                return@use when (listType) {
                    LIST_TYPE_REVIEW -> data.reviewHasMore
                    LIST_TYPE_LECTURE -> data.lectureHasMore
                    LIST_TYPE_RECOMMEND -> data.similarHasMore
                    LIST_TYPE_MP -> data.mpArticleHasMore
                    else -> false
                }
            } else false
        } ?: false
    }

    /**
     * The whole hasMore row as an object, or null when the book has none.
     * getBookLightReadListFromDB uses it as the fallback for each list.
     */
    internal fun getBookLightReadHasMore(bookId: String): BookLightRead? {
        val cursor = readableDatabase.rawQuery(sqlQueryLightReadHasMore, arrayOf(bookId))
        return cursor?.use {
            if (cursor.moveToFirst()) {
                 BookLightRead().apply {
                     convertFrom(cursor)
                 }
            } else {
                null
            }
        } ?: null
    }


    /**
     * 查询书籍评论热门点赞和朋友评论
     */
    fun getBookRatingReviewList(bookId: String): Observable<List<ReviewWithExtra>> {
        // Combines up to 20 friends' rating reviews with up to 100 top reviews, both read from the
        // database. zip emits only once both sources have emitted.
        return Observable.zip(WRKotlinService.of(BookReviewListService::class.java).getFriendsRatingReviewListFromDB(bookId, 20)
                , WRKotlinService.of(BookReviewListService::class.java).getBookTopReviewsFromDB(bookId, 100), Func2{
            friendsRatingReviewList, bookTopReviewList ->
            val reviewList = ArrayList<ReviewWithExtra>()
            // Friends' reviews go first. The dedup below keeps the first copy of each reviewId, so
            // a review found in both lists stays at its friends' position.
            reviewList.addAll(friendsRatingReviewList)
            reviewList.addAll(bookTopReviewList)
            val reviewIds = HashSet<String>()
            val reviewListWithoutDup = ArrayList<ReviewWithExtra>()
            for (item in reviewList) {
                if (reviewIds.add(item.reviewId)) {
                    reviewListWithoutDup.add(item)
                }
            }
            reviewListWithoutDup
        })
    }
}
