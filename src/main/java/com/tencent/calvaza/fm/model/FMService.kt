/*
 * Bridges the audio-column feature between a remote HTTP API and the local SQLite store. Endpoint
 * methods forward straight to a delegate, while the lowercase methods chain them: a non-negative
 * sync key is read through ReaderManager, the request is sent with it, the response object writes
 * itself into writableDatabase, and a later query reads rows back as reviews, bookmarks, columns
 * or play records. Most database readers wrap their queries in Observable.fromCallable, so the
 * query runs on whichever scheduler subscribes, while helpers such as getUserColumnFromDB and the
 * delete methods run at once on the caller's thread. All SQL is built once in the companion object
 * and shared by these readers and the delete methods.
 */
package com.tencent.calvaza.fm.model

import android.database.Cursor
import com.google.common.a.ai
import com.google.common.a.r
import com.google.common.f.d
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.feature.FeatureReviewOptimization
import com.tencent.calvaza.model.CalvaZaKotlinService
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.BooleanResult
import com.tencent.calvaza.model.domain.FMPlayRecord
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.AddReviewBuilder
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.model.domain.ReviewTypeDef
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.model.domain.ReviewListResult
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import java.util.Date
import moai.feature.Features
import moai.rx.TransformerShareTo
import moai.storage.Cache
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable
import rx.functions.Func2

/**
 * Each override passes its arguments unchanged to delegate and returns delegate's Observable; the
 * Retrofit annotations record the path and the query or JSON field name for every parameter.
 */
public class FMService
constructor(
        private val delegate: BaseFMService
) : CalvaZaKotlinService(), BaseFMService {

    // This overload adds abstract, chapterUid and range to the body; getAddReviewNetworkFunc picks
    // it only when all three values on the review are non-empty.
    @JSONEncoded
    @POST("/review/add")
    override fun AddColumnReview(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("type") type: Int, @JSONField("audioId") audioId: String, @JSONField("auInterval") auInterval: Int, @JSONField("title") title: String, @JSONField("lectureOutlineHtml") lectureOutlineHtml: String, @JSONField("columnId") columnId: String, @JSONField("abstract") bookAbstract: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("range") range: String): Observable<Review> {
        return delegate.AddColumnReview(bookId, bookVersion, type, audioId, auInterval, title, lectureOutlineHtml, columnId, bookAbstract, chapterUid, range)
    }

    // Shorter body without abstract, chapterUid and range; getAddReviewNetworkFunc falls back to
    // it when any of those three is missing.
    @JSONEncoded
    @POST("/review/add")
    override fun AddColumnReview(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("type") type: Int, @JSONField("audioId") audioId: String, @JSONField("auInterval") auInterval: Int, @JSONField("title") title: String, @JSONField("lectureOutlineHtml") lectureOutlineHtml: String, @JSONField("columnId") columnId: String): Observable<Review> {
        return delegate.AddColumnReview(bookId, bookVersion, type, audioId, auInterval, title, lectureOutlineHtml, columnId)
    }

    // The four-field form; checkColumnReview chooses it for every cmd except "black".
    @JSONEncoded
    @POST("/fm/check")
    override fun CheckColumnReview(@JSONField("cmd") cmd: String, @JSONField("reviewId") reviewId: String, @JSONField("authorVid") authorVid: Int, @JSONField("type") type: Int): Observable<BooleanResult> {
        return delegate.CheckColumnReview(cmd, reviewId, authorVid, type)
    }

    // Adds refreshFM to the body; checkColumnReview sends this form only when cmd is "black".
    @JSONEncoded
    @POST("/fm/check")
    override fun CheckColumnReview(@JSONField("cmd") cmd: String, @JSONField("reviewId") reviewId: String, @JSONField("authorVid") authorVid: Int, @JSONField("type") type: Int, @JSONField("refreshFM") refreshFM: Int): Observable<BooleanResult> {
        return delegate.CheckColumnReview(cmd, reviewId, authorVid, type, refreshFM)
    }

    // Same endpoint as CheckColumnReview; loadCheckColumnReviewList calls it with CMD_LIST and
    // stores the returned list.
    @JSONEncoded
    @POST("/fm/check")
    override fun LoadCheckColumnReviewList(@JSONField("cmd") cmd: String, @JSONField("type") type: Int): Observable<FMColumnReviewList> {
        return delegate.LoadCheckColumnReviewList(cmd, type)
    }

    @GET("/fm/getColumns")
    override fun LoadCollectColumnList(@Query("star") star: Int): Observable<CollectColumnList> {
        return delegate.LoadCollectColumnList(star)
    }

    // Shares its path with LoadFMColumnReviewList but adds a columnId query parameter.
    @GET("/fm/columns")
    override fun LoadColumnReviewList(@Query("synckey") synckey: Long, @Query("columnId") columnId: String): Observable<ColumnReviewList> {
        return delegate.LoadColumnReviewList(synckey, columnId)
    }

    @GET("/fm/contributions")
    override fun LoadContributions(@Query("synckey") synckey: Long): Observable<ContributionList> {
        return delegate.LoadContributions(synckey)
    }

    @GET("/fm/columns")
    override fun LoadFMColumnReviewList(@Query("synckey") synckey: Long): Observable<FMColumnReviewList> {
        return delegate.LoadFMColumnReviewList(synckey)
    }

    @GET("/fm/recommendReview")
    override fun LoadFMRecommendBookMarkList(): Observable<FMRecommendBookMarkList> {
        return delegate.LoadFMRecommendBookMarkList()
    }

    // loadFMUserBookMarkList always calls this with type 1 and minRange 5.
    @GET("/book/bookmarklist")
    override fun LoadFMUserBookMarkList(@Query("synckey") synckey: Long, @Query("type") type: Int, @Query("minRange") minRange: Int): Observable<FMBookmarkList> {
        return delegate.LoadFMUserBookMarkList(synckey, type, minRange)
    }

    // Declared on the same path as LoadContributions, but sends a columnId query instead of a
    // synckey; LoadUserContributions below uses that path with authorVid.
    @GET("/fm/contributions")
    override fun LoadSingleColumn(@Query("columnId") columnId: String): Observable<SingleColumn> {
        return delegate.LoadSingleColumn(columnId)
    }

    @GET("/fm/contributions")
    override fun LoadUserContributions(@Query("authorVid") authorVid: String): Observable<UserColumn> {
        return delegate.LoadUserContributions(authorVid)
    }

    // remove is an int flag; starColumn passes 0 to star and 1 to unstar.
    @JSONEncoded
    @POST("/fm/starColumn")
    override fun StarColumn(@JSONField("columnId") columnId: String, @JSONField("remove") remove: Int): Observable<StarColumnResult> {
        return delegate.StarColumn(columnId, remove)
    }


    // Reads columns by index, so the field order in sqlQueryUserBookMark must stay bookId,
    // chapterIdx, range, markText, title, author, mapped in turn to bookId, chapterUid, range,
    // content, bookName and authorName. Only type-1 bookmarks with a matching Book row appear,
    // newest first; no rows gives an empty list, never null.
    fun getFMUserBookMarkListFromDB(): Observable<List<FMBookMark>> {
        return Observable.fromCallable {
            val db = readableDatabase
            val cursor = db.rawQuery(sqlQueryUserBookMark, null)
            val list = mutableListOf<FMBookMark>()
            // cursor?.use closes the cursor even if a getter throws; a null cursor leaves the list
            // empty.
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    do {
                        val fmBookMark = FMBookMark()
                        fmBookMark.bookId = it.getString(0)
                        fmBookMark.chapterUid = it.getInt(1)
                        fmBookMark.range = it.getString(2)
                        fmBookMark.content = it.getString(3)
                        fmBookMark.bookName = it.getString(4)
                        fmBookMark.authorName = it.getString(5)
                        list.add(fmBookMark)
                    } while (it.moveToNext())
                }
            })
            return@fromCallable list
        }
    }

    // Returns the columns with intergrateAttr bit 1 set, ordered by rank, each row filled by
    // AudioColumn.convertFrom.
    fun getContributionColumnsFromDB(): Observable<List<AudioColumn>> {
        return Observable.fromCallable {
            val db = readableDatabase
            val cursor = db.rawQuery(sqlQueryAllColumn, null)
            val list = mutableListOf<AudioColumn>()
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    do {
                        val audioColumn = AudioColumn()
                        audioColumn.convertFrom(it)
                        list.add(audioColumn)
                    } while (it.moveToNext())
                }
            })
            return@fromCallable list
        }
    }

    // Fixes the request parameters to type 1 and minRange 5, so syncFMUserBookMarkList only has to
    // supply the sync key.
    private fun loadFMUserBookMarkList(syncKey: Long): Observable<FMBookmarkList> {
        return LoadFMUserBookMarkList(syncKey, 1, 5)
    }

    // Each received book is written with updateOrReplace inside one transaction, and picks without
    // a book are skipped; the list returned is the server's bookpicks as received, not a re-read
    // from the database.
    fun syncFMRecommendBookMarkList(): Observable<List<FMBookMark>> {
        return LoadFMRecommendBookMarkList().map(fun(list: FMRecommendBookMarkList): List<FMBookMark> {
            val db = writableDatabase
            // If the loop throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls back every book written so far.
            db.beginTransactionNonExclusive()
            try {
                for (fMBookMark in list.bookpicks) {
                    val book = fMBookMark.book
                    book?.updateOrReplace(writableDatabase)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            return list.bookpicks
        })
    }

    // The account vid is read when this method is called, not at subscription, and that same vid
    // keys the sync key and is stamped onto the response before handleResponse stores it. The
    // result is then re-read with getFMUserBookMarkListFromDB, so callers see the stored rows
    // rather than the raw response.
    fun syncFMUserBookMarkList(): Observable<List<FMBookMark>> {
        val loginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        val readerManager = ReaderManager.getInstance()
        val bookListSyncKey = FMBookmarkList.generateListInfoId(loginAccountVid)
        // getSynckeyNotNegative supplies the key stored under this list id; it becomes the synckey
        // query parameter of the request.
        return readerManager.getSynckeyNotNegative(bookListSyncKey).flatMap(fun(syncKey: Long): Observable<FMBookmarkList> {
            return loadFMUserBookMarkList(syncKey)
        }).flatMap(fun(fMBookmarkList: FMBookmarkList): Observable<List<FMBookMark>> {
            fMBookmarkList.userVid = loginAccountVid
            fMBookmarkList.handleResponse(writableDatabase)
            return getFMUserBookMarkListFromDB()
        })
    }

    // Emits handleResponse's Boolean on success; a failure in the key lookup, the request or the
    // write becomes false before the TransformerShareTo step, instead of an error.
    fun loadContributions(): Observable<Boolean> {
        return ReaderManager.getInstance().getSynckeyNotNegative(ContributionList.generateListInfoId()).flatMap(fun(key: Long): Observable<ContributionList> {
            return LoadContributions(key)
        }).map<Boolean>(fun(contributionList: ContributionList): Boolean {
            return contributionList.handleResponse(writableDatabase)
        }).onErrorResumeNext(Observable.just(false)).compose<Boolean>(TransformerShareTo<Boolean>("loadContributions"))
    }

    // On network success the UserColumn is written and then the stored row is read; on failure the
    // error is logged and the stored row is still returned. The result is null only when no
    // matching row exists.
    fun loadUserContribution(authorVid: String): Observable<AudioColumn?> {
        return LoadUserContributions(authorVid).map(fun(userColumn: UserColumn): AudioColumn? {
            userColumn.handleResponse(writableDatabase)
            return getUserColumnFromDB(authorVid)
        }).onErrorReturn(fun(e: Throwable): AudioColumn? {
            WRLog.log(6, TAG, "load user contribution fail " + authorVid, e)
            return getUserColumnFromDB(authorVid)
        })
    }

    // Runs the query synchronously on the calling thread and returns the first row with this vid
    // and type 0, or null.
    fun getUserColumnFromDB(authorVid: String): AudioColumn? {
        val cursor = readableDatabase.rawQuery(sqlQueryColumnByAuthorVid, arrayOf(authorVid))
        var audioColumn: AudioColumn? = null
        cursor?.use(fun (it: Cursor) {
            if (it.moveToFirst()) {
                audioColumn = AudioColumn()
                audioColumn?.convertFrom(it)
            }
        })
        return audioColumn
    }

    // This deletes only columns with intergrateAttr bit 1 set, which is the same set
    // getContributionColumnsFromDB reads.
    fun deleteAllColumn() {
        // Executes at once on the caller's thread, outside any transaction.
        writableDatabase.execSQL(sqlDeleteAllColumn)
        WRLog.log(2, TAG, "deleteAllColumn")
    }

    // Same sync-key, request and save chain as loadContributions, but the response goes to
    // ReviewListService.saveReviewList and any failure becomes
    // ReviewListResult.createErrorResult().
    fun loadFMColumnReviewList(): Observable<ReviewListResult> {
        return ReaderManager.getInstance().getSynckeyNotNegative(FMColumnReviewList.generateListInfoId()).flatMap(fun(key: Long): Observable<FMColumnReviewList> {
            return LoadFMColumnReviewList(key)
        }).map(fun(loadFmColumnReviewListCallback: FMColumnReviewList?): ReviewListResult {
            loadFmColumnReviewListCallback?.logForAudio()
            return WRKotlinService.of(ReviewListService::class.java).saveReviewList(loadFmColumnReviewListCallback)
        }).onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult())).compose(TransformerShareTo("loadColumnReviewList"))
    }

    // Returns up to limit FM column reviews in ColumnReviewSort.factor order. Rows whose columnId
    // is null or empty, and rows equal to one already collected, are dropped, so the list can be
    // shorter than limit. The time from query to list preparation is passed to the
    // review-optimization feature's logTime.
    fun getFMColumnReviewListFromDB(limit: Int): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            // limit is bound as a string for the LIMIT ? placeholder.
            val cursor = readableDatabase.rawQuery(sqlQueryAllFMColumnReview, arrayOf(limit.toString()))
            val list = mutableListOf<ReviewWithExtra>()
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        // list.contains relies on ReviewWithExtra equality and scans the list for
                        // each row, so the duplicate check grows quadratically with the row count.
                        if (!reviewWithExtra.columnId.isNullOrEmpty() && !list.contains(reviewWithExtra)) {
                            list.add(reviewWithExtra)
                        }
                    } while (it.moveToNext())
                }
            })
            // Related data is filled for the whole list after the cursor is closed, then
            // prepareListExtra runs across it.
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // Reads FM column reviews in factor order up to a target review and ten rows beyond it. With
    // reviewId null the target check never matches and every row is read.
    fun getFMColumnReviewListFromDBTillSpecialReview(reviewId: String?): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val cursor = readableDatabase.rawQuery(sqlQueryFMColumnReviewWithoutLimit, arrayOf())
            val list = mutableListOf<ReviewWithExtra>()
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    // Counts rows from the target on: the target row sets it to 1 and each later
                    // row adds 1.
                    var passTillReview = 0
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        if (!reviewWithExtra.columnId.isNullOrEmpty()) {
                            list.add(reviewWithExtra)
                        }
                        // && binds tighter than ||, so once passTillReview is positive every later
                        // row counts, whatever its id. Example: a target at row 5 gives a count of
                        // 1 there; row 15 reaches 11, so rows 1 to 15 are kept, the target plus
                        // ten after.
                        if (reviewId != null && reviewWithExtra.reviewId == reviewId || passTillReview > 0) {
                            ++passTillReview
                            // read at most ten more rows once the target review is reached
                            if (passTillReview > 10) {
                                // This return leaves the anonymous function passed to use, not
                                // fromCallable; use still closes the cursor, and the list built so
                                // far goes on to the steps below. The current row is already in
                                // the list, since adding comes before the check.
                                return
                            }
                        }
                    } while (it.moveToNext())
                }
            })
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // Same walk as getFMColumnReviewListFromDBTillSpecialReview but matched on audioId; audioId is
    // non-null here, so the check is always active, and if no row matches the whole result is
    // read.
    fun getFMColumnReviewListFromDBTillSpecialAudioId(audioId: String): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val cursor = readableDatabase.rawQuery(sqlQueryFMColumnReviewWithoutLimit, arrayOf())
            val list = mutableListOf<ReviewWithExtra>()
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    var passTillReview = 0
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        if (!reviewWithExtra.columnId.isNullOrEmpty()) {
                            list.add(reviewWithExtra)
                        }
                        // Example: if rows 3 and 4 share the audioId, row 3 starts the count and
                        // row 4 just continues it, so reading stops after row 13.
                        if (reviewWithExtra.audioId == audioId || passTillReview > 0) {
                            ++passTillReview
                            // read at most ten more rows once the target audio is reached
                            if (passTillReview > 10) {
                                return
                            }
                        }
                    } while (it.moveToNext())
                }
            })
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // Collects the ids of reviews with attr bit 16384 set, type below 27 and intergrateAttr bit 2
    // clear, then passes them to SingleReviewService.deleteReviews with 16384; reviews with
    // intergrateAttr bit 2 set are kept. The query runs on the caller's thread.
    fun deleteAllFMColumnReview() {
        val reviewIdList = mutableListOf<Int>()
        val cursor = readableDatabase.rawQuery(sqlQueryAllFMColumnReviewForDelete, arrayOf())
        cursor?.use(fun (it: Cursor) {
            if (it.moveToFirst()) {
                do {
                    // Column 0 is the Review id field from sqlQueryAllFMColumnReviewForDelete,
                    // read as Int.
                    reviewIdList.add(it.getInt(0))
                } while (it.moveToNext())
            }
        })
        WRKotlinService.of(SingleReviewService::class.java).deleteReviews(reviewIdList, 16384)
    }

    // Empties ColumnReviewSort; the FM review queries inner-join on it, so they return no rows
    // until rows are written back into it.
    fun deleteAllFMColumnReviewSort() {
        writableDatabase.execSQL(sqlDeleteAllFMColumnReviewSort)
    }

    // Per-column form of loadFMColumnReviewList: the sync key is keyed by columnId, the response
    // is tagged with columnId before saving, and the share key is suffixed with columnId.
    fun loadColumnReviewList(columnId: String): Observable<ReviewListResult> {
        return ReaderManager.getInstance().getSynckeyNotNegative(ColumnReviewList.generateListInfoId(columnId)).flatMap(fun(syncKey: Long): Observable<ColumnReviewList> {
            return LoadColumnReviewList(syncKey, columnId)
        }).map(fun(loadColumnReviewListCallback: ColumnReviewList): ReviewListResult {
            loadColumnReviewListCallback.columnId = columnId
            return WRKotlinService.of(ReviewListService::class.java).saveReviewList(loadColumnReviewListCallback)
        }).onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult())).compose(TransformerShareTo("loadPersonalColumnReviewList"+columnId))
    }

    // LECTURE_COLUMN_ID reads through its own sort table, highest rowid first, while other columns
    // are filtered by columnId and ordered by Review.createTime descending; both need attr bit
    // 32768, offline below 3 and type below 27. Unlike the FM reader, no row is dropped for an
    // empty columnId and there is no duplicate check.
    fun getColumnReviewListFromDB(limit: Int, columnId: String): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val list = mutableListOf<ReviewWithExtra>()
            var cursor: Cursor? = null
            // Example: columnId "FC10003" with limit 20 binds only "20"; any other id binds
            // columnId and then "20", matching that query's two placeholders.
            if (LECTURE_COLUMN_ID == columnId) {
                cursor = readableDatabase.rawQuery(sqlQueryAllLectureColumnReview, arrayOf(limit.toString()))
            } else {
                cursor = readableDatabase.rawQuery(sqlQueryAllColumnReview, arrayOf(columnId, limit.toString()))
            }
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        list.add(reviewWithExtra)
                    } while (it.moveToNext())
                }
            })
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // The literal compared here equals LECTURE_COLUMN_ID, so the lecture branch matches
    // getColumnReviewListFromDB. Every row is added before the audioId check, and reading stops
    // ten rows after the first match.
    fun getColumnReviewListFromDBTillSpecialAudioId(columnId: String, audioId: String): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val list = mutableListOf<ReviewWithExtra>()
            var cursor: Cursor? = null
            if ("FC10003" == columnId) {
                cursor = readableDatabase.rawQuery(sqlQueryLectureColumnReviewWithoutLimit, arrayOf())
            } else {
                cursor = readableDatabase.rawQuery(sqlQueryColumnReviewWithoutLimit, arrayOf(columnId))
            }
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    var passTillReview = 0
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        list.add(reviewWithExtra)
                        if (reviewWithExtra.audioId == audioId || passTillReview > 0) {
                            ++passTillReview
                            // read at most ten more rows once the target audio is reached
                            if (passTillReview > 10) {
                                return
                            }
                        }
                    } while (it.moveToNext())
                }
            })
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // Differs from the audio-id version in two ways: rows with an empty columnId are skipped, and
    // a null reviewId never starts the count, so every row is read.
    fun getColumnReviewListFromDBTillSpecialReview(columnId: String, reviewId: String?): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val startTime = System.currentTimeMillis()
            val list = mutableListOf<ReviewWithExtra>()
            var cursor: Cursor? = null
            if ("FC10003" == columnId) {
                cursor = readableDatabase.rawQuery(sqlQueryLectureColumnReviewWithoutLimit, arrayOf())
            } else {
                cursor = readableDatabase.rawQuery(sqlQueryColumnReviewWithoutLimit, arrayOf(columnId))
            }
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    var passTillReview = 0
                    do {
                        val reviewWithExtra = ReviewWithExtra()
                        reviewWithExtra.convertFrom(it)
                        reviewWithExtra.prepareExtraData()
                        if (!reviewWithExtra.columnId.isNullOrEmpty()) {
                            list.add(reviewWithExtra)
                        }
                        if (reviewId != null && reviewWithExtra.reviewId == reviewId || passTillReview > 0) {
                            ++passTillReview
                            // read at most ten more rows once the target review is reached
                            if (passTillReview > 10) {
                                return
                            }
                        }
                    } while (it.moveToNext())
                }
            })
            WRKotlinService.of(ReviewListService::class.java).fillingRelatedData(list)
            ReviewWithExtra.prepareListExtra(list)
            Features.of(FeatureReviewOptimization::class.java).logTime(list, System.currentTimeMillis() - startTime)
            return@fromCallable list
        }
    }

    // A null review is logged at level 6 and nothing is sent. Otherwise the builder gets type 14
    // and attr bit 16384, plus bit 32768 when mode is 0, and isPrivate sets the draft flag. A null
    // book gives the network function an empty bookId, and a null html an empty outline.
    fun addColumnReview(review: ReviewWithExtra?, book: Book?, audioId: String, auInterval: Int, isPrivate: Boolean, html: String?, mode: Int, requestId: String) {
        if (review == null) {
            WRLog.log(6, TAG, "mReview is null while addLectureReview")
            return
        }
        val builder = AddReviewBuilder(review).setBook(book).setType(14).setAudioId(audioId).setAuInterval(auInterval)
                .setIsDraft(isPrivate)
        // Bits are ORed onto the builder's current attr, so flags it already holds stay set.
        builder.setAttr(builder.attr or 16384)
        if (mode == 0) {
            builder.setAttr(builder.attr or 32768)
        }
        WRKotlinService.of(SingleReviewService::class.java).addReview(builder, getAddReviewNetworkFunc(14, book?.bookId ?: "", html ?: ""), requestId)
    }

    // Builds the review from a bookmark, taking its bookId, chapterUid, content as abstract and
    // range, plus type 14, audio and column; attr gains bits 1 and 8. No outline html is sent and
    // a null bookId becomes empty. Returns the Review that SingleReviewService.addReview gives
    // back.
    fun addColumnReview(fmBookMark: FMBookMark, audioId: String, auInterval: Int, columnId: String, requestId: String): Review {
        val builder = AddReviewBuilder()
                .setBookId(fmBookMark.bookId)
                .setChapterUid(fmBookMark.chapterUid)
                .setAbs(fmBookMark.content)
                .setRange(fmBookMark.range)
                .setType(14)
                .setAudioId(audioId)
                .setAuInterval(auInterval)
                .setColumnId(columnId)
        builder.setAttr(builder.attr or 1 or 8)
        val bookId = fmBookMark.bookId
        return WRKotlinService.of(SingleReviewService::class.java).addReview(builder, getAddReviewNetworkFunc(14, bookId ?: "", ""), requestId)
    }

    // Only type 14 yields a function; any other type returns null. bookId and lectureOutlineHtml
    // are captured here, while bookVersion and the review arrive when addReview invokes call.
    fun getAddReviewNetworkFunc(@ReviewTypeDef type: Int, bookId: String, lectureOutlineHtml: String): Func2<Int, ReviewWithExtra, Observable<Review>>? {
        var networkFunc: Func2<Int, ReviewWithExtra, Observable<Review>>? = null
        when (type) {
            14 -> networkFunc = object : Func2<Int, ReviewWithExtra, Observable<Review>> {
                override fun call(bookVersion: Int, review: ReviewWithExtra): Observable<Review> {
                    // With abstract, chapterUid and range all non-empty, the longer /review/add
                    // body is sent, with chapterUid passed through the chain below and cast to
                    // Int. If any of the three is missing, the short body is sent and all three
                    // are left out.
                    if (!review.abs.isNullOrEmpty() && !review.chapterUid.isNullOrEmpty() && !review.range.isNullOrEmpty()) {
                        return WRKotlinService.of(FMService::class.java)
                                .AddColumnReview(
                                        bookId,
                                        bookVersion,
                                        review.type,
                                        review.audioId,
                                        review.auInterval, review.title ?: "",
                                        lectureOutlineHtml,
                                        review.columnId,
                                        review.abs,
                                        r.ae(d.ap(ai.al(review.chapterUid))).X(0) as Int,
                                        review.range)
                    }
                    return WRKotlinService.of(FMService::class.java)
                            .AddColumnReview(
                                    bookId,
                                    bookVersion,
                                    review.type,
                                    review.audioId,
                                    review.auInterval, review.title ?: "", lectureOutlineHtml, review.columnId)
                }
            }
        }
        return networkFunc
    }

    // Finds at most one type-14 review with intergrateAttr bit 2 set and offline below 3, for the
    // logged-in account, this book and this column; returns null when none matches. The ids from
    // User.generateId and Book.generateId are bound as strings.
    fun getColumnReviewDraft(bookId: String, columnId: String): Review? {
        val userId = User.generateId(AccountManager.getInstance().currentLoginAccountVid)
        val cursor = writableDatabase.rawQuery(
                sqlQueryColumnReviewDraft,
                arrayOf(userId.toString(), Book.generateId(bookId).toString(), columnId))
        var draft: Review? = null
        cursor?.use(fun (it: Cursor) {
            if (it.moveToFirst()) {
                draft = Review()
                draft?.convertFrom(it)
            }
        })
        return draft
    }

    // Never returns null: a null or empty id, or a cache miss, gives a new AudioColumn. Only Cache
    // is consulted, not the database.
    fun getColumnByColumnId(columnId: String?): AudioColumn {
        if (columnId.isNullOrEmpty()) {
            return AudioColumn()
        }
        val audioColumnInCache = Cache.of(AudioColumn::class.java).get(AudioColumn.generateId(columnId)) as AudioColumn?
        return audioColumnInCache ?: AudioColumn()
    }

    // Sends CMD_LIST with the given type, saves the list through ReviewListService and turns any
    // failure into an error result.
    fun loadCheckColumnReviewList(type: Int): Observable<ReviewListResult> {
        return LoadCheckColumnReviewList(CMD_LIST, type).map(fun(reviewList: FMColumnReviewList): ReviewListResult {
            return WRKotlinService.of(ReviewListService::class.java).saveReviewList(reviewList)
        }).onErrorResumeNext(Observable.just(ReviewListResult.createErrorResult())).compose(TransformerShareTo("loadFMCheckReviewList"))
    }

    // type is 1 only when the column's name equals the fixed name in the condition, else 0; the
    // lookup uses getColumnByColumnId, so an uncached column falls back to a new AudioColumn.
    // authorVid must parse as a decimal Int, or toInt throws before any request is built.
    fun checkColumnReview(cmd: String, reviewId: String, authorVid: String, columnId: String, refreshFM: Int): Observable<BooleanResult> {
        val isSingle = if (getColumnByColumnId(columnId).columnName == "三分钟讲书") 1 else 0
        val authorId = authorVid.toInt()
        // Only cmd "black", the value of CMD_BLACK, sends refreshFM; for any other cmd refreshFM
        // is dropped.
        if (cmd == "black") {
            return CheckColumnReview(cmd, reviewId, authorId, isSingle, refreshFM)
        }
        return CheckColumnReview(cmd, reviewId, authorId, isSingle)
    }

    // The network result only decides whether the stored column was updated; the emitted value is
    // always the column then read with getColumnByColumnId, so a failed request still emits the
    // cached or a new column.
    fun loadSingleColumn(columnId: String): Observable<AudioColumn> {
        return LoadSingleColumn(columnId).map(fun(it: SingleColumn): Boolean {
            return it.handleResponse(writableDatabase)
        }).onErrorReturn(fun(it: Throwable): Boolean {
            return false
        }).observeOn(WRSchedulers.background()).map(fun(it: Boolean): AudioColumn {
            return getColumnByColumnId(columnId)
        })
    }

    // star true sends 1 and false sends 0; handleResponse's result is emitted, and failures become
    // false.
    fun loadCollectColumnList(star: Boolean): Observable<Boolean> = LoadCollectColumnList(if (star) 1 else 0)
            .map(fun(it: CollectColumnList): Boolean = it.handleResponse(writableDatabase))
            .onErrorResumeNext(Observable.just(false))
            .compose(TransformerShareTo("loadCollectColumnList"))

    // With isGetMyself the placeholder becomes a filter on intergrateAttr bit 2, so only columns
    // with both bits 4 and 2 set come back; otherwise bit 4 alone is required. Rows come latest
    // starTime first, then by listenCount descending.
    fun getCollectColumnListFromDB(isGetMyself: Boolean): Observable<List<AudioColumn>> {
        return Observable.fromCallable {
            val cursor = writableDatabase.rawQuery(
                    sqlQueryCollectColumnList.replace("#isStared", if (isGetMyself) " AND AudioColumn.intergrateAttr & 2 > 0 " else " "),
                    arrayOf())
            val list = mutableListOf<AudioColumn>()
            cursor?.use(fun (it: Cursor) {
                if (it.moveToFirst()) {
                    do {
                        val audioColumn = AudioColumn()
                        audioColumn.convertFrom(it)
                        list.add(audioColumn)
                    } while (it.moveToNext())
                }
            })
            return@fromCallable list
        }
    }

    // isStar true sends remove 0 and false sends remove 1. On success the column from the response
    // is used, or the cached one when it has no columnId; starTime becomes now when starring and
    // the epoch when unstarring, the star flag follows isStar, and the column is marked as in the
    // collect list either way before being written. An unsuccessful result or an error emits
    // false.
    fun starColumn(columnId: String, isStar: Boolean): Observable<Boolean> = StarColumn(columnId, if (isStar) 0 else 1)
            .map(fun(it: StarColumnResult): Boolean {
                if (it.isSuccess) {
                    var retColumn = it.column
                    // The safe call makes this true for a null column as well, so a missing column
                    // also falls back to getColumnByColumnId, which never returns null.
                    if (retColumn?.columnId.isNullOrEmpty()) {
                        retColumn = getColumnByColumnId(columnId)
                    }
                    retColumn?.starTime = Date(if (isStar) System.currentTimeMillis() else 0)
                    retColumn?.setIsStared(isStar)
                    retColumn?.setIsInCollectList(true)
                    retColumn?.updateOrReplaceAll(writableDatabase)
                    return true
                }
                return false
            })
            .onErrorResumeNext(Observable.just(false))
            .compose(TransformerShareTo("starColumn" + columnId))

    // A null or empty columnId reads the FM43_2 record. When no row matches, a new FMPlayRecord
    // with default fields is emitted, so the result is never null.
    fun getFmPlayRecord(columnId: String?): Observable<FMPlayRecord> {
        return Observable.fromCallable {
            val db = writableDatabase
            val cid = if (columnId.isNullOrEmpty()) FM43_2 else columnId
            val cursor = db.rawQuery(sqlQueryFmPlayRecordByColumnId, arrayOf(cid))
            val record = FMPlayRecord()
            cursor?.use(fun(c: Cursor) {
                if (c.moveToFirst()) {
                    record.convertFrom(c)
                }
            })
            record
        }
    }

    // Uses the same FM43_2 fallback as getFmPlayRecord, so a record saved without a column is read
    // back by a call without one. Runs synchronously on the caller's thread.
    fun saveFmPlayRecord(columnId: String?, reviewId: String?) {
        val record = FMPlayRecord()
        record.columnId = if (columnId.isNullOrEmpty()) FM43_2 else columnId
        record.reviewId = reviewId
        record.updateOrReplaceAll(writableDatabase)
    }

    companion object {
        private val TAG = FMService::class.java.simpleName

        /**
         * The field order here fixes the cursor indexes used in getFMUserBookMarkListFromDB; the
         * inner join drops bookmarks that have no Book row.
         */
        private val sqlQueryUserBookMark = "SELECT " + Bookmark.getQueryFields("bookId", "chapterIdx", "range", "markText") + "," + Book.getQueryFields("title", "author") + " FROM Bookmark" + " INNER JOIN Book ON Bookmark.bookId = Book.bookId" + " WHERE Bookmark.type = " + "1" + " ORDER BY Bookmark.createTime DESC"
        private var sqlDeleteAllColumn = "DELETE FROM AudioColumn WHERE AudioColumn.intergrateAttr & 1 > 0"
        private val sqlQueryAllColumn = "SELECT " + AudioColumn.getAllQueryFields() + " FROM AudioColumn WHERE AudioColumn.intergrateAttr & 1 > 0 ORDER BY AudioColumn.rank"
        private val sqlQueryColumnByAuthorVid = "SELECT " + AudioColumn.getAllQueryFields() + " FROM AudioColumn WHERE AudioColumn.vid = ? " + " AND AudioColumn.type = 0"
        /**
         * Shared prefix for the review queries: the LEFT JOIN keeps reviews whose book row is
         * missing, leaving Book fields null, while the INNER JOIN on User drops reviews whose
         * author row is missing. Callers append their own joins, WHERE, ORDER BY and LIMIT.
         */
        private val sqlQueryAllReview = "SELECT " + Review.getAllQueryFields() + ", " + User.getAllQueryFields(User.QueryAlias.Author) + ", " + Book.getQueryFields("id", "bookId", "author", "cover", "format", "author", "title", "bookStatus") + " FROM Review" + " LEFT JOIN Book ON Review.book = Book.id" + " INNER JOIN User AS Author ON Review.author = Author_id"
        /**
         * In SQLite a bare Review.attr & 16384 in WHERE is true whenever it is nonzero, so that
         * bit only has to be set. Only reviews that have a ColumnReviewSort row appear.
         */
        private val sqlQueryAllFMColumnReview = sqlQueryAllReview + " INNER JOIN ColumnReviewSort ON ColumnReviewSort.reviewId = Review.reviewId" + " WHERE Review.offline < 3 AND Review.attr & " + 16384 + " AND Review.type" + "<" + 27 + " ORDER BY ColumnReviewSort.factor" + " LIMIT ? "
        private val sqlQueryFMColumnReviewWithoutLimit = sqlQueryAllReview + " INNER JOIN ColumnReviewSort ON ColumnReviewSort.reviewId = Review.reviewId" + " WHERE Review.offline < 3 AND Review.attr & " + 16384 + " AND Review.type" + "<" + 27 + " ORDER BY ColumnReviewSort.factor"
        /**
         * Selects just the id field and has no offline filter, so offline reviews carrying the bit
         * are collected too.
         */
        private val sqlQueryAllFMColumnReviewForDelete = " SELECT " + Review.getQueryFields("id") + " FROM Review" + " WHERE Review.attr & " + 16384 + " AND Review.type" + "<" + 27 + " AND Review.intergrateAttr & 2 = 0"
        private var sqlDeleteAllFMColumnReviewSort = "DELETE FROM ColumnReviewSort"
        /**
         * Two placeholders, bound in order as columnId and then limit.
         */
        private val sqlQueryAllColumnReview = sqlQueryAllReview + " WHERE Review.offline < 3 AND Review.attr & " + 32768 + " AND Review.type" + "<" + 27 + " AND Review.columnId = ? " + " ORDER BY Review.createTime DESC" + " LIMIT ? "
        private val sqlQueryColumnReviewWithoutLimit = sqlQueryAllReview + " WHERE Review.offline < 3 AND Review.attr & " + 32768 + " AND Review.type" + "<" + 27 + " AND Review.columnId = ? " + " ORDER BY Review.createTime DESC"
        /**
         * The column is written into the SQL as the same literal as LECTURE_COLUMN_ID; ordering by
         * the sort table's rowid descending puts its highest rowids first.
         */
        private val sqlQueryAllLectureColumnReview = sqlQueryAllReview + " INNER JOIN LectureColumnReviewSort ON Review.reviewId = LectureColumnReviewSort.reviewId" + " WHERE Review.offline < 3 AND Review.attr & " + 32768 + " AND Review.type" + "<" + 27 + " AND Review.columnId = 'FC10003' ORDER BY LectureColumnReviewSort.rowid DESC LIMIT ? "
        private val sqlQueryLectureColumnReviewWithoutLimit = sqlQueryAllReview + " INNER JOIN LectureColumnReviewSort ON Review.reviewId = LectureColumnReviewSort.reviewId" + " WHERE Review.offline < 3 AND Review.attr & " + 32768 + " AND Review.type" + "<" + 27 + " AND Review.columnId = 'FC10003' ORDER BY LectureColumnReviewSort.rowid" + "  DESC"
        /**
         * Three placeholders bound in order: author user id, book id, columnId.
         */
        private val sqlQueryColumnReviewDraft = "SELECT " + Review.getAllQueryFields() + " FROM Review" + " WHERE Review.offline < 3" + " AND Review.intergrateAttr & " + 2 + " > 0" + " AND Review.type = " + 14 + " AND Review.author = (?) " + " AND Review.book = (?) " + " AND Review.columnId = (?)" + " LIMIT 1"
        // "#isStared" is replaced with an optional extra filter when querying
        private val sqlQueryCollectColumnList = "SELECT " + AudioColumn.getAllQueryFields() + " FROM AudioColumn" + " WHERE AudioColumn.intergrateAttr & " + 4 + " > 0 " + " #isStared " + " ORDER BY AudioColumn.starTime DESC " + ", AudioColumn.listenCount DESC "
        /**
         * The placeholder receives the column id after the FM43_2 fallback has been applied.
         */
        private val sqlQueryFmPlayRecordByColumnId = "SELECT " + FMPlayRecord.getAllQueryFields() + " FROM FMPlayRecord" + " WHERE FMPlayRecord.columnId = ? " + " LIMIT 1"

        const val LOCAL_FM_MIN_SIZE = 2
        const val FM43_2 = "FM43_2"
        const val LECTURE_COLUMN_ID = "FC10003"

        /**
         * cmd values for /fm/check; loadCheckColumnReviewList sends CMD_LIST, and
         * checkColumnReview compares against the literal "black".
         */
        const val CMD_LIST = "list"
        const val CMD_PASS = "pass"
        const val CMD_BLACK = "black"
        const val CMD_DELETE = "delete"

        const val REQUEST_RECORD_CODE = 0xc8
        const val ARG_RECORD_REVIEWID = "reviewId"
    }
}
