/*
 * Reads, syncs and deletes book and chapter review lists, mixing raw SQLite queries with network
 * calls returned as RxJava 1 Observables. Network syncs follow one path: read a stored synckey,
 * call a remote list loader with it, then pass the returned list to
 * ReviewListService.saveReviewList and report whether anything changed. Local reads run a raw
 * query inside Observable.fromCallable, turn each cursor row into a ReviewWithExtra, give each
 * review its own Book copy, then fill comment or related data before emitting. Deletions collect
 * review ids with a query on one attr bit and pass that same bit to
 * SingleReviewService.deleteReviews. The SQL strings in the companion object fix the order of the
 * bind arguments each caller passes.
 */
package com.tencent.calvaza.review.book.model

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.common.base.Joiner
import com.google.common.collect.Lists
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.feature.review.WonderfulReviewListOrder
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.domain.ShareChapterResult
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.BookReviewList
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Observable
import rx.functions.Func1
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.concurrent.Callable

/**
 * Service for book-level and chapter-level review lists. Members not declared here, such as
 * LoadBookReviewList, ShareChapter or readableDatabase, come from the CalvaZaKotlinService base or
 * from the delegated imp. Those are the remote loaders and database handles this class wraps.
 */
public class BookReviewListService(imp: BaseBookReviewListService) : CalvaZaKotlinService(), BaseBookReviewListService by imp {

    /**
     * Any error from ShareStoryReviewToMoment becomes a single default ShareChapterResult, so
     * subscribers never get onError from this call. cmd defaults to SHARE_CHAPTER_CMD_ADD_COUNT
     * ("addCount").
     */
    fun shareStoryReviewToMoment(reviewId: String, cmd: String = SHARE_CHAPTER_CMD_ADD_COUNT): Observable<ShareChapterResult> {
        return ShareStoryReviewToMoment(reviewId, cmd).onErrorResumeNext(Observable.just<ShareChapterResult>(ShareChapterResult()))
    }

    /**
     * Syncs the friends review list of a book through getBookReviewListFromNetwork. The Func1
     * receives the stored synckey and turns it into the remote request for that synckey.
     */
    fun syncFriendsBookReviewList(bookId: String): Observable<ReviewListResult> {
        return this.getBookReviewListFromNetwork(FriendsBookReviewList::class.java, bookId, object : Func1<Long, Observable<out BookReviewList>> {
            override fun call(l: Long): Observable<out BookReviewList> {
                return this@BookReviewListService.SyncFriendsBookReviewList(bookId, l)
            }
        })
    }

    /**
     * Same flow as syncFriendsBookReviewList, but keyed by FriendsRatingBookReviewList, so its
     * synckey is stored and looked up apart from the plain friends list.
     */
    fun syncFriendsRatingBookReviewList(bookId: String): Observable<ReviewListResult> {
        return this.getBookReviewListFromNetwork(FriendsRatingBookReviewList::class.java, bookId, object : Func1<Long, Observable<out BookReviewList>> {
            override fun call(l: Long): Observable<out BookReviewList> {
                return this@BookReviewListService.SyncFriendsRatingBookReviewList(bookId, l)
            }
        })
    }

    /**
     * Syncs the book-level wonderful list. No chapter value is passed, so the synckey lookup and
     * the share keys use only bookId.
     */
    fun syncWonderfulReviewList(bookId: String): Observable<ReviewListResult> {
        return this.getBookReviewListFromNetwork(WonderfulBookReviewList::class.java, bookId, object : Func1<Long, Observable<out BookReviewList>> {
            override fun call(l: Long): Observable<out BookReviewList> {
                return this@BookReviewListService.SyncWonderfulBookReviewList(bookId, l)
            }
        })
    }

    /**
     * Passes chapterUid as an extra list column value, so each chapter of a book has its own
     * synckey and its own share key. For example, book "b1" with chapter 7 yields the key parts
     * "b1" and 7.
     */
    fun syncFriendsChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult> {
        return this.getBookReviewListFromNetwork(FriendsBookChapterReviewList::class.java, bookId, object : Func1<Long, Observable<out BookReviewList>> {
            override fun call(l: Long): Observable<out BookReviewList> {
                return this@BookReviewListService.SyncFriendsBookChapterReviewList(bookId, chapterUid, l)
            }
        }, chapterUid)
    }

    /**
     * Chapter-scoped wonderful sync. It mirrors syncFriendsChapterReviewList, with the list class
     * and remote loader swapped.
     */
    fun syncWonderfulChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult> {
        return this.getBookReviewListFromNetwork(WonderfulBookChapterReviewList::class.java, bookId, object : Func1<Long, Observable<out BookReviewList>> {
            override fun call(l: Long): Observable<out BookReviewList> {
                return this@BookReviewListService.SyncWonderfulBookChapterReviewList(bookId, chapterUid, l)
            }
        }, chapterUid)
    }

    /**
     * The query only runs when the Observable is subscribed, because fromCallable defers it, and
     * it runs on the subscribing thread. It binds the generated numeric book id and count, which
     * becomes the LIMIT of sqlQueryNewestBookReviews.
     */
    fun getNewestBookReviewFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                // Bind order must match the two placeholders in sqlQueryNewestBookReviews: the
                // book id, then the LIMIT.
                val cursor = readableDatabase.rawQuery(sqlQueryNewestBookReviews, arrayOf(Book.generateId(bookId).toString(), count.toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        // The Book is loaded once per query, and only when at least one row
                        // exists, so an empty result never touches BookService.
                        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            // Each review gets its own clone instead of sharing one Book instance.
                            // Changes to one review's book then cannot show up on the others.
                            val cloneBook = Book()
                            cloneBook.cloneFrom(book)
                            review.book = cloneBook
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                // Comment data and HTML content are prepared after the cursor is closed, in one
                // pass over the whole list. The time logged covers the query plus this
                // post-processing.
                WRKotlinService.of(ReviewListService::class.java).fillingCommentsData(list)
                ReviewWithExtra.prepareReviewHtmlContentList(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        })
    }

    /**
     * Requests a QR code image for the current account's profile page and emits the decoded
     * Bitmap. It emits null instead of an error when the HTTP code is not 200 or decoding fails.
     */
    fun getProfileMiniQrCode(scene: Int): Observable<Bitmap?> {
        val userName = AccountManager.getInstance().getCurrentLoginAccountVid()
        // subscribeOn moves both the request and the decoding below onto
        // WRSchedulers.background().
        return WRKotlinService.of(BookService::class.java).getShareQRCode(1, "YOUR_WECHAT_APP_ID", userName, "page/profile/profile", scene).subscribeOn(WRSchedulers.background()).map<Bitmap?>(object : Func1<Response<ResponseBody>, Bitmap?> {
            override fun call(response: Response<ResponseBody>): Bitmap? {
                // Only an exact 200 is decoded; any other status, including other 2xx codes,
                // yields null.
                if (response.code() != 200) {
                    return null
                }
                var stream: InputStream? = null
                try {
                    // A missing body leaves stream null. BitmapFactory.decodeStream then gets
                    // null, and the result is whatever it returns for that input.
                    stream = response.body()?.byteStream()
                    return BitmapFactory.decodeStream(stream)
                } catch (e: Exception) {
                    WRLog.log(Log.ERROR, "Error While read InputStream :", e.toString())
                } finally {
                    try {
                        stream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                return null
            }
        })
    }

    /**
     * Runs synchronously on the caller's thread. It returns the ChapterFakeReview row for the book
     * and chapter, or null when there is no row. This table is matched on the plain bookId string,
     * not on Book.generateId.
     */
    fun getChapterFakeReview(bookId: String, chapterUid: Int): ChapterFakeReview? {
        val cursor = readableDatabase.rawQuery(sqlQueryChapterFakeReview, arrayOf(bookId, chapterUid.toString()))
        cursor?.use {
            if (cursor.moveToFirst()) {
                val chapterFakeReview = ChapterFakeReview()
                chapterFakeReview.convertFrom(cursor)
                // Likes are not stored in the row itself. They are looked up by the numeric id
                // that Review.generateId derives from the row's reviewId.
                chapterFakeReview.likes = WRKotlinService.of(SingleReviewService::class.java).getLikesForListByFactorId(Review.generateId(chapterFakeReview.reviewId))
                return chapterFakeReview
            }
        }
        return null
    }

    /**
     * Fetches the newest-review list for a book and stamps bookId on the result, since
     * saveReviewList and later queries read it from the list object. The count comes from
     * NEWEST_BOOK_REVIEW_COUNT (5).
     */
    private fun SyncBookNewestReviewList(bookId: String, synckey: Long): Observable<NewestBookReviewList> {
        return SyncNewestBookReviewList(bookId, ReviewListType.BOOK_WONDERFUL.getListType(), synckey, 4, NEWEST_BOOK_REVIEW_COUNT).map<NewestBookReviewList>(object : Func1<NewestBookReviewList, NewestBookReviewList> {
            override fun call(newestBookReviewList: NewestBookReviewList): NewestBookReviewList {
                newestBookReviewList.bookId = bookId
                return newestBookReviewList
            }
        })
    }

    /**
     * Stamps chapterUid on the loaded list so the save step can tell which chapter the reviews
     * belong to.
     */
    private fun SyncFriendsBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<FriendsBookChapterReviewList> {
        return LoadFriendsBookChapterReviewList(ReviewListType.BOOK_FRIEND.getListType(), bookId, chapterUid, synckey, 0).map<FriendsBookChapterReviewList>(object : Func1<FriendsBookChapterReviewList, FriendsBookChapterReviewList> {
            override fun call(friendsBookChapterReviewList: FriendsBookChapterReviewList): FriendsBookChapterReviewList {
                friendsBookChapterReviewList.chapterUid = chapterUid
                return friendsBookChapterReviewList
            }
        })
    }

    /**
     * Unlike the chapter variants, the result is passed through without stamping an id.
     */
    private fun SyncFriendsBookReviewList(bookId: String, synckey: Long): Observable<FriendsBookReviewList> {
        return LoadFriendsBookReviewList(ReviewListType.BOOK_FRIEND.getListType(), bookId, synckey, 3)
    }

    private fun SyncFriendsRatingBookReviewList(bookId: String, synckey: Long): Observable<FriendsRatingBookReviewList> {
        return LoadFriendsRatingReviewList(ReviewListType.BOOK_FRIEND.getListType(), bookId, synckey, 3, 4)
    }

    /**
     * The six-argument SyncTopBookChapterReviewList called here is a different overload of the
     * same name, so this is not recursion. The result gets both bookId and chapterUid before it is
     * saved.
     */
    private fun SyncTopBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<TopBookChapterReviewList> {
        return SyncTopBookChapterReviewList(ReviewListType.BOOK_TOP.getListType(), bookId, chapterUid, synckey, FRIEND_RATING_REVIEW_COUNT, 3).map<TopBookChapterReviewList>(object : Func1<TopBookChapterReviewList, TopBookChapterReviewList> {
            override fun call(topBookChapterReviewList: TopBookChapterReviewList): TopBookChapterReviewList {
                topBookChapterReviewList.bookId = bookId
                topBookChapterReviewList.chapterUid = chapterUid
                return topBookChapterReviewList
            }
        })
    }

    /**
     * Like the chapter version, this delegates to a longer overload of the same name and then
     * stamps bookId. count is passed through, which lets syncBookTopReviews vary the page size.
     */
    private fun SyncTopBookReviewList(bookId: String, synckey: Long, count: Int): Observable<TopBookReviewList> {
        return SyncTopBookReviewList(ReviewListType.BOOK_TOP.getListType(), bookId, synckey, count, 3).map(object : Func1<TopBookReviewList, TopBookReviewList> {
            override fun call(topBookReviewList: TopBookReviewList): TopBookReviewList {
                topBookReviewList.bookId = bookId
                return topBookReviewList
            }
        })
    }

    /**
     * Loads a chapter's wonderful list and records chapterUid on it, as the friends chapter
     * variant does.
     */
    private fun SyncWonderfulBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<WonderfulBookChapterReviewList> {
        return LoadBookChapterReviewList(ReviewListType.BOOK_WONDERFUL.getListType(), bookId, chapterUid, synckey, 0).map<WonderfulBookChapterReviewList>(object : Func1<WonderfulBookChapterReviewList, WonderfulBookChapterReviewList> {
            override fun call(wonderfulBookChapterReviewList: WonderfulBookChapterReviewList): WonderfulBookChapterReviewList {
                wonderfulBookChapterReviewList.chapterUid = chapterUid
                return wonderfulBookChapterReviewList
            }
        })
    }

    /**
     * Book-level wonderful list. No id is stamped here, because getBookReviewListFromNetwork sets
     * book on the result before saving.
     */
    private fun SyncWonderfulBookReviewList(bookId: String, synckey: Long): Observable<WonderfulBookReviewList> {
        return LoadBookReviewList(ReviewListType.BOOK_WONDERFUL.getListType(), bookId, synckey, 1)
    }

    /**
     * Reads up to count top reviews of a book, ordered by TopReviewListSort.sortingFactor
     * descending. Processing is the same as getNewestBookReviewFromDB: per-review Book clones,
     * then comment filling and HTML preparation.
     */
    fun getBookTopReviewsFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                // The two binds fill sqlQueryBookTopReviews: the generated book id, then the
                // LIMIT.
                val cursor = readableDatabase.rawQuery(sqlQueryBookTopReviews, arrayOf(Book.generateId(bookId).toString(), count.toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            val cloneBook = Book()
                            cloneBook.cloneFrom(book)
                            review.book = cloneBook
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                WRKotlinService.of(ReviewListService::class.java).fillingCommentsData(list)
                ReviewWithExtra.prepareReviewHtmlContentList(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        })
    }

    /**
     * Fetches a further page of top reviews after position maxIdx and stamps bookId so the page
     * can be saved as a TopBookReviewList.
     */
    private fun TopBookReviewListLoadMore(bookId: String, synckey: Long, maxIdx: Int, count: Int): Observable<TopBookReviewList> {
        return TopBookReviewListLoadMore(ReviewListType.BOOK_TOP.getListType(), bookId, synckey, maxIdx, count, 3).map<TopBookReviewList>(object : Func1<TopBookReviewList, TopBookReviewList> {
            override fun call(topBookReviewList: TopBookReviewList): TopBookReviewList {
                topBookReviewList.bookId = bookId
                return topBookReviewList
            }
        })
    }

    /**
     * Local first, network on a shortfall. It reads maxIdx + count rows from the database; if more
     * than maxIdx exist, those rows are emitted even if there are fewer than maxIdx + count.
     * Otherwise it loads more from the network, saves them, and reads the database again.
     */
    fun getMoreBookTopReviews(bookId: String, maxIdx: Int, count: Int): Observable<List<ReviewWithExtra>> {
        return getBookTopReviewsFromDB(bookId, maxIdx + count).flatMap(object : Func1<List<ReviewWithExtra>, Observable<out List<ReviewWithExtra>>> {
            override fun call(reviews: List<ReviewWithExtra>): Observable<out List<ReviewWithExtra>> {
                // Example: maxIdx 20 and count 10 reads up to 30 rows. If 25 come back, 25 > 20
                // and they are emitted. If exactly 20 come back, the network is asked for more.
                if (reviews.size > maxIdx) {
                    return Observable.just<List<ReviewWithExtra>>(reviews)
                }
                // The network page never asks for fewer than FRIEND_RATING_REVIEW_COUNT. count 10
                // becomes 20, while count 30 stays 30.
                val realCount = Math.max(count, FRIEND_RATING_REVIEW_COUNT)
                // Load-more always passes synckey 0L and relies on maxIdx for the position.
                return this@BookReviewListService.TopBookReviewListLoadMore(bookId, 0L, maxIdx, realCount).map<Boolean>(object : Func1<TopBookReviewList, Boolean> {
                    override fun call(topBookReviewList: TopBookReviewList): Boolean {
                        val result = WRKotlinService.of(ReviewListService::class.java).saveReviewList(topBookReviewList)
                        return result.isDataChanged || result.isNewData
                    }
                }).flatMap<List<ReviewWithExtra>>(object : Func1<Boolean, Observable<out List<ReviewWithExtra>>> {
                    // The changed/new flag is ignored here. The second database read happens
                    // whether or not the save reported a change.
                    override fun call(b: Boolean): Observable<out List<ReviewWithExtra>> {
                        return getBookTopReviewsFromDB(bookId, maxIdx + count)
                    }
                })
            }
        })
    }

    /**
     * Collects the ids of every review of the book whose attr has bit 16 set, then passes the same
     * value 16 to deleteReviews. No offline or type filter is applied, unlike the display queries.
     */
    fun deleteAllBookTopReview(bookId: String) {
        val reviewIdList = ArrayList<Int>()
        // The query selects a single id column, so getInt(0) below reads that id from each row.
        val cursor = readableDatabase.rawQuery(sqlQueryAllBookTopReviews, arrayOf(Book.generateId(bookId).toString()))
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    reviewIdList.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        // deleteReviews is still called when reviewIdList is empty; what it does with an empty
        // list is up to SingleReviewService.
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIdList, 16)
    }

    /**
     * Chapter-scoped counterpart of deleteAllBookTopReview: the ids are filtered on bit 2097152
     * plus chapterUid, and that same value goes to deleteReviews.
     */
    fun deleteAllBookChapterTopReview(bookId: String, chapterUid: Int) {
        val reviewIdList = ArrayList<Int>()
        val cursor = readableDatabase.rawQuery(sqlQueryAllBookChapterTopReviews, arrayOf(Book.generateId(bookId).toString(), chapterUid.toString()))
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    reviewIdList.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIdList, 2097152)
    }

    /**
     * Collects ids of friend reviews (attr bit 8) in one chapter of the book and deletes them with
     * the same bit value 8.
     */
    fun deleteAllBookChapterFriendReview(bookId: String, chapterUid: Int) {
        val reviewIdList = ArrayList<Int>()
        val cursor = readableDatabase.rawQuery(sqlQueryAllBookChapterFriendReviews, arrayOf(Book.generateId(bookId).toString(), chapterUid.toString()))
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    reviewIdList.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIdList, 8)
    }

    /**
     * Book-wide version of deleteAllBookChapterFriendReview. With no chapter filter, it covers
     * friend-bit reviews of every chapter and those with no chapter.
     */
    fun deleteAllBookFriendReview(bookId: String) {
        val reviewIdList = ArrayList<Int>()
        val cursor = readableDatabase.rawQuery(sqlQueryAllBookFriendReviews, arrayOf(Book.generateId(bookId).toString()))
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    reviewIdList.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIdList, 8)
    }

    /**
     * Chapter-scoped version of getBookTopReviewsFromDB. The binds are book id, chapterUid and
     * LIMIT, in that order, to match sqlQueryBookChapterTopReviews.
     */
    fun getBookChapterTopReviewsFromDB(bookId: String, chapterUid: Int, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                val cursor = readableDatabase.rawQuery(sqlQueryBookChapterTopReviews, arrayOf(Book.generateId(bookId).toString(), chapterUid.toString(), count.toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            val cloneBook = Book()
                            cloneBook.cloneFrom(book)
                            review.book = cloneBook
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                WRKotlinService.of(ReviewListService::class.java).fillingCommentsData(list)
                ReviewWithExtra.prepareReviewHtmlContentList(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        })
    }

    /**
     * Syncs book top reviews incrementally. It reads the ListInfo stored under the top-list id,
     * clamps its synckey to at least 0, fetches, saves, and emits true when the save reports
     * changed or new data. count defaults to FRIEND_RATING_REVIEW_COUNT (20).
     */
    fun syncBookTopReviews(bookId: String, count: Int = FRIEND_RATING_REVIEW_COUNT): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopBookReviewList.generateListInfoId(bookId)).flatMap<TopBookReviewList>(object : Func1<ListInfo, Observable<out TopBookReviewList>> {
            override fun call(listInfo: ListInfo): Observable<out TopBookReviewList> {
                // coerceAtLeast(0L) turns a negative stored synckey, such as -1, into 0 before it
                // is sent.
                return this@BookReviewListService.SyncTopBookReviewList(bookId, listInfo.getSynckey().coerceAtLeast(0L), count)
            }
        }).map(object : Func1<TopBookReviewList, Boolean> {
            override fun call(list: TopBookReviewList): Boolean {
                val result = WRKotlinService.of(ReviewListService::class.java).saveReviewList(list)
                return result.isDataChanged || result.isNewData
            }
        })
    }

    /**
     * Same incremental flow as syncBookTopReviews, with the ListInfo id built from both bookId and
     * chapterUid. Each chapter therefore keeps its own synckey.
     */
    fun syncBookChapterTopReviews(bookId: String, chapterUid: Int): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopBookChapterReviewList.generateListInfoId(bookId, chapterUid)).flatMap<TopBookChapterReviewList>(object : Func1<ListInfo, Observable<out TopBookChapterReviewList>> {
            override fun call(listInfo: ListInfo): Observable<out TopBookChapterReviewList> {
                return this@BookReviewListService.SyncTopBookChapterReviewList(bookId, chapterUid, listInfo.getSynckey().coerceAtLeast(0L))
            }
        }).map(object : Func1<TopBookChapterReviewList, Boolean> {
            override fun call(list: TopBookChapterReviewList): Boolean {
                val result = WRKotlinService.of(ReviewListService::class.java).saveReviewList(list)
                return result.isDataChanged || result.isNewData
            }
        })
    }

    /**
     * Reads wonderful reviews whose sortingFactor lies between startCondition and endCondition,
     * both inclusive. It starts at chapter uid and moves to later chapters while the result is
     * empty. Unlike the top-review readers, the Book is attached afterwards in a map step, from
     * getBookInfoFromDB.
     */
    fun getWonderfulReviewListFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, uid: Int, count: Int, chapterUpper: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                var cursor: Cursor? = null
                var tempChapterId = uid
                // Move on to the following chapters until one has reviews or chapterUpper is passed
                do {
                    // The "$order$" token in the SQL is replaced literally with the ordering text
                    // from WonderfulReviewListOrder, because SQL placeholders cannot bind ORDER BY
                    // direction. The binds are the attr mask 32, book id, start, end, chapter and
                    // LIMIT. The post-increment queries the current chapter and then advances
                    // tempChapterId.
                    cursor = readableDatabase.rawQuery(sqlQueryWonderfulReviewsByBookIdInTimes.replace("\$order\$", Features.of(WonderfulReviewListOrder::class.java).order, false), arrayOf(32.toString(), Book.generateId(bookId).toString(), startCondition.toString(), endCondition.toString(), (tempChapterId++).toString(), count.toString()))
                } while (null != cursor && cursor.getCount() <= 0 && chapterUpper >= tempChapterId)
                val list = ArrayList<ReviewWithExtra>()
                // Only the last cursor from the loop is read and closed here. Its rows are the
                // first chapter found with reviews, or the empty result of the last chapter tried.
                cursor?.use {
                    if (it.moveToFirst()) {
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(it)
                            review.prepareExtraData()
                            list.add(review)
                        } while (it.moveToNext())
                    }
                }
                // This path uses fillingRelatedData and prepareListExtra, not the comment and HTML
                // preparation used by the top and newest readers.
                WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
                ReviewWithExtra.prepareListExtra(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        }).map(object : Func1<List<ReviewWithExtra>, List<ReviewWithExtra>> {
            override fun call(reviewWithExtras: List<ReviewWithExtra>): List<ReviewWithExtra> {
                // The book lookup is skipped for an empty list. Otherwise it runs once, and each
                // review then gets its own clone of that Book.
                if (!reviewWithExtras.isEmpty()) {
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    for (item in reviewWithExtras) {
                        val cloneBook = Book()
                        cloneBook.cloneFrom(book)
                        item.book = cloneBook
                    }
                }
                return reviewWithExtras
            }
        })
    }

    /**
     * Same time-window query as getWonderfulReviewListFromDBInTimes, but limited to reviews whose
     * chapterUid IS NULL. There is no chapter loop, and the chapter bind is dropped, leaving five
     * binds.
     */
    fun getWonderfulReviewListWithoutUidFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                // The bind order is attr mask 32, book id, start, end, LIMIT. It matches the five
                // placeholders of sqlQueryWonderfulReviewsWithoutByBookIdInTimes after "$order$"
                // is replaced.
                val cursor = readableDatabase.rawQuery(sqlQueryWonderfulReviewsWithoutByBookIdInTimes.replace("\$order\$", Features.of(WonderfulReviewListOrder::class.java).order, false), arrayOf(32.toString(), Book.generateId(bookId).toString(), startCondition.toString(), endCondition.toString(), count.toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
                ReviewWithExtra.prepareListExtra(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        }).map(object : Func1<List<ReviewWithExtra>, List<ReviewWithExtra>> {
            override fun call(reviewWithExtras: List<ReviewWithExtra>): List<ReviewWithExtra> {
                if (!reviewWithExtras.isEmpty()) {
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    for (item in reviewWithExtras) {
                        val cloneBook = Book()
                        cloneBook.cloneFrom(book)
                        item.book = cloneBook
                    }
                }
                return reviewWithExtras
            }
        })
    }

    /**
     * Passes straight through to BookService.getShareFinishedBookInfo with fixed flag arguments.
     */
    fun getBookProgressData(bookId: String): Observable<ShareProgressData> {
        return WRKotlinService.of(BookService::class.java).getShareFinishedBookInfo(bookId, 1, 1, 1, 1, 1)
    }

    /**
     * Like shareStoryReviewToMoment, any failure is replaced by a default ShareChapterResult
     * instead of an error.
     */
    fun shareChapter(bookId: String, chapterUid: Int, cmd: String = SHARE_CHAPTER_CMD_ADD_COUNT): Observable<ShareChapterResult> {
        return ShareChapter(bookId, chapterUid, cmd).onErrorResumeNext(Observable.just<ShareChapterResult>(ShareChapterResult()))
    }

    /**
     * Shared sync path for the list types above. It loads the Book, reads the non-negative synckey
     * stored for ReviewItem rows of clazz keyed by bookId plus extraListItemColumnValues, runs
     * toSyncObservable with it, attaches the Book, saves, and emits the save result. A null Book
     * yields createErrorResult without a network call.
     */
    private fun getBookReviewListFromNetwork(clazz: Class<out BookReviewList>, bookId: String, toSyncObservable: Func1<Long, Observable<out BookReviewList>>, vararg extraListItemColumnValues: Any): Observable<ReviewListResult> {
        return WRKotlinService.of(BookService::class.java).getBookInfo(bookId).flatMap(object : Func1<Book?, Observable<out ReviewListResult>> {
            override fun call(book: Book?): Observable<out ReviewListResult> {
                if (null != book) {
                    val service = WRKotlinService.of(ListInfoService::class.java)
                    // Lists.asList puts bookId first and the extras after it. For example, bookId
                    // "b1" with chapterUid 7 gives ["b1", 7], which becomes the varargs for the
                    // synckey lookup.
                    val valueList = Lists.asList<Any>(bookId, extraListItemColumnValues).toTypedArray()
                    return service.getSynckeyNotNegative(ReviewItem::class.java, clazz, *valueList).flatMap(toSyncObservable).map<ReviewListResult>(object : Func1<BookReviewList, ReviewListResult> {
                        override fun call(bookReviewList: BookReviewList): ReviewListResult {
                            val reviewListService = WRKotlinService.of(ReviewListService::class.java)
                            // The fetched list gets the Book loaded above before it is saved, so
                            // saveReviewList can tie the reviews to that book.
                            bookReviewList.book = book
                            return reviewListService.saveReviewList(bookReviewList)
                        }
                    }).onErrorResumeNext(Observable.just(ReviewListResult.createNetworkErrorResult()))
                }
                return Observable.just(ReviewListResult.createErrorResult())
            }
        }).onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult())).compose(TransformerShareTo<ReviewListResult>(Joiner.on("_").skipNulls().join("getBookReviewListFromNetwork", bookId, *extraListItemColumnValues), Joiner.on("_").skipNulls().join(clazz.getSimpleName(), bookId, *extraListItemColumnValues)))
    }

    /**
     * Incremental sync of the newest-review list, following the same ListInfo, synckey, fetch,
     * save steps as syncBookTopReviews.
     */
    fun syncNewestBookReviews(bookId: String): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(NewestBookReviewList.generateListInfoId(bookId)).flatMap<NewestBookReviewList>(object : Func1<ListInfo, Observable<out NewestBookReviewList>> {
            override fun call(listInfo: ListInfo): Observable<out NewestBookReviewList> {
                return this@BookReviewListService.SyncBookNewestReviewList(bookId, listInfo.getSynckey().coerceAtLeast(0L))
            }
        }).map(object : Func1<NewestBookReviewList, Boolean> {
            override fun call(list: NewestBookReviewList): Boolean {
                val result = WRKotlinService.of(ReviewListService::class.java).saveReviewList(list)
                return result.isDataChanged || result.isNewData
            }
        })
    }

    /**
     * Runs synchronously. It returns how many ChapterFakeReview rows of the book have isLike = 1,
     * or 0 if the query gives no cursor or no row.
     */
    fun getChapterReviewLikeCount(bookId: String): Int {
        var count = 0
        val cursor = readableDatabase.rawQuery(sqlQueryBookChapterReviewLikeCount, arrayOf(bookId))
        cursor?.use {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
        }
        return count
    }

    /**
     * Changes the stored share count only when a ChapterFakeReview row already exists for the book
     * and chapter. Otherwise it does nothing, and it never creates a row.
     */
    fun updateShareChapterCount(bookId: String, chapterUid: Int, shareCount: Int) {
        val chapterFakeReview = getChapterFakeReview(bookId, chapterUid)
        if (null != chapterFakeReview) {
            chapterFakeReview.shareCount = shareCount
            chapterFakeReview.update(writableDatabase)
        }
    }

    /**
     * Review-based overload: only the share count argument is given, and the four other extra
     * fields are passed as null to updateReviewExtra.
     */
    fun updateShareChapterCount(reviewId: String, shareCount: Int) {
        WRKotlinService.of(SingleReviewService::class.java).updateReviewExtra(reviewId, null, null, null, null, shareCount)
    }

    /**
     * Reads the chapter's stored synckey, or 0 when there is no ChapterFakeReview row. It then
     * loads the chapter review from the network and lets the response write itself to the
     * database. It emits the Boolean that handleResponse returns.
     */
    fun syncChapterReview(bookId: String, chapterUid: Int): Observable<Boolean> {
        return Observable.fromCallable(object : Callable<Long> {
            override fun call(): Long {
                var synckey: Long = 0
                val cursor = readableDatabase.rawQuery(sqlGetChapterFakeReviewSynckey, arrayOf(bookId, chapterUid.toString()))
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        synckey = cursor.getLong(0)
                    }
                }
                return synckey
            }
        }).flatMap<ChapterReviewNetworkResponse>(object : Func1<Long, Observable<ChapterReviewNetworkResponse>> {
            override fun call(synckey: Long): Observable<ChapterReviewNetworkResponse> {
                return this@BookReviewListService.loadChapterReview(bookId, chapterUid, synckey, 1)
            }
        }).map<Boolean>(object : Func1<ChapterReviewNetworkResponse, Boolean> {
            override fun call(response: ChapterReviewNetworkResponse): Boolean {
                // The response is given bookId and chapterUid before handleResponse runs, because
                // handleResponse writes with them.
                response.bookId = bookId
                response.chapterUid = chapterUid
                return response.handleResponse(writableDatabase)
            }
        }).compose(TransformDelayShareTo("syncChapterReview-" + bookId + "-" + chapterUid))
    }

    /**
     * Reads up to count friend rating reviews (type 4, attr bit 8) of a book, newest first. The
     * query joins Book and matches the plain bookId string, so the book columns come with each row
     * and no map step is needed.
     */
    fun getFriendsRatingReviewListFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                val cursor = readableDatabase.rawQuery(sqlQueryFriendBookRatingReviewsByBookId, arrayOf(bookId, count.toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
                ReviewWithExtra.prepareListExtra(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        })
    }

    /**
     * Synchronous and unprocessed: each row is only converted, with no prepareExtraData,
     * related-data filling or offline filter. Reviews with type 28 or above are excluded.
     */
    fun getReviewListByBookId(bookId: String): List<ReviewWithExtra> {
        val cursor = readableDatabase.rawQuery(sqlQueryReviewsByBookId, arrayOf(bookId))
        val list = ArrayList<ReviewWithExtra>()
        cursor?.use {
            if (cursor.moveToFirst()) {
                do {
                    val review = ReviewWithExtra()
                    review.convertFrom(cursor)
                    list.add(review)
                } while (cursor.moveToNext())
            }
        }
        return list
    }

    /**
     * Reads all friend reviews of types 1, 4 and 7 for a book, with no LIMIT. They are ordered by
     * FriendBookReviewListSort.sortingFactor ascending, then createTime newest first. The Book is
     * attached per review afterwards, as in the wonderful readers.
     */
    fun getFriendsDiscussReviewListFromDB(bookId: String): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable(object : Callable<List<ReviewWithExtra>> {
            override fun call(): List<ReviewWithExtra> {
                val time = System.currentTimeMillis()
                val cursor = readableDatabase.rawQuery(sqlQueryFriendBookReviewsByBookIdInTimes, arrayOf(Book.generateId(bookId).toString()))
                val list = ArrayList<ReviewWithExtra>()
                cursor?.use {
                    if (cursor.moveToFirst()) {
                        do {
                            val review = ReviewWithExtra()
                            review.convertFrom(cursor)
                            review.prepareExtraData()
                            list.add(review)
                        } while (cursor.moveToNext())
                    }
                }
                WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
                ReviewWithExtra.prepareListExtra(list)
                Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - time)
                return list
            }
        }).map(object : Func1<List<ReviewWithExtra>, List<ReviewWithExtra>> {
            override fun call(list: List<ReviewWithExtra>): List<ReviewWithExtra> {
                if (!list.isEmpty()) {
                    val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                    for (item in list) {
                        val cloneBook = Book()
                        cloneBook.cloneFrom(book)
                        item.book = cloneBook
                    }
                }
                return list
            }
        })
    }

    /**
     * Returns null when bookId is null; otherwise it returns the play-record review from
     * LectureReviewService for the given review ids.
     */
    private fun getLocalLectureReview(bookId: String?, reviewId: List<String>): ReviewWithExtra? {
        if (null != bookId) {
            return WRKotlinService.of(LectureReviewService::class.java).getLecturePlayRecordReview(bookId, reviewId)
        }
        return null
    }

    companion object {

        /**
         * FRIEND_RATING_REVIEW_COUNT is the default and minimum page size for top-review syncs and
         * load-more. NEWEST_BOOK_REVIEW_COUNT is the page size for the newest-review sync.
         */
        const val BOOK_WONDERFUL_REVIEW_COUNT = 100
        const val FRIEND_RATING_REVIEW_COUNT = 20
        const val NEWEST_BOOK_REVIEW_COUNT = 5
        /**
         * Command strings passed as cmd to shareChapter and shareStoryReviewToMoment; "addCount"
         * is the default for both.
         */
        const val SHARE_CHAPTER_CMD_ADD_COUNT = "addCount"
        const val SHARE_CHAPTER_CMD_GET = "get"

        /**
         * SQLite treats a nonzero "Review.attr & 16" as true, so this keeps reviews with that bit
         * set. Rows also need offline < 3, type < 28 and an entry in TopReviewListSort. They are
         * ordered by sortingFactor descending, and the binds are book id, then LIMIT.
         */
        private val sqlQueryBookTopReviews = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM Review INNER JOIN TopReviewListSort ON (TopReviewListSort.reviewId = Review.reviewId AND Review.type<28)  INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & 16 AND Review.book = ?  ORDER BY TopReviewListSort.sortingFactor DESC LIMIT ? "
        private val sqlQueryBookChapterTopReviews = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM Review INNER JOIN TopReviewListSort ON (TopReviewListSort.reviewId = Review.reviewId AND Review.type<28)  INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & 2097152 AND Review.book = ?  AND Review.chapterUid = ?  ORDER BY TopReviewListSort.sortingFactor DESC LIMIT ? "
        /**
         * "$order$" is not a SQL placeholder. Callers must replace it before running the query,
         * and the attr mask itself is a bind parameter here, not a literal. Only review types 1
         * and 4 are returned, ties on sortingFactor fall back to newest createTime, and the binds
         * are mask, book, start, end, chapter and LIMIT.
         */
        private val sqlQueryWonderfulReviewsByBookIdInTimes = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM WonderfulReviewListSort INNER JOIN Review ON WonderfulReviewListSort.reviewId = Review.reviewId INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & ? AND Review.book = (?) AND WonderfulReviewListSort.sortingFactor >= ? AND WonderfulReviewListSort.sortingFactor <= ?  AND Review.chapterUid == ?  AND (Review.type = 1 OR Review.type = 4) ORDER BY WonderfulReviewListSort.sortingFactor \$order\$,Review.createTime DESC LIMIT ? "
        private val sqlQueryWonderfulReviewsWithoutByBookIdInTimes = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM WonderfulReviewListSort INNER JOIN Review ON WonderfulReviewListSort.reviewId = Review.reviewId INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & ? AND Review.book = (?) AND WonderfulReviewListSort.sortingFactor >= ? AND WonderfulReviewListSort.sortingFactor <= ?  AND Review.chapterUid IS NULL  AND (Review.type = 1 OR Review.type = 4) ORDER BY WonderfulReviewListSort.sortingFactor \$order\$,Review.createTime DESC LIMIT ? "
        private val sqlQueryFriendBookReviewsByBookIdInTimes = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM FriendBookReviewListSort INNER JOIN Review ON FriendBookReviewListSort.reviewId = Review.reviewId INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & 8 AND Review.book = (?) AND (Review.type = 1 OR Review.type = 4 OR Review.type = 7) ORDER BY FriendBookReviewListSort.sortingFactor asc, Review.createTime desc"
        /**
         * Unlike most queries here, this one and sqlQueryReviewsByBookId filter on Book.bookId,
         * the string id, through a LEFT JOIN. Callers therefore pass the raw bookId, not
         * Book.generateId.
         */
        private val sqlQueryFriendBookRatingReviewsByBookId = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " + Book.getQueryFields("id", "bookId", "title", "format", "cover", "author", "soldout", "star", "type", "bookStatus") + " FROM Review LEFT JOIN Book ON Review.book = Book.id INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & 8 AND Book.bookId = (?) AND Review.type = 4 ORDER BY Review.createTime desc  LIMIT ? "
        private val sqlQueryReviewsByBookId = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " + Book.getQueryFields("id", "bookId", "title", "cover", "format", "author", "soldout", "star", "type", "bookStatus") + " FROM Review LEFT JOIN Book ON Review.book = Book.id INNER JOIN User AS Author ON Review.author = Author_id WHERE Book.bookId = (?) AND Review.type<28"
        /**
         * ChapterFakeReview rows are keyed by the bookId string and chapterUid.
         * getChapterFakeReview, syncChapterReview and getChapterReviewLikeCount all bind the raw
         * bookId.
         */
        private val sqlQueryChapterFakeReview = "SELECT " + ChapterFakeReview.getAllQueryFields() + " FROM ChapterFakeReview WHERE ChapterFakeReview.bookId = ? AND ChapterFakeReview.chapterUid = ?"
        private val sqlGetChapterFakeReviewSynckey = "SELECT synckey FROM ChapterFakeReview WHERE bookId = ? AND chapterUid = ?"
        private val sqlQueryBookChapterReviewLikeCount = "SELECT COUNT(id) FROM ChapterFakeReview WHERE ChapterFakeReview.bookId=? AND ChapterFakeReview.isLike=1"
        /**
         * The four id-only queries in this group feed the delete methods. They apply no offline or
         * type filter, so they cover every review with the given attr bit for the book, and
         * chapter when one is given.
         */
        private val sqlQueryAllBookTopReviews = " SELECT " + Review.getQueryFields("id") + " FROM Review WHERE Review.attr & 16 AND book = ? "
        private val sqlQueryAllBookChapterTopReviews = " SELECT " + Review.getQueryFields("id") + " FROM Review WHERE Review.attr & 2097152 AND book = ?  AND chapterUid = ? "
        /**
         * Newest reviews are chosen by attr bit 4194304 alone, with no sort table, and ordered by
         * createTime descending.
         */
        private val sqlQueryNewestBookReviews = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + " FROM Review INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 AND Review.attr & 4194304 AND Review.book = ?  ORDER BY Review.createTime DESC LIMIT ? "
        private val sqlQueryAllBookFriendReviews = " SELECT " + Review.getQueryFields("id") + " FROM Review WHERE Review.attr & 8 AND book = ? "
        private val sqlQueryAllBookChapterFriendReviews = " SELECT " + Review.getQueryFields("id") + " FROM Review WHERE Review.attr & 8 AND book = ?  AND chapterUid = ? "
    }
}
