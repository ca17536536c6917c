/*
 * Keeps the local state for a book's alternate formats, translations, page counts and book info in
 * the per-login LevelDB store, and calls BookRemoteService to refresh that state. The format
 * switch works in two steps: the local show flag is flipped first, then the remote conversion
 * runs, and its outcome is recorded. A failed conversion writes a timestamp under a forbidden key,
 * and checkIsTransFormatForbidden then blocks retries for one day. Page-count syncs store their
 * results and push the book id into a small dropping channel, which consumers read through
 * getPageCountChannel. Methods named blocking* take their store from loginStatusScope instead of
 * the coroutine context.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.ds.appVersion
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.cache.SingleTaskCache
import com.tencent.calvaza.ds.collections.Singleton
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.getResult
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedPageCountDataContentKey
import com.tencent.calvaza.ds.kv.BookRelatedTTSTranslateLengthContentKey
import com.tencent.calvaza.ds.kv.BookRelatedTransForbiddenContentKey
import com.tencent.calvaza.ds.kv.BookTranslationReadyContentKey
import com.tencent.calvaza.ds.kv.GlobalNeedCleanReviewBookLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.GlobalShareHasClickEditLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.kv.writeBool
import com.tencent.calvaza.ds.kv.writeLong
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.utils.PlatformUtils
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object BookService {

    private const val MAX_MARK_READ_COUNT = 10

    private const val TAG = "BookService"

    /**
     * Polling pause between conversion requests. With TRANS_NOTIFY_CNT at 40 there are at most 39
     * pauses, so a poll can wait 39 × 15 = 585 seconds before it gives up.
     */
    private const val TRANS_NOTIFY_PERIOD_IN_SECOND = 15L

    private const val TRANS_NOTIFY_CNT = 40L

    /**
     * Used only by refreshHasOtherTypeBookInfo, so every refresh of the alternate-type book info
     * goes through this one cache instance.
     */
    private val refreshHasOtherTypeBookInfoTaskCache = SingleTaskCache<Unit>(2000L)

    private val transNotifyTaskCache = ReusedTaskCache<String, Unit>("transNotifyTaskCache", 5000L)

    /**
     * Keyed by the whole PageCountReq, so two syncs are given the same key only when every field
     * matches: book, version, layout, vid and the isSameLocal flag.
     */
    private val syncCountTaskCache = ReusedTaskCache<PageCountReq, Boolean>("syncCountTaskCache", 30000L)

    /**
     * Capacity 5 with DROP_OLDEST means trySend never suspends or fails for lack of room. If a
     * sixth book id arrives before anyone reads, the oldest queued id is discarded.
     */
    val innerPageCountChannel: Channel<String> = Channel(5, BufferOverflow.DROP_OLDEST)

    /**
     * Read-only view of the same channel, handed out by getPageCountChannel so callers can receive
     * but not send.
     */
    private val pageCountChannel: ReceiveChannel<String> = innerPageCountChannel

    /**
     * Reads the failure timestamp stored by innerTransFormat under the same bookId/transType key,
     * and reports forbidden only while less than one day has passed.
     */
    private suspend fun checkIsTransFormatForbidden(bookId: String, transType: String): Boolean {
        val record = coroutineContext.getLevelDb().getLongValue(BookRelatedTransForbiddenContentKey(bookId, transType))
        if (record != null) {
            val curTime = PlatformUtils.systemTime()
            // Example: a failure recorded at time T blocks until T + 86,400,000 ms. At exactly
            // that moment the difference is no longer less than one day, so this returns false.
            if (curTime - record < TimeUnit.DAYS.toMillis(1L)) { // 半自动降级法 书籍当天只要失败一次，就不会在进行尝试
                logger.warn(TAG, "checkIsTransFormatForbidden: this book already forbidden $bookId $transType $record $curTime")
                return true
            } else {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Runs the remote format conversion and returns null when no final record is obtained. When
     * the result is marked forbidden, it also stamps the current time so later switches are
     * refused for a day.
     */
    suspend fun innerTransFormat(bookId: String, type: BookOtherType, record: BookTransRecord, originType: String, pollPdf2Epub: Boolean): BookTransRecord? {
        val localDB = coroutineContext.getLevelDb()
        // If the alternate type is currently shown, the switch goes back to the origin format, so
        // the origin type is the conversion target and the forbidden key. Otherwise the alternate
        // type is.
        val key = if (type.showType) originType else type.type
        val forbidden = BookRelatedTransForbiddenContentKey(bookId, key)

        var result: BookTransRecord? = null
        if (!pollPdf2Epub) {
            // Single request with no polling. Its result is returned whatever its transStatus is.
            result = BookRemoteService.transFormat(bookId, key, record, TranslateMode.NONE_TRANSLATE, false, false)
        } else {
            // poll until the conversion succeeds or fails, giving up after TRANS_NOTIFY_CNT attempts
            for (i in 1..TRANS_NOTIFY_CNT) {
                result = BookRemoteService.transFormat(
                    bookId,
                    key,
                    record,
                    TranslateMode.NONE_TRANSLATE,
                    false,
                    true
                )
                // Only "succ" and "fail" end the loop early. Any other status means the conversion
                // is still running.
                if (result.transStatus == "succ" || result.transStatus == "fail")
                    break;
                // The last attempt still had no final status, so the poll is abandoned and null is
                // returned without writing a forbidden stamp.
                if (i == TRANS_NOTIFY_CNT) {
                    result = null
                    break
                }
                delay(TRANS_NOTIFY_PERIOD_IN_SECOND * 1000);
            }
        }
        logger.debug(TAG, "innerTransFormat: get result ${bookId} ${key} ${record}, ${result}")

        // The forbidden stamp is written only for a non-null result that the server marked
        // forbidden, never for a timed-out poll.
        if (result != null) {
            if (result.forbidden) { // 失败则记录行为
                localDB.writeLong(forbidden, PlatformUtils.systemTime())
            }
            return result
        }
        return null
    }

    /**
     * Uses the non-nullable login scope, so it reads only the share-edit flag of the current
     * login. An unset flag counts as false.
     */
    fun blockingGetIsShareEditHasClick(): Boolean {
        return loginStatusScope.getLevelDb().getBoolValue(GlobalShareHasClickEditLevelDBLocalDataKey, false)
    }

    /**
     * Returns an empty list both when no login scope exists and when nothing is stored for the
     * book.
     */
    fun blockingGetOtherTypes(bookId: String): List<BookOtherType> {
        loginStatusScopeNullable?.let {
            val otherTypes = with(BookDomainService) { it.getLevelDb().getOtherTypes(bookId) }
            otherTypes?.let {
                return it
            }
        }
        return emptyList()
    }

    /**
     * Null when there is no login scope or no shown type is stored.
     */
    fun blockingGetShowOtherType(bookId: String): BookOtherType? {
        return loginStatusScopeNullable?.let {
            with(BookDomainService) { it.getLevelDb().getShowOtherType(bookId) }
        }
    }

    fun blockingGetTargetOtherType(bookId: String): BookOtherType? {
        return getResult(TAG, "blockingGetTargetOtherType", bookId) {
            loginStatusScopeNullable?.let {
                with(BookDomainService) { it.getLevelDb().getTargetOtherType(bookId) }
            }
        }
    }

    fun blockingIsBookAlreadyTranslated(bookId: String): Boolean {
        return getResult(TAG, "blockingIsBookAlreadyTranslated", bookId) {
            loginStatusScope.getLevelDb().getBoolValue(BookTranslationReadyContentKey(bookId), false)
        }
    }

    /**
     * Returns false without writing when there is no login scope. The json string is handed to
     * upsertOtherTypes unchanged, including null.
     */
    fun blockingSaveOtherTypes(bookId: String, json: String?): Boolean {
        return getResult(TAG, "blockingSaveShowOtherTypes", bookId, json) {
            loginStatusScopeNullable?.getLevelDb()?.let {
                with(BookDomainService) { it.upsertOtherTypes(bookId, json) }
                true
            } ?: false
        }
    }

    /**
     * Flips the stored show flag synchronously before returning, so the UI sees the new state at
     * once. The Deferred then runs the conversion in loginStatusScope.
     */
    fun blockingSwitchShowOtherTypeAndSyncAsync(bookId: String, type: BookOtherType, record: BookTransRecord, originType: String): Deferred<BookTransRecord?> {
        return getResult(TAG, "blockingSwitchShowOtherTypeAndSyncAsync", bookId, type, record) {
            with(BookDomainService) { loginStatusScope.getLevelDb().updateTypeShow(bookId, type.type, !type.showType, originType) }
            loginStatusScope.async {
                // Uses the same key choice as innerTransFormat, so the check reads the stamp that
                // a failed conversion of this direction wrote.
                if (checkIsTransFormatForbidden(bookId, if (type.showType) originType else type.type)) {
                    null
                } else {
                    // pollPdf2Epub is false, so this is one request. switchShowOtherType writes
                    // the same show flag again after the request finishes.
                    switchShowOtherType(bookId, type, record, originType, false)
                }
            }
        }
    }

    /**
     * Returns null when no length is stored for this chapter. Otherwise it decodes the JSON
     * written by setChapterTranslateContentLength.
     */
    suspend fun getChapterTranslateContentLength(bookId: String, chapterUid: Int): ChapterTranslateContentLength? {
        return getResult(TAG, "getChapterTranslateContentLength") {
            coroutineContext.getLevelDb()
                .getValue(BookRelatedTTSTranslateLengthContentKey(bookId, chapterUid), null)
                ?.let { KotlinxSerializer.defaultJson.decodeFromString<ChapterTranslateContentLength?>(it) }
        }
    }

    suspend fun getEpubOtherType(bookId: String): BookOtherType? {
        return getResult(TAG, "getEpubOtherType", bookId) {
            with(BookDomainService) { coroutineContext.getLevelDb().getEpubOtherType(bookId) }
        }
    }

    /**
     * Returns the stored page counts only when they were computed for this exact book version and
     * typeset setting. Any mismatch returns null, so stale counts are never used.
     */
    suspend fun getLocalPageCount(bookId: String, bookVersion: Long, setting: TypesetSetting): Map<Int, Int>? {
        val localDB = coroutineContext.getLevelDb()
        val localPageCountKey = BookRelatedPageCountDataContentKey(bookId)
        val localPageCountData = localDB.getValue(localPageCountKey, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromString<PageCountLocalData?>(it) }
        return if (localPageCountData == null || localPageCountData.bookVersion != bookVersion || localPageCountData.setting != setting) {
            null
        } else {
            // Maps chapter uid to page count. If a uid appears twice, associate keeps the later
            // entry.
            localPageCountData.data.associate { it.uid to it.pages }
        }
    }

    /**
     * Reads the cached info first and goes to the network only on a miss.
     */
    suspend fun getOrSyncBookInfo(bookId: String): JsonObject? {
        return getResult(TAG, "getOrSyncBookInfo", bookId) {
            LevelJsonType.jsonTypeBookInfo.select(bookId)?.let {
                // A non-local return from getOrSyncBookInfo, which is allowed only because
                // getResult is an inline function.
                return it
            }
            return syncBookInfo(bookId)
        }
    }

    suspend fun getOtherTypes(bookId: String): List<BookOtherType> {
        return getResult(TAG, "getOtherTypes", bookId) {
            with(BookDomainService) { coroutineContext.getLevelDb().getOtherTypes(bookId) } ?: emptyList()
        }
    }

    /**
     * Consumers receive book ids whose page counts changed. Ids may be lost if more than five pile
     * up unread.
     */
    fun getPageCountChannel(): ReceiveChannel<String> {
        return pageCountChannel
    }

    suspend fun getShowOtherType(bookId: String): BookOtherType? {
        return getResult(TAG, "getShowOtherType", bookId) {
            with(BookDomainService) { coroutineContext.getLevelDb().getShowOtherType(bookId) }
        }
    }

    suspend fun getTargetOtherType(bookId: String): BookOtherType? {
        return getResult(TAG, "getTargetOtherType", bookId) {
            with(BookDomainService) { coroutineContext.getLevelDb().getTargetOtherType(bookId) }
        }
    }

    suspend fun getToCleanReviewBookList(): ToCleanBooks? {
        return coroutineContext.getLevelDb()
            .getValue(GlobalNeedCleanReviewBookLevelDBLocalDataKey, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromString<ToCleanBooks?>(it) }
    }

    suspend fun isBookAlreadyTranslated(bookId: String): Boolean {
        return getResult(TAG, "isBookAlreadyTranslated", bookId) {
            coroutineContext.getLevelDb().getBoolValue(BookTranslationReadyContentKey(bookId), false)
        }
    }

    /**
     * Takes the store from the caller's context before switching to dsMainDispatcher, then passes
     * it explicitly.
     */
    suspend fun markHasOtherTypeBookRead(bookId: String) {
        getResult<Unit>(TAG, "markHasOtherTypeBookRead", bookId) {
            val levelDb = coroutineContext.getLevelDb()
            withContext(PlatformUtils.dsMainDispatcher) {
                // The qualified name targets the package-level function of the same name rather
                // than this member.
                com.tencent.calvaza.ds.book.markHasOtherTypeBookRead(levelDb, bookId)
            }
        }
    }

    suspend fun refreshHasOtherTypeBookInfo() {
        getResult<Unit>(TAG, "refreshHasOtherTypeBookInfo") {
            refreshHasOtherTypeBookInfoTaskCache.execute {
                refreshHasOtherTypeBookInfoBlock()
            }
        }
    }

    /**
     * Stored as JSON under a per-chapter key. getChapterTranslateContentLength decodes it back.
     */
    suspend fun setChapterTranslateContentLength(bookId: String, chapterUid: Int, length: ChapterTranslateContentLength) {
        getResult<Unit>(TAG, "setChapterTranslateContentLength", bookId, chapterUid, length) {
            coroutineContext.getLevelDb().put(
                BookRelatedTTSTranslateLengthContentKey(bookId, chapterUid),
                KotlinxSerializer.defaultJson.encodeToString(length)
            )
        }
    }

    suspend fun setShareEditHasClick() {
        coroutineContext.getLevelDb().writeBool(GlobalShareHasClickEditLevelDBLocalDataKey, true)
    }

    /**
     * Conversion errors are logged and turned into null instead of being thrown. The show flag
     * below is still written, so the local toggle stands even when the conversion fails.
     */
    suspend fun switchShowOtherType(bookId: String, type: BookOtherType, record: BookTransRecord, originType: String, pollPdf2Epub: Boolean): BookTransRecord? {
        return getResult(TAG, "switchShowOtherType", bookId, type, record) {
            val result = try {
                innerTransFormat(bookId, type, record, originType, pollPdf2Epub)
            } catch (t: Throwable) {
                logger.warn(TAG, "switchShowOtherType: trans format failed $bookId", t)
                null
            }
            with(BookDomainService) { coroutineContext.getLevelDb().updateTypeShow(bookId, type.type, !type.showType, originType) }
            result
        }
    }

    /**
     * The second argument to getChapterInfoList is always 0. The response can cover several books,
     * so only the entry for this bookId is used, and an empty list comes back when it is absent.
     */
    suspend fun syncBookChapterList(bookId: String): List<JsonObject> {
        return getResult(TAG, "getBookChapterList", bookId) {
            val resp = BookRemoteService.getChapterInfoList(bookId, 0L)
            val data = resp.data.firstOrNull { it.bookId == bookId }
            if (data == null) {
                logger.warn(TAG, "getBookChapterList: no book in resp $bookId")
                emptyList()
            } else {
                data.updated
            }
        }
    }

    /**
     * Stores the fresh response in the local book-info table before returning it, so a later
     * getOrSyncBookInfo finds it locally.
     */
    suspend fun syncBookInfo(bookId: String): JsonObject {
        return getResult(TAG, "syncBookInfo", bookId) {
            val resp = BookRemoteService.getBookInfo(bookId)
            logger.info(TAG, "syncBookInfo: $bookId resp=$resp")
            LevelJsonType.jsonTypeBookInfo.upsert(bookId, resp)
            Singleton.toSingleton(bookId)
            return resp
        }
    }

    /**
     * An empty list makes no request, and one id uses the single-book path. Larger lists use one
     * batch request and store each returned book under the id decoded from its own JSON.
     */
    suspend fun syncBookInfoBatch(bookIds: List<String>) {
        getResult<Unit>(TAG, "syncBookInfoBatch", bookIds) {
            if (bookIds.isEmpty()) {
                return@getResult
            }
            if (bookIds.size == 1) {
                syncBookInfo(bookIds.first())
                return@getResult
            }
            val resp = BookRemoteService.getBookInfoList(bookIds)
            val cache = coroutineContext.getLevelDb()
            resp.data.map {
                val id = KotlinxSerializer.defaultJson.decodeFromJsonElement<BookId>(it)
                LevelJsonType.jsonTypeBookInfo.upsert(id.bookId, it, cache)
                id.bookId
            }.toSet()
        }
    }

    /**
     * Returns true once the server counts are stored. isSameLocal tells the server whether the
     * local copy already matches this version and setting.
     */
    suspend fun syncPageCount(bookId: String, bookVersion: Long, setting: TypesetSetting): Boolean {
        return getResult(TAG, "syncPageCount", bookId, bookVersion, setting) {
            val localPageCountDataKey = BookRelatedPageCountDataContentKey(bookId)
            val localDB = coroutineContext.getLevelDb()
            val localPageCountData = localDB.getValue(localPageCountDataKey, null)
                ?.let { KotlinxSerializer.defaultJson.decodeFromString<PageCountLocalData?>(it) }

            // whether the stored page counts already match this book version and typeset setting
            val isSameLocal = localPageCountData != null && localPageCountData.bookVersion == bookVersion && localPageCountData.setting == setting

            val req = PageCountReq(
                bookId,
                bookVersion.toString(),
                "all",
                1,
                appVersion,
                "native",
                coroutineContext.vid,
                setting.width,
                setting.height,
                false,
                setting.fontName,
                setting.fontSize,
                setting.lineHeight,
                setting.indentFirstLine,
                setting.fontScale,
                isSameLocal,
                ""
            )
            // Runs in loginStatusScope through the cache, so the fetch and write belong to the
            // login scope rather than to the calling coroutine.
            syncCountTaskCache.execute(req, loginStatusScope) { request ->
                val resp = BookRemoteService.getPageCount(request)
                localDB.put(
                    localPageCountDataKey,
                    KotlinxSerializer.defaultJson.encodeToString(PageCountLocalData(bookVersion, setting, resp.data))
                )
                // Consumers are notified only when the local data was missing or stale, since a
                // matching copy did not change their view.
                if (!isSameLocal) {
                    innerPageCountChannel.trySend(request.bookId)
                }
                true
            }
        }
    }

    /**
     * Picks the translation type from the mode and direction, asks the server with a 5-second
     * limit, and records a forbidden stamp, a ready flag and the translate status according to the
     * outcome.
     */
    suspend fun transTranslateFormat(bookId: String, open: Boolean, isPolling: Boolean, record: BookTransRecord?, translateMode: TranslateMode): BookTransRecord? {
        return getResult(TAG, "transTranslateFormat", bookId, open, isPolling, record) {
            val localDB = coroutineContext.getLevelDb()

            // Example: a foreign-language mode with open = true requests "epubTranslate", and with
            // open = false it requests "epub". Other modes request "simplified" or "traditional".
            val key = if (translateMode.isForeignTranslate) {
                if (open) "epubTranslate"
                else "epub"
            } else {
                if (open) "simplified"
                else "traditional"
            }

            val status = if (!translateMode.isForeignTranslate) {
                open.traditionalTranslateStatue
            } else {
                open.foreignTranslateStatus
            }

            // A timeout also lands in the catch block, because the exception withTimeout throws is
            // a Throwable.
            val (result, transRecord) = try {
                withTimeout(5000L) {
                    transTranslateFormatBlock(
                        transRecord = record,
                        bookId = bookId,
                        transType = key,
                        translateMode = translateMode,
                        isPolling = isPolling)
                }
            } catch (t: Throwable) {
                logger.warn(TAG, "transTranslateFormat: req failed $bookId $open", t)
                // Even on failure the status is written, so the stored translate state follows the
                // requested direction.
                with(BookDomainService) { localDB.updateTranslateStatus(bookId, "epub", status, translateMode) }
                return@getResult null
            }
            logger.debug(TAG, "transTranslateFormat: get result $bookId $open $record $isPolling, $result")
            // The stamp always goes under the "epubTranslate" key, whatever the mode. The early
            // return skips the status update below.
            if (open && result.forbidden) { // 失败则记录行为
                localDB.writeLong(BookRelatedTransForbiddenContentKey(bookId, "epubTranslate"), PlatformUtils.systemTime())
                return transRecord
            }

            // The book is flagged as translated only after a successful poll that opened a foreign
            // translation. blockingIsBookAlreadyTranslated and isBookAlreadyTranslated read this
            // flag.
            if (isPolling && open && result.succ && translateMode.isForeignTranslate) {
                localDB.writeBool(
                    BookTranslationReadyContentKey(bookId),
                    true
                )
            }

            with(BookDomainService) { localDB.updateTranslateStatus(bookId,
                "epub",
                status,
                translateMode) }
            transRecord
        }
    }

    /**
     * Replaces any stored list with these book ids and the current time, and returns the same
     * object it stored.
     */
    suspend fun updateToCleanReviewBookList(books: List<Int>): ToCleanBooks {
        val instance = ToCleanBooks(books, PlatformUtils.systemTime())
        coroutineContext.getLevelDb().put(
            GlobalNeedCleanReviewBookLevelDBLocalDataKey,
            KotlinxSerializer.defaultJson.encodeToString(instance)
        )
        return instance
    }
}
