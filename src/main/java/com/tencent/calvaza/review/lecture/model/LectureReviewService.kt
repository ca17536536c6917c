/*
 * Keeps the local side of a book's audio lecture reviews: SQLite reads and writes for lecture
 * review pages, play records, gift records, vid ranks and purchased lecture lists, plus RxJava
 * wrappers around network calls. Pages fetched from the network are saved through
 * ReviewListService, and several readers then query the Review and LectureReviewSort tables again,
 * so lists come from the database either way. Lecture paging follows each author's
 * LectureReviewSort.lectureIdx and selects rows strictly above a lower bound. Play records are
 * ReadRecord rows of type 1; updatePlayRecord must create one before saveBookLectureRecord can
 * fill in its author and review.
 */
package com.tencent.calvaza.review.lecture.model

import android.util.Log

import com.alibaba.fastjson.JSONException
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.PayInfo
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureReviewSort
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.PayLectureList
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.review.model.AddReviewBuilder
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.model.domain.ReviewTypeDef
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap

import kotlin.jvm.JvmOverloads

import moai.feature.Features
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo

import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

/**
 * Adds local-database work on top of a BaseLectureReviewService; members of that interface are
 * forwarded to imp by Kotlin class delegation. Network pages are handed to the file-level
 * reviewListResult, which saves them through ReviewListService.
 */
class LectureReviewService(imp: BaseLectureReviewService) : CalvaZaKotlinService(), BaseLectureReviewService by imp {


    /**
     * Marks the review as paid, creating a PayInfo when it has none so the flag has somewhere to
     * live, then writes the whole review back with updateOrReplaceAll. updateReviewPaidByReviewIds
     * runs this for each row it loads.
     */
    fun updateReviewPaid(review: Review) {
        if (review.getPayInfo() == null) {
            val payInfo = PayInfo()
            payInfo.isPaid = true
            review.setPayInfo(payInfo)
        } else {
            review.getPayInfo().isPaid = true
        }
        review.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Fetches the first network page of this author's lectures for the book: mode 2, starting at
     * maxIdx 0, with the default count of 20. loadFirstBookLectureReview calls it only when the
     * local table has nothing.
     */
    fun loadBookLectureReview(bookId: String, userVid: String): Observable<ReviewListResult> {
        return SyncBookLectureReviewListFromNet(2, bookId, userVid, 0L)
    }

    /**
     * Pages through one author's lectures for a book and its related books straight from SQLite.
     * Rows come back in LectureReviewSort.lectureIdx order, only those with lectureIdx strictly
     * greater than lowerLimit, at most count of them; for example lowerLimit 10 and count 20
     * yields idx 11 onwards, up to 20 rows. The work runs on subscription, on whatever scheduler
     * the caller picks.
     */
    fun getBookLectureReviewListFromDB(bookId: String, userVid: String, lowerLimit: Int, count: Int, filterSoldOut: Boolean = true): Observable<List<ReviewWithExtra>> {
        val numItemsPerPage = count
        return Observable.fromCallable {
            val beginTime = System.currentTimeMillis()
            val bookIds = ArrayList<Int>()
            // The IN list is compared with Review.book, so the book's own id and then each related
            // id go in through Book.generateId rather than as bookId strings.
            bookIds.add(Book.generateId(bookId))

            val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
            if (book != null && book.getRelatedBookIds() != null) {
                val relatedBookIds = book.getRelatedBookIds()
                val inputCollection = ArrayList<Int>(relatedBookIds.size)
                relatedBookIds.forEach { inputCollection.add(Book.generateId(it)) }
                bookIds.addAll(inputCollection)
            }

            // #bookIdList is spliced in by plain string replacement because the list length
            // varies; the three ? then bind in order to the author id, lowerLimit and count,
            // matching the author, lectureIdx and LIMIT placeholders of the query.
            val cursor = readableDatabase.rawQuery(
                    sqlQueryBookLectureReviewsByBookIdAndUserId.replace("#bookIdList", SqliteUtil.getInClause(bookIds), false),
                    arrayOf(User.generateId(userVid).toString(), lowerLimit.toString(), numItemsPerPage.toString()))

            val results = ArrayList<ReviewWithExtra>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(cursor)
                        // Every row gets the Book loaded above, even when the row belongs to one
                        // of the related books.
                        reviewWithExtra.setBook(book)

                        // Keeps a row unless filtering is on and its PayInfo says sold out and not
                        // paid. Example: filterSoldOut true, isSoldout true, isPaid false drops
                        // the row; the same row with isPaid true, or with filterSoldOut false,
                        // stays. A row without PayInfo always stays.
                        if (!filterSoldOut || reviewWithExtra.getPayInfo() == null || !reviewWithExtra.getPayInfo().isSoldout || reviewWithExtra.getPayInfo().isPaid) {
                            results.add(reviewWithExtra)
                            // Only rows that pass the filter get an empty comment list.
                            reviewWithExtra.setComments(ArrayList())
                        }
                    } while (it.moveToNext())
                }
            }

            // Repost and like data are filled only for the rows that survived the sold-out filter,
            // since results is what gets passed on.
            WRKotlinService.of(ReviewListService::class.java).fillingRepostByData(results)

            // 获取喜欢数据
            WRKotlinService.of(ReviewListService::class.java).fillingLikesData(results)

            ReviewWithExtra.prepareReviewExtraList(results)

            // Elapsed time is measured from the start of the callable, so it covers the query, the
            // filtering and the fill steps.
            Features.of(FeatureReviewOptimization::class.java).logTime(results, System.currentTimeMillis() - beginTime)
            results
        }
    }

    // 获得书籍听书点赞排行
    fun getBookLectureRankMap2(bookId: String, forceSync: Boolean = false): Observable<LinkedHashMap<String, LectureVidRank>> {
        // Runs the list load first and ignores what it emits; the rank map is then always read
        // from the LectureVidRank table, so it reflects whatever that load saved. forceSync true
        // makes the load go to the network even when a syncver is already stored.
        return loadBookLectureReviews(bookId, forceSync).flatMap { getBookLectureUserRankMap(bookId) }
    }

    /**
     * load false skips the network and emits null when the stored list info has a non-zero
     * syncver; otherwise it fetches from that syncver, so syncver 0 always fetches. Any error
     * becomes ReviewListResult.createErrorResult() instead of reaching the subscriber.
     */
    fun loadBookLectureReviews(bookId: String, load: Boolean): Observable<ReviewListResult?> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopLectureReviewList.generateListInfoId(bookId)).flatMap { listInfo ->
            if (listInfo.syncver != 0L && !load) {
                Observable.just<TopLectureReviewList?>(null)
            } else {
                LoadBookLectureReviewList(listInfo.syncver, bookId)
            }
        }
                .map { it?.reviewListResult() }
                .onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadBookLectureReviewList", bookId))
    }

    /**
     * Returns the single rank row for this vid on this book, or null when there is none; both
     * arguments bind as text with no generateId conversion.
     */
    fun getBookLectureUserRankMapSync(bookId: String, userVid: String): LectureVidRank? {
        var lectureVidRank: LectureVidRank? = null
        readableDatabase.rawQuery(sqlQueryBookLectureUserRanksByUserVid, arrayOf(bookId, userVid))?.use {
            if (it.moveToFirst()) {
                lectureVidRank = LectureVidRank()
                lectureVidRank!!.convertFrom(it)
            }
        }
        return lectureVidRank
    }

    /**
     * Builds a vid-to-rank map in ascending rank order, which LinkedHashMap keeps for iteration.
     * If two rows share a vid, the later row replaces the value but keeps the first row's
     * position.
     */
    fun getBookLectureUserRankMapSync(bookId: String): LinkedHashMap<String, LectureVidRank> {
        val rankMap = LinkedHashMap<String, LectureVidRank>()
        readableDatabase.rawQuery(sqlQueryBookLectureUserRanksByBookId, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                do {
                    val vidRank = LectureVidRank()
                    vidRank.convertFrom(it)
                    rankMap[vidRank.vid] = vidRank
                } while (it.moveToNext())
            }
        }
        return rankMap
    }

    /**
     * Loads lectures around a given review with mode 4 and count items (default 10), saving the
     * page via reviewListResult; the share key is built from reviewId, and errors become an error
     * result.
     */
    fun loadBookLectureReviews(bookId: String, reviewId: String, count: Int = 10): Observable<ReviewListResult> {
        return LoadBookLectureReviewList(bookId, reviewId, count)
                .map { it.reviewListResult() }
                .onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadBookLectureReviewList$reviewId", reviewId))
    }

    // 音频历史记录中的【最后播放的听书】
    fun getLecturePlayRecord(bookId: String): ReadRecord? {
        // An empty bookId returns null without touching the database.
        if (bookId.isEmpty()) {
            return null
        }
        // Play records are matched on raw bookId strings, so related ids are added as they are,
        // without generateId.
        val bookIds = ArrayList<String>()
        bookIds.add(bookId)

        val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        if (book != null && book.getRelatedBookIds() != null) {
            val relatedBookIds = book.getRelatedBookIds()
            bookIds.addAll(relatedBookIds)
        }

        // Only the newest type 1 record across the book and its related books is read.
        readableDatabase.rawQuery(sqlQueryLecturePlayRecordByBookId.replace("#bookIdList", SqliteUtil.getInClause(bookIds), false), CalvaZaKotlinService.EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                // If that record fails to parse, its row is deleted and null is returned, so the
                // next call reads the next-newest record instead of failing on the same one again.
                try {
                    val readRecord = ReadRecord()
                    readRecord.convertFrom(it)
                    return readRecord
                } catch (jsonException: JSONException) {
                    // 数据解析失败时删除该条记录
                    val recordId = it.getInt(it.getColumnIndex("ReadRecord.id".replace(".", "_")))
                    writableDatabase.execSQL("DELETE FROM ReadRecord WHERE ReadRecord.id = ?", arrayOf(recordId))
                }

            }
        }

        return null
    }

    /**
     * Takes the review of the newest play record for this bookId, with title and reviewId only,
     * and returns it only when that reviewId is in lectureReviewIds; otherwise null. Only the
     * first row is examined.
     */
    fun getLecturePlayRecordReview(bookId: String, lectureReviewIds: List<String>): ReviewWithExtra? {
        readableDatabase.rawQuery(sqlQueryLecturePlayRecordReviewByBookId, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                val reviewWithExtra = ReviewWithExtra()
                reviewWithExtra.convertFrom(it)

                val reviewId = reviewWithExtra.reviewId
                if (hasLeactureId(lectureReviewIds, reviewId)) {
                    return reviewWithExtra
                }
            }
        }

        return null
    }

    //是否存在该点评
    private fun hasLeactureId(lectureReviewIds: List<String>?, reviewId: String): Boolean {
        // A null list counts as not containing the id.
        if (lectureReviewIds == null) return false
        return lectureReviewIds.any { it == reviewId }
    }

    // 获取所有的音频历史记录（播放过的听书加连续播放的书）
    fun getLecturePlayRecords(): Map<String, String> {
        // Records are read oldest first into a LinkedHashMap, so each bookId keeps the position of
        // its oldest record while its value comes from its newest. The value is empty for records
        // flagged ttsNewer or without a reviewId, otherwise the record's userVid.
        val ret = LinkedHashMap<String, String>()
        readableDatabase.rawQuery(sqlQueryLecturePlayRecords, CalvaZaKotlinService.EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    try {
                        val readRecord = ReadRecord()
                        readRecord.convertFrom(it)

                        if (readRecord.ttsNewer || readRecord.reviewId.isEmpty()) {
                            ret[readRecord.bookId] = ""
                        } else {
                            ret[readRecord.bookId] = readRecord.userVid ?: ""
                        }
                    } catch (jsonException: JSONException) {
                        // A record that fails to parse is deleted and the loop moves on, so one
                        // bad row does not hide the rows after it.
                        val recordId = it.getInt(it.getColumnIndex("ReadRecord.id".replace(".", "_")))
                        writableDatabase.execSQL("DELETE FROM ReadRecord WHERE ReadRecord.id = ?", arrayOf(recordId))
                    }

                } while (it.moveToNext())
            }
        }

        return ret
    }

    /**
     * Gives the saved position as (offset, reviewId) only when the last record was played for this
     * same author; any other author, or no record at all, gives (0, "").
     */
    fun getBookLectureRecord(bookId: String, userVid: String): Observable<Pair<Int, String>> {
        return Observable.fromCallable {
            val readRecord = getLecturePlayRecord(bookId)
            if (readRecord != null && readRecord.userVid == userVid) {
                Pair(readRecord.offset, readRecord.reviewId ?: "")
            } else {
                Pair(0, "")
            }
        }
    }

    /**
     * Fire-and-forget: runs on the background scheduler, swallows errors and only updates an
     * existing play record, so it does nothing until updatePlayRecord has created one. time goes
     * through integer division by 1000, so 95500 becomes 95.
     */
    fun saveBookLectureRecord(bookId: String, userVid: String, reviewId: String, time: Int) {
        Observable.fromCallable {
            val readRecord = getLecturePlayRecord(bookId)
            if (readRecord != null) {
                readRecord.userVid = userVid
                readRecord.reviewId = reviewId
                readRecord.offset = time / 1000
                readRecord.updateOrReplaceAll(writableDatabase)
            }
            true
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty<Boolean>()
        }.subscribe()
    }

    @JvmOverloads
    fun saveLectureGift(reviewId: String, giftId: String = "") {
        val lectureGift = LectureGift()
        lectureGift.setAccountId(AccountManager.getInstance().currentLoginAccountId)
        lectureGift.setReviewId(reviewId)
        lectureGift.setFirstSucc(false)
        lectureGift.setGiftId(giftId)
        lectureGift.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Writes on subscription, on the subscriber's thread: an existing gift only has its giftId
     * replaced, otherwise a new row is created through saveLectureGift. Always emits true.
     */
    fun updateLectureGiftState(reviewId: String, lectureGift: LectureGift?, giftId: String, paraywxConfirm: Boolean): Observable<Boolean> {
        return Observable.just(true).map {
            if (lectureGift != null) {
                lectureGift.setGiftId(giftId)
                lectureGift.updateOrReplaceAll(writableDatabase)
            } else {
                saveLectureGift(reviewId, giftId)
            }
            true
        }
    }

    fun updateLectureGiftFirstSucc(reviewId: String) {
        // The UPDATE matches on reviewId alone, with no accountId condition, unlike the lookup and
        // delete below.
        writableDatabase.execSQL(sqlLectureGiftFirseSucc, arrayOf(reviewId))
    }

    /**
     * Looks up the gift for the current login account and this review, emitting null when there is
     * none.
     */
    fun getLectureGiftByReviewId(reviewId: String): Observable<LectureGift?> {
        return Observable.fromCallable {
            var lectureGift: LectureGift? = null
            readableDatabase.rawQuery(sqlQueryGetLectureGiftByReviewId, arrayOf(AccountManager.getInstance().currentLoginAccountId.toString(), reviewId))?.use {
                if (it.moveToFirst()) {
                    lectureGift = LectureGift()
                    lectureGift!!.convertFrom(it)
                }
            }
            lectureGift
        }
    }

    fun delLectureGift(reviewId: String) {
        writableDatabase.execSQL(sqlDeleteLectureGiftByReviewId, arrayOf(AccountManager.getInstance().currentLoginAccountId.toString(), reviewId))
    }

    /**
     * Resets offlineStatus to 0 on every rank row of the book but keeps the rows;
     * deleteLectureVidRankByBookId removes them instead.
     */
    fun clearLectureVidRankStatueByBookId(bookId: String) {
        writableDatabase.execSQL(sqlResetLectureVidRankByBookId, arrayOf(bookId))
    }

    fun deleteLectureVidRankByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeleteLectureVidRankByBookId, arrayOf(bookId))
    }

    // 获得点赞列表
    fun getBookLectureUserRankMap(bookId: String): Observable<LinkedHashMap<String, LectureVidRank>> {
        return Observable.fromCallable {
            getBookLectureUserRankMapSync(bookId)
        }
    }

    /**
     * Reads the rank locally first; only on a miss does it force a network sync of the book's
     * lecture list and read the refreshed map, emitting null if the vid is still absent.
     */
    fun getLecturerVidRank(bookId: String, userVid: String): Observable<LectureVidRank?> {
        return Observable.fromCallable { getBookLectureUserRankMapSync(bookId, userVid) }
                .flatMap { lectureVidRank ->
                    if (lectureVidRank == null) {
                        return@flatMap getBookLectureRankMap2(bookId, true).map<LectureVidRank?> { it[userVid] }
                    } else {
                        return@flatMap Observable.just<LectureVidRank?>(lectureVidRank)
                    }
                }
    }

    fun updateReviewOfflinePaid(review: Review) {
        if (review.getPayInfo() == null) {
            val payInfo = PayInfo()
            payInfo.isPaidOffline = true
            review.setPayInfo(payInfo)
        } else {
            review.getPayInfo().isPaid = true
        }
        review.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Same pattern as updateReviewPaid, setting isSoldout instead.
     */
    fun updateReviewSoldOut(review: Review) {
        if (review.getPayInfo() == null) {
            val payInfo = PayInfo()
            payInfo.isSoldout = true
            review.setPayInfo(payInfo)
        } else {
            review.getPayInfo().isSoldout = true
        }
        review.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Null or empty input does nothing; otherwise each matching Review row is loaded and marked
     * paid one by one.
     */
    fun updateReviewPaidByReviewIds(reviewIds: List<String>?) {
        if (reviewIds != null && reviewIds.isNotEmpty()) {
            getReviewsPayInfos(reviewIds).forEach { updateReviewPaid(it) }
        }
    }

    /**
     * Loads only reviewId, id and payInfo for the given ids, splicing the IN clause into #ids#
     * because the list length varies; ids with no row are simply absent from the result.
     */
    private fun getReviewsPayInfos(reviewIds: List<String>): List<Review> {
        val inClause = SqliteUtil.getInClause(reviewIds)
        WRLog.log(Log.DEBUG, TAG, "getReviewsPayInfos : $inClause")
        val reviews = ArrayList<Review>()
        readableDatabase.rawQuery(sqlQueryReviewPayInfoByReviewids.replace("#ids#", inClause, false), null)?.use {
            if (it.moveToFirst()) {
                do {
                    val review = Review()
                    review.convertFrom(it)
                    reviews.add(review)
                } while (it.moveToNext())
            }
        }
        return reviews
    }

    /**
     * Resolves the review, then reads its author's lectures starting ten before it: lowerLimit =
     * max(0, lectureIdx - 10), 20 rows. Example: lectureIdx 25 reads rows after idx 15, so 16
     * onwards; lectureIdx 4 reads from idx 1. A missing review, or one without lecture data,
     * yields an empty list.
     */
    fun getBookLectureReviewListFromDB(bookId: String, reviewId: String, filterSoldOut: Boolean = true): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable<ReviewWithExtra?> {
            WRKotlinService.of(SingleReviewService::class.java).getReview(reviewId)
        }.flatMap {
            if (it != null && ReviewLectureExtra.isHasData(it.reviewLectureExtra)) {
                return@flatMap getBookLectureReviewListFromDB(bookId, it.getAuthor().getUserVid(), Math.max(0, it.reviewLectureExtra.lectureIdx - 10), 20, filterSoldOut)
            } else {
                return@flatMap Observable.just<List<ReviewWithExtra>>(ArrayList<ReviewWithExtra>())
            }
        }
    }

    /**
     * Emits the purchased lectures for this book and user, ordered by PayLecture.idx ascending.
     */
    fun getBuyReviewList(bookId: String, userVid: String): Observable<List<PayLecture>> {
        return Observable.fromCallable {
            val cursor = readableDatabase.rawQuery(sqlGetBuyReviewList, arrayOf(bookId, userVid))
            val results = ArrayList<PayLecture>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val payLecture = PayLecture()
                        payLecture.convertFrom(cursor)
                        results.add(payLecture)
                    } while (it.moveToNext())
                }
            }
            return@fromCallable results
        }
    }

    /**
     * Stamps bookId and userVid on the list before handleResponse writes it, so the saved rows
     * carry them; null returns false without writing.
     */
    fun saveBuyReviewList(buyReviews: PayLectureList?, bookId: String, userVid: String): Boolean {
        buyReviews?.let {
            buyReviews.setBookId(bookId)
            buyReviews.setUserVid(userVid)
            buyReviews.handleResponse(writableDatabase)
            return true
        }
        return false
    }

    /**
     * Uses the database passed in rather than writableDatabase, so the delete runs on the caller's
     * connection.
     */
    fun delBuyReviewList(db: SQLiteDatabase, bookId: String, userVid: String) {
        db.execSQL(sqlBuyReviewList, arrayOf(bookId, userVid))
    }

    /**
     * Sets the price, creating a PayInfo when missing, then writes the whole review.
     */
    fun updateReviewPrice(review: ReviewWithExtra, price: Int) {
        if (review.payInfo == null) {
            val payInfo = PayInfo()
            payInfo.price = price
            review.payInfo = payInfo
        } else {
            review.payInfo.price = price
        }
        review.updateOrReplaceAll(writableDatabase)
    }

    fun updateReviewPayInfo(review: Review?, payLecture: PayLecture) {
        review?.updateOrReplace(writableDatabase)
    }

    /**
     * A null PayLecture writes nothing.
     */
    fun updatePayLectureInfo(payLecture: PayLecture?) {
        payLecture?.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Like the ten-before variant but starts at the review itself: lowerLimit = max(0, lectureIdx
     * - 1), so lectureIdx 25 reads from idx 25 onwards, count rows, with the sold-out filter off.
     */
    fun getBookLectureReviewListFromDB(bookId: String, reviewId: String, count: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable<ReviewWithExtra?> {
            WRKotlinService.of(SingleReviewService::class.java).getReview(reviewId)
        }.flatMap {
            if (it != null && ReviewLectureExtra.isHasData(it.reviewLectureExtra)) {
                return@flatMap getBookLectureReviewListFromDB(bookId, it.getAuthor().getUserVid(), Math.max(0, it.reviewLectureExtra.lectureIdx - 1), count, false)
            } else {
                return@flatMap Observable.just<List<ReviewWithExtra>>(ArrayList<ReviewWithExtra>())
            }
        }

    }

    /**
     * Downloads an author's lectures page by page from the network, 40 at a time, walking
     * downwards from lectureIdx or, when lectureIdx is 0 or less, from the highest index already
     * stored. A full page of 40 recurses from the last item's lectureIdx; a shorter page, or a
     * last item without lecture data, ends with one Unit. Each page is requested only after the
     * previous one arrives.
     */
    fun autoLoadAllReviews(bookId: String, userVid: String, lectureIdx: Int = 0): Observable<Unit> {
        val count = 40
        return Observable.fromCallable {
            // Because 0 or less means start from the stored maximum, a page whose last lectureIdx
            // is 0 makes the next round start from the local maximum again.
            if (lectureIdx > 0) {
                lectureIdx
            } else {
                getMaxBookLectureReviewIdx(bookId, userVid)
            }
        }.flatMap { realLectureIdx -> BookLectureReviewListLoadMore(bookId, userVid, realLectureIdx.toLong(), true, count) }
                .map { topLectureReviewList ->
                    // 拉满一页时从最后一条继续往后拉
                    val reviews = topLectureReviewList.lectureList
                    // Only a page of at least count items continues; the last item's lectureIdx
                    // becomes the next starting point.
                    if (reviews != null && reviews.size >= count) reviews.last().reviewLectureExtra?.lectureIdx else null
                }
                .flatMap { nextIdx -> if (nextIdx != null) autoLoadAllReviews(bookId, userVid, nextIdx) else Observable.just(Unit)
                }
    }

    /**
     * An empty userVid gives an empty list. With count 20, forward reads 10 rows after lectureIdx
     * - 5 and backward reads 20 rows after lectureIdx - 10; for lectureIdx 30, forward covers idx
     * 26 to 35 and backward 21 to 40.
     */
    fun getBookLectureReviewListFromDB(bookId: String, userVid: String, lectureIdx: Int, forward: Boolean): Observable<List<ReviewWithExtra>> {
        if (userVid.isNotEmpty()) {
            val count = 20
            return getBookLectureReviewListFromDB(bookId, userVid, Math.max(0, lectureIdx - count / (if (forward) 4 else 2)), count / (if (forward) 2 else 1))
        } else {
            return Observable.just<List<ReviewWithExtra>>(ArrayList<ReviewWithExtra>())
        }
    }

    /**
     * Returns the highest stored lectureIdx for this author across the book and its related books,
     * ignoring rows whose idx is 2147483647; 0 when nothing matches. The query already returns one
     * row, so the loop keeps that single value.
     */
    private fun getMaxBookLectureReviewIdx(bookId: String, userVid: String): Int {
        val bookIds = ArrayList<Int>()
        bookIds.add(Book.generateId(bookId))

        val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        if (book != null && book.getRelatedBookIds() != null) {
            val relatedBookIds = book.getRelatedBookIds()
            val inputCollection = ArrayList<Int>(relatedBookIds.size)
            relatedBookIds.forEach { inputCollection.add(Book.generateId(it)) }
            bookIds.addAll(inputCollection)
        }

        var lectureIdx = 0
        readableDatabase.rawQuery(sqlQueryMaxBookLectureReviewIdx.replace("#bookIdList", SqliteUtil.getInClause(bookIds), false), arrayOf(User.generateId(userVid).toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val reviewSort = LectureReviewSort()
                    reviewSort.convertFrom(it)
                    lectureIdx = reviewSort.lectureIdx
                } while (it.moveToNext())
            }
        }

        return lectureIdx
    }

    /**
     * Collects the local Review.id values of the book's matching type 15 reviews and hands them to
     * SingleReviewService.deleteReviews with 8192, the same value the query tests in Review.attr.
     * bookId binds as given, without generateId.
     */
    fun deleteLectureReviewsByBookId(bookId: String) {
        val reviewIds = ArrayList<Int>()
        readableDatabase.rawQuery(sqlQueryBookLectureReviewsForDeleteByBookId, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                do {
                    reviewIds.add(it.getInt(0))
                } while (it.moveToNext())
            }
        }

        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIds, 8192)
    }

    /**
     * Counts the author's lectures whose lectureIdx lies in (idx, rows], so rows is an upper index
     * rather than a count: idx 10 and rows 30 counts idx 11 to 30. Returns 0 when the cursor is
     * null or empty.
     */
    fun getLectureCountByBookId(bookId: String, userVid: String, idx: Int, rows: Int): Int {
        writableDatabase.rawQuery(sqlQueryGetLectureReviewCountByBookId, arrayOf(Book.generateId(bookId).toString(), User.generateId(userVid).toString(), idx.toString(), rows.toString()))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }

        return 0
    }

    /**
     * Copies TTS progress into the book's last-read position; nothing happens without a non-blank
     * bookId or when the chapter cannot be loaded. The character position is converted with
     * txt2html before saving, and the current time is stored.
     */
    private fun updateBookLastReadWhenSaveTTS(ttsProgress: TTSProgress?) {
        val bookStorage = BookStorage.sharedInstance()
        if (ttsProgress == null || ttsProgress.bookId.isBlank()) {
            return
        }
        val chapter = bookStorage.getChapter(ttsProgress.bookId, ttsProgress.chapterUid)
        if (chapter == null) {
            return
        }
        val chapterOffset = chapter.txt2html(ttsProgress.chapterPosInChar)
        bookStorage.saveLastRead(ttsProgress.bookId, ttsProgress.chapterUid, ttsProgress.chapterIdx, chapterOffset, 0, ttsProgress.text, Date())

    }

    fun updateReview(reviewWithExtra: ReviewWithExtra) {
        reviewWithExtra.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Saves the play position on the background scheduler: updatePlayRecord writes the record
     * first, then the book's last-read position is updated. With needUpload the progress is
     * reported and saveBookLectureRecord stores the author and review on the record just written.
     * Failures are logged and the stream completes without emitting.
     */
    fun saveLectureReviewRecord(bookId: String, currentReview: Review?, reviewElapsed: Int, ttsProgress: TTSProgress, needUpload: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            val reviewId = if (currentReview != null) currentReview.reviewId else ""
            WRLog.log(Log.INFO, TAG, "save reviewId:$reviewId, elapsed: $reviewElapsed, ttsProgress :$ttsProgress, upload: $needUpload")

            val readRecord = updatePlayRecord(bookId, reviewId, ttsProgress, reviewElapsed, currentReview, needUpload)
            updateBookLastReadWhenSaveTTS(ttsProgress)
            if (needUpload) {
                WRKotlinService.of(ReportService::class.java).sendAudioProgress(readRecord, ttsProgress)
                if (currentReview != null) {
                    // Runs after updatePlayRecord so that a record exists to update;
                    // saveBookLectureRecord is itself asynchronous and may finish after this
                    // callable returns.
                    saveBookLectureRecord(readRecord.bookId, currentReview.author.userVid, currentReview.reviewId, reviewElapsed)
                }
            }
            true
        }.onErrorResumeNext { throwable ->
            WRLog.log(Log.ERROR, TAG, "saveLectureRecord failed", throwable)
            Observable.empty<Boolean>()
        }.subscribeOn(WRSchedulers.background())
    }

    /**
     * Loads the newest play record or starts a new one of type 1, overwrites reviewId, bookId and
     * time, and writes it back. A blank ttsProgress.bookId leaves the stored TTS progress
     * unchanged.
     */
    fun updatePlayRecord(bookId: String, reviewId: String?, ttsProgress: TTSProgress, reviewElapsed: Int, review: Review?, needUpload: Boolean): ReadRecord {
        var readRecord = getLecturePlayRecord(bookId)
        if (null == readRecord) {
            readRecord = ReadRecord()
            readRecord.type = 1
        }
        readRecord.reviewId = reviewId
        readRecord.bookId = bookId
        readRecord.time = Date()

        if (!ttsProgress.bookId.isBlank()) {
            readRecord.setTtsProgress(ttsProgress)
        }

        // offset is reviewElapsed / 1000 in integer division; lectureProgress is the percentage of
        // auInterval, so 30000 of 120000 gives 25. When auInterval is 0 the float division gives
        // infinity (NaN for 0 elapsed), which toInt turns into Int.MAX_VALUE (or 0).
        readRecord.offset = reviewElapsed / 1000
        if (review != null) {
            readRecord.lectureProgress = (reviewElapsed.toFloat() / review.auInterval * 100).toInt()
        } else {
            readRecord.lectureProgress = 0
        }
        // needUpload sets offlineOptType to 1; this method never clears it.
        if (needUpload) {
            readRecord.offlineOptType = 1
        }
        readRecord.updateOrReplaceAll(writableDatabase)

        return readRecord
    }

    /**
     * needIdea true removes the $needDraft$ placeholder, so rows with intergrateAttr bit 2 set are
     * included; false swaps in a clause that excludes them. A LIMIT bound to count is appended
     * after the ORDER BY, so the newest createTime rows come first.
     */
    fun getUserAudioReviewListFromDB(userId: Int, count: Int, needIdea: Boolean): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val sql1 = sqlQueryUserAudioReviewsByUserId
            val sql = (if (needIdea) sql1.replace("\$needDraft\$", "", false)
            else sql1.replace("\$needDraft\$", " AND Review.intergrateAttr & 2 = 0 ", false)) + " limit ?"
            val list = ArrayList<ReviewWithExtra>()
            readableDatabase.rawQuery(sql, arrayOf(userId.toString(), count.toString()))?.use {
                if (it.moveToFirst()) {
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        list.add(reviewWithExtra)
                    } while (it.moveToNext())
                }
            }
            list
        }
    }

    private fun getUserAudioReviewListMaxIdxByUserId(userId: String): Long {
        readableDatabase.rawQuery(sqlQueryUserAudioReviewListMaxIdx, arrayOf(User.generateId(userId).toString()))?.use {
            if (it.moveToFirst()) {
                return it.getLong(0) / 1000 //毫秒转秒
            }
        }
        return 0
    }

    /**
     * Finds one type 13 review of the current login account for this book whose intergrateAttr has
     * bit 2 set; null when there is none.
     */
    fun getLectureReviewDraftByBookId(bookId: String): Review? {
        writableDatabase.rawQuery(sqlQueryLectureReviewWithExtraDraftByBookId, arrayOf(User.generateId(AccountManager.getInstance().currentLoginAccountVid).toString(), Book.generateId(bookId).toString()))?.use {
            if (it.moveToFirst()) {
                val review = Review()
                review.convertFrom(it)
                return review
            }
        }
        return null
    }

    /**
     * Counts the user's reviews with intergrateAttr bit 2 set and type below 28; 0 when the cursor
     * is null or empty.
     */
    fun getLectureDraftCountByUserVid(userVid: String): Int {
        writableDatabase.rawQuery(sqlQueryGetLectureReviewDraftCountByUserId, arrayOf(User.generateId(userVid).toString()))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    /**
     * Fire-and-forget report; any error becomes an empty BooleanResult so the subscription
     * completes.
     */
    fun reportLectureListen(lectureBookId: String) {
        LectureListen(lectureBookId)
                .compose(TransformerShareTo("reportLectureListen", "bookId:$lectureBookId"))
                .onErrorResumeNext(Observable.just(BooleanResult()))
                .subscribe()
    }

    /**
     * Reports by review id under a key built from the reviewId; unlike the bookId form, no error
     * fallback is attached.
     */
    fun reportLectureListen(review: Review) {
        lectureListenReport(review.reviewId)
                .compose(TransformerShareTo("reportLectureListen", "reviewId:" + review.reviewId))
                .subscribe()
    }

    /**
     * Reads the BookExtra, stops when it is null or reviews is empty, maps it to a string with
     * bookExtraFunc and reports that string together with the first review's id; errors end the
     * stream silently.
     */
    private fun lectureRecommendReport(bookId: String, reviews: List<Review>, bookExtraFunc: Func1<BookExtra, String>, reportFunc: Func2<String, String, Observable<BooleanResult>>) {
        Observable.fromCallable { WRKotlinService.of(BookService::class.java).getBookExtra(bookId) }
                .filter { it != null && reviews.isNotEmpty() }
                .map { bookExtraFunc.call(it) }
                .flatMap { reportFunc.call(it, reviews[0].reviewId) }
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    /**
     * Mode is 2; isDownwards true passes 0 as the last argument and false passes 1. The returned
     * list gets bookId set so it carries the book when saved.
     */
    fun BookLectureReviewListLoadMore(bookId: String, userVid: String, maxIdx: Long, isDownwards: Boolean, count: Int = 20): Observable<TopLectureReviewList> {
        return BookLectureReviewListLoadMore(2, bookId, userVid, maxIdx, count, if (isDownwards) 0 else 1)
                .map { it.also { list -> list.bookId = bookId } }
    }

    /**
     * Mode 1, 20 items, starting from the given syncver; bookId is copied onto the result.
     */
    private fun LoadBookLectureReviewList(syncver: Long, bookId: String): Observable<TopLectureReviewList> {
        return LoadBookLectureReviewList(1, syncver, bookId, 20)
                .map { it.also { list -> list.bookId = bookId } }
    }

    /**
     * Mode 4 fetch around reviewId with count items; bookId is attached afterwards because the
     * request itself carries only reviewId.
     */
    private fun LoadBookLectureReviewList(bookId: String, reviewId: String, count: Int): Observable<TopLectureReviewList> {
        return LoadBookLectureReviewList(4, reviewId, count)
                .map { it.also { list -> list.bookId = bookId } }
    }

    private fun SimilarLecture(bookId: String, synckey: Long, count: Int): Observable<SimilarLectureList> {
        return SimilarLecture(bookId, count, synckey, 0)
    }

    /**
     * Network sync that saves the page and turns any error into an error result; the share key
     * concatenates bookId, userVid and maxIdx with no separator.
     */
    fun SyncBookLectureReviewListFromNet(mode: Int, bookId: String, userVid: String, maxIdx: Long, count: Int = 20): Observable<ReviewListResult> {
        return SyncBookLectureReviewList(mode, bookId, userVid, maxIdx, count)
                .map { it.also { list -> list.bookId = bookId } }
                .map { it.reviewListResult() }
                .onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformDelayShareTo("syncBookLectureReviewList", bookId + userVid + maxIdx))
    }

    /**
     * Extends an author's list from a given lecture: refresh reads after it, up to 20 rows bounded
     * by bookProgress, otherwise up to 20 rows before it. The local count for that window decides
     * whether the network is asked first; either way the result is read from the database.
     */
    fun bookLectureReviewsLoadMore(bookId: String, reviewWithExtra: ReviewWithExtra?, bookProgress: Int, refresh: Boolean): Observable<List<ReviewWithExtra>> {
        if (reviewWithExtra != null && ReviewLectureExtra.isHasData(reviewWithExtra.reviewLectureExtra)) {
            val author = reviewWithExtra.getAuthor()
            val userVid = author.getUserVid()
            val lectureIdx = reviewWithExtra.reviewLectureExtra.lectureIdx

            val count: Int
            val lowerLimit: Int
            // Refresh example: lectureIdx 10 and bookProgress 15 give lowerLimit 10 and count 5,
            // idx 11 to 15. Older example: lectureIdx 30 gives lowerLimit 9 and count 20, idx 10
            // to 29; lectureIdx 5 gives lowerLimit 0 and count 4, idx 1 to 4.
            if (refresh) {
                lowerLimit = Math.max(0, lectureIdx)
                count = Math.min(20, bookProgress - lectureIdx)
            } else {
                lowerLimit = Math.max(0, lectureIdx - 21)
                count = Math.min(20, lectureIdx - 1)
            }

            return Observable.fromCallable {
                // When count is 0 or negative, as when bookProgress is not above lectureIdx, any
                // local count passes the check below and no network call is made.
                getLectureCountByBookId(bookId, userVid, lowerLimit, lowerLimit + count)
            }.flatMap { localCount ->
                // 本地数量不足时先从网络拉取
                if (localCount >= count) {
                    getBookLectureReviewListFromDB(bookId, userVid, lowerLimit, count, false)
                } else {
                    // count goes into the bookVersion slot of loadLectureReviewsMore, which
                    // forwards it as the page size; lectureIdx is the sync key.
                    loadLectureReviewsMore(bookId, userVid, lectureIdx, count, refresh)
                            .flatMap { getBookLectureReviewListFromDB(bookId, userVid, lowerLimit, count, false) }
                }
            }
        } else {
            return Observable.just(emptyList<ReviewWithExtra>())
        }
    }

    /**
     * Local first: asks the database for the author's first lecture (idx above 0, one row); if
     * there is none, fetches the first page from the network and queries again. Emits null when
     * nothing is stored even then.
     */
    fun loadFirstBookLectureReview(bookId: String, userVid: String): Observable<ReviewWithExtra?> {
        return getBookLectureReviewListFromDB(bookId, userVid, 0, 1)
                .flatMap { localList ->
                    if (localList.isEmpty()) {
                        return@flatMap loadBookLectureReview(bookId, userVid)
                                .flatMap { getBookLectureReviewListFromDB(bookId, userVid, 0, 1) }
                    }
                    return@flatMap Observable.just(localList)
                }.map { it.firstOrNull() }
    }

    /**
     * 发布听书点评
     * @param audioId json 文件
     */
    fun addLectureReview(review: ReviewWithExtra?, book: Book?, audioId: String, time: Int, idea: Boolean, lectureOutlineHtml: String?, requestId: String) {
        // A null review is only logged; nothing is submitted.
        if (review == null) {
            WRLog.log(Log.ERROR, TAG, "mReview is null while addLectureReview")
            return
        }

        // Builds a type 13 review carrying the audio id, its length and the draft flag, ORs 0x1000
        // into attr, then submits it through SingleReviewService with the network function for
        // type 15.
        val builder = AddReviewBuilder(review)
                .setBook(book)
                .setType(13)
                .setAudioId(audioId)
                .setAuInterval(time)
                .setIsDraft(idea)
        builder.setAttr(builder.attr or 0x1000)

        WRKotlinService.of(SingleReviewService::class.java).addReview(builder, getAddReviewNetworkFunc(15, lectureOutlineHtml ?: ""), requestId)
    }

    /**
     * Only reviewType 15 has a network function; every other value returns null. The function
     * sends an empty bookId when the review has no book.
     */
    fun getAddReviewNetworkFunc(@ReviewTypeDef reviewType: Int, lectureOutlineHtml: String): Func2<Int, ReviewWithExtra, Observable<Review>>? {
        when (reviewType) {
            15 -> return Func2 { bookVersion, review -> AddLectureReview(if (review.book == null) "" else review.book.bookId, bookVersion, review.type, review.audioId, review.auInterval, review.title, lectureOutlineHtml) }
        }

        return null
    }

    /**
     * A null review is filtered out, so the stream completes without emitting rather than emitting
     * false. Drafts are deleted locally: their recorded files, found by parsing audioId, and the
     * local row, then true is emitted. Other reviews go through the server delete. Any error emits
     * false.
     */
    fun deleteLectureReviewObs(review: ReviewWithExtra?): Observable<Boolean> {
        return Observable.just(review)
                .filter { it != null }
                .flatMap {
                    val reviewWithExtra = it as ReviewWithExtra
                    if (reviewWithExtra.isDraft) {
                        LectureHelper.parseRecordContext(reviewWithExtra.audioId)?.deleteFiles()
                        WRKotlinService.of(SingleReviewService::class.java).deleteLocalReview(reviewWithExtra)
                        Observable.just(true)
                    } else {
                        WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(reviewWithExtra)
                    }
                }.onErrorResumeNext(Observable.just(false))
    }

    /**
     * bookVersion is passed on as the page size and refresh picks the direction; a negative
     * syncKey is clamped to 0.
     */
    fun loadLectureReviewsMore(bookId: String, userVid: String, syncKey: Int, bookVersion: Int, refresh: Boolean): Observable<ReviewListResult> {
        return BookLectureReviewListLoadMore(bookId, userVid, Math.max(0L, syncKey.toLong()), refresh, bookVersion)
                .map { it.reviewListResult() }
                .onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult()))
                .compose(TransformerShareTo("loadLectureReviewsMore$refresh", userVid + bookId + refresh))
    }

    /**
     * Same $needDraft$ switch as getUserAudioReviewListFromDB, counting instead of listing; 0 when
     * the cursor is null or empty.
     */
    fun getAudioCountByUserVid(userVid: String, needIdea: Boolean): Int {
        val sql1 = sqlQueryGetAudioReviewCountByUserId
        val sql = if (needIdea) sql1.replace("\$needDraft\$", "", false)
        else sql1.replace("\$needDraft\$", " AND Review.intergrateAttr & 2 = 0 ", false)

        writableDatabase.rawQuery(sql, arrayOf(User.generateId(userVid).toString()))?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }

        return 0
    }

    /**
     * Always fetches from the stored syncver and emits true once the page arrives; the page is
     * mapped straight to true without reviewListResult, and errors reach the subscriber.
     */
    fun syncBookLectureReviews(bookId: String): Observable<Boolean> {
        return WRKotlinService.of(ListInfoService::class.java).getListInfoNotNull(TopLectureReviewList.generateListInfoId(bookId))
                .flatMap { listInfo ->
                    LoadBookLectureReviewList(listInfo.syncver, bookId)
                }.map {
                    true
                }
    }

    /**
     * Query text shared by the methods above. Placeholders written as #bookIdList, #ids# or
     * $needDraft$ are replaced by string substitution before the query runs, and each ? binds in
     * the order the callers pass arguments.
     */
    companion object {
        const val LECTURE_TYPE_AUDIO_NOVEL = 1
        const val LECTURE_TYPE_NORMAL = 0

        private const val sqlBuyReviewList = "DELETE FROM PayLecture WHERE PayLecture.bookId = ?  AND PayLecture.userVid = ? "
        private const val sqlDeleteLectureGiftByReviewId = "DELETE FROM LectureGift WHERE LectureGift.accountId = ?  AND LectureGift.reviewId = ? "
        private const val sqlDeleteLectureVidRankByBookId = "DELETE FROM LectureVidRank WHERE LectureVidRank.bookId = ? "
        private const val sqlLectureGiftFirseSucc = "UPDATE LectureGift SET firstSucc = 1  WHERE reviewId = ?"
        private const val sqlQueryGetAudioReviewCountByUserId = "SELECT COUNT(*)  FROM Review WHERE Review.offline < 3 AND (Review.type = 10 OR Review.type = 12 OR Review.type = 15 OR Review.type = 13 OR Review.type = 14 ) \$needDraft\$ AND Review.author = (?)"
        private const val sqlQueryGetLectureReviewDraftCountByUserId = "SELECT COUNT(*)  FROM Review WHERE Review.offline < 3 AND Review.intergrateAttr & 2 > 0  AND Review.author = (?) AND Review.type<28"
        private const val sqlQueryUserAudioReviewListMaxIdx = "SELECT Review.createTime FROM Review WHERE Review.offline < 3 AND Review.attr & 2 AND Review.author= (?) AND Review.type<28 ORDER BY Review.createTime LIMIT 1"
        private const val sqlResetLectureVidRankByBookId = "UPDATE LectureVidRank SET offlineStatus = 0 WHERE LectureVidRank.bookId = ?"

        /**
         * The lower bound is exclusive and the upper inclusive, which gives
         * getLectureCountByBookId its (idx, rows] window.
         */
        private var sqlQueryGetLectureReviewCountByBookId = "SELECT COUNT(*)  FROM Review " +
                "INNER JOIN LectureReviewSort ON LectureReviewSort.reviewId = Review.reviewId WHERE " +
                "Review.offline < 3 AND Review.type = 15 AND Review.book = ? " +
                " AND Review.author = ? " +
                " AND LectureReviewSort.lectureIdx > ? " +
                " AND LectureReviewSort.lectureIdx <= ? "

        private val sqlQueryLectureReviewWithExtraDraftByBookId = "SELECT " + Review.getAllQueryFields() +
                " FROM Review WHERE Review.offline < 3 AND Review.intergrateAttr & 2 > 0" +
                " AND Review.type = 13 AND Review.author = (?) " +
                " AND Review.book = (?) LIMIT 1"

        private val sqlQueryUserAudioReviewsByUserId = "SELECT " + Review.getAllQueryFields() + ", " + User.getQueryAliasFields(User.QueryAlias.Author) + ", " +
                Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star", "star", "bookStatus") +
                " FROM Review LEFT JOIN Book ON Review.book = Book.id AND Review.book != 0 " +
                " INNER JOIN User AS Author ON Review.author = Author_id" +
                " WHERE Review.offline < 3 AND Review.attr & 2 AND Review.author = (?)" +
                " AND (Review.type = 10 OR Review.type = 12 OR Review.type = 15 OR Review.type = 13 OR Review.type = 14 ) " +
                " \$needDraft\$  ORDER BY Review.createTime DESC"

        private val sqlQueryReviewPayInfoByReviewids = "SELECT " + Review.getQueryFields("reviewId", "id", "payInfo") +
                " FROM Review WHERE reviewId IN #ids#"

        private val sqlQueryBookLectureUserRanksByBookId = "SELECT " + LectureVidRank.getAllQueryFields() +
                " FROM LectureVidRank WHERE LectureVidRank.bookId = ? ORDER BY LectureVidRank.rank ASC"

        private val sqlQueryBookLectureUserRanksByUserVid = "SELECT " + LectureVidRank.getAllQueryFields() +
                " FROM LectureVidRank WHERE LectureVidRank.bookId = ?  AND LectureVidRank.vid = ?"

        private val sqlQueryBookLectureReviewsByBookId = "SELECT DISTINCT " + Review.getAllQueryFields() + ", " + User.getQueryAliasFields(User.QueryAlias.Author) +
                " FROM Review INNER JOIN User AS Author ON Review.author = Author_id" +
                " INNER JOIN LectureReviewSort ON LectureReviewSort.reviewId = Review.reviewId" +
                " WHERE Review.offline < 3 AND Review.attr & 8192 AND Review.intergrateAttr & 2 = 0 " +
                " AND Review.book IN #bookIdList AND Review.type = 15 AND Review.author NOT IN (#userIdList)" +
                " ORDER BY LectureReviewSort.lectureIdx ASC LIMIT ?"

        /**
         * Bind order is author id, the exclusive lower lectureIdx bound, then LIMIT.
         */
        private val sqlQueryBookLectureReviewsByBookIdAndUserId = "SELECT DISTINCT " + Review.getAllQueryFields() + ", " + User.getQueryAliasFields(User.QueryAlias.Author) +
                " FROM Review INNER JOIN User AS Author ON Review.author = Author_id" +
                " INNER JOIN LectureReviewSort ON LectureReviewSort.reviewId = Review.reviewId" +
                " WHERE Review.offline < 3 AND Review.attr & 8192 AND Review.intergrateAttr & 2 = 0" +
                " AND Review.book IN #bookIdList AND Review.author = ?  AND Review.type = 15" +
                " AND LectureReviewSort.lectureIdx > ?  ORDER BY LectureReviewSort.lectureIdx ASC LIMIT ?"

        /**
         * Descending order with LIMIT 1 leaves only the largest lectureIdx below the excluded
         * value.
         */
        private val sqlQueryMaxBookLectureReviewIdx = "SELECT DISTINCT " + LectureReviewSort.getQueryFields("lectureIdx") +
                " FROM LectureReviewSort INNER JOIN Review ON LectureReviewSort.reviewId = Review.reviewId" +
                " WHERE Review.offline < 3 AND Review.attr & 8192 AND Review.intergrateAttr & 2 = 0" +
                " AND Review.book IN #bookIdList AND Review.author = ?  AND Review.type = 15" +
                " AND LectureReviewSort.lectureIdx < 2147483647  ORDER BY LectureReviewSort.lectureIdx DESC LIMIT 1"

        private val sqlQueryLecturePlayRecordByBookId = "SELECT DISTINCT " + ReadRecord.getAllQueryFields() +
                " FROM ReadRecord WHERE ReadRecord.bookId IN #bookIdList  AND ReadRecord.type = 1" +
                " ORDER BY ReadRecord.time DESC LIMIT 1"

        /**
         * The join condition sits in WHERE, so only reviews with a matching play record for the
         * book come back, newest record first.
         */
        private val sqlQueryLecturePlayRecordReviewByBookId = "SELECT " + Review.getQueryFields("title", "reviewId") +
                " FROM Review LEFT JOIN ReadRecord WHERE Review.reviewId = ReadRecord.reviewId AND ReadRecord.bookId = ? " +
                " ORDER BY ReadRecord.time DESC LIMIT 1"

        private val sqlQueryBookLectureReviewsByIds = "SELECT " + Review.getAllQueryFields() + ", " + User.getQueryAliasFields(User.QueryAlias.Author) + ", " +
                Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "star", "star", "bookStatus") +
                " FROM Review INNER JOIN Book ON Review.book = Book.id AND Review.book != 0 " +
                " INNER JOIN User AS Author ON Review.author = Author_id WHERE Review.offline < 3 " +
                " AND Review.intergrateAttr & 2 = 0 AND Review.id IN #ids# LIMIT ?"

        private val sqlQueryBookLectureReviewsForDeleteByBookId = "SELECT " + Review.getQueryFields("id") +
                " FROM Review WHERE Review.offline < 3 AND Review.attr & 8192 AND Review.intergrateAttr & 2 = 0" +
                " AND Review.book = ? AND Review.type = 15"

        val sqlQueryGetLectureGiftByReviewId = "SELECT " + LectureGift.getAllQueryFields() +
                " FROM LectureGift WHERE LectureGift.accountId = ?  AND LectureGift.reviewId = ? LIMIT 1"

        private val sqlGetBuyReviewList = "SELECT " + PayLecture.getAllQueryFields() +
                " FROM PayLecture WHERE PayLecture.bookId = ?  AND PayLecture.userVid = ? " +
                " ORDER BY PayLecture.idx ASC"

        /**
         * Ascending time order is what lets getLecturePlayRecords take each bookId's value from
         * its newest record.
         */
        private val sqlQueryLecturePlayRecords = "SELECT " + ReadRecord.getQueryFields("bookId", "userVid", "reviewId", "intergrateAttr") +
                " FROM ReadRecord WHERE ReadRecord.type = 1 ORDER BY ReadRecord.time"
    }

}

/**
 * Stores this fetched page through ReviewListService and returns the save result (whether new
 * data came, whether anything changed), as SaveReviewList does for a lecture page.
 */
private fun ReviewList.reviewListResult(): ReviewListResult =
        WRKotlinService.of<ReviewListService>().saveReviewList(this)
