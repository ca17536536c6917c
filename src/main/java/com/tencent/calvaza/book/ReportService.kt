/*
 * Reports book reading, text-to-speech and lecture progress to the server, and reconciles server
 * progress with what is stored on the device. Each endpoint call is forwarded unchanged to the
 * injected BaseReportService. The upload methods first add elapsed time and the current position
 * into an OfflineReadingInfo row in SQLite. updateProgress then builds a post body from that row,
 * signs it with the token in READ_TROUBLE plus a timestamp and random value, and deletes the row
 * once the server reports success. On the read side, LoadProgress results are cached as BookExtra,
 * compared with local records by update time and device id, and newer values are written back
 * locally. When READ_TROUBLE is empty, syncEncryptParam runs before any signed call.
 */
package com.tencent.calvaza.book

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSONException
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.domain.BaseBookReadPostBody
import com.tencent.calvaza.book.domain.EncryptParam
import com.tencent.calvaza.book.domain.LectureProgressInfo
import com.tencent.calvaza.book.domain.*
import com.tencent.calvaza.book.domain.ProgressResult
import com.tencent.calvaza.book.domain.ReadProgressInfo
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.ShelfWatcher
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookReadPostBody
import com.tencent.calvaza.model.domain.OfflineReadingInfo
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.DeviceId
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.action.AntiReplayAction
import com.tencent.calvaza.rxutil.RetryWithDelay

import java.security.SecureRandom
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import moai.core.watcher.Watchers
import moai.rx.TransformDelayShareTo
import moai.rx.TransformerShareTo
import moai.rx.TransformerZipResult

import retrofit2.http.JSONField
import retrofit2.http.Query

import rx.Observable
import rx.functions.Func2

/**
 * Implements the endpoint interface by forwarding to impl, and adds local bookkeeping, request
 * signing and progress merging on top of those calls.
 */
class ReportService
    constructor(private val impl: BaseReportService): CalvaZaKotlinService(), BaseReportService, AntiReplayAction {
    // Overload without the whole-book progress field; updateProgress in this class only calls the
    // other overload.
    override fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("appId") appId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("summary") summary: String, @JSONField("isLecture") isLecture: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("isStoryFeed") isStoryFeed: Int): Observable<BooleanResult> {
        return impl.ReadBookInShelf(bookId, chapterUid, chapterIdx, reviewId, chapterOffset, chapterProgress, readingTime, ttsTime, lectureTime, novalTime, appId, bookVersion, summary, isLecture, voiceType, timestamp, random, signature, isStoryFeed)
    }
    // Overload that also carries progress; updateProgress uses it for books on the shelf, passing
    // the stored position together with the caller's chapterProgress and progress.
    override fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("progress") progress: Int, @JSONField("appId") appId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("summary") summary: String, @JSONField("isLecture") isLecture: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("isStoryFeed") isStoryFeed: Int): Observable<BooleanResult> {
        return impl.ReadBookInShelf(bookId, chapterUid, chapterIdx, reviewId, chapterOffset, readingTime, ttsTime, lectureTime, novalTime, chapterProgress, progress, appId, bookVersion, summary, isLecture, voiceType, timestamp, random, signature, isStoryFeed)
    }
    // Reports only time counters and the review for books not on the shelf; no chapter position is
    // sent.
    override fun ReadBookNotInShelf(@JSONField("bookId") bookId: String, @JSONField("reviewId") reviewId: String, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("novalTime") novalTime: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult> {
        return impl.ReadBookNotInShelf(bookId, reviewId, readingTime, ttsTime, lectureTime, novalTime, voiceType, timestamp, random, signature)
    }
    override fun ReadBookMarkFinishReading(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("finish") finish: Int, @JSONField("appId") appId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("summary") summary: String, @JSONField("progress") progress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("isResendReadingInfo") isResendReadingInfo: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult> {
        return impl.ReadBookMarkFinishReading(bookId, bookVersion, finish, appId, chapterUid, chapterIdx, chapterOffset, summary, progress, readingTime, isResendReadingInfo, timestamp, random, signature)
    }
    override fun ReadBookForceMarkFinish(@JSONField("bookId") bookId: String, @JSONField("isCancel") isCancel: Int): Observable<BooleanResult> {
        return impl.ReadBookForceMarkFinish(bookId, isCancel)
    }
    // returnProgress is a flag; getReadBookProgress always passes 1.
    override fun GetReadBookProgress(@JSONField("bookId") bookId: String, @JSONField("returnProgress") returnProgress: Int): Observable<ReadProgressInfo> {
        return impl.GetReadBookProgress(bookId, returnProgress)
    }
    // Unlike the JSON-body calls, bookId goes as a query parameter; syncProgressAndReadingData is
    // the caller that caches its result.
    override fun LoadProgress(@Query("bookId") bookId: String): Observable<ProgressResult> {
        return impl.LoadProgress(bookId)
    }
    override fun UploadTTSProgress(@JSONField("bookId") bookId: String, @JSONField("tts") ttsProgress: BookProgressInfo): Observable<BooleanResult> {
        return impl.UploadTTSProgress(bookId, ttsProgress)
    }
    override fun UploadLectureProgress(@JSONField("bookId") bookId: String, @JSONField("lecture") lecture: LectureProgressInfo): Observable<BooleanResult> {
        return impl.UploadLectureProgress(bookId, lecture)
    }
    // Sends several books in one signed request; resendOfflineReadingInfos supplies one body per
    // stored OfflineReadingInfo row.
    override fun batchUploadProgress(@JSONField("books") booksProgresses: List<BaseBookReadPostBody>, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String): Observable<BooleanResult> {
        return impl.batchUploadProgress(booksProgresses, timestamp, random, signature)
    }
    // The version argument is sent as the "token" query parameter; the private no-argument
    // syncEncryptParam calls this with 1.
    override fun syncEncryptParam(@Query("token") version: Int): Observable<EncryptParam> {
        return impl.syncEncryptParam(version)
    }
    override fun logReportBookAction(@JSONField("bookId") bookId: String, @JSONField("action") action: String, @JSONField("source") source: String, @JSONField("bookType") bookType: Int): Observable<BooleanResult> {
        return impl.logReportBookAction(bookId, action, source, bookType)
    }

    companion object {

        /**
         * Selects every offline row, with no filter; resendOfflineReadingInfos and updateProgress
         * each turn the full set into post bodies.
         */
        private val sqlQueryOfflineReadingInfos = "SELECT " +
                OfflineReadingInfo.getAllQueryFields() +
                " FROM " + "OfflineReadingInfo"
        /**
         * Same columns as above, limited to a single bookId bound to the ? placeholder.
         */
        private val sqlQueryOfflineReading = "SELECT " +
                OfflineReadingInfo.getAllQueryFields() +
                " FROM " + "OfflineReadingInfo" +
                " WHERE " + "OfflineReadingInfo.bookId" + " = ?"
        /**
         * Reads only ReadRecord rows with type 1 and offline set to 1; updateLocalProgressInfo
         * writes its records with type 1.
         */
        private val sqlQueryOfflineReaderRecord = "SELECT " +
                ReadRecord.getAllQueryFields() +
                " FROM ReadRecord " +
                " WHERE ReadRecord.type = 1" +
                " AND ReadRecord.offline = (1)"
        /**
         * Used to remove a ReadRecord row whose stored data cannot be parsed.
         */
        const val sqlDeleteReadRecord = "DELETE FROM ReadRecord WHERE ReadRecord.id = ?"
        /**
         * Holds the token used as the first argument to getAntiReplaySignature; it is shared by
         * all instances, filled by syncEncryptParam, and an empty value makes needSyncEncryptParam
         * return true.
         */
        var READ_TROUBLE = ""
    }

    // Calls ReadBookForceMarkFinish, passing 0 when isCancel is true and 1 otherwise, and on a
    // successful result marks the shelf item and book extra as finished.
    fun forceMarkFinishReading(bookId: String, isCancel: Boolean): Observable<BooleanResult> {
        return ReadBookForceMarkFinish(bookId, if (isCancel) 0 else 1)
                .doOnNext {
                    if (it.isSuccess) {
                        onMarkFinishReadingSuccess(bookId)
                    }
                }
                .compose(TransformerShareTo<BooleanResult>("markFinishReading", bookId))
    }

    // Provides the SecureRandom instance that AntiReplayAction requires.
    override val mSecureRandom = SecureRandom()

    // Returns audio progress first and read progress second; either may be null, and any failure
    // becomes a pair of nulls rather than an error.
    fun getAudioAndReadProgress(bookId: String): Observable<Pair<ProgressInfo?,ProgressInfo?>> {
        return this.syncProgressAndReadingData(bookId).map { (info, tts, lecture) ->
            val localAudio = getLocalAudioProgress(bookId)
            val localRead = getLocalReadProgress(bookId)
            val deviceId = DeviceId.get(WRApplicationContext.sharedInstance())
            // Server read progress counts only when its appId is not blank, and then only if there
            // is no local read record or the server record came from another device; if this
            // device wrote it, the local record already holds the same data.
            val networkRead = if (!info?.appId.isNullOrBlank()) {
                if (localRead == null || info?.appId != deviceId) {
                    info?.let { ProgressInfo(it, ProgressInfo.Type.READ) }
                } else null
            } else null
            // Server TTS progress is taken only when there is no local audio record or the server
            // read info came from another device.
            val networkTTS = if (localAudio == null || info?.appId != deviceId) {
                tts?.let { ProgressInfo(it, ProgressInfo.Type.TTS) }
            } else null
            val networkLecture = if (localAudio == null || lecture?.appId != deviceId) {
                lecture?.let { ProgressInfo(it, ProgressInfo.Type.LECTURE) }
            } else null
            // Picks the later of the server lecture and TTS progress, by ProgressInfo ordering.
            val networkAudio = newestInfo(networkLecture, networkTTS)
            // an unchanged audio progress is not returned
            val audioProgress = newestInfo(networkAudio, localAudio, true)
            val readProgress = newestInfo(networkRead, localRead)
            WRLog.log(Log.DEBUG, TAG, "networkRead:$networkRead\n networkTTS:$networkTTS\n networkLecture:$networkLecture\n localAudio:$localAudio\n localRead:$localRead\n")
            // Writes newer server values into local storage as a side effect of the read, so the
            // next local lookup starts from the merged state.
            updateLocalProgressInfo(networkRead, localRead, localAudio, networkTTS, bookId, networkLecture)
            audioProgress to readProgress
        }.onErrorResumeNext(Observable.just(Pair<ProgressInfo?, ProgressInfo?>(null, null)))
    }

    // Null when the storage instance or a last-read record for the book is missing; otherwise the
    // record is wrapped as a ProgressInfo.
    fun getLocalReadProgress(bookId: String): ProgressInfo? {
        return ReaderSQLiteStorage.sharedInstance()?.getLastRead(bookId)?.let { ProgressInfo(it) }
    }

    // Runs the synchronous local lookup lazily on whichever scheduler the subscriber chooses.
    fun getLocalAudioAndReadProgress(bookId: String): Observable<Pair<ProgressInfo?,ProgressInfo?>> {
        return Observable.fromCallable {
            getLocalAudioAndReadProgressSync(bookId) }
    }

    fun getLocalAudioAndReadProgressSync(bookId: String): Pair<ProgressInfo?,ProgressInfo?> {
        val localAudio = getLocalAudioProgress(bookId)
        val localRead = getLocalReadProgress(bookId)
        return localAudio to localRead
    }

    // Builds local audio progress from the lecture play record. An empty or null reviewId together
    // with a TTS progress that has a non-blank bookId gives LOCAL_TTS. A non-empty reviewId gives
    // LOCAL_LECTURE. Any other record, or no record, gives null.
    fun getLocalAudioProgress(bookId: String): ProgressInfo? {
        val lecturePlayRecord = WRKotlinService.of(LectureReviewService::class.java).getLecturePlayRecord(bookId)
        if (lecturePlayRecord != null) {
            return ProgressInfo().apply {
                appId = DeviceId.get(WRApplicationContext.sharedInstance())
                // Falls back to version 0 when the storage instance or stored version is missing
                // or not a number.
                bookVersion = ReaderSQLiteStorage.sharedInstance()?.getVersion(bookId)?.toIntOrNull() ?: 0
                updateTime = lecturePlayRecord.time
                val ttsProgress = lecturePlayRecord.ttsProgress
                if ((lecturePlayRecord.reviewId?.length == 0 || lecturePlayRecord.reviewId == null) && ttsProgress != null && !ttsProgress.bookId.isBlank()) {
                    chapterUid = ttsProgress.chapterUid
                    // TTS progress stores a character position, while ProgressInfo needs a chapter
                    // offset, so the chapter converts it with txt2html; a missing chapter gives
                    // offset 0.
                    chapterOffset = BookStorage.sharedInstance().getChapter(bookId, ttsProgress.chapterUid)?.txt2html(ttsProgress.chapterPosInChar) ?: 0
                    summary = ttsProgress.text
                    type = ProgressInfo.Type.LOCAL_TTS
                } else if (lecturePlayRecord.reviewId?.isNotEmpty() == true) {
                    reviewId = lecturePlayRecord.reviewId
                    offset = lecturePlayRecord.offset
                    type = ProgressInfo.Type.LOCAL_LECTURE
                } else return null
            }
        }
        return null
    }

    // Returns a single newest progress instead of a pair, and does not write anything back
    // locally; a failure completes the stream with no item at all.
    fun getProgress(bookId: String): Observable<ProgressInfo?> {
        return syncProgressAndReadingData(bookId).map { (info, tts, lecture) ->
            val localAudio = getLocalAudioProgress(bookId)
            val localRead = getLocalReadProgress(bookId)
            val deviceId = DeviceId.get(WRApplicationContext.sharedInstance())
            // Unlike getAudioAndReadProgress, a blank server appId does not exclude the server
            // read progress here.
            val networkRead = if (localRead == null || info?.appId != deviceId) {
                info?.let { ProgressInfo(it, ProgressInfo.Type.READ) }
            } else null
            val networkTTS = if (localAudio == null || info?.appId != deviceId) {
                tts?.let { ProgressInfo(it, ProgressInfo.Type.TTS) }
            } else null
            val networkLecture = if (localAudio == null || lecture?.appId != deviceId) {
                lecture?.let { ProgressInfo(it, ProgressInfo.Type.LECTURE) }
            } else null
            WRLog.log(Log.DEBUG, TAG, "networkRead:$networkRead\n networkTTS:$networkTTS\n networkLecture:$networkLecture\n localAudio:$localAudio\n localRead:$localRead\n")
            // Local TTS progress takes part only when the local audio is TTS. It is compared last,
            // with the equality check, so an identical local TTS record makes the result null.
            // Local lecture progress never competes with read progress.
            if (localAudio?.type == ProgressInfo.Type.LOCAL_TTS) {
                val latestNetwork = newestInfo(networkRead, networkTTS)
                val latestRead = newestInfo(latestNetwork, localRead)
                newestInfo(latestRead, localAudio, true)
            } else {
                val latestNetwork = newestInfo(networkRead, networkTTS)
                newestInfo(latestNetwork, localRead)
            }
        }.onErrorResumeNext(Observable.empty())
    }

    // Fire-and-forget upload of every stored offline reading row in one batch, on the background
    // scheduler; failures are logged and otherwise ignored.
    fun resendOfflineReadingInfos() {
        // A token must exist before signing, so an empty READ_TROUBLE first triggers
        // syncEncryptParam.
        val observable: Observable<Boolean> = if (needSyncEncryptParam()) {
            syncEncryptParam()
        } else {
            Observable.just(true)
        }

        observable.flatMap {
            val bodies = generateBookReadPostBodyList()
            val timestamp = getServiceTimestamp()
            // random is read once into a local, because the property getter is re-evaluated on
            // each access, and the value in the signature must match the one sent.
            val random = this.random
            val signature = getAntiReplaySignature(READ_TROUBLE, timestamp, random)
            batchUploadProgress(bodies, timestamp, random, signature)
        }.retryWhen(RetryWithDelay(1, 100))
                .doOnError { throwable ->
                    WRLog.log(Log.ERROR, "ReportService", "resendOfflineReadingInfos failed", throwable)
                }
                .compose(TransformerShareTo<Any>("resendOfflineReadingInfos"))
                .subscribeOn(WRSchedulers.background())
                .subscribe()
    }

    // Returns the current wall-clock time in milliseconds; wrapping it in a Date does not change
    // the value.
    internal fun getServiceTimestamp(): Long {
        val date = Date(System.currentTimeMillis())
        return date.time
    }

    // Flags the book as finished locally after the server accepts a finish request.
    internal fun onMarkFinishReadingSuccess(bookId: String) {
        val writableDatabase = writableDatabase
        // The shelf update and the later steps happen inside one transaction; if anything throws
        // before setTransactionSuccessful, endTransaction in the finally block rolls the writes on
        // writableDatabase back.
        writableDatabase.beginTransactionNonExclusive()
        try {
            val bookShelfItem = mShelfService.getBookShelfItem(AccountManager.getInstance().currentLoginAccountVid, bookId)
            bookShelfItem?.finishReading = true
            bookShelfItem?.update(writableDatabase)

            // Records when the shelf was last changed in shared module state.
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()

            val bookService = WRKotlinService.of(BookService::class.java)
            bookService.updateBookFinishReading(bookId, true)

            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // Produces one post body per stored offline row, in query order; an empty table gives an empty
    // list.
    fun generateBookReadPostBodyList(): List<BookReadPostBody> {
        val infos = getOfflineReadingInfos()
        val postBodies = ArrayList<BookReadPostBody>(infos.size)
        if (infos.size > 0) {
            WRLog.log(Log.DEBUG, TAG, "generateBookReadPostBodyList size: ${infos.size}")
            infos.forEach {
                val postBody = generateBookReadPostBody(it)
                val chapterUid = postBody.chapterUid
                val progress = postBody.progress
                postBodies.add(postBody)
                // The three log labels match the three cases in generateBookReadPostBody: unset
                // chapter, negative progress, and full position.
                when {
                    chapterUid == Int.MIN_VALUE -> WRLog.log(Log.DEBUG, TAG, "postBody 1 : $postBody")
                    progress < 0 -> WRLog.log(Log.DEBUG, TAG, "postBody 2 : $postBody")
                    else -> WRLog.log(Log.DEBUG, TAG, "postBody 3 : $postBody")
                }
            }
        }
        return postBodies
    }

    // Looked up through WRKotlinService on every access instead of being held in a field.
    private val mShelfService
        get() = WRKotlinService.of(ShelfService::class.java)

    // Removes every stored offline row for the book; updateProgress calls this once the server
    // reports success.
    fun clearReadingInfo(bookId: String) {
        writableDatabase.delete("OfflineReadingInfo", "OfflineReadingInfo.bookId IN (?)", arrayOf(bookId))
    }

    // True while no token has been stored yet, which sends the upload paths through
    // syncEncryptParam first.
    private fun needSyncEncryptParam() = READ_TROUBLE.isNullOrEmpty()

    // Maps one stored row to a request body. resendReadingInfo is always 1. The times are narrowed
    // from Long with toInt, which keeps only the low 32 bits.
    private fun generateBookReadPostBody(info: OfflineReadingInfo): BookReadPostBody {
        val bookId = info.bookId
        val chapterUid = info.chapterUid
        val chapterOffset = info.chapterOffset
        val progress = info.progress
        val summary = info.summary ?: ""
        // The version comes from BookService at send time, not from the stored row.
        val bookVersion = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(bookId)
        val chapterIdx = info.chapterIdx
        return BookReadPostBody(bookId, bookVersion).also { postBody ->
            postBody.ttsTime = info.ttsTime.toInt()
            postBody.readingTime = info.readingTime.toInt()
            postBody.resendReadingInfo = 1
            postBody.inMyShelf = info.inMyShelf
            postBody.storyFeed = if (info.isStoryFeed) 1 else 0
            postBody.lecture = if (info.isLecture) 1 else 0

            when {
                // Int.MIN_VALUE as chapterUid means no chapter position, so only the chapter ids
                // are copied, without offset, device id, summary or progress.
                chapterUid == Int.MIN_VALUE -> {
                    postBody.chapterUid = chapterUid
                    postBody.chapterIdx = chapterIdx
                }
                // A negative progress sends the position and device id but leaves progress unset
                // on the body.
                progress < 0 -> {
                    postBody.chapterUid = chapterUid
                    postBody.chapterIdx = chapterIdx
                    postBody.chapterOffset = chapterOffset.toLong()
                    postBody.appId = DeviceId.get(WRApplicationContext.sharedInstance())
                    postBody.summary = summary
                }
                else -> {
                    postBody.chapterUid = chapterUid
                    postBody.chapterIdx = chapterIdx
                    postBody.chapterOffset = chapterOffset.toLong()
                    postBody.appId = DeviceId.get(WRApplicationContext.sharedInstance())
                    postBody.summary = summary
                    postBody.progress = progress
                }
            }
            postBody.lectureTime = info.lectureTime.toInt()
            postBody.novelTime = info.novelTime.toInt()
        }
    }

    // Reads every row of OfflineReadingInfo; a null cursor gives an empty list, and use closes the
    // cursor after reading.
    private fun getOfflineReadingInfos(): List<OfflineReadingInfo> {
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineReadingInfos, EMPTY_STRING_ARRAY)
        if (cursor != null) {
            val infos = ArrayList<OfflineReadingInfo>()
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        infos.add(OfflineReadingInfo().apply {
                            convertFrom(it)
                        })
                    } while (it.moveToNext())
                }
            }
            return infos
        }
        return emptyList()
    }

    // Loads offline type-1 ReadRecord rows, deleting from the table any row that fails JSON
    // conversion.
    private fun getOfflineReaderRecord(): List<ReadRecord> {
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineReaderRecord, EMPTY_STRING_ARRAY)
        val records = ArrayList<ReadRecord>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val record = ReadRecord()
                    try {
                        record.convertFrom(it)
                    } catch (e: JSONException) {
                        // drop the record that can't be read
                        val index = it.getInt(it.getColumnIndex("ReadRecord.id".replace(".", "_")))
                        writableDatabase.execSQL(sqlDeleteReadRecord, arrayOf(index))
                    }
                    records.add(record)
                } while (it.moveToNext())
            }
        }

        return records
    }

    // Re-sends each offline audio record, spaced out in time, on the background scheduler; errors
    // end the stream silently.
    fun resendOfflineAudioProgress() {
        val localAudioProgresses = getOfflineReaderRecord()
        if (localAudioProgresses.size > 0)  {
            // interval emits 0, 1, 2 and so on, the first at once and then every 500 ms, and take
            // stops after one item per record, so three records go out at 0, 500 and 1000 ms.
            Observable.interval(0, 500, TimeUnit.MILLISECONDS).take(localAudioProgresses.size).map {
                val index = it.toInt()
                localAudioProgresses[index]
            }.subscribeOn(WRSchedulers.background()).doOnNext {
                sendAudioProgress(it, it.ttsProgress)
            }.onErrorResumeNext { Observable.empty<ReadRecord>() }.subscribe()
        }
    }

    // Chooses between a TTS upload and a lecture upload from the record's contents; a null record
    // or empty bookId does nothing.
    fun sendAudioProgress(readRecord: ReadRecord?, progress: TTSProgress?) {
        if (readRecord != null) {
            val bookId = readRecord.bookId
            if (bookId.isEmpty())  {
                return
            }
            val observable: Observable<BooleanResult> = when {
                // A TTS progress with a non-empty bookId wins over reviewId, matching the case
                // order in getLocalAudioProgress.
                progress != null && progress.bookId.isNotEmpty() -> {
                    val chapterUid = progress.chapterUid
                    val chapterIdx = BookStorage.sharedInstance().getChapter(bookId, chapterUid)
                    // chapterIdx here holds the chapter object returned by getChapter; its
                    // txt2html turns the stored character position into an offset, or 0 when the
                    // chapter is missing.
                    val chapterOffset = chapterIdx?.txt2html(progress.chapterPosInChar) ?: 0
                    Observable.fromCallable {
                        WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
                    }.flatMap { bookExtra ->
                        updateTTSProgress(bookId, chapterUid, progress.chapterIdx, chapterOffset, 0, -1,
                                bookExtra?.progress ?: -1, progress.text ?: "", -1)
                    }
                }
                (readRecord.reviewId?.isNotEmpty() ?: false) -> {
                    Observable.fromCallable {
                        WRKotlinService.of(SingleReviewService::class.java).getReviewWithoutRelated(readRecord.reviewId)
                    }.flatMap { review ->
                        if (review == null) {
                            Observable.empty<BooleanResult>()
                        } else {
                            // Zero lecture time is added, so the call re-sends the stored counters
                            // and position for the review without changing them.
                            updateLectureTime(bookId, review, 0)
                        }
                    }
                }
                else -> Observable.empty()
            }
            // Subscribes on the background scheduler, so the caller does not block; a success
            // result triggers a shelf refresh.
            observable.compose(TransformerShareTo<BooleanResult>("sendAudioProgress", bookId))
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({ result ->
                        // refresh the offline status on the book shelf
                        if (result.isSuccess) {
                            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(false)
                        }
                    }, {
                        WRLog.log(Log.ERROR, TAG, "sendAudioProgress failed", it)
                    })
        }
    }

    // Sends the stored row for bookId to the server and then clears it. Callers must write the row
    // first with saveOfflineReadingInfo, because the body is rebuilt from the database, not from
    // these arguments.
    private fun updateProgress(book: Book?,
                               bookId: String,
                               chapterUid: Int,
                               chapterIdx: Int,
                               chapterProgress: Int,
                               progress: Int,
                               isLecture: Boolean = false,
                               reviewId: String = "",
                               voiceType: Int = -1,
                               isStoryFeed: Boolean = false): Observable<BooleanResult> {
        val observable: Observable<List<BookReadPostBody>> = if (needSyncEncryptParam()) {
            syncEncryptParam().map { generateBookReadPostBodyList() }
        } else {
            Observable.just(generateBookReadPostBodyList())
        }
        // first throws when no stored row has this bookId; that error goes through the retry, is
        // logged, and the stream then completes empty.
        return observable.map { postBodies ->
            postBodies.first { it.bookId == bookId }
        }.flatMap { postBody ->
            val timestamp = getServiceTimestamp()
            val random = this.random
            val signature = getAntiReplaySignature(READ_TROUBLE, timestamp, random)
            // Shelf membership recorded in the row picks the endpoint: books on the shelf report
            // full position and progress, other books only time counters.
            if (postBody.inMyShelf) {
                ReadBookInShelf(postBody.bookId, postBody.chapterUid, postBody.chapterIdx, reviewId, postBody.chapterOffset.toInt(),
                        postBody.readingTime, postBody.ttsTime, postBody.lectureTime, postBody.novelTime, chapterProgress, progress,
                        postBody.appId ?: "", postBody.bookVersion, postBody.summary ?: "", if (isLecture) 1 else 0, voiceType,
                        timestamp, random, signature, postBody.storyFeed)
            } else {
                ReadBookNotInShelf(postBody.bookId, reviewId, postBody.readingTime, postBody.ttsTime, postBody.lectureTime,
                        postBody.novelTime, voiceType, timestamp, random, signature)
            }
        }.retryWhen(RetryWithDelay(1, 100))
                .doOnError { throwable ->
                    WRLog.log(Log.ERROR, "ReportService", "updateProgress failed", throwable)
                }
                .doOnNext {
                    if (it.isSuccess) {
                        clearReadingInfo(bookId)
                    }
                }.doOnSubscribe {
                    // Skipped when no chapter is set (Int.MIN_VALUE) or for story feed progress,
                    // so neither changes shelf state.
                    if (chapterUid != Int.MIN_VALUE && !isStoryFeed) {
                        val accountId = AccountManager.getInstance().currentLoginAccountVid
                        val shelfItem = if (isLecture) {
                            mShelfService.getLectureShelfItem(accountId, bookId)
                        } else {
                            mShelfService.getBookShelfItem(accountId, bookId)
                        }
                        if (null != shelfItem) {
                            val bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
                            shelfItem.readUpdateTime = Date()
                            // Only reaching 100% on a paid book that is sold whole or finished,
                            // and that isReading accepts, marks it finished; otherwise the finish
                            // flag is left as is.
                            if (progress == 100) {
                                if (book != null && (BookHelper.isBuyUnitBook(book) || book.finished) && isReading(bookExtra) && book.paid) {
                                    shelfItem.finishReading = true
                                }
                            }
                            shelfItem.update(writableDatabase)
                        }

                        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()

                        // Lecture updates leave chapter update info for the book untouched.
                        if (!isLecture) {
                            WRKotlinService.of(ChapterService::class.java).clearChapterInfoUpdate(bookId)
                        }
                        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(false)
                    }
                }.onErrorResumeNext(Observable.empty())
    }

    // Returns the stored row for the book, or a new blank OfflineReadingInfo when none exists, so
    // callers can always add to its counters.
    private fun getOfflineReadInfo(bookId: String): OfflineReadingInfo {
        readableDatabase.rawQuery(sqlQueryOfflineReading, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                return OfflineReadingInfo().apply {
                    convertFrom(it)
                }
            }
        }
        return OfflineReadingInfo()
    }

    // Requires a started book with readingTime of at least 5 * 60 = 300 in readingTime's unit; for
    // example 299 gives false and 300 gives true.
    fun isReading(extra: BookExtra?): Boolean {
        return extra != null && extra.isStartReading && extra.readingTime >= 5 * 60
    }

    // Returns whichever argument is not null when one is null, and null when both are. Otherwise
    // it uses ProgressInfo ordering, with maxOf returning info1 on a tie. With needCheckEqual, a
    // tie yields null instead, so the caller can tell that nothing changed.
    private fun newestInfo(info1: ProgressInfo?, info2: ProgressInfo?, needCheckEqual: Boolean = false): ProgressInfo? {
        return if (null == info1 || null == info2) {
            info1 ?: info2
        } else {
            if (needCheckEqual && info1.compareTo(info2) == 0) {
                null
            } else {
                maxOf(info1, info2)
            }
        }
    }

    // Asks the server to include progress (1); any failure becomes a single null emission.
    fun getReadBookProgress(bookId: String): Observable<ReadProgressInfo?> {
        return GetReadBookProgress(bookId, 1).onErrorResumeNext(Observable.just(null))
    }

    // Fire-and-forget action log on the background scheduler; the result and any error are
    // ignored.
    fun reportBookAction(bookId: String, action: String, source: String, bookType: Int) {
        logReportBookAction(bookId, action, source, bookType).subscribeOn(WRSchedulers.background()).subscribe()
    }

    // Fetches server progress and, when it holds book data, stores the reading time, progress,
    // start flag and free-read flag as the local BookExtra. The result itself passes through
    // unchanged.
    fun syncProgressAndReadingData(bookId: String) : Observable<ProgressResult> {
        return LoadProgress(bookId).map { result ->
            result?.book?.let { bookProgress ->
                val readingTime = bookProgress.readingTime
                val progress = bookProgress.progress
                val isStartReading = bookProgress.isStartReading
                val bookExtra = BookExtra().apply {
                    this.bookId = bookId
                    this.readingTime = readingTime
                    this.progress = progress
                    this.isStartReading = isStartReading
                    this.canFreeRead = result.canFreeRead
                }
                bookExtra.updateOrReplace(writableDatabase)
            }
            result
        }.compose(TransformDelayShareTo<ProgressResult>("syncProgressAndReadingData",bookId))
    }

    // Writes server progress back to local storage when it is newer. The networkAudio parameter
    // receives the server TTS progress from getAudioAndReadProgress. Any exception is logged and
    // swallowed, so a failed write never breaks the caller's stream.
    private fun updateLocalProgressInfo(readInfo: ProgressInfo?, localRead: ProgressInfo?, localAudio: ProgressInfo?, networkAudio: ProgressInfo?, bookId: String, networkLecture: ProgressInfo?) {
        try {
            // Needed when server read progress exists and either there is no local read or the
            // server copy has a later updateTime.
            val localReadNeedUpdate = readInfo != null && (localRead == null || readInfo.updateTime.after(localRead.updateTime))
            // Audio needs an update only when the local audio record is TTS, and either the server
            // TTS progress is newer or the local TTS and local read times differ.
            val audioNeedUpdate = localAudio?.type == ProgressInfo.Type.LOCAL_TTS && networkAudio != null && (localAudio == null
                    || networkAudio.updateTime.after(localAudio.updateTime)) || localAudio?.type == ProgressInfo.Type.LOCAL_TTS && localAudio.updateTime != localRead?.updateTime

            if (localReadNeedUpdate || audioNeedUpdate) {
                // Merge order: server read against local read, then against server TTS, then
                // against local TTS if there is one; the overall newest becomes both the TTS
                // record and the last-read position.
                val bookProgress = newestInfo(readInfo, localRead)
                val audioProgress = newestInfo(bookProgress, networkAudio)
                val localNewestAudioProgress = if (localAudio?.type == ProgressInfo.Type.LOCAL_TTS) {
                    newestInfo(audioProgress, localAudio)
                } else {
                    audioProgress
                }
                localNewestAudioProgress?.let { newestProgress ->
                    val bookShelf = BookStorage.sharedInstance()
                    val chapterIndex = bookShelf.getChapter(bookId, newestProgress.chapterUid)
                    val progress = TTSProgress().apply {
                        this.bookId = bookId
                        this.chapterUid = newestProgress.chapterUid
                        // -2 marks a chapter index that could not be resolved because the chapter
                        // is not in local storage.
                        this.chapterIdx = chapterIndex?.sequence ?: -2
                        // Reverse of the txt2html conversion used when reading: the stored offset
                        // is turned back into a character position, defaulting to 0.
                        this.chapterPosInChar = chapterIndex?.html2txt(newestProgress.offset) ?: 0
                        this.text = newestProgress.summary ?: ""
                    }
                    val readRecord = ReadRecord().apply {
                        this.bookId = bookId
                        type = 1
                        this.ttsProgress = progress
                        this.time = newestProgress.updateTime
                        this.offset = newestProgress.offset
                    }
                    readRecord.updateOrReplaceAll(writableDatabase)
                    // Also saves the position as the book's last read, so local read and TTS
                    // progress end up with the same updateTime.
                    bookShelf.saveLastRead(bookId, progress.chapterUid, progress.chapterIdx, newestProgress.offset, 0, progress.text, newestProgress.updateTime)
                    WRLog.log(Log.INFO, TAG, "update readProgressInfo $readRecord")
                }
            }

            // A lecture record is rewritten only when the local audio is a lecture and the server
            // lecture progress has a later updateTime.
            if (localAudio?.type == ProgressInfo.Type.LOCAL_LECTURE && networkLecture != null && (localAudio == null || networkLecture.updateTime.after(localAudio.updateTime)))  {
                val readRecord = ReadRecord().apply {
                    type = 1
                    this.reviewId = networkLecture.reviewId
                    this.bookId = bookId
                    this.time = networkLecture.updateTime
                    this.offset = networkLecture.offset
                }
                readRecord.updateOrReplaceAll(writableDatabase)
                WRLog.log(Log.INFO, TAG, "update local lecture $readRecord")
            }
        } catch (e: Throwable) {
            WRLog.log(Log.ERROR, TAG, "updateLocalProgressInfo failed", e)
        }
    }

    // Adds readingTime to the cached BookExtra, creating one if missing, while progress only
    // rises; for example, a stored 40 with new progress 30 stays 40, and new progress 55 becomes
    // 55.
    private fun updateLocalReadProgress(bookId: String, readingTime: Long, progress: Int) {
        var bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
        if (bookExtra == null) {
            bookExtra = BookExtra()
            bookExtra.bookId = bookId
        }
        bookExtra.readingTime += readingTime.toInt()
        if (bookExtra.progress < progress) {
            bookExtra.progress = progress
        }
        bookExtra.updateOrReplace(writableDatabase)
    }

    // Reports a finished book with its final position, marking it finished locally on success.
    fun markFinishReading(bookId: String,
                          chapterUid: Int,
                          chapterIdx: Int,
                          chapterOffset: Int,
                          summary: String,
                          progress: Int): Observable<BooleanResult> {
        val observable: Observable<Boolean> = if (needSyncEncryptParam()) {
            syncEncryptParam()
        } else {
            Observable.just(true)
        }

        // The body runs whether syncEncryptParam emitted true or false, using whatever token
        // READ_TROUBLE holds at that point.
        return observable.flatMap { _ ->
            val timestamp = getServiceTimestamp()
            val random = this.random
            val signature = getAntiReplaySignature(READ_TROUBLE, timestamp, random)
            val bookVersion = WRKotlinService.of(BookService::class.java).getBookCurrentVersion(bookId)
            // Sends finish 1, reading time 0 and isResendReadingInfo 0, with this device's id as
            // appId.
            ReadBookMarkFinishReading(bookId, bookVersion, 1, DeviceId.get(WRApplicationContext.sharedInstance()),
                    chapterUid, chapterIdx, chapterOffset, summary, progress, 0, 0, timestamp, random, signature)
                    .doOnNext {
                        if (it.isSuccess) {
                            onMarkFinishReadingSuccess(bookId)
                        }
                    }
                    .compose(TransformerShareTo<BooleanResult>("markFinishReading", bookId))
        }
    }


    // Saves the reading position and added time locally, then uploads the row through
    // updateProgress.
    fun updateReadProgress(bookId: String,
                           chapterUid: Int,
                           chapterIdx: Int,
                           reviewId: String,
                           chapterOffset: Int,
                           readingTime: Long,
                           chapterProgress: Int,
                           progress: Int,
                           summary: String,
                           isStoryFeed: Boolean = false): Observable<BooleanResult> {
        val shelfService = mShelfService
        // Zips book info with the local write; the Func2 returns the updateProgress observable,
        // and the zip result then goes through TransformerZipResult.
        return Observable.zip(WRKotlinService.of(BookService::class.java).getBookInfo(bookId),
        Observable.fromCallable {
            val postBody = getOfflineReadInfo(bookId)
            postBody.readingTime = postBody.readingTime + readingTime
            // Clamps the total at 0: a stored 120 plus readingTime -200 gives -80, which is stored
            // as 0.
            if (postBody.readingTime < 0) {
                postBody.readingTime = 0
            }
            postBody.inMyShelf = shelfService.isBookInMyShelf(bookId)
            // A story feed position earlier than the stored chapter keeps the stored chapter ids;
            // the default arguments leave the offset and summary unchanged, and BookExtra is not
            // touched.
            if (chapterIdx < postBody.chapterIdx && isStoryFeed) {
                // story feed progress is earlier than user last read record
                saveOfflineReadingInfo(postBody, bookId, postBody.chapterUid, postBody.chapterIdx)
                WRLog.log(Log.INFO, TAG, "story progress is earlier $chapterIdx ${postBody.chapterIdx}")
            } else {
                updateLocalReadProgress(bookId, readingTime, progress)
                postBody.isStoryFeed = isStoryFeed
                postBody.isLecture = false
                postBody.progress = progress
                saveOfflineReadingInfo(postBody, bookId, chapterUid, chapterIdx, chapterOffset, summary)
            }
        }, Func2 { book: Book, _: Unit ->
            updateProgress(book, bookId, chapterUid, chapterIdx, chapterProgress, progress, reviewId = reviewId, isStoryFeed = isStoryFeed)
        }).compose(TransformerZipResult<BooleanResult>())
    }

    // Same flow as updateReadProgress, but adds to the TTS time counter and counts the book as on
    // the shelf if it is on either the lecture or the book shelf.
    fun updateTTSProgress(bookId: String,
                          chapterUid: Int,
                          chapterIdx: Int,
                          chapterOffset: Int,
                          TTSTime: Long,
                          chapterProgress: Int,
                          progress: Int,
                          summary: String,
                          ttsVoiceType: Int): Observable<BooleanResult> {
        val shelfService = mShelfService
        return Observable.zip(WRKotlinService.of(BookService::class.java).getBookInfo(bookId),
                Observable.fromCallable {
                    val postBody = getOfflineReadInfo(bookId)
                    postBody.ttsTime = postBody.ttsTime + TTSTime
                    if (postBody.ttsTime < 0) {
                        postBody.ttsTime = 0
                    }
                    postBody.inMyShelf = shelfService.isLectureBookInMyShelf(bookId) || mShelfService.isBookInMyShelf(bookId)
                    postBody.progress = progress
                    postBody.isLecture = false
                    saveOfflineReadingInfo(postBody, bookId, chapterUid, chapterIdx, chapterOffset, summary)
                }, Func2 { book: Book, _: Unit ->
            updateProgress(book, bookId, chapterUid, chapterIdx, chapterProgress, progress, voiceType = ttsVoiceType)
        }).compose(TransformerZipResult<BooleanResult>()).doOnNext {
            WRLog.log(Log.INFO, "ReportService", "updateTTSProgress ttsTime: $TTSTime")
        }
    }

    // Adds TTS time for a review-based item. The row's chapter ids are reset to -1 while its
    // offset and summary stay. updateProgress receives chapterUid 0, so its shelf update still
    // runs.
    fun updateMpTTSTime(bookId: String, reviewId: String,
                      TTSTime: Long): Observable<BooleanResult> {
        return Observable.zip(WRKotlinService.of(BookService::class.java).getBookInfo(bookId),
                Observable.fromCallable {
                    val postBody = getOfflineReadInfo(bookId)
                    postBody.ttsTime = postBody.ttsTime + TTSTime
                    if (postBody.ttsTime < 0) {
                        postBody.ttsTime = 0
                    }
                    // Forces the not-in-shelf endpoint in updateProgress, which reports time
                    // counters and the review only.
                    postBody.inMyShelf = false
                    saveOfflineReadingInfo(postBody, bookId)
                }, Func2 { book: Book, _: Unit ->
            updateProgress(book, bookId, 0, -1, -1, -1, reviewId = reviewId)
        }).compose(TransformerZipResult<BooleanResult>())
    }

    // Adds lecture and novel time, both clamped at 0, keeping the stored chapter ids, and reports
    // the review with a derived chapter progress.
    fun updateLectureTime(bookId: String, review: ReviewWithExtra, lectureTime: Long, novelTime: Long = 0): Observable<BooleanResult> {
        return Observable.zip(WRKotlinService.of(BookService::class.java).getBookInfo(bookId),
                Observable.fromCallable {
                    val postBody = getOfflineReadInfo(bookId)
                    postBody.lectureTime = postBody.lectureTime + lectureTime
                    postBody.novelTime = postBody.novelTime + novelTime
                    if (postBody.lectureTime < 0) {
                        postBody.lectureTime = 0
                    }
                    if (postBody.novelTime < 0) {
                        postBody.novelTime = 0
                    }
                    postBody.inMyShelf = mShelfService.isLectureBookInMyShelf(bookId)
                    // The row is marked as a lecture only when no reading or TTS time has been
                    // stored for it yet.
                    if (postBody.ttsTime == 0L && postBody.readingTime == 0L) {
                        postBody.isLecture = true
                    }
                    saveOfflineReadingInfo(postBody, bookId, postBody.chapterUid, postBody.chapterIdx)
                }, Func2 { book: Book, _: Unit ->
            val progress = if (review.auInterval > 0) {
                (lectureTime * 100 / review.auInterval).toInt()
            } else {
                0
            }
            updateProgress(book, bookId, 0, -1, progress, -1, true, review.reviewId)
        }).compose(TransformerZipResult<BooleanResult>())
    }

    // Writes the row. Chapter ids are always replaced, with -1 as the default. The offset changes
    // only when it is 0 or more, and the summary only when it is not blank, so callers can keep
    // those stored values by omitting them.
    private fun saveOfflineReadingInfo(info: OfflineReadingInfo,
                                       bookId: String,
                                       chapterUid: Int = -1,
                                       chapterIdx: Int = -1,
                                       chapterOffset: Int = -1,
                                       summary: String? = "") {
        info.bookId = bookId
        info.chapterUid = chapterUid
        info.chapterIdx = chapterIdx
        if (chapterOffset > -1) {
            info.chapterOffset = chapterOffset
        }
        if (!summary.isNullOrBlank()) {
            info.summary = summary
        }
        info.updateOrReplaceAll(writableDatabase)
    }

    // Fetches the signing token and server time. It emits true on success and false on any error
    // instead of failing, so callers always go on to the upload.
    private fun syncEncryptParam(): Observable<Boolean> {
        return syncEncryptParam(1).map { encryptParam ->
            val timestamp = encryptParam.timestamp
            if (timestamp > 0) {
                // diff is how far the server clock is ahead of the device, in milliseconds; a
                // negative value means the server is behind.
                val diff = timestamp - System.currentTimeMillis()
                val preference = WRApplicationContext.sharedInstance().getSharedPreferences("httpdns2", Context.MODE_MULTI_PROCESS)
                // The stored offset is replaced only when it moves by more than 1000 ms; for
                // example, a stored 9500 with a new 10000 is kept, and a stored 8000 becomes
                // 10000.
                if ((Math.abs(diff - preference.getLong("timeDiff", 0))) > 1000) {
                    preference.edit().putLong("timeDiff", diff).apply()
                    WRLog.log(Log.INFO, TAG, "timeDifference changed to %d", diff)
                }
            }
            val token = encryptParam.token
            // A blank token leaves the existing READ_TROUBLE in place.
            if (!token.isNullOrBlank()) {
                READ_TROUBLE = token
            }
            true
        }.onErrorReturn { throwable ->
            WRLog.log(Log.ERROR, TAG, "syncEncryptParam error ", throwable)
            false
        }
    }

    // Uses the AntiReplayAction implementation through a qualified super call; each read of the
    // getter may yield a new value, so callers copy it once.
    override val random: Int
        get() = super<AntiReplayAction>.random

    // Delegates signing to AntiReplayAction; upload paths pass READ_TROUBLE, the timestamp from
    // getServiceTimestamp and the same random value that goes into the request.
    override fun getAntiReplaySignature(token: String, timestamp: Long, random: Int): String {
        return super<AntiReplayAction>.getAntiReplaySignature(token, timestamp, random)
    }
}
