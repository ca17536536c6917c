/*
 * Records reading, listening and PDF progress on the device, reports it to the server, and merges
 * server progress back into local storage. Each live report goes through updateReadProgress,
 * updateTTSProgress or updateMpTTSTime. These take a ReportServiceManager lock, persist an
 * OfflineReadingInfo row, then let updateProgress build a signed post body from that row and
 * upload it. A row is deleted only after a successful response, and rows left behind are sent in
 * one batch by resendOfflineReadingInfos. Every anti-replay signature uses the companion's
 * READ_TROUBLE token: flows fetch it through syncEncryptParam while it is empty, and error code
 * -2054 clears it. Server progress enters through syncProgressAndReadingData, which also rewrites
 * BookExtra, before getProgress, getPdfProgress and syncProgress compare it with local progress.
 */
package com.tencent.calvaza.reportservice.model

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONException
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.commonaction.AntiReplayAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.kvDomain.generate.KVPdfProgress
import com.tencent.calvaza.kvDomain.generate.KVPdfProgressDelegate
import com.tencent.calvaza.model.customize.ReadStatus
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.OfflineReadingInfo
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reportservice.domain.BaseBookReadPostBody
import com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType
import com.tencent.calvaza.reportservice.domain.BookReadPostBody
import com.tencent.calvaza.reportservice.domain.BookReadResult
import com.tencent.calvaza.reportservice.domain.EncryptParam
import com.tencent.calvaza.reportservice.domain.Hour
import com.tencent.calvaza.reportservice.domain.ProgressResult
import com.tencent.calvaza.rxutil.RetryWithDelay
import moai.rx.TransformerZipResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.security.SecureRandom
import java.util.Date
import kotlin.comparisons.maxOf
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import moai.storage.Domain
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2

/**
 * Inherits every raw endpoint from impl through Kotlin delegation and overrides each annotated
 * endpoint only to forward its arguments unchanged. The database access, locking, signing and Rx
 * orchestration are added around them. writableDatabase and readableDatabase are inherited from
 * the CalvaZaKotlinService base rather than declared here.
 */
class ReportService(private val impl: BaseReportService) : CalvaZaKotlinService(), BaseReportService by impl, AntiReplayAction,
        ReportServiceInterface {

    /**
     * Supplies the 0..999 random value of every post body and of the request in the hours batch
     * branch of updateProgress. resendOfflineReadingInfos and markFinishReading take their request
     * random from getRandom instead.
     */
    override val mSecureRandom: SecureRandom = SecureRandom()

    /**
     * Removes the pending row for one book. Callers run it only after the server reports success,
     * so a failed upload leaves the row in place for the next resend.
     */
    private fun clearReadingInfo(bookId: String) {
        val writeDb = writableDatabase
        writeDb.delete("OfflineReadingInfo", "OfflineReadingInfo.bookId IN (?)",
                arrayOf(bookId))
    }

    /**
     * Joins the account vid and the body fields with underscores, followed by four values per
     * hour. For example, with two hours the string is vid_device_app_book_risk_zone_reading_tts_
     * followed by s1_z1_r1_t1_s2_z2_r2_t2. With no hours it ends in a trailing underscore, which
     * generateBookReadPostBody strips with removeSuffix before signing.
     */
    private fun generatePayLoad(postBody: BaseBookReadPostBody): StringBuilder {
        val sb: StringBuilder = StringBuilder()
        sb.append(AccountManager.getInstance().getCurrentLoginAccountVid()).append("_")
                .append(postBody.deviceId).append("_")
                .append(postBody.appId).append("_")
                .append(postBody.bookId).append("_")
                .append(postBody.risk).append("_")
                .append(postBody.recordCreateTimeZone).append("_")
                .append(postBody.readingTime).append("_")
                .append(postBody.ttsTime).append("_")
        // Used so that no separator follows the last hour, while the separator after ttsTime is
        // always written.
        val size = postBody.hours.size

        postBody.hours.forEachIndexed { index, hour ->
            sb.append(hour.startOfHour).append("_")
                    .append(hour.timeZone).append("_")
                    .append(hour.readingTime).append("_")
                    .append(hour.ttsTime)
            if (index != size - 1) {
                sb.append("_")
            }
        }

        return sb
    }

    /**
     * Returns the local clock in milliseconds for request-level anti-replay signatures. The
     * per-body timestamp set in generateBookReadPostBody is in seconds instead.
     */
    private fun getServiceTimestamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Reads the stored row for bookId, or a fresh default object when there is none, and turns it
     * into a signed body. fromCallable defers the database read until subscription.
     */
    private fun generateBookReadPostBody(bookId: String): Observable<BaseBookReadPostBody> {
        return Observable.fromCallable { getOfflineReadInfo(bookId) }
                .flatMap { generateBookReadPostBody(it) }
    }

    /**
     * Builds signed bodies for at most 10 pending rows, limited by the query's LIMIT and ordered
     * by newest progressTime first. Each book's server progress is synced before its body is
     * built. The result is one list, possibly empty.
     */
    private fun generateBookReadPostBodyList(isResend: Boolean): Observable<List<BaseBookReadPostBody>> {
        return Observable.from(getOfflineReadingInfos())
                .flatMap {
                    val bookId = it.bookId
                    // Syncing also refreshes BookExtra for this book as a side effect of
                    // syncProgressAndReadingData.
                    syncProgressAndReadingData(bookId)
                            .map { result ->
                                val newestProgress = result.newestNwProgress()
                                WRLog.log(Log.INFO, TAG, "bookId:" + it.bookId + " newestProgress:" + newestProgress)
                                // 其他设备的进度更新时，将 chapterUid 置为无效值，不上报章节位置
                                if (newestProgress != null && isDifferentDeviceBookProgress(newestProgress)
                                        && it.progressTime<newestProgress.updateTime.time && it.progressTime>0) {
                                    // This is the server timestamp minus the local clock, both in
                                    // seconds, so it is positive when the server value is ahead.
                                    val timeStampDiff = (result.timestamp - System.currentTimeMillis() / 1000)
                                    // The position is withheld when the difference is at most 1800
                                    // seconds (any negative difference included), or when the
                                    // local save time shifted by that difference is still no later
                                    // than the other device's update. Example: progressTime
                                    // 1,000,000 ms, other update 1,500,000 ms and a difference of
                                    // 2,000 s give 3,000,000 > 1,500,000, so the position is kept.
                                    // A difference of 1,000 s always withholds it.
                                    if(timeStampDiff<=1800L || it.progressTime+timeStampDiff*1000<=newestProgress.updateTime.time){
                                        // MIN_VALUE makes generateBookReadPostBody emit a plain
                                        // BaseBookReadPostBody without chapter fields. Only this
                                        // in-memory row changes; the stored row is not rewritten.
                                        it.chapterUid = Integer.MIN_VALUE
                                    }
                                }
                                it
                            }
                            .doOnError {
                                // A sync failure is logged and that book is dropped from this
                                // batch only. Its row stays in the database for a later attempt.
                                WRLog.log(Log.ERROR, TAG, "generateBookReadPostBodyListError", it)
                            }
                            .onErrorResumeNext { Observable.empty() }
                }.filter {
                    it != null
                }.flatMap {
                    generateBookReadPostBody(it)
                }.doOnNext {
                    WRLog.log(Log.DEBUG, TAG, "postBody: $it")
                }.toList()
                .doOnNext { WRLog.log(Log.DEBUG, TAG, "generateBookReadPostBodyList size:${it.size}") }
    }


    //pdf
    private fun getPdfLocalProgress(bookId: String): PdfLocalProgress {
        // Reads the last page and its save time from the key-value store for this PDF.
        // getPdfProgress treats a timestamp of 0 as having no local progress.
        val reader: KVPdfProgressDelegate = KVPdfProgress(bookId)
        return PdfLocalProgress(reader.pageProgress, reader.timeStamp)
    }

    /**
     * The network entry is kept only when its update time is strictly later than the local
     * timestamp, and a null entry counts as time 0. Otherwise a LOCAL_READ entry is built whose
     * chapterUid carries the page number. Example: network 5,000 ms against local 5,000 ms returns
     * the local page, because a tie favours the reader.
     */
    private fun getNewestPdfProgress(networkRead: ProgressInfo?, pdfLocalProgress: PdfLocalProgress): ProgressInfo? {
        var ret = networkRead
        //如果网络的progress time大于阅读器时间 将网络的时间放在最后 让网络的数据覆盖阅读器
        //如果网络的progress time小于等于阅读器时间 将阅读器进度放在最后 让阅读器的数据覆盖网络
        if ((networkRead?.updateTime?.time ?: 0) > pdfLocalProgress.timeStamp) {
            //networkRead
        } else {
            ret = ProgressInfo().also { p ->
                p.type = ProgressInfo.Type.LOCAL_READ
                p.updateTime = Date(pdfLocalProgress.timeStamp)
                p.chapterUid = pdfLocalProgress.currentPage
            }
        }
        return ret
    }



    /**
     * Builds one OfflineReadingInfo per cursor row and skips rows with a null or empty bookId. It
     * returns an empty list when the query gives no cursor or no rows, and use closes the cursor
     * in either case.
     */
    private fun getOfflineReadingInfos(): List<OfflineReadingInfo> {
        val rdb = readableDatabase
        rdb.rawQuery(sqlQueryOfflineReadingInfos, EMPTY_STRING_ARRAY)?.use { cursor ->
            val infos = ArrayList<OfflineReadingInfo>()
            if (cursor.moveToFirst()) {
                do {
                    val result = OfflineReadingInfo()
                    result.convertFrom(cursor)
                    if (!result.bookId.isNullOrEmpty()) {
                        infos.add(result)
                    }
                } while (cursor.moveToNext())
            }
            return infos
        }
        return emptyList()
    }

    /**
     * 此方法仅为 PDF 使用，其他情况请使用 getProgress 方法
     */
    override fun getPdfProgress(bookId: String): Observable<ProgressInfo?> {
        // Syncing with fromPdf set to true routes time and progress into BookExtra's PDF-specific
        // fields. Server reading progress is only considered when there is no local PDF timestamp
        // or isDifferentDeviceBookProgress accepts the server entry. Any error ends the stream
        // with no item rather than an error.
        return syncProgressAndReadingData(bookId, true)
                .map { result ->
                    val pdfLocalProgress = getPdfLocalProgress(bookId)
                    DeviceId.get()
                    val networkRead: ProgressInfo? = if (pdfLocalProgress.timeStamp == 0L ||
                            isDifferentDeviceBookProgress(result.book)) {
                        if (result.book?.hasProgress() == true) result.book?.let { ProgressInfo(it, ProgressInfo.Type.READ) } else null
                    } else null
                    WRLog.log(Log.DEBUG, TAG, "networkRead:$networkRead")
                    getNewestPdfProgress(networkRead, pdfLocalProgress)
                }.onErrorResumeNext(Observable.empty<ProgressInfo>())
    }

    override fun getProgress(bookId: String): Observable<ProgressInfo> {
        // Merges server reading progress, server TTS progress and the local last-read record into
        // the newest one. kotlin's maxOf returns its first argument on a tie, so equal times
        // favour server reading over TTS and server progress over local. Unlike getPdfProgress,
        // errors propagate to the caller.
        return syncProgressAndReadingData(bookId)
                .map { result ->
                    val localRead = getLocalReadProgress(bookId)
                    val localAppId = DeviceId.get(ModuleContext.app.context)
                    // Server reading progress counts only when there is no local record or the
                    // server entry passes isDifferentDeviceBookProgress.
                    val networkRead: ProgressInfo? = if (localRead == null ||
                            isDifferentDeviceBookProgress(result.book)) {
                        if (result.book?.hasProgress() == true) result.book?.let { ProgressInfo(it, ProgressInfo.Type.READ) } else null
                    } else null
                    // TTS progress whose appId equals this device's id is left out of the
                    // comparison.
                    val networkTTS: ProgressInfo? = if (result.tts?.appId != localAppId) result.tts?.let { ProgressInfo(it, ProgressInfo.Type.TTS) } else null

                    WRLog.log(Log.DEBUG, TAG, "networkRead:$networkRead\n networkTTS:$networkTTS\nlocalRead:$localRead\n")
                    val networkNewestProgress = if (networkRead != null && networkTTS != null) {
                        maxOf(networkRead, networkTTS)
                    } else networkRead ?: networkTTS
                    if (networkNewestProgress != null && localRead != null) {
                        maxOf(networkNewestProgress, localRead)
                    } else networkNewestProgress ?: localRead
                }
    }

    /**
     * Wraps whatever the getLastRead hook returns for this book, and gives null when the hook has
     * no record.
     */
    override fun getLocalReadProgress(bookId: String): ProgressInfo? {
        val last = getLastRead(bookId)
        if (last != null) {
            return ProgressInfo(last)
        }
        return null
    }

    override fun getLocalAudioProgress(bookId: String): ProgressInfo? {
        return null
    }

    /**
     * Fetches server progress and applies two steps before passing it on. First it may drop an
     * other-format entry. Then it overwrites BookExtra with the server's reading time, progress
     * and start flags. The emitted ProgressResult is the server result, or a copy built around the
     * other-format entry when one remains.
     */
    override fun syncProgressAndReadingData(bookId: String, fromPdf: Boolean): Observable<ProgressResult> {
        return LoadProgress(bookId).map { result ->
            WRLog.log(Log.DEBUG, TAG, "getProgress result, bookId:$bookId, " + result)
            run {
                // The other-format entry is dropped when the book does not support PDF and the
                // server gave a non-blank appId. After that the main entry feeds both BookExtra
                // and the result.
                if (result.book?.otherType != null) {
                    val bookService = ServiceHolder.bookService()
                    val bookInfo = bookService.getBook(bookId)
                    if (!BookHelper.isSupportPdf(bookInfo)
                            && !result.book?.appId.isNullOrBlank()) {
                        result.book?.otherType = null
                    }
                }
                // Writes a fresh BookExtra holding only the fields the server supplied, read from
                // otherType when present and from the main entry otherwise. When fromPdf is true,
                // time and progress go to the otherPdf columns instead of the regular ones.
                result.book?.let {
                    val extra = BookExtra()
                    extra.bookId = bookId
                    val otherType = it.otherType ?: it
                    otherType.readingTime?.toInt()?.let { num ->
                        if (fromPdf) extra.otherPdfReadingTime = num.toLong() else extra.readingTime = num
                    }
                    otherType.recordReadingTime?.toInt()?.let {
                        extra.recordReadingTime = it
                    }
                    otherType.progress?.toInt()?.let { num ->
                        if (fromPdf) extra.otherPdfProgress = num else extra.progress = num
                    }
                    otherType.isStartReading?.let { extra.isStartReading = it }
                    otherType.startReadingTime?.toLong()?.let { extra.startReadingTime = it }
                    extra.updateOrReplace(writableDatabase)
                }
                // When an other-format entry survives, callers receive a copy whose book is that
                // entry, with tts and lecture carried over. All later comparisons therefore use
                // that entry.
                val otherType = result.book?.otherType
                if (otherType != null) {
                    val copy = ProgressResult()
                    copy.book = otherType
                    copy.tts = result.tts
                    copy.lecture = result.lecture
                    return@map copy
                }
                return@map result
            }
        }
    }

    /**
     * Emits true when a newer server reading position was saved through saveLastRead or a TTS
     * ReadRecord was written, and false otherwise. Any error also yields false, so callers never
     * see a failure.
     */
    override fun syncProgress(bookId: String, waitUserVid: Boolean): Observable<Boolean> {
        return syncProgressAndReadingData(bookId)
                .map { result ->
                    val localAudio = getLocalAudioProgress(bookId)
                    val localRead = getLocalReadProgress(bookId)
                    val localAppId = DeviceId.get(ModuleContext.app.context)
                    val book = result.book
                    val tts = result.tts
                    val lecture = result.lecture
                    var lastReadSaved = false
                    // Server reading progress needs a non-blank appId and must either have no
                    // local record to compete with or pass isDifferentDeviceBookProgress.
                    // saveLastRead runs only when there is no local record or the server time is
                    // strictly later.
                    val networkRead: ProgressInfo? = if (book?.hasProgress() == true) {
                        if (!result.book?.appId.isNullOrBlank()
                                && (localRead == null || isDifferentDeviceBookProgress(result.book))
                                && book != null) {
                            if (localRead == null || book.updateTime.after(localRead.updateTime)) {
                                saveLastRead(bookId, book)
                                lastReadSaved = true
                            }
                            ProgressInfo(book, ProgressInfo.Type.READ)
                        } else null
                    } else null
                    // A server TTS or lecture entry is skipped only when local audio progress
                    // exists and the entry's appId is this device's.
                    val networkTTS: ProgressInfo? = if (tts != null) {
                        if (localAudio != null && result.tts?.appId == localAppId) null
                        else ProgressInfo(tts, ProgressInfo.Type.TTS)
                    } else null
                    val networkLecture: ProgressInfo? = if (lecture != null) {
                        if (localAudio != null && result.lecture?.appId == localAppId) null
                        else ProgressInfo(lecture, ProgressInfo.Type.LECTURE)
                    } else null
                    WRLog.log(Log.DEBUG, TAG, "localAppId: $localAppId, result: $result\nnetworkRead:$networkRead\nnetworkTTS:$networkTTS\nnetworkLecture:$networkLecture\n localAudio:$localAudio\n localRead:$localRead\n")
                    // A server TTS position is compared with the newest type-1 ReadRecord of this
                    // book and its related books. A record at the same or a later time wins, and
                    // nothing is written. Otherwise that record is reused, or a new one created,
                    // pointing at the TTS chapter and character offset, and the first value
                    // becomes true.
                    if (networkTTS != null) {
                        var record = getLecturePlayRecord(bookId)
                        if (record != null && !record.time.before(networkTTS.updateTime)) {
                            Pair<Boolean, ReadRecord?>(lastReadSaved, null)
                        } else {
                            if (record == null) {
                                record = ReadRecord()
                                record.bookId = bookId
                                record.type = 1
                                record.setUserVid("")
                                record.setReviewId("")
                            }
                            record.type = 1
                            record.bookId = bookId
                            record.time = networkTTS.updateTime
                            record.setTtsNewer(true)
                            val ttsProgress = TTSProgress()
                            ttsProgress.bookId = bookId
                            ttsProgress.chapterUid = networkTTS.chapterUid
                            ttsProgress.chapterPosInChar = networkTTS.chapterOffset
                            record.setTtsProgress(ttsProgress)
                            record.setOfflineOptType(1)
                            Pair<Boolean, ReadRecord?>(true, record)
                        }
                    } else {
                        Pair<Boolean, ReadRecord?>(lastReadSaved, null)
                    }
                }
                .flatMap { Observable.just(it) }
                .map {
                    // Writes the prepared record, if any, and passes on the saved flag as the
                    // stream's value.
                    val record: Domain? = it.second
                    record?.updateOrReplaceAll(writableDatabase)
                    it.first
                }
                .onErrorResumeNext(Observable.just(false))
    }

    /**
     * 是否需要同步阅读加密参数给后台
     */
    private fun needSyncEncryptParam(): Boolean {
        // True while no READ_TROUBLE token is held, which is the case at start and after error
        // -2054 has cleared it.
        return READ_TROUBLE.isNullOrEmpty()
    }

    /**
     * Fetches the encryption parameters, stores the clock difference when it moved noticeably, and
     * adopts a non-blank token. Errors are logged and turned into false. Callers ignore the
     * Boolean and continue with whatever token is held.
     */
    private fun syncEncryptParam(): Observable<Boolean> {
        return syncEncryptParam(1).map {
            var encryptParam = it
            if (encryptParam.timestamp > 0) {
                // This is the difference between the server timestamp and the local millisecond
                // clock.
                var localTimeDiff = encryptParam.timestamp - System.currentTimeMillis()
                //延迟比较大的话差值会改变 需要存储进行修正  只存储httpdns2
                val context:Context = ModuleContext.app.context
                val preferenceHttpDnsLocal = context.getSharedPreferences("httpdns2", Context.MODE_MULTI_PROCESS);
                // The stored difference is rewritten only when it moved by more than 1000.
                // Example: stored 5,000 and new 5,800 differ by 800, so nothing is written; a new
                // value of 6,200 differs by 1,200 and replaces it.
                if (Math.abs(localTimeDiff - preferenceHttpDnsLocal.getLong("timeDiff", 0)) > 1000) {
                    preferenceHttpDnsLocal.edit().putLong("timeDiff", localTimeDiff).apply()
                    WRLog.log(Log.INFO, TAG, "timeDifference changed to %d", localTimeDiff)
                }
            }
            // A blank token leaves READ_TROUBLE as it was.
            if (encryptParam.token.isNotBlank()) {
                READ_TROUBLE = encryptParam.token
            }
            return@map true
        }.onErrorReturn {
            WRLog.log(Log.ERROR, TAG, "syncEncryptParam error ", it)
            return@onErrorReturn false
        }
    }

    /**
     * offlinereport
     */
    override fun resendOfflineReadingInfos() {
        // Sends every pending row in one batch while the offline lock is held. Work runs on the
        // background scheduler, and the token is fetched first when none is held. The flow is
        // shared under one TransformerShareTo key, and any error left after retries is swallowed
        // by ResendOfflineReadingInfosErrorHandler, so the call returns nothing and never fails.
        ReportServiceManager.lockOffline()
                .observeOn(WRSchedulers.background())
                .flatMap {
                    WRLog.log(Log.INFO, "ReportServiceManager", "resendOfflineReadingInfos " + Thread.currentThread())
                    if (needSyncEncryptParam()) {
                        syncEncryptParam()
                    } else {
                        Observable.just(true)
                    }
                }.flatMap {
                    generateBookReadPostBodyList(true)
                }.flatMap { readingInfoList ->
                    if (readingInfoList.size > 0) {
                        // The request carries its own millisecond timestamp, getRandom value and
                        // READ_TROUBLE-based signature, separate from the signature inside each
                        // body.
                        val timestamp = getServiceTimestamp()
                        val random = getRandom()
                        val signature = getAntiReplaySignature(READ_TROUBLE, timestamp, random)
                        batchUploadProgress(readingInfoList, timestamp, random, signature)
                                .doOnNext {
                                    // Rows are deleted in a separate fire-and-forget subscription,
                                    // one delete per book, and errors there are dropped. On
                                    // failure every row stays for the next resend.
                                    if (it.isSuccess) {
                                        // 成功后需要删除所有同步成功的
                                        Observable.from(readingInfoList)
                                                .subscribeOn(WRSchedulers.background())
                                                .onErrorResumeNext(
                                                        Observable.empty()
                                                ).subscribe { info ->
                                                    clearReadingInfo(info.bookId)
                                                }
                                        WRLog.log(Log.DEBUG, TAG, "resendOfflineReadingInfos success")
                                    } else {
                                        for (info in readingInfoList) {
                                            WRLog.log(Log.DEBUG, TAG, "resendOfflineReadingInfos failed : ${info.bookId}")
                                        }
                                    }

                                }
                    } else Observable.empty()
                }
                .doOnError {
                    // Errors are logged before retryWhen, which resubscribes through
                    // RetryWithDelay with MAX_RETRY and RETRY_TIMEOUT.
                    WRLog.log(Log.ERROR, TAG, "resendOfflineReadingInfos", it)
                }.retryWhen(RetryWithDelay(MAX_RETRY, RETRY_TIMEOUT))
                .doOnError {
                    // Error code -2054 empties READ_TROUBLE, so the next report fetches a new
                    // token first.
                    if (it is HttpException && it.errorCode == -2054) {
                        READ_TROUBLE = ""
                    }
                }
                .doOnUnsubscribe {
                    // Releases the offline lock when the subscription ends, whether it completed
                    // or failed.
                    ReportServiceManager.unLockOfflineOnTimeReportThread()
                }
                .compose(TransformerShareTo("resendOfflineReadingInfos"))
                .subscribeOn(WRSchedulers.background()).onErrorResumeNext(ResendOfflineReadingInfosErrorHandler<BooleanResult>())
                .subscribe()

    }

    /**
     * An empty id returns null without touching the database. Otherwise the book is loaded from
     * the local database and the Book overload runs the query.
     */
    fun getLecturePlayRecord(bookId: String): ReadRecord? {
        if (bookId.isEmpty()) {
            return null
        }
        return getLecturePlayRecord(ServiceHolder.bookService().getBookInfoFromDB(bookId))
    }

    /**
     * Returns the newest type-1 ReadRecord across this book and its related book ids. It returns
     * null when the id is null or empty, when no row matches, or when the row fails to parse.
     */
    fun getLecturePlayRecord(book: Book?): ReadRecord? {
        val bookId = book?.bookId
        if (bookId.isNullOrEmpty()) {
            return null
        }
        if (book == null) {
            return null
        }
        val bookIdList = ArrayList<String>()
        bookIdList.add(book.bookId)
        if (book.relatedBookIds != null) {
            bookIdList.addAll(book.relatedBookIds)
        }

        // #bookIdList is replaced in the SQL text by SqliteUtil's IN clause rather than bound as
        // arguments.
        readableDatabase.rawQuery(
                sqlQueryLecturePlayRecordByBookId.replace(
                        "#bookIdList",
                        SqliteUtil.getInClause(bookIdList)
                ), EMPTY_STRING_ARRAY
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                try {
                    val result = ReadRecord()
                    result.convertFrom(cursor)
                    return result
                } catch (e1: JSONException) {
                    // 删除掉json字段异常的表记录
                    try {
                        // The id column is looked up under the name ReadRecord_id. A missing
                        // column, reported as -1, falls back to column 0.
                        val id = cursor.getColumnIndex("ReadRecord.id".replace(".", "_"))
                        val lastIndex = id.coerceAtLeast(0)
                        val recordId = cursor.getInt(lastIndex)
                        val writableDatabase = writableDatabase
                        writableDatabase.execSQL(sqlDeleteReadRecord, arrayOf<Any>(recordId))
                    } catch (ignore: Throwable) {
                    }
                }
            }
        }
        return null
    }

    /**
     * Applies a successful finish report in one transaction. It sets finishReading on the shelf
     * item, bumps SHELF_UPDATE_TIME, marks the book finished and stores the synckey. The finally
     * block ends the transaction even when a step throws, and setTransactionSuccessful is skipped
     * in that case.
     */
    private fun onMarkFinishReadingSuccess(bookId: String, synckey: Long) {
        val db = writableDatabase
        db.beginTransactionNonExclusive()
        try {
            val shelfItem = ServiceHolder.shelfService().getBookShelfItem(AccountManager.getInstance().getCurrentLoginAccountVid(), bookId)

            shelfItem?.finishReading = true
            shelfItem?.update(db)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            ServiceHolder.bookService().updateBookFinishReading(bookId, true)
            // A synckey of 0 leaves progressSynckey untouched, and a missing BookExtra is not
            // created.
            if (synckey != 0L) {
                val bookExtra = ServiceHolder.bookService().getBookExtra(bookId)
                bookExtra?.apply {
                    progressSynckey = synckey
                    update(db)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }


    /**
     * 实时读书进度上报
     */
    override fun updateReadProgress(bookId: String,
                                    chapterUid: Int,
                                    chapterIdx: Int,
                                    reviewId: String,
                                    chapterOffset: Int,
                                    readingTime: Long,
                                    chapterProgress: Int,
                                    progress: Int,
                                    currentProgress: Int,
                                    summary: String,
                                    curType: String?): Observable<BooleanResult> {
        // Runs under the per-book report lock on the background scheduler. It first saves the
        // reading time and position locally, then uploads. zip pairs the book info with that local
        // save, and TransformerZipResult turns the resulting inner upload Observable into the
        // returned BooleanResult stream.
        return ReportServiceManager.lockBookReport(bookId, chapterUid, chapterIdx, reviewId, chapterOffset,
                readingTime, chapterProgress, progress, summary, curType)
                .observeOn(WRSchedulers.background())
                .flatMap {
                    Observable.zip(ServiceHolder.bookService().getBookInfo(bookId),
                            Observable.fromCallable {
                                val readingInfo = getOfflineReadInfo(bookId)
                                // Accumulated reading time is clamped at 0. Example: stored 120
                                // plus -200 gives -80, which is saved as 0.
                                var totalTime = readingInfo.readingTime + readingTime
                                readingInfo.readingTime = if (totalTime < 0) 0 else totalTime
                                readingInfo.saveHoursTime(readingTime, false)
                                readingInfo.inMyShelf = ServiceHolder.shelfService().isBookInMyShelf(bookId)
                                // Also adds the time to BookExtra and raises its stored progress.
                                updateLocalReadProgress(bookId, readingTime, progress)
                                readingInfo.isLecture = false
                                readingInfo.progress = progress
                                readingInfo.currentProgress = currentProgress
                                // The row must be saved before updateProgress runs, because
                                // updateProgress rebuilds the post body from this stored row.
                                saveOfflineReadingInfo(readingInfo, bookId, chapterUid, chapterIdx, chapterOffset, summary)
                            }, Func2<Book, Unit, Observable<BooleanResult>> { book, _ ->
                        updateProgress(book, bookId, chapterUid, chapterIdx, chapterProgress, progress, reviewId = reviewId, curType = curType)
                    }).compose(moai.rx.TransformerZipResult())
                            .doOnUnsubscribe {
                                // Releases the per-book lock when the subscription ends.
                                ReportServiceManager.unLockOnTimeReportThread(bookId)
                            }
                }
    }

    /**
     * Sends the action log on the background scheduler as fire-and-forget, and errors are dropped.
     */
    override fun reportBookAction(bookId: String, action: String, source: String, bookType: Int) {
        logReportBookAction(bookId, action, source, bookType).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty()).subscribe()
    }

    /**
     * Merges the given position into the row and saves it with a fresh progressTime.
     */
    fun saveOfflineReadingInfo(readingInfo: OfflineReadingInfo,
                               bookId: String,
                               chapterUid: Int = -1,
                               chapterIdx: Int = -1,
                               chapterOffset: Int = -1,
                               summary: String = "") {
        readingInfo.bookId = bookId
        // Integer.MIN_VALUE keeps the stored chapterUid or chapterIdx, but the -1 defaults are
        // written. Rows saved with the defaults therefore later produce a body without chapter
        // fields. The offset is written only when it is at least 0, and the summary only when it
        // is non-blank.
        if (chapterUid != Integer.MIN_VALUE) {
            readingInfo.chapterUid = chapterUid
        }
        if (chapterIdx != Integer.MIN_VALUE) {
            readingInfo.chapterIdx = chapterIdx
        }
        if (chapterOffset > -1) {
            readingInfo.chapterOffset = chapterOffset
        }
        if (summary.isNotBlank()) {
            readingInfo.summary = summary
        }
        // Stamped on every save. The resend ordering and the other-device comparison in
        // generateBookReadPostBodyList read it.
        readingInfo.progressTime = System.currentTimeMillis()
        readingInfo.updateOrReplaceAll(writableDatabase)
    }

    /**
     * Adds readingTime to BookExtra, creating the entry when missing. Stored progress only rises:
     * stored 40 with a new 30 stays 40, while a new 55 replaces it.
     */
    fun updateLocalReadProgress(bookId: String,
                                readingTime: Long,
                                progress: Int) {

        var bookExtra = ServiceHolder.bookService().getBookExtra(bookId)
        if (bookExtra == null) {
            bookExtra = BookExtra()
            bookExtra.bookId = bookId
        }

        bookExtra.readingTime = bookExtra.readingTime + readingTime.toInt()
        if (bookExtra.progress < progress) {
            bookExtra.progress = progress
        }
        val writeDb = writableDatabase
        bookExtra.updateOrReplace(writeDb)
    }

    /**
     * Uploads the stored row for bookId, fetching the token first when none is held, and deletes
     * the row on success. Errors are logged, and -2054 clears the token. Any remaining error ends
     * the stream empty, so callers see either a BooleanResult or nothing.
     */
    private fun updateProgress(book: Book?,
                               bookId: String,
                               chapterUid: Int,
                               chapterIdx: Int,
                               chapterProgress: Int,
                               progress: Int,
                               isLecture: Boolean = false,
                               reviewId: String = "",
                               ttsVoiceType: Int = -1,
                               wordCount: Int = 0,
                               curType: String? = null
    ): Observable<BooleanResult> {
        var needSyncEncryptionParams = needSyncEncryptParam()
        return (if (needSyncEncryptionParams) {
            syncEncryptParam().flatMap { generateBookReadPostBody(bookId) }
        } else {
            generateBookReadPostBody(bookId)
        }).map {
            WRLog.log(Log.INFO, "ReportServiceManager", "updateProgress " + bookId + " " + Thread.currentThread())
            // 0 marks a live report. Bodies built by generateBookReadPostBodyList keep the 1 set
            // in generateBookReadPostBody.
            it.resendReadingInfo = 0
            it
        }.flatMap {
            // hours 多于一条时使用批量上传接口
            if (it.hours.size > 1) {
                // The single body is wrapped in a list for the batch endpoint, with its own
                // request timestamp, random, signature and time zone.
                val bookReportInfoList = mutableListOf(it)
                val currentTimeStamp = getServiceTimestamp()
                val random = mSecureRandom.nextInt(1000)
                val signature = getAntiReplaySignature(READ_TROUBLE, currentTimeStamp, random)
                val recordCreateTimeZone = Hour.generateCurrentTimeZone()
                batchUploadProgress(bookReportInfoList, currentTimeStamp, random, signature, recordCreateTimeZone)
                        .doOnNext {
                            for (info in bookReportInfoList) {
                                if (it.isSuccess) {
                                    // 成功后需要删除所有同步成功的
                                    clearReadingInfo(info.bookId)
                                } else {
                                    WRLog.log(Log.DEBUG, TAG, "resendOfflineReadingInfos failed :" + info.bookId)
                                }
                            }
                        }
            } else {
                if (it is BookReadPostBody) {
                    // A negative progress selects the ReadBookInShelf overload that has no
                    // progress field. chapterProgress is clamped to 0..100 in every branch, so 130
                    // becomes 100 and -5 becomes 0.
                    if (it.progress < 0) {
                        // 读进度上传逻辑区分点，已读进度不能存在负数，且后台没返回前，该进度是为负的，这里需要区分开添加并上传的两种数据格式
                        ReadBookInShelf(it.bookId, it.chapterUid, it.chapterIdx, reviewId, it.chapterOffset.toInt(),
                                Math.max(0, Math.min(100, chapterProgress)), it.readingTime, it.ttsTime,
                                it.lectureTime, it.lectureTextTime, it.novelTime, it.appId, it.installId,
                                it.bookVersion, it.summary, if (isLecture) 1 else 0, ttsVoiceType,
                                it.timestamp, it.random, it.signature, it.autoTime, wordCount = wordCount, curType = curType, hours = it.hours, deviceId = it.deviceId, risk = it.risk, recordCreateTimeZone = Hour.generateCurrentTimeZone())
                    } else {
                        // A non-negative progress uses the overload that also sends progress and
                        // currentProgress.
                        ReadBookInShelf(it.bookId, it.chapterUid, it.chapterIdx, reviewId, it.chapterOffset.toInt(),
                                it.readingTime, it.ttsTime,
                                it.lectureTime, it.lectureTextTime, it.novelTime, Math.max(0, Math.min(100, chapterProgress)),
                                it.progress, it.appId, it.installId,
                                it.bookVersion, it.summary, if (isLecture) 1 else 0, ttsVoiceType,
                                it.timestamp, it.random, it.signature, it.autoTime, wordCount = wordCount, curType = curType,
                                hours = it.hours, deviceId = it.deviceId, risk = it.risk, recordCreateTimeZone = Hour.generateCurrentTimeZone(), currentProgress = it.currentProgress)
                    }
                } else {
                    // Bodies without chapter fields, built when the stored chapterUid is MIN_VALUE
                    // or -1, go to ReadBookNotInShelf.
                    ReadBookNotInShelf(it.bookId, reviewId, it.readingTime, it.ttsTime, it.lectureTime,
                            it.lectureTextTime, it.novelTime, ttsVoiceType,
                            it.timestamp, it.random, it.signature, it.autoTime, Math.max(0, Math.min(100, chapterProgress)), wordCount, it.hours, it.deviceId, it.risk, it.appId, Hour.generateCurrentTimeZone())
                }
            }

        }.retryWhen(RetryWithDelay(MAX_RETRY, RETRY_TIMEOUT))
                .doOnError {
                    WRLog.log(Log.INFO, "ReportServiceManager", "updateProgress doOnError", it)
                    if (it is HttpException && it.errorCode == -2054) {
                        READ_TROUBLE = ""
                    }
                }
                .doOnNext {
                    // The row is cleared whenever the server reports success, on top of the batch
                    // branch's own cleanup.
                    if (it.isSuccess) {
                        clearReadingInfo(bookId)
                    }
                }
                .observeOn(WRSchedulers.background())
                .doOnSubscribe {
                    // Runs at subscription, before the upload completes, unless chapterUid is
                    // MIN_VALUE. It stamps the shelf item's readUpdateTime, raises readProgress,
                    // saves it, bumps SHELF_UPDATE_TIME, clears the chapter update flag and
                    // notifies ShelfWatcher.
                    if (chapterUid != Integer.MIN_VALUE) {
                        val testAccountId = AccountManager.getInstance().getCurrentLoginAccountVid()
                        val shelfItem = if (isLecture) ServiceHolder.shelfService().getLectureShelfItem(testAccountId, bookId)
                        else ServiceHolder.shelfService().getBookShelfItem(testAccountId, bookId)
                        shelfItem?.apply {
                            val bookExtra = ServiceHolder.bookService().getBookExtra(bookId)
                            readUpdateTime = Date()
                            // Finished is set only when progress is exactly 100 and the book is
                            // paid, is either buy-unit or finished, and isReading accepts its
                            // BookExtra.
                            if (progress == 100
                                    && book != null
                                    && (BookHelper.isBuyUnitBook(book) || book.finished)
                                    && isReading(bookExtra)
                                    && book.paid) {
                                finishReading = true
                            }
                            // readProgress only rises: stored 60 with progress 40 stays 60.
                            if (readProgress < progress) {
                                readProgress = progress
                            }
                            update = false
                            update(writableDatabase)
                        }
                        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
                        ServiceHolder.chapterService().clearChapterInfoUpdate(bookId)
                        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(false)
                    }
                }.onErrorResumeNext(Observable.empty())
    }

    /**
     * 听书进度上报
     */
    fun updateTTSProgress(bookId: String,
                          chapterUid: Int,
                          chapterIdx: Int,
                          chapterOffset: Int,
                          timeSpent: Long,
                          chapterProgress: Int,
                          progress: Int,
                          summary: String,
                          ttsVoiceType: Int): Observable<BooleanResult> {
        // Follows the same locked save-then-upload order as updateReadProgress, but adds the time
        // to ttsTime. Books with a non-empty otherType are reported with curType epub.
        return ReportServiceManager.lockTTSReport(bookId, chapterUid, chapterIdx, chapterOffset,
                timeSpent, chapterProgress, progress, summary, ttsVoiceType)
                .observeOn(WRSchedulers.background())
                .flatMap {
                    Observable.zip(ServiceHolder.bookService().getBookInfo(bookId),
                            Observable.fromCallable {
                                val loginAccountId = AccountManager.getInstance().getCurrentLoginAccountVid()
                                val readingInfo = getOfflineReadInfo(bookId)
                                // Listening time is clamped at 0 like reading time. Example: 50
                                // plus -80 is saved as 0.
                                var totalTime = readingInfo.ttsTime + timeSpent
                                readingInfo.saveHoursTime(timeSpent, true)
                                readingInfo.ttsTime = if (totalTime < 0) 0 else totalTime
                                // The book counts as on the shelf when isBookInMyShelf agrees or
                                // isBookInShelf does with a third argument of 1 or 3.
                                readingInfo.inMyShelf = ServiceHolder.shelfService().isBookInMyShelf(bookId) || ServiceHolder.shelfService().isBookInShelf(loginAccountId, bookId, 1) || ServiceHolder.shelfService().isBookInShelf(loginAccountId, bookId, 3)
                                readingInfo.progress = progress
                                // currentProgress takes the same value as progress for listening.
                                readingInfo.currentProgress = progress
                                readingInfo.isLecture = false
                                saveOfflineReadingInfo(readingInfo, bookId, chapterUid, chapterIdx, chapterOffset, summary)

                            }, Func2<Book, Unit, Observable<BooleanResult>> { book, _ ->
                        updateProgress(book, bookId, chapterUid, chapterIdx, chapterProgress, progress, curType = book.otherType?.takeIf { it.isNotEmpty() }?.let { "epub" }, ttsVoiceType = ttsVoiceType)
                    }).compose(TransformerZipResult())
                            .doOnNext {
                                // Records timeSpent only when an upload result is emitted. Because
                                // updateProgress swallows errors, a failed upload records nothing.
                                TTSReadStateReport.getReport().reportTTSReadTime(timeSpent)
                            }
                            .doOnUnsubscribe {
                                ReportServiceManager.unLockOnTimeReportThread(bookId)
                            }
                }
    }

    /**
     * A value of 1 marks reading as started, 0 clears it, and any other value leaves it. Only the
     * in-memory BookExtra changes; the caller saves it.
     */
    private fun markBookReading(bookExtra: BookExtra, isStartReaing: Int) {
        val bookId = bookExtra.bookId
        WRLog.log(Log.INFO, TAG, "markBookReading bookId:$bookId ${bookExtra.isStartReading}")
        if (isStartReaing == 1 && !bookExtra.isStartReading) {//首次阅读
            bookExtra.isStartReading = true
        }
        if (isStartReaing == 0 && bookExtra.isStartReading) {
            bookExtra.isStartReading = false
        }
    }


    /**
     * Returns the later of two entries, or whichever one is non-null. With ignoreTheSame, two
     * entries that compare equal give null. Example: equal times with ignoreTheSame true return
     * null; with it false, maxOf keeps a.
     */
    private fun newestInfo(a: ProgressInfo?, b: ProgressInfo?, ignoreTheSame: Boolean = false): ProgressInfo? {
        return if (a != null && b != null) {
            if (ignoreTheSame && a.compareTo(b) == 0) null else maxOf(a, b)
        } else {
            a ?: b
        }
    }

    /**
     * Requires the started flag and a reading time of at least 300, so 299 counts as not reading.
     */
    override fun isReading(bookExtra: BookExtra?): Boolean {
        return bookExtra != null
                && bookExtra.isStartReading
                && bookExtra.readingTime >= 300//启动阅读
    }

    /**
     * Reports the book as finished at progress 100, fetching the token first when none is held. On
     * success it applies onMarkFinishReadingSuccess. It is shared per book under the
     * markFinishReading key.
     */
    override fun markFinishReading(bookId: String,
                                   chapterUid: Int,
                                   chapterIdx: Int,
                                   chapterOffset: Int,
                                   summary: String,
                                   readTime: Int): Observable<BooleanResult> {
        var needSyncEncryptionParams = needSyncEncryptParam()
        return (if (needSyncEncryptionParams) {
            syncEncryptParam()
        } else {
            Observable.just(true)
        }).flatMap {
            val bookService = ServiceHolder.bookService()
            bookService.getBookInfo(bookId).flatMap { book ->
                val timestamp = getServiceTimestamp()
                val random = getRandom()
                // PDF-capable books send curType epub, and all other books send null.
                val supportPdf = if (BookHelper.isSupportPdf(book)) {
                    //Pdf电子书的curType标记为 "epub", 和keyBookId的formate区分开
                    "epub"
                } else null
                // Sent with finish 1, progress 100, isResendReadingInfo 1 and readTime as
                // readingTime. The request is signed with READ_TROUBLE, the millisecond timestamp
                // and getRandom.
                ReadBookMarkFinishReading(bookId, bookService.getBookCurrentVersion(book), 1,
                        DeviceId.get(ModuleContext.app.context),
                        chapterUid, chapterIdx, chapterOffset, summary, 100, readTime, 1,
                        timestamp, random, getAntiReplaySignature(READ_TROUBLE, timestamp, random), supportPdf).retryWhen(RetryWithDelay(MAX_RETRY, RETRY_TIMEOUT))
                        .doOnError {

                            // Error code -2054 empties READ_TROUBLE, so the next report fetches a
                            // new token.
                            if (it is HttpException && it.errorCode == -2054) {
                                READ_TROUBLE = ""
                            }
                        }
                        .doOnNext {
                            // Only a successful result updates the shelf, the book and the
                            // synckey. The synckey may be 0, in which case
                            // onMarkFinishReadingSuccess does not store it.
                            if (it.isSuccess) {
                                onMarkFinishReadingSuccess(bookId, it.synckey)
                            }
                        }
            }.compose(TransformerShareTo("markFinishReading", bookId))
        }
    }

    override fun forceMarkFinishReading(bookId: String, finished: Boolean): Observable<BooleanResult> {
        // Posts MARK_FINISH_STATUS and applies whichever fields the server returned to BookExtra,
        // creating it when missing. Every result is mapped to BooleanResult(1). The flow uses the
        // same share key as markFinishReading.
        return ReadBookMarkStatus(bookId, MARK_FINISH_STATUS, 0, 0, 0).doOnNext {
            WRLog.log(Log.INFO, TAG, "markBookStatus bookId:$bookId status:$it")
            val bookService = ServiceHolder.bookService()
            val bookExtra = bookService.getBookExtra(bookId)
                    ?: BookExtra().apply {
                        this.bookId = bookId
                    }
            val changedStatus = HashMap<String, Any>();
            // A value of -1 in any returned field means that field is left unchanged.
            if (it.isStartReading != -1) {
                markBookReading(bookExtra, it.isStartReading)
            }
            if (it.finishReading != -1) {
                onMarkBookReadingSuccess(listOf(bookId), it.finishReading == 1)
            }
            if (it.status != -1) {
                bookExtra.markedStatus = it.status
                changedStatus["markedStatus"] = bookExtra.markedStatus
            }
            // Saved once, after all returned fields have been applied.
            bookService.saveBookExtra(bookExtra)
        }.map { BooleanResult(1) }.compose(TransformerShareTo("markFinishReading", bookId))
    }

    override fun updateMpTTSTime(bookId: String, reviewId: String, timeSpent: Long, chapterProgress: Int, wordCount: Int): Observable<BooleanResult> {
        // Adds listening time for a review under the per-book lock, then uploads with chapterUid
        // 0, chapterIdx -1 and progress -1.
        return ReportServiceManager.lockMPTTSReport(bookId, reviewId, timeSpent, chapterProgress, wordCount)
                .observeOn(WRSchedulers.background())
                .flatMap {
                    Observable.zip(ServiceHolder.bookService().getBookInfo(bookId),
                                               Observable.fromCallable {
                                                   val readingInfo = getOfflineReadInfo(bookId)
                                                   val totalTime = readingInfo.ttsTime + timeSpent
                                                   readingInfo.saveHoursTime(timeSpent, true)
                                                   readingInfo.ttsTime = if (totalTime < 0) 0 else totalTime
                                                   // The row is saved with the default chapter
                                                   // arguments, so it stores chapterUid -1. Unless
                                                   // hours holds more than one entry, the upload then
                                                   // goes to ReadBookNotInShelf.
                                                   readingInfo.inMyShelf = false
                                                   saveOfflineReadingInfo(readingInfo, bookId)
                                               }, Func2<Book, Unit, Observable<BooleanResult>> { book, _ ->
                        updateProgress(book, bookId, 0, -1, chapterProgress, -1, reviewId = reviewId, wordCount = wordCount)
                    }).compose(TransformerZipResult())
                    .doOnUnsubscribe {
                        ReportServiceManager.unLockOnTimeReportThread(bookId)
                    }
                }
    }

    /**
     * Never returns null: a missing cursor or a missing row both give a fresh default
     * OfflineReadingInfo.
     */
    fun getOfflineReadInfo(bookId: String): OfflineReadingInfo {
        readableDatabase.rawQuery(sqlQueryOfflineReading, arrayOf(bookId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                val result = OfflineReadingInfo()
                result.convertFrom(cursor)
                return result
            } else {
                return OfflineReadingInfo()
            }
        }
        return OfflineReadingInfo()
    }

    /**
     * Builds one of three body shapes from the row, fills the common fields, and signs the body.
     * Signing runs encryptSignature over the random, the timestamp and the payload, and the stream
     * emits the body once the signature has been set.
     */
    private fun generateBookReadPostBody(readingInfo: OfflineReadingInfo): Observable<BaseBookReadPostBody> {
        val bookId = readingInfo.bookId
        val chapterUid = readingInfo.chapterUid
        val chapterOffset = readingInfo.chapterOffset
        val progress = readingInfo.progress
        val currentProgress = readingInfo.currentProgress
        val summary = readingInfo.summary ?: ""
        val bookVersion = ServiceHolder.bookService().getBookCurrentVersion(bookId)
        val chapterIdx: Int = readingInfo.chapterIdx

        // chapterUid MIN_VALUE or -1 gives a body without chapter fields. A negative progress
        // gives a BookReadPostBody whose progress is left unset. Otherwise progress is copied as
        // well.
        val postBody: BaseBookReadPostBody = if (chapterUid == Integer.MIN_VALUE
                || chapterUid == -1) {
            BaseBookReadPostBody(bookId, bookVersion)
        } else if (progress < 0) {
            // 读进度上传逻辑区分点，已读进度不能存在负数，且后台没返回前，该进度是为负的，这里需要区分开添加并上传的两种数据格式
            BookReadPostBody(bookId, bookVersion).apply {
                this.chapterUid = chapterUid;
                this.chapterIdx = chapterIdx;
                this.chapterOffset = chapterOffset.toLong()
                this.appId = DeviceId.get(ModuleContext.app.context)
                this.installId = DeviceId.getInstallId()
                this.summary = summary
                this.currentProgress = currentProgress
            }
        } else {
            // 读进度上传
            BookReadPostBody(bookId, bookVersion).apply {
                this.chapterUid = chapterUid;
                this.chapterIdx = chapterIdx;
                this.chapterOffset = chapterOffset.toLong()
                this.appId = DeviceId.get(ModuleContext.app.context)
                this.installId = DeviceId.getInstallId()
                this.summary = summary
                this.progress = progress
                this.currentProgress = currentProgress
            }
        }
        // Fields shared by all three shapes. resendReadingInfo starts at 1, and updateProgress
        // resets it to 0 for live reports.
        postBody.deviceId = DeviceId.get(ModuleContext.app.context)
        postBody.ttsTime = readingInfo.ttsTime.toInt()
        postBody.readingTime = readingInfo.readingTime.toInt()
        postBody.resendReadingInfo = 1
        postBody.inMyShelf = readingInfo.inMyShelf
        postBody.isLecture = if (readingInfo.isLecture) {
            1
        } else {
            0
        }
        postBody.lectureTime = readingInfo.lectureTime.toInt()
        postBody.novelTime = readingInfo.novelTime.toInt()
        postBody.risk = readingInfo.risk
        // Seconds rather than milliseconds, and the same value enters the signed payload.
        postBody.timestamp = System.currentTimeMillis() / 1000
        postBody.random = mSecureRandom.nextInt(1000)
        postBody.recordCreateTimeZone = Hour.generateCurrentTimeZone()
        // Converts each stored JSON hour entry into an Hour, with a missing timeZone becoming an
        // empty string. A null hours list gives an empty list.
        postBody.hours = readingInfo.hours?.map {
            val hour = Hour()
            hour.startOfHour = it.getLongValue("startOfHour")
            hour.readingTime = it.getLongValue("readingTime")
            hour.ttsTime = it.getLongValue("ttsTime")
            hour.timeZone = it.getString("timeZone")?:""
            return@map hour
        } ?: listOf()


        val payload = generatePayLoad(postBody)
        // Signs random, timestamp and the payload with its trailing underscore removed.
        return encryptSignature(listOf(postBody.random.toString(), postBody.timestamp.toString(), payload.removeSuffix("_").toString())).map {
            postBody.signature = it
            postBody
        }
    }

    /**
     * super<AntiReplayAction> selects AntiReplayAction's implementation among the inherited
     * supertypes.
     */
    override fun getRandom(): Int {
        return super<AntiReplayAction>.getRandom()
    }

    override fun getAntiReplaySignature(token: String, timestamp: Long, random: Int): String {
        return super<AntiReplayAction>.getAntiReplaySignature(token, timestamp, random)
    }

    /**
     * Turns any error into an empty Observable, so the resend subscription completes quietly.
     */
    private class ResendOfflineReadingInfosErrorHandler<T> : Func1<Throwable, Observable<T>> {
        override fun call(throwable: Throwable): Observable<T> {
            return Observable.empty()
        }
    }

    /**
     * Forwards to impl unchanged, and the same holds for every annotated endpoint below.
     */
    @GET("/book/getProgress")
    override fun LoadProgress(@Query("bookId") bookId: String): Observable<ProgressResult> {
        return impl.LoadProgress(bookId)
    }

    /**
     * This overload has chapterProgress but no progress field. updateProgress uses it when the
     * body's progress is negative.
     */
    @JSONEncoded
    @POST("/book/read")
    override fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("lectureTextTime") lectureTextTime: Long, @JSONField("novalTime") novalTime: Int, @JSONField("appId") appId: String, @JSONField("installId") installId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("summary") summary: String, @JSONField("isLecture") isLecture: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("autoTime") autoTime: Int, @JSONField("isStoryFeed") isStoryFeed: Int, @JSONField("wordCount") wordCount: Int, @JSONField("curType") curType: String?, @JSONField("hours") hours: List<Hour>?, @JSONField("deviceId") deviceId: String?, @JSONField("risk") risk: Int?, @JSONField("recordCreateTimeZone") recordCreateTimeZone: String?): Observable<BooleanResult> {
        return impl.ReadBookInShelf(bookId, chapterUid, chapterIdx, reviewId, chapterOffset, chapterProgress, readingTime, ttsTime, lectureTime, lectureTextTime, novalTime, appId, installId, bookVersion, summary, isLecture, voiceType, timestamp, random, signature, autoTime, isStoryFeed, wordCount, curType, hours, deviceId, risk, recordCreateTimeZone)
    }

    /**
     * This overload adds progress and currentProgress. The reading-time key is written as
     * novalTime, as in the other read endpoints.
     */
    @JSONEncoded
    @POST("/book/read")
    override fun ReadBookInShelf(@JSONField("bookId") bookId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("reviewId") reviewId: String, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("lectureTextTime") lectureTextTime: Long, @JSONField("novalTime") novalTime: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("progress") progress: Int, @JSONField("appId") appId: String, @JSONField("installId") installId:String, @JSONField("bookVersion") bookVersion:Int, @JSONField("summary") summary:String, @JSONField("isLecture") isLecture:Int, @JSONField("voiceType") voiceType:Int, @JSONField("timestamp") timestamp:Long, @JSONField("random") random:Int, @JSONField("signature")  signature: String, @JSONField("autoTime")  autoTime: Int, @JSONField("isStoryFeed") isStoryFeed: Int, @JSONField("wordCount") wordCount: Int, @JSONField("curType") curType: String?, @JSONField("hours") hours: List<Hour>?, @JSONField("deviceId") deviceId: String?, @JSONField("risk") risk: Int?, @JSONField("recordCreateTimeZone") recordCreateTimeZone: String?, @JSONField("currentProgress") currentProgress: Int?): Observable<BooleanResult> {
        return impl.ReadBookInShelf(bookId, chapterUid, chapterIdx, reviewId, chapterOffset, readingTime, ttsTime, lectureTime, lectureTextTime, novalTime, chapterProgress, progress, appId, installId, bookVersion, summary, isLecture, voiceType, timestamp, random, signature, autoTime, isStoryFeed, wordCount, curType, hours, deviceId, risk, recordCreateTimeZone, currentProgress)
    }

    @JSONEncoded
    @POST("/book/read")
    override fun ReadBookMarkFinishReading(@JSONField("bookId") bookId: String, @JSONField("bookVersion") bookVersion: Int, @JSONField("finish") finish: Int, @JSONField("appId") appId: String, @JSONField("chapterUid") chapterUid: Int, @JSONField("chapterIdx") chapterIdx: Int, @JSONField("chapterOffset") chapterOffset: Int, @JSONField("summary") summary: String, @JSONField("progress") progress: Int, @JSONField("readingTime") readingTime: Int, @JSONField("isResendReadingInfo") isResendReadingInfo: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("curType") curType: String?): Observable<BookReadResult> {
        return impl.ReadBookMarkFinishReading(bookId, bookVersion, finish, appId, chapterUid, chapterIdx, chapterOffset, summary, progress, readingTime, isResendReadingInfo, timestamp, random, signature, curType)
    }

    @JSONEncoded
    @POST("/book/markstatus")
    override fun ReadBookMarkStatus(@JSONField("bookId") bookId: String, @JSONField("status") status: Int, @JSONField("finishInfo") finishInfo: Int, @JSONField("isCancel") isCancel: Int, @JSONField("auto") auto: Int): Observable<ReadStatus> {
        return impl.ReadBookMarkStatus(bookId, status, finishInfo, isCancel, auto)
    }

    @JSONEncoded
    @POST("/book/read")
    override fun ReadBookNotInShelf(@JSONField("bookId") bookId: String, @JSONField("reviewId") reviewId: String, @JSONField("readingTime") readingTime: Int, @JSONField("ttsTime") ttsTime: Int, @JSONField("lectureTime") lectureTime: Int, @JSONField("lectureTextTime") lectureTextTime: Long, @JSONField("novalTime") novalTime: Int, @JSONField("voiceType") voiceType: Int, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("autoTime") autoTime: Int, @JSONField("chapterProgress") chapterProgress: Int, @JSONField("wordCount") wordCount: Int, @JSONField("hours") hours: List<Hour>?, @JSONField("deviceId") deviceId: String?, @JSONField("risk") risk: Int?, @JSONField("appId") appId: String?, @JSONField("recordCreateTimeZone") recordCreateTimeZone: String?): Observable<BooleanResult> {
        return impl.ReadBookNotInShelf(bookId, reviewId, readingTime, ttsTime, lectureTime, lectureTextTime, novalTime, voiceType, timestamp, random, signature, autoTime, chapterProgress, wordCount, hours, deviceId, risk, appId, recordCreateTimeZone)
    }

    /**
     * recordCreateTimeZone is passed by updateProgress. resendOfflineReadingInfos calls without
     * it.
     */
    @JSONEncoded
    @POST("/book/batchUploadProgress")
    override fun batchUploadProgress(@JSONField("books") booksProgresses: List<BaseBookReadPostBody>, @JSONField("timestamp") timestamp: Long, @JSONField("random") random: Int, @JSONField("signature") signature: String, @JSONField("recordCreateTimeZone") recordCreateTimeZone: String?): Observable<BooleanResult> {
        return impl.batchUploadProgress(booksProgresses, timestamp, random, signature, recordCreateTimeZone)
    }

    @JSONEncoded
    @POST("/logReport")
    override fun logReportBookAction(@JSONField("bookId") bookId: String, @JSONField("action") action: String, @JSONField("source") from: String, @JSONField("bookType") bookType: Int): Observable<BooleanResult> {
        return impl.logReportBookAction(bookId, action, from, bookType)
    }

    @GET("/config")
    override fun syncEncryptParam(@Query("token") token: Int): Observable<EncryptParam> {
        return impl.syncEncryptParam(token)
    }

    companion object {
        /**
         * The token behind every anti-replay signature, shared by all instances. It is cleared
         * after error -2054 and refilled by syncEncryptParam.
         */
        private var READ_TROUBLE = ""

        /**
         * Caps a resend at the 10 most recently saved rows.
         */
        private val sqlQueryOfflineReadingInfos = "SELECT " + OfflineReadingInfo.getAllQueryFields() +
                " FROM OfflineReadingInfo ORDER BY OfflineReadingInfo.progressTime DESC  LIMIT 10"
        private val sqlQueryOfflineReading = "SELECT " + OfflineReadingInfo.getAllQueryFields() +
                " FROM OfflineReadingInfo WHERE OfflineReadingInfo.bookId = ?"

        /**
         * Yields at most one row: the newest type-1 record among the ids that replace #bookIdList.
         */
        private val sqlQueryLecturePlayRecordByBookId = "SELECT DISTINCT " + ReadRecord.getAllQueryFields() +
                " FROM ReadRecord WHERE ReadRecord.bookId IN #bookIdList  AND ReadRecord.type = 1 ORDER BY ReadRecord.time DESC LIMIT 1"

        val sqlDeleteReadRecord = "DELETE FROM ReadRecord WHERE ReadRecord.id = ?"


        /**
         * Retry settings passed to RetryWithDelay in every upload.
         */
        private const val MAX_RETRY = 1
        private const val RETRY_TIMEOUT = 100
        /**
         * Status values for the markstatus endpoint, and forceMarkFinishReading sends
         * MARK_FINISH_STATUS.
         */
        const val MARK_NONE_STATUS = 1
        const val MARK_READING_STATUS = 2
        const val MARK_READED_STATUS = 3
        const val MARK_FINISH_STATUS = 4

        /**
         * Hooks that other code in the module can replace, defaulting to a null record, false or
         * no-op.
         */
        internal var getLastRead: ((String) -> BookProgressInfo?) = { null }

        internal var timeChange: (() -> Boolean) = { false }

        internal var timeZoneUnUsualChanged: (() -> Boolean) = { false }

        internal var reportLock: (() -> Boolean) = { false }

        /**
         * Produces each body's signature from its random, timestamp and payload.
         */
        internal var encryptSignature: ((List<String>) -> Observable<String>) = { Observable.just("") }

        internal var logResendSize: ((Int, Int) -> Unit) = { _, _ -> }

        internal var logMayBlock: ((String) -> Unit) = { }

        internal var resendInterval: (() -> Long) = { 0L }

        internal var onMarkBookReadingSuccess: ((List<String>, Boolean) -> Unit) = { _, _ -> }

        internal var saveLastRead: ((String, BookProgressInfoWithReadingDataAndOtherType) -> Unit) = { _, _ -> }
    }

    /**
     * The page and save time read from the key-value store. getNewestPdfProgress compares them
     * with server progress.
     */
    class PdfLocalProgress(var currentPage: Int, var timeStamp: Long)
}
