/*
 * Serves book and chapter review lists by combining a local SQLite cache with the remote endpoints
 * it delegates from BaseBookReviewListService. Read methods run the SQL prebuilt in the companion
 * object inside Observable.fromCallable and turn each cursor row into a ReviewWithExtra.
 * reviewListService then fills comments or related data, and a cloned Book is attached. Sync
 * methods read the stored synckey from ListInfoService or the ChapterFakeReview table, call the
 * network, store the result through reviewListService().saveReviewList or a response's
 * handleResponse, and emit whether anything changed. Delete methods collect review ids by
 * attribute bit and pass them to singleReviewService.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.calvaza.network.WRKotlinService
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.common.base.Joiner
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.domain.cht2sMode
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.kvDomain.generate.KVUnderLine
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.RemoteUnderLine
import com.tencent.calvaza.model.customize.UnderLinePageReview
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.noteservice.model.NoteMode
import com.tencent.calvaza.noteservice.model.needResetTranslateSynckey
import com.tencent.calvaza.review.book.model.BookReviewListServiceInterface
import com.tencent.calvaza.review.domain.ReviewListResult
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import rx.Observable
import rx.functions.Func1

/**
 * Obtains the service through WRKotlinService.of instead of calling the constructor, which would
 * need a BaseBookReviewListService implementation.
 */
fun bookReviewListService(): BookReviewListService = WRKotlinService.of(BookReviewListService::class.java)

/**
 * Remote calls are forwarded to imp through Kotlin class delegation. readableDatabase and
 * writableDatabase used below come from CalvaZaKotlinService.
 */
class BookReviewListService(imp: BaseBookReviewListService) : CalvaZaKotlinService(), BaseBookReviewListService by imp, BookReviewListServiceInterface {
    // Removes the cached friend reviews of one chapter. The ids come from reviews with attr bit 8
    // for the generated book id and chapterUid, and they go to deleteReviews with the same mask 8.
    // With no matching rows, deleteReviews is still called, with an empty list.
    override fun deleteAllBookChapterFriendReview(bookId: String, chapterUid: Int) {
        val reviewIds = ArrayList<Int>()
        // Review.book holds Book.generateId(bookId), not the string id, so the string is converted
        // before binding. The cursor may be null, hence the null-safe moveToFirst.
        readableDatabase.rawQuery(sqlQueryAllBookChapterFriendReviews, arrayOf<String>(Book.generateId(bookId).toString(), chapterUid.toString())).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                do {
                    reviewIds.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.singleReviewService().deleteReviews(reviewIds, 8)
    }

    // Same collection as deleteAllBookChapterFriendReview, but for chapter top reviews, selected
    // and deleted with mask 2097152.
    override fun deleteAllBookChapterTopReview(bookId: String, chapterUid: Int) {
        val reviewIds = ArrayList<Int>()
        readableDatabase.rawQuery(sqlQueryAllBookChapterTopReviews, arrayOf<String>(Book.generateId(bookId).toString(), chapterUid.toString())).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                do {
                    reviewIds.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.singleReviewService().deleteReviews(reviewIds, 2097152)
    }

    // Deletes every friend review of the book regardless of chapter, using mask 8.
    // FriendsBookReviewList.resetReviewListData calls this, and the rating list inherits that
    // reset.
    override fun deleteAllBookFriendReview(bookId: String) {
        val reviewIds = ArrayList<Int>()
        readableDatabase.rawQuery(sqlQueryAllBookFriendReviews, arrayOf<String>(Book.generateId(bookId).toString())).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                do {
                    reviewIds.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.singleReviewService().deleteReviews(reviewIds, 8)
    }

    // Deletes the book-level top reviews, selected and removed with mask 16, the same bit
    // sqlQueryBookTopReviews filters on.
    override fun deleteAllBookTopReview(bookId: String) {
        val reviewIds = ArrayList<Int>()
        readableDatabase.rawQuery(sqlQueryAllBookTopReviews, arrayOf<String>(Book.generateId(bookId).toString())).use { cursor ->
            if (cursor?.moveToFirst() == true) {
                do {
                    reviewIds.add(cursor.getInt(0))
                } while (cursor.moveToNext())
            }
        }
        ServiceHolder.singleReviewService().deleteReviews(reviewIds, 16)
    }

    // Reads up to count cached chapter top reviews, highest TopReviewListSort.sortingFactor first.
    // The query runs only when the Observable is subscribed.
    override fun getBookChapterTopReviewsFromDB(bookId: String, chapterUid: Int, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cur = readableDatabase.rawQuery(sqlQueryBookChapterTopReviews, arrayOf<String>(Book.generateId(bookId).toString(), chapterUid.toString(), count.toString()))
            val reviewList = ArrayList<ReviewWithExtra>()
            cur?.use {
                if (cur.moveToFirst()) {
                    // The book is fetched once, and only when at least one row exists. Each review
                    // then gets its own Book copy, so no two reviews hold the same instance.
                    val realBook = ServiceHolder.bookService().getBook(bookId)
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cur)
                        val book = Book()
                        book.cloneFrom(realBook)
                        review.setBook(book)
                        review.prepareExtraData()
                        reviewList.add(review)
                    } while (cur.moveToNext())
                }
            }
            // Comments and HTML content are prepared over the whole list after the cursor is
            // closed. An empty list passes through unchanged.
            ServiceHolder.reviewListService().fillingCommentsData(reviewList)
            ReviewWithExtra.prepareReviewHtmlContentList(reviewList)
            reviewList
        })
    }

    override fun getBookProgressData(bookId: String): Observable<ShareProgressData> {
        // Passes straight to bookService with all six flags set to 1.
        return ServiceHolder.bookService().getShareFinishedBookInfo(bookId, 1, 1, 1, 1, 1, 1)
    }

    // Book-level counterpart of getBookChapterTopReviewsFromDB. It binds the generated book id and
    // the limit, and rows come highest sortingFactor first.
    override fun getBookTopReviewsFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cur = readableDatabase.rawQuery(sqlQueryBookTopReviews, arrayOf<String>(Book.generateId(bookId).toString(), count.toString()))
            val reviewList = ArrayList<ReviewWithExtra>()
            cur?.use {
                if (cur.moveToFirst()) {
                    val realBook = ServiceHolder.bookService().getBook(bookId)
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cur)
                        val book = Book()
                        book.cloneFrom(realBook)
                        review.setBook(book)
                        review.prepareExtraData()
                        reviewList.add(review)
                    } while (cur.moveToNext())
                }
            }
            ServiceHolder.reviewListService().fillingCommentsData(reviewList)
            ReviewWithExtra.prepareReviewHtmlContentList(reviewList)
            reviewList
        })
    }

    // Returns the cached ChapterFakeReview row for the chapter, or null when there is none. Its
    // likes are loaded separately, by the id generated from the row's reviewId.
    // ChapterFakeReview.bookId is matched against the string bookId directly, unlike the Review
    // queries.
    override fun getChapterFakeReview(bookId: String, chapterUid: Int): ChapterFakeReview? {
        var chapterFakeReview: ChapterFakeReview? = null
        val cur = readableDatabase.rawQuery(sqlQueryChapterFakeReview, arrayOf(bookId, chapterUid.toString()))
        cur?.use({
            if (cur.moveToFirst()) {
                val it = cur
                chapterFakeReview = ChapterFakeReview()
                chapterFakeReview!!.convertFrom(it)
                chapterFakeReview!!.likes = ServiceHolder.singleReviewService().getLikesForListByFactorId(Review.generateId(chapterFakeReview!!.reviewId))
            }

        })
        return chapterFakeReview
    }

    // Counts liked ChapterFakeReview rows (isLike = 1) across all chapters of the book, and
    // returns 0 for a null or empty cursor. The return inside the inline use block leaves the
    // function and still closes the cursor.
    override fun getChapterReviewLikeCount(bookId: String): Int {
        readableDatabase.rawQuery(sqlQueryBookChapterReviewLikeCount, arrayOf<String>(bookId)).use({ cursor ->
            return if (cursor?.moveToFirst() == true) {
                cursor.getInt(0)
            } else {
                return 0
            }
        })
    }

    // Loads all cached friend discussion reviews of the book with no limit. They are ordered by
    // FriendBookReviewListSort.sortingFactor ascending, then newest first. That factor is
    // chapterIdx times 10000000 plus the range start, so reviews run in chapter and position
    // order.
    override fun getFriendsDiscussReviewListFromDB(bookId: String): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cur = readableDatabase.rawQuery(sqlQueryFriendBookReviewsByBookIdInTimes, arrayOf<String>(Book.generateId(bookId).toString()))
            val items = ArrayList<ReviewWithExtra>()
            cur?.use {
                if (cur.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cur)
                        review.prepareExtraData()
                        items.add(review)
                    } while (cur.moveToNext())
                }
            }
            // fillingRelatedData is used here rather than fillingCommentsData, and the book is
            // attached in the next map step instead of inside the cursor loop.
            ServiceHolder.reviewListService().fillingRelatedData(items)
            ReviewWithExtra.prepareListExtra(items)
            items
        }).map<List<ReviewWithExtra>>({ it ->
            if (it.size > 0) {
                // getBookInfoFromDB runs only for a non-empty list, and each review gets a fresh
                // clone of that book.
                val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
                for (review in it) {
                    val realbook = Book()
                    realbook.cloneFrom(book)
                    review.setBook(realbook)
                }
            }
            it
        })
    }

    // Reads up to count friend rating reviews (type 4), newest first. The query matches the string
    // Book.bookId through a join, so the raw bookId is bound rather than Book.generateId. No Book
    // is attached to these results.
    override fun getFriendsRatingReviewListFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cur = readableDatabase.rawQuery(sqlQueryFriendBookRatingReviewsByBookId, arrayOf<String>(bookId, count.toString()))
            val items = ArrayList<ReviewWithExtra>()
            cur?.use {
                if (cur.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cur)
                        review.prepareExtraData()
                        items.add(review)
                    } while (cur.moveToNext())
                }
            }
            ServiceHolder.reviewListService().fillingRelatedData(items)
            ReviewWithExtra.prepareListExtra(items)
            items
        })
    }

    // Pages the top reviews. It asks the cache for maxIdx + count rows and returns them if more
    // than maxIdx exist; otherwise it downloads a page, saves it and reads the cache again. For
    // maxIdx 20 and count 10 it reads 30 rows: 25 rows come back as they are, while 20 or fewer
    // trigger a download of max(10, 20) = 20 reviews from maxIdx 20 with synckey 0. The emitted
    // list always starts at row 0.
    override fun getMoreBookTopReviews(bookId: String, maxIdx: Int, count: Int): Observable<List<ReviewWithExtra>> {
        return getBookTopReviewsFromDB(bookId, maxIdx + count).flatMap({ it ->
            if (it.size > maxIdx) {
                Observable.just(it)
            } else {
                // A download never asks for fewer than 20 reviews, even when count is smaller.
                val loadMoreCount = Math.max(count, 20)
                // Calls the private four-argument overload, which adds BOOK_TOP and listMode 3.
                // The changed flag from saving is dropped, because the cache is read again either
                // way.
                TopBookReviewListLoadMore(bookId, 0, maxIdx, loadMoreCount).map({ it ->
                    val result = ServiceHolder.reviewListService().saveReviewList(it)
                    result.isDataChanged || result.isNewData
                }).flatMap({ getBookTopReviewsFromDB(bookId, maxIdx + count) })
            }
        })
    }

    // Reads up to count of the newest cached reviews (attr mask 4194304) by createTime descending.
    // It attaches a cloned book and prepares comments and HTML content, as the top-review readers
    // do.
    override fun getNewestBookReviewFromDB(bookId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cursor = readableDatabase.rawQuery(sqlQueryNewestBookReviews, arrayOf<String>(Book.generateId(bookId).toString(), count.toString()))
            val reviewList = ArrayList<ReviewWithExtra>()
            cursor?.use {
                if (cursor.moveToFirst()) {
                    val realBook = ServiceHolder.bookService().getBook(bookId)
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cursor)
                        val book = Book()
                        book.cloneFrom(realBook)
                        review.setBook(book)
                        review.prepareExtraData()
                        reviewList.add(review)
                    } while (cursor.moveToNext())
                }
            }
            ServiceHolder.reviewListService().fillingCommentsData(reviewList)
            ReviewWithExtra.prepareReviewHtmlContentList(reviewList)
            reviewList
        })
    }

    // Requests the current account's profile QR code image on the background scheduler and decodes
    // the body into a Bitmap. It emits null for any status other than 200, for a missing body, or
    // when decoding throws. The stream is closed in every case, and a failure to close is only
    // printed.
    override fun getProfileMiniQrCode(width: Int): Observable<Bitmap?> {
        val vid = AccountManager.getInstance().getCurrentLoginAccountVid()
        return ServiceHolder.bookService().getShareQRCode(1, "YOUR_MINI_PROGRAM_APP_ID", vid, "page/profile/profile", width).subscribeOn(WRSchedulers.background()).map {
            if (it.code() == HttpURLConnection.HTTP_OK) {
                var inputStream: InputStream? = null
                var bitmap: Bitmap? = null
                try {
                    inputStream =  it.body()?.byteStream()
                    bitmap = BitmapFactory.decodeStream(inputStream)
                } catch (ex: Exception) {
                    WRLog.log(6, "Error While read InputStream :", ex.toString())
                    bitmap = null
                } finally {
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
                bitmap
            } else {
                null
            }
        }
    }

    // Synchronously returns every cached review of the book with type below 28, matched on the
    // string Book.bookId. It applies no offline filter, attaches no book and fills no related
    // data.
    override fun getReviewListByBookId(bookId: String): List<ReviewWithExtra> {
        val results = ArrayList<ReviewWithExtra>()
        readableDatabase.rawQuery(sqlQueryReviewsByBookId, arrayOf(bookId)).use { cur ->
            if (cur?.moveToFirst() == true) {
                do {
                    var mReview: ReviewWithExtra = ReviewWithExtra()
                    mReview.convertFrom(cur)
                    results.add(mReview)
                } while (cur.moveToNext())
            }
        }
        return results
    }

    // Reads the underline cache held in KVUnderLine for this bookId, chapterUid and range. It
    // returns the stored maxIdx and the reviews for top5ReviewIds; a null or empty id list gives
    // an empty list without calling singleReviewService.
    override fun getUnderLineReviewFromLocal(bookId: String, chapterUid: Int, range: String): Pair<Int, List<Review>> {
        val delegate = KVUnderLine(bookId, chapterUid, range)
        val reviews = if (!delegate.top5ReviewIds.isNullOrEmpty()) {
            ServiceHolder.singleReviewService().getReviewsWithoutRelated(delegate.top5ReviewIds)
        } else {
            emptyList()
        }
        return Pair(delegate.maxIdx, reviews)
    }

    // Reads wonderful reviews whose sortingFactor lies between startCondition and endCondition
    // inclusive, starting at chapter uid and moving to later chapters while a chapter has none.
    // The string "32" is bound as the attr mask. The ORDER BY direction comes from getOrder(), ASC
    // by default, with ties broken by createTime descending.
    override fun getWonderfulReviewListFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, uid: Int, count: Int, chapterUpper: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable<List<ReviewWithExtra>>({
            var cursor: Cursor? = null
            var i = uid
            // Step through the following chapters until one has reviews or chapterUpper is passed
            do {
                // $order$ is a literal placeholder in the SQL text and is replaced before the
                // query runs, since a sort direction cannot be passed as a bound parameter.
                cursor = readableDatabase.rawQuery(sqlQueryWonderfulReviewsByBookIdInTimes.replace("\$order\$", getOrder(), false),
                        arrayOf("32", Book.generateId(bookId).toString(), startCondition.toString(), endCondition.toString(), i.toString(), count.toString()))
                i += 1
            } while (cursor != null && cursor!!.getCount() <= 0 && chapterUpper >= i)
            val reviewList = ArrayList<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(it)
                        review.prepareExtraData()
                        reviewList.add(review)
                    } while (it.moveToNext())
                }
            }
            ServiceHolder.reviewListService().fillingRelatedData(reviewList)
            ReviewWithExtra.prepareListExtra(reviewList)
            reviewList
        }).map<List<ReviewWithExtra>>({
            if (it.size > 0) {
                val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
                for (review in it) {
                    val realbook = Book()
                    realbook.cloneFrom(book)
                    review.setBook(realbook)
                }
            }
            it
        })
    }

    // Same as getWonderfulReviewListFromDBInTimes, but for book-level wonderful reviews whose
    // chapterUid is NULL, with no chapter stepping. The bound values are the mask, the generated
    // book id, the two sortingFactor bounds and the limit.
    override fun getWonderfulReviewListWithoutUidFromDBInTimes(bookId: String, startCondition: Long, endCondition: Long, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable({
            val cur = readableDatabase.rawQuery(sqlQueryWonderfulReviewsWithoutByBookIdInTimes.replace("\$order\$", getOrder(), false),
                    arrayOf("32", Book.generateId(bookId).toString(), startCondition.toString(), endCondition.toString(), count.toString()))
            val reviewList = ArrayList<ReviewWithExtra>()
            cur?.use {
                if (cur.moveToFirst()) {
                    do {
                        val review = ReviewWithExtra()
                        review.convertFrom(cur)
                        review.prepareExtraData()
                        reviewList.add(review)
                    } while (cur.moveToNext())
                }
            }
            ServiceHolder.reviewListService().fillingRelatedData(reviewList)
            ReviewWithExtra.prepareListExtra(reviewList)
            reviewList
        }).map<List<ReviewWithExtra>>({
            if (it.size > 0) {
                val book = ServiceHolder.bookService().getBookInfoFromDB(bookId)
                for (review in it) {
                    val realbook = Book()
                    realbook.cloneFrom(book)
                    review.setBook(realbook)
                }
            }
            it
        })
    }

    // Fetches one underline range from the network and returns the first page review produced, or
    // an empty UnderLinePageReview when the response has none. A book lookup that throws is
    // handled like an unknown book.
    override fun loadUnderLineReview(bookId: String, chapterUid: Int, review: RemoteUnderLine): Observable<UnderLinePageReview> {
        val book = try {
            ServiceHolder.bookService().getBook(bookId)
        } catch (e: Throwable) {
            null
        }
        // Chooses the cht2sMode string sent to the server. It is NONE_TRANSLATE when the book is
        // unknown or has no showing translate mode, otherwise the mode now shown for the book.
        val cht2sMode = (if (book == null) TranslateMode.NONE_TRANSLATE else ServiceHolder.showingTranslateMode(book) ?: TranslateMode.NONE_TRANSLATE).cht2sMode()
        return SyncBookUnderLineReview(bookId, chapterUid, cht2sMode, listOf(review)).map {
            it.handleResponse(listOf(review))
            it.reviews.firstOrNull() ?: UnderLinePageReview()
        }
    }

    // Batch form of loadUnderLineReview: every range goes in one request, the response stores them
    // through handleResponse, and its result is emitted. Failures are logged with the request size
    // and still passed on to the subscriber.
    override fun preloadBookUnderLineReviews(bookId: String, chapterUid: Int, reviews: List<RemoteUnderLine>): Observable<Boolean> {
        val book = try {
            ServiceHolder.bookService().getBook(bookId)
        } catch (e: Throwable) {
            null
        }
        val cht2sMode = (if (book == null) TranslateMode.NONE_TRANSLATE else ServiceHolder.showingTranslateMode(book) ?: TranslateMode.NONE_TRANSLATE).cht2sMode()
        WRLog.log(4, TAG, "preloadBookUnderLineReviews bookId:" + bookId + " chapterUid:" + chapterUid + " firstRange:" + reviews.firstOrNull()?.range + " size:" + reviews.size + " cht2sMode:" + cht2sMode)
        return SyncBookUnderLineReview(bookId, chapterUid, cht2sMode, reviews).map {
            it.handleResponse(reviews)
        }.doOnError {
            WRLog.log(4, this.TAG, "preloadBookUnderLineReviews failed bookId:" + bookId + " chapterUid:" + chapterUid + " reviewSize:" + reviews.size, it)
        }
    }

    // Syncs the chapter's top reviews from the synckey stored under TopBookChapterReviewList's
    // list info id. It saves them and emits true when the save reports new or changed data. Unlike
    // the other sync methods, it does not override the interface.
    fun syncBookChapterTopReviews(bookId: String, chapterUid: Int): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopBookChapterReviewList.generateListInfoId(bookId, chapterUid)).flatMap {
            // A negative stored synckey is clamped to 0 before it is sent.
            SyncTopBookChapterReviewList(bookId, chapterUid, Math.max(it.getSynckey(), 0))
        }.map {
            val result = ServiceHolder.reviewListService().saveReviewList(it)
            result.isDataChanged || result.isNewData
        }
    }

    // Same flow as syncBookChapterTopReviews at book level, with the caller choosing how many
    // reviews to request.
    override fun syncBookTopReviews(bookId: String, count: Int): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopBookReviewList.generateListInfoId(bookId)).flatMap {
            val synckey = Math.max(it.getSynckey(), 0)
            SyncTopBookReviewList(bookId, synckey, count)
        }.map {
            val result = ServiceHolder.reviewListService().saveReviewList(it)
            result.isDataChanged || result.isNewData
        }
    }

    // Syncs the single chapter review. It reads the stored ChapterFakeReview synckey (0 when no
    // row exists), fetches with it and stores the response through writableDatabase, emitting
    // whether the cached row changed.
    override fun syncChapterReview(bookId: String, chapterUid: Int): Observable<Boolean> {
        return Observable.fromCallable {
            var synckey = 0L
            readableDatabase.rawQuery(sqlGetChapterFakeReviewSynckey, arrayOf(bookId, chapterUid.toString())).use { cursor ->
                if (cursor?.moveToFirst() == true) {
                    synckey = cursor.getLong(0)
                }
            }
            synckey
        }.flatMap { synckey ->
            loadChapterReview(bookId, chapterUid, synckey, 1)
        }.map { response ->
            response.bookId = bookId
            // handleResponse returns false while bookId or chapterUid is null, so both are stamped
            // from the request before it runs.
            response.chapterUid = chapterUid
            response.handleResponse(writableDatabase)
        }.compose(TransformDelayShareTo<Boolean>("syncChapterReview-$bookId-$chapterUid"))
    }

    // Syncs the book-level friend list with no extra key parts, so the synckey is looked up under
    // FriendsBookReviewList and bookId alone.
    override fun syncFriendsBookReviewList(bookId: String): Observable<ReviewListResult> {
        return getBookReviewListFromNetwork(FriendsBookReviewList::class.java, bookId, { synckey ->
            SyncFriendsBookReviewList(bookId, synckey)
        })
    }

    // chapterUid is the extra parameter: it selects the per-chapter synckey and keeps the
    // TransformerShareTo keys of different chapters apart.
    override fun syncFriendsChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult> {
        return getBookReviewListFromNetwork(FriendsBookChapterReviewList::class.java, bookId, { synckey ->
            SyncFriendsBookChapterReviewList(bookId, chapterUid, synckey)
        }, chapterUid)
    }

    // Uses the rating list class, so its synckey is stored apart from the plain friend list of the
    // same book.
    override fun syncFriendsRatingBookReviewList(bookId: String): Observable<ReviewListResult> {
        return getBookReviewListFromNetwork(FriendsRatingBookReviewList::class.java, bookId, { synckey ->
            SyncFriendsRatingBookReviewList(bookId, synckey)
        })
    }

    // Syncs the newest reviews from the synckey under NewestBookReviewList's list info id and
    // emits whether saving changed anything.
    override fun syncNewestBookReviews(bookId: String): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(NewestBookReviewList.generateListInfoId(bookId)).flatMap {
            SyncBookNewestReviewList(bookId, Math.max(it.getSynckey(), 0))
        }.map {
            val result = ServiceHolder.reviewListService().saveReviewList(it)
            result.isDataChanged || result.isNewData
        }
    }

    // Chapter wonderful reviews keyed by bookId and chapterUid, like the friend chapter list.
    override fun syncWonderfulChapterReviewList(bookId: String, chapterUid: Int): Observable<ReviewListResult> {
        return getBookReviewListFromNetwork(WonderfulBookChapterReviewList::class.java, bookId, { synckey ->
            SyncWonderfulBookChapterReviewList(bookId, chapterUid, synckey)
        }, chapterUid)
    }

    // Book-level wonderful reviews keyed by bookId only.
    override fun syncWonderfulReviewList(bookId: String): Observable<ReviewListResult> {
        return getBookReviewListFromNetwork(WonderfulBookReviewList::class.java, bookId, { synckey ->
            SyncWonderfulBookReviewList(bookId, synckey)
        })
    }

    // Requests the newest list with listType BOOK_WONDERFUL, type 4 and count 5, and stamps bookId
    // on the parsed list before it is saved.
    private fun SyncBookNewestReviewList(bookId: String, synckey: Long): Observable<NewestBookReviewList> {
        return SyncNewestBookReviewList(bookId, ReviewListType.BOOK_WONDERFUL.listType, synckey, 4, 5).map {
            it.bookId = bookId
            it
        }
    }

    // Sends listMode 0 and stamps chapterUid, because FriendsBookChapterReviewList uses it for its
    // list info id and its chapter deletion; otherwise it stays Integer.MIN_VALUE.
    private fun SyncFriendsBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<FriendsBookChapterReviewList> {
        return LoadFriendsBookChapterReviewList(ReviewListType.BOOK_FRIEND.listType, bookId, chapterUid, synckey, 0).map {
            it.chapterUid = chapterUid
            it
        }
    }

    // Sends listMode 3. Nothing is stamped here; getBookReviewListFromNetwork attaches the book
    // later.
    private fun SyncFriendsBookReviewList(bookId: String, synckey: Long): Observable<FriendsBookReviewList> {
        return LoadFriendsBookReviewList(ReviewListType.BOOK_FRIEND.listType, bookId, synckey, 3)
    }

    // Same listType and listMode as the friend list plus type 4, the review type the local rating
    // query selects.
    private fun SyncFriendsRatingBookReviewList(bookId: String, synckey: Long): Observable<FriendsRatingBookReviewList> {
        return LoadFriendsRatingReviewList(ReviewListType.BOOK_FRIEND.listType, bookId, synckey, 3, 4)
    }

    private fun SyncTopBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<TopBookChapterReviewList> {
        // Resolves to the six-argument interface method, not to itself: count is fixed at 20 and
        // listMode at 3, and then bookId and chapterUid are stamped on the parsed list.
        return SyncTopBookChapterReviewList(ReviewListType.BOOK_TOP.listType, bookId, chapterUid, synckey, 20, 3).map {
            it.bookId = bookId
            it.chapterUid = chapterUid
            it
        }
    }

    private fun SyncTopBookReviewList(bookId: String, synckey: Long, count: Int): Observable<TopBookReviewList> {
        // Calls the five-argument interface method with listMode 3, passing the caller's count
        // through.
        return SyncTopBookReviewList(ReviewListType.BOOK_TOP.listType, bookId, synckey, count, 3).map {
            it.bookId = bookId
            it
        }
    }

    private fun SyncWonderfulBookChapterReviewList(bookId: String, chapterUid: Int, synckey: Long): Observable<WonderfulBookChapterReviewList> {
        // Sends listMode 0 and stamps chapterUid, as for the friend chapter list.
        return LoadBookChapterReviewList(ReviewListType.BOOK_WONDERFUL.listType, bookId, chapterUid, synckey, 0).map {
            it.chapterUid = chapterUid
            it
        }
    }

    private fun SyncWonderfulBookReviewList(bookId: String, synckey: Long): Observable<WonderfulBookReviewList> {
        // Sends listMode 1. The saved book-level wonderful reviews are read back by
        // getWonderfulReviewListWithoutUidFromDBInTimes.
        return LoadBookReviewList(ReviewListType.BOOK_WONDERFUL.listType, bookId, synckey, 1)
    }

    private fun TopBookReviewListLoadMore(bookId: String, synckey: Long, curCount: Int, count: Int): Observable<TopBookReviewList> {
        // curCount is sent as maxIdx, the number of reviews the caller already has.
        return TopBookReviewListLoadMore(ReviewListType.BOOK_TOP.listType, bookId, synckey, curCount, count, 3).map {
            it.bookId = bookId
            it
        }
    }

    // Shared incremental sync for lists keyed by bookId plus optional params such as chapterUid.
    // It loads the book and reads the non-negative synckey stored for clazz under bookId followed
    // by params. The key becomes 0 when needResetTranslateSynckey returns true for the freshly
    // read book in FRIENDREVIEW mode. It then calls network with that key, attaches the book and
    // saves the list. An unknown book or a failed lookup gives createErrorResult, and a later
    // failure gives createNetworkErrorResult.
    private fun getBookReviewListFromNetwork(
            clazz: Class<out BookReviewList>,
            bookId: String,
            network: Func1<Long, Observable<out BookReviewList>>,
            vararg params: Any): Observable<ReviewListResult> {
        return ServiceHolder.bookService().getBookInfo(bookId).flatMap { book ->
            if (book != null) {
                // The key parts are bookId followed by each param. This matches the
                // generateListInfoId helpers, for example
                // FriendsBookChapterReviewList.generateListInfoId(bookId, chapterUid).
                WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(ReviewItem::class.java, clazz,
                        *ArrayList<Any>().apply {
                            add(bookId)
                            ArrayList<Any>().apply {
                                addAll(params.toList())
                            }.forEach {
                                add(it)
                            }
                        }.toTypedArray()).flatMap {
                    // The book is read again here instead of reusing the one from getBookInfo, so
                    // the reset check sees its current fields.
                    val freshBook = ServiceHolder.bookService().getBook(bookId)
                    Observable.just(if (it.needResetTranslateSynckey(freshBook, NoteMode.FRIENDREVIEW)) 0L else it)
                            .flatMap(network)
                }.map {
                    // The book must be set before saveReviewList, because the list classes'
                    // handleSaveListInfo and resetReviewListData return early without it.
                    it.book = book
                    ServiceHolder.reviewListService().saveReviewList(it)
                }.onErrorResumeNext(Observable.just(ReviewListResult.createNetworkErrorResult()))
            } else {
                Observable.just(ReviewListResult.createErrorResult())
            }
        }.onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult())).compose(
                TransformerShareTo(
                        Joiner.on("_").skipNulls().join("getBookReviewListFromNetwork", bookId, *ArrayList<Any>().apply {
                            // Both TransformerShareTo keys join the non-null parts with
                            // underscores. For syncFriendsChapterReviewList("b1", 7) they are
                            // getBookReviewListFromNetwork_b1_7 and
                            // FriendsBookChapterReviewList_b1_7, so calls for different chapters
                            // never get the same key.
                            addAll(params.toList())
                        }.toTypedArray()),
                        Joiner.on("_").skipNulls().join(clazz.getSimpleName(), bookId, *ArrayList<Any>().apply {
                            addAll(params.toList())
                        }.toTypedArray())))
    }


    companion object {
        /**
         * Supplies the ORDER BY direction put in place of $order$ in both wonderful-review
         * queries. It defaults to ASC, BookReviewListServiceModule.init replaces it, and its
         * string goes into the SQL text rather than being bound.
         */
        internal var getOrder: () -> String = {
            "ASC"
        }
        private val sqlQueryBookTopReviews: String
        private val sqlQueryBookChapterTopReviews: String
        private val sqlQueryWonderfulReviewsByBookIdInTimes: String
        private val sqlQueryWonderfulReviewsWithoutByBookIdInTimes: String
        private val sqlQueryFriendBookReviewsByBookIdInTimes: String
        private val sqlQueryFriendBookRatingReviewsByBookId: String
        private val sqlQueryReviewsByBookId: String
        private val sqlQueryChapterFakeReview: String
        private val sqlGetChapterFakeReviewSynckey: String
        private val sqlQueryBookChapterReviewLikeCount: String
        private val sqlQueryAllBookTopReviews: String
        private val sqlQueryAllBookChapterTopReviews: String
        private val sqlQueryNewestBookReviews: String
        private val sqlQueryAllBookFriendReviews: String
        private val sqlQueryAllBookChapterFriendReviews: String

        /**
         * Builds every query once, when the class loads. The shared StringBuilder is cleared with
         * setLength(0) between queries, and the id-only deletion queries use their own builders.
         */
        init {
            var qc = User.QueryAlias.Author
            val sql = StringBuilder()
            // Top reviews of a book: joins TopReviewListSort and keeps type below 28, offline
            // below 3 and attr bit 16. It binds the generated book id and then the limit.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("Review")
                    .append(" INNER JOIN ").append("TopReviewListSort").append(" ON (")
                    .append("TopReviewListSort.reviewId = ").append("Review.").append("reviewId").append(" AND ")
                    .append("Review.").append("type").append("<").append(28).append(")").append(" ")
                    .append(" INNER JOIN ").append("User").append(" AS ").append("Author").append(" ON ").append("Review")
                    .append(".").append("author").append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append(16).append(" AND ").append("Review")
                    .append(".").append("book").append(" = ?")
                    .append(" ")
                    .append(" ORDER BY ").append("TopReviewListSort").append(".")
                    .append("sortingFactor").append(" DESC").append(" LIMIT ").append("? ")
            sqlQueryBookTopReviews = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // Chapter variant: uses attr bit 2097152 plus a chapterUid parameter, bound as book
            // id, chapterUid, limit.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("Review")
                    .append(" INNER JOIN ").append("TopReviewListSort").append(" ON (")
                    .append("TopReviewListSort.reviewId = ").append("Review.").append("reviewId").append(" AND ")
                    .append("Review.").append("type").append("<").append(28).append(")").append(" ")
                    .append(" INNER JOIN ").append("User").append(" AS ").append("Author").append(" ON ").append("Review")
                    .append(".").append("author").append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append(2097152).append(" AND ").append("Review")
                    .append(".").append("book").append(" = ? ")
                    .append(" AND ").append("Review").append(".").append("chapterUid").append(" = ?")

                    .append(" ")
                    .append(" ORDER BY ").append("TopReviewListSort").append(".")
                    .append("sortingFactor").append(" DESC").append(" LIMIT ").append("? ")
            sqlQueryBookChapterTopReviews = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // Wonderful reviews of one chapter with type 1 or 4. The attr mask, book id, two
            // sortingFactor bounds, chapterUid and limit are bound in that order.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("WonderfulReviewListSort INNER JOIN Review ON ")
                    .append("WonderfulReviewListSort").append(".").append("reviewId").append(" = ")
                    .append("Review").append(".").append("reviewId").append(" INNER JOIN User AS ")
                    .append("Author").append(" ON ").append("Review").append(".").append("author")
                    .append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append("?").append(" AND ").append("Review")
                    .append(".").append("book").append(" = (?)").append(" AND ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" >= ").append("?").append(" AND ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" <= ").append("? ")
                    .append(" AND ").append("Review").append(".").append("chapterUid").append(" == ").append("? ")
                    .append(" AND (").append("Review").append(".").append("type").append(" = ").append(1)
                    .append(" OR ").append("Review").append(".").append("type").append(" = ").append(4)
                    .append(")").append(" ORDER BY ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" \$order\$").append(",Review.createTime DESC")
                    .append(" LIMIT ").append("? ")
            sqlQueryWonderfulReviewsByBookIdInTimes = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // Same as the chapter query but selects reviews whose chapterUid IS NULL, so it has
            // one placeholder fewer.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("WonderfulReviewListSort INNER JOIN Review ON ")
                    .append("WonderfulReviewListSort").append(".").append("reviewId").append(" = ")
                    .append("Review").append(".").append("reviewId").append(" INNER JOIN User AS ")
                    .append("Author").append(" ON ").append("Review").append(".").append("author")
                    .append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append("?").append(" AND ").append("Review")
                    .append(".").append("book").append(" = (?)").append(" AND ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" >= ").append("?").append(" AND ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" <= ").append("? ")
                    .append(" AND ").append("Review").append(".").append("chapterUid").append(" IS NULL ")
                    .append(" AND (").append("Review").append(".").append("type").append(" = ").append(1)
                    .append(" OR ").append("Review").append(".").append("type").append(" = ").append(4)
                    .append(")").append(" ORDER BY ")
                    .append("WonderfulReviewListSort").append(".").append("sortingFactor").append(" \$order\$").append(",Review.createTime DESC")
                    .append(" LIMIT ").append("? ")
            sqlQueryWonderfulReviewsWithoutByBookIdInTimes = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // Friend reviews of a book with attr bit 8 and type 1, 4 or 7. There is no LIMIT, and
            // rows are sorted by sortingFactor ascending, then by createTime descending.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("FriendBookReviewListSort INNER JOIN Review ON ")
                    .append("FriendBookReviewListSort").append(".").append("reviewId").append(" = ")
                    .append("Review").append(".").append("reviewId").append(" INNER JOIN User AS ")
                    .append("Author").append(" ON ").append("Review").append(".").append("author")
                    .append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append(8).append(" AND ").append("Review")
                    .append(".").append("book").append(" = (?)").append(" AND (").append("Review").append(".").append("type")
                    .append(" = ").append(1).append(" OR ").append("Review").append(".").append("type")
                    .append(" = ").append(4).append(" OR ").append("Review").append(".").append("type")
                    .append(" = ").append(7).append(")")
                    .append(" ORDER BY ").append("FriendBookReviewListSort").append(".").append("sortingFactor").append(" asc, ")
                    .append("Review").append(".").append("createTime").append(" desc")
            sqlQueryFriendBookReviewsByBookIdInTimes = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // Friend rating reviews: a LEFT JOIN on Book matches the string Book.bookId, and the
            // query keeps attr bit 8 and type 4, newest first, limited by the second parameter.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(", ").append(Book.getQueryFields("id", "bookId", "title", "format", "cover", "author", "soldout", "star", "type", "bookStatus"))
                    .append(" FROM ").append("Review")
                    .append(" LEFT JOIN ").append("Book").append(" ON ").append("Review").append(".").append("book")
                    .append(" = ").append("Book").append(".").append("id")
                    .append(" INNER JOIN ").append("User").append(" AS ").append("Author").append(" ON ").append("Review")
                    .append(".").append("author").append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ")
                    .append("Review").append(".").append("attr").append(" & ").append(8).append(" AND ").append("Book")
                    .append(".").append("bookId").append(" = (?)").append(" AND ").append("Review").append(".").append("type")
                    .append(" = ").append(4)
                    .append(" ORDER BY ").append("Review").append(".").append("createTime").append(" desc")
                    .append(" ").append(" LIMIT ").append("? ")
            sqlQueryFriendBookRatingReviewsByBookId = sql.toString()
            sql.setLength(0)
            qc = User.QueryAlias.Author
            // All reviews of a book by string bookId with type below 28, with no other filter and
            // no ordering.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(", ").append(Book.getQueryFields("id", "bookId", "title", "cover", "format", "author", "soldout", "star", "type", "bookStatus"))
                    .append(" FROM ").append("Review")
                    .append(" LEFT JOIN ").append("Book").append(" ON ").append("Review").append(".").append("book")
                    .append(" = ").append("Book").append(".").append("id")
                    .append(" INNER JOIN ").append("User").append(" AS ").append("Author").append(" ON ").append("Review")
                    .append(".").append("author").append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Book").append(".").append("bookId").append(" = (?)").append(" AND ")
                    .append("Review").append(".").append("type").append("<").append(28)
            sqlQueryReviewsByBookId = sql.toString()
            sql.setLength(0)
            // Full ChapterFakeReview row by string bookId and chapterUid.
            sql.append("SELECT ").append(ChapterFakeReview.getAllQueryFields())
                    .append(" FROM ").append("ChapterFakeReview")
                    .append(" WHERE ").append("ChapterFakeReview").append(".").append("bookId").append(" = ?").append(" AND ")
                    .append("ChapterFakeReview").append(".").append("chapterUid").append(" = ?")
            sqlQueryChapterFakeReview = sql.toString()
            sql.setLength(0)
            sqlGetChapterFakeReviewSynckey = "SELECT synckey FROM ChapterFakeReview WHERE bookId = ? AND chapterUid = ?"

            sqlQueryBookChapterReviewLikeCount = "SELECT COUNT(id) FROM ChapterFakeReview " +
                    "WHERE ChapterFakeReview.bookId=? AND ChapterFakeReview.isLike=1"
            // The id-only queries feed the delete methods. Their bare book and chapterUid columns
            // refer to Review, the only table in the query.
            sqlQueryAllBookTopReviews = StringBuilder(" SELECT ").append(Review.getQueryFields("id"))
                    .append(" FROM ").append("Review")
                    .append(" WHERE ").append("Review").append(".").append("attr").append(" & ").append(16).append(" AND ").append("book").append(" = ? ")
                    .toString()

            sqlQueryAllBookChapterTopReviews = StringBuilder(" SELECT ").append(Review.getQueryFields("id"))
                    .append(" FROM ").append("Review")
                    .append(" WHERE ").append("Review").append(".").append("attr").append(" & ").append(2097152).append(" AND ").append("book").append(" = ? ").append(" AND ").append("chapterUid").append(" = ? ")
                    .toString()

            // Newest reviews: attr bit 4194304 and offline below 3, newest first with a limit. qc
            // still holds Author from the earlier assignment.
            sql.append("SELECT ").append(Review.getAllQueryFields()).append(", ").append(User.getAllQueryFields(qc))
                    .append(" FROM ").append("Review")
                    .append(" INNER JOIN ").append("User").append(" AS ").append("Author").append(" ON ").append("Review")
                    .append(".").append("author").append(" = ").append("Author").append("_id")
                    .append(" WHERE ").append("Review").append(".").append("offline").append(" < ").append(3).append(" AND ").append("Review").append(".").append("attr").append(" & ").append(4194304).append(" AND ").append("Review").append(".").append("book").append(" = ? ")
                    .append(" ORDER BY ").append("Review").append(".").append("createTime").append(" DESC")
                    .append(" LIMIT ").append("? ")
            sqlQueryNewestBookReviews = sql.toString()
            sql.setLength(0)

            sqlQueryAllBookFriendReviews = StringBuilder(" SELECT ").append(Review.getQueryFields("id"))
                    .append(" FROM ").append("Review")
                    .append(" WHERE ").append("Review").append(".").append("attr").append(" & ").append(8).append(" AND ").append("book").append(" = ? ")
                    .toString()

            sqlQueryAllBookChapterFriendReviews = StringBuilder(" SELECT ").append(Review.getQueryFields("id"))
                    .append(" FROM ").append("Review")
                    .append(" WHERE ").append("Review").append(".").append("attr").append(" & ").append(8).append(" AND ").append("book").append(" = ? ")
                    .append(" AND ").append("chapterUid").append(" = ? ")
                    .toString()

        }
    }
}
