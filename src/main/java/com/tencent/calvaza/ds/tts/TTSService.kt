/*
 * Keeps a user's text-to-speech settings (voice, speed, translation playback) in the LevelDB found
 * on the coroutine context or the login scope, and fetches audio, pronunciation URLs, segment info
 * and credentials through TTSRemoteService. Suspend methods run inside getResult with TAG and
 * their arguments. Blocking variants read loginStatusScopeNullable and fall back to defaults or
 * null when no one is logged in. The token and the voice list go through two SingleTaskCache
 * instances, and the token cache is also cleared from the audio path. Audio loading goes from
 * token, to remote request, to inline base64 data or a downloaded URL, and each stage's failure
 * becomes a TTSLoadException tagged with its own type.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.appVersion
import com.tencent.calvaza.ds.getResult
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.album.AlbumDomainService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.book.hasEpubType
import com.tencent.calvaza.ds.cache.SingleTaskCache
import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.error.errorCode
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedTTSPlayTranslationContentKey
import com.tencent.calvaza.ds.kv.BookRelatedTTSSpeedContentKey
import com.tencent.calvaza.ds.kv.BookRelatedTTSVoiceContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDBKey
import com.tencent.calvaza.ds.kv.GlobalTTSSpeedLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.GlobalTTSVoiceContentKey
import com.tencent.calvaza.ds.kv.GlobalTTSVoicesLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.ListTypeTTSSpeedContentKey
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.kv.writeBool
import com.tencent.calvaza.ds.kv.writeInt
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.remote.DownloadService
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.remote.url
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.atMost
import com.tencent.calvaza.ds.utils.decodeBase64
import com.tencent.calvaza.model.domain.Book

import java.util.concurrent.TimeUnit

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.delay
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement

object TTSService {
    private const val TAG = "TTSService"
    /**
     * Shared by getToken and by innerLoadAudio, which clears it when the server answers -13; built
     * with two hours in milliseconds.
     */
    private val syncTokenTaskCache = SingleTaskCache<String>(TimeUnit.HOURS.toMillis(2))
    private val syncVoicesTaskCache = SingleTaskCache<List<TTSVoice>>(TimeUnit.HOURS.toMillis(2))

    suspend fun getToken(): String = getResult(TAG, "getToken") {
        syncTokenTaskCache.execute {
            TTSRemoteService.getToken().token
        }
    }

    /**
     * With refresh false it reads only the locally stored response and falls back to defVoices
     * when the key is missing or its data is null. With refresh true it fetches remotely, stores
     * the raw response, and then maps it.
     */
    suspend fun getTTSVoice(refresh: Boolean): List<TTSVoice> = getResult(TAG, "getTTSVoice", refresh) {
        val localDB = coroutineContext.levelDb
        if (!refresh) {
            val data: ListDataResp? = localDB.getValue(GlobalTTSVoicesLevelDBLocalDataKey, null)?.let {
                KotlinxSerializer.defaultJson.decodeFromString<ListDataResp?>(it)
            }
            data?.data?.map {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
            } ?: defVoices
        } else {
            syncVoicesTaskCache.execute {
                val resp = TTSRemoteService.getVoices()
                localDB.put(GlobalTTSVoicesLevelDBLocalDataKey, KotlinxSerializer.defaultJson.encodeToString(resp))
                resp.data.map {
                    KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
                }
            }
        }
    }

    suspend fun getGlobalTTSVoice(): TTSVoice? = getResult(TAG, "getGlobalTTSVoice") {
        val localDB = coroutineContext.levelDb
        localDB.getValue(GlobalTTSVoiceContentKey, null)?.let {
            KotlinxSerializer.defaultJson.decodeFromString<TTSVoice?>(it)
        }
    }

    /**
     * Reads the same global key that blockingSetTTSVoice writes, and returns defVoices[0] when
     * logged out or when nothing is stored.
     */
    fun blockingGetTTSVoice(): TTSVoice {
        val localDB = loginStatusScopeNullable?.levelDb ?: return defVoices[0]
        val data: TTSVoice? = localDB.getValue(GlobalTTSVoiceContentKey, null)?.let {
            KotlinxSerializer.defaultJson.decodeFromString<TTSVoice?>(it)
        }
        return data ?: defVoices[0]
    }

    suspend fun setBookTTSVoice(bookId: String, voice: TTSVoice) = getResult(TAG, "setBookTTSVoice", bookId, voice) {
        val localDB = coroutineContext.levelDb
        localDB.put(BookRelatedTTSVoiceContentKey(bookId), KotlinxSerializer.defaultJson.encodeToString<TTSVoice>(voice))
    }

    suspend fun getBookTTSVoice(bookId: String): TTSVoice? = getResult(TAG, "getBookTTSVoice", bookId) {
        val localDB = coroutineContext.levelDb
        localDB.getValue(BookRelatedTTSVoiceContentKey(bookId), null)?.let {
            KotlinxSerializer.defaultJson.decodeFromString<TTSVoice?>(it)
        }
    }

    /**
     * Delegates to AlbumDomainService's getTTSSpeed extension on the context's LevelDB;
     * blockingGetTTSSpeed does the same on the login scope's LevelDB.
     */
    suspend fun getTTSSpeed(bookId: String?, mpListType: MpListType?): Pair<Int, Boolean> {
        return with(AlbumDomainService) { coroutineContext.levelDb.getTTSSpeed(bookId, mpListType) }
    }

    fun blockingGetTTSSpeed(bookId: String?, mpListType: MpListType?): Pair<Int, Boolean> {
        return with(AlbumDomainService) { loginStatusScope.levelDb.getTTSSpeed(bookId, mpListType) }
    }

    suspend fun setTTSSpeed(bookId: String?, mpListType: MpListType?, speed: Int) =
        getResult(TAG, "setTTSSpeed", bookId, mpListType, speed) {
            // Picks the key by precedence: list type first, then book, then global. For example,
            // passing both bookId "b1" and a list type writes only the list-type key.
            val key: DataSourceLevelDBKey = when {
                mpListType != null -> ListTypeTTSSpeedContentKey(mpListType)
                bookId != null -> BookRelatedTTSSpeedContentKey(bookId)
                else -> GlobalTTSSpeedLevelDBLocalDataKey
            }
            coroutineContext.levelDb.writeInt(key, speed)
        }

    /**
     * Deletes only the book-specific speed key; the global and list-type speeds stay as they are.
     */
    suspend fun cleanSpecificTTSSpeed(bookId: String) = getResult(TAG, "cleanSpecificTTSSpeed", bookId) {
        coroutineContext.levelDb.delete(BookRelatedTTSSpeedContentKey(bookId))
    }

    suspend fun cleanSpecificTTSSpeed(mpListType: MpListType) = getResult(TAG, "cleanSpecificTTSSpeed", mpListType) {
        coroutineContext.levelDb.delete(ListTypeTTSSpeedContentKey(mpListType))
    }

    fun blockingSetTTSVoice(voice: TTSVoice) = getResult(TAG, "blockingSetTTSVoice", voice) {
        // When logged out, the voice is silently not written.
        loginStatusScopeNullable?.let {
            it.levelDb.put(GlobalTTSVoiceContentKey,
                KotlinxSerializer.defaultJson.encodeToString<TTSVoice>(voice))
        }
        // Makes the block return Unit whatever put returns and whether or not the scope existed.
        Unit
    }

    /**
     * Returns null when logged out, otherwise the stored flag with false as default; unlike
     * isBookTTSPlayTranslation it does not check the book type.
     */
    fun blockingGetBookTTSPlayTranslation(bookId: String): Boolean? {
        val localDB = loginStatusScopeNullable?.levelDb ?: return null
        return localDB.getBoolValue(BookRelatedTTSPlayTranslationContentKey(bookId), false)
    }

    /**
     * Gives null for a null book or a book without an epub type, so callers can tell that the
     * setting does not apply apart from false.
     */
    suspend fun isBookTTSPlayTranslation(book: Book?): Boolean? = getResult(TAG, "isBookTTSPlayTranslation", book?.bookId) {
        if (book != null && book.hasEpubType) {
            val localDB = coroutineContext.levelDb
            localDB.getBoolValue(BookRelatedTTSPlayTranslationContentKey(book.bookId), false)
        } else {
            null
        }
    }

    suspend fun setBookTTSPlayTranslation(bookId: String, play: Boolean) =
        getResult(TAG, "setBookTTSPlayTranslation", bookId, play) {
            coroutineContext.levelDb.writeBool(BookRelatedTTSPlayTranslationContentKey(bookId), play)
        }

    suspend fun loadAudioFromNewServer(
        key: TTSAudioKey,
        voiceModel: String,
        text: String,
        serverDomain: String,
        isTrans: Boolean
    ): ByteArray = getResult(TAG, "loadAudioFromNewServer", key.logStr(), voiceModel, text, serverDomain, isTrans) {
        // Builds the request from the key, text and voice model, marks whether it is a
        // translation, and asks the server for a play URL.
        val resp = key.parseGetUrlReq(text, voiceModel)
            .updateTrans(isTrans)
            .let { TTSRemoteService.getPlayUrl(it) }
        logger.debug(TAG, "loadAudioFromNewServer: resp $resp")
        // An absolute http URL is used as is; a relative one is joined to serverDomain, or to the
        // fixed default host when serverDomain is empty.
        val realUrl = if (resp.playUrl.startsWith("http")) resp.playUrl else
            (if (serverDomain.isEmpty()) "service.placeholder.com" else serverDomain).url(resp.playUrl).toString()
        // two attempts, waiting 10ms before the second one
        val data = kotlin.runCatching {
            DownloadService.downloadAsBytes(realUrl)
        }.getOrElse {
            delay(10)
            kotlin.runCatching {
                DownloadService.downloadAsBytes(realUrl)
            }.getOrElse {
                logger.warn(TAG, "loadAudioFromNewServer: download failed $realUrl ${it.errorCode}")
                // After the second failure, the download error becomes a URL-type failure whose
                // message is the URL.
                throw TTSLoadException(TTSLoadFailedType.URL, it, realUrl)
            }
        }
        data
    }

    /**
     * voiceFormat is not among the logged arguments; needRetry keeps its default of true.
     */
    suspend fun loadAudio(bookId: String, chapterUid: Int, voiceModel: String, style: Int, text: String, voiceFormat: String): Pair<ByteArray, TTSFormat> =
        getResult(TAG, "loadAudio", bookId, chapterUid, voiceModel, style, text) {
            innerLoadAudio(bookId, chapterUid, voiceModel, style, text, voiceFormat)
        }

    /**
     * Not wrapped in getResult: it logs elapsed milliseconds on failure and rethrows the original
     * exception.
     */
    suspend fun loadTtsPronounce(bookId: String, sentence: String): String {
        logger.debug(TAG, "loadTtsPronounce: called ${if (loginStatusScopeNullable == null) "not login" else ""} ${arrayOf<Any?>().joinToString().atMost(600)}")
        val startTime = CurrentTime()
        try {
            val req = TTSGetPronouncePlayUrlReq(
                bookId = bookId,
                sentence = sentence,
            )
            val resp = TTSRemoteService.getPronouncePlayUrl(req)
            return resp.playUrl
        } catch (e: HearHttpException) {
            val error = e.error
            val costTime = CurrentTime().minus(startTime).millTime()
            logger.warn(TAG, "loadTtsPronounce: http req failed, $error cost $costTime, ${e.url}")
            throw e
        } catch (e: Throwable) {
            logger.warn(TAG, "loadTtsPronounce: run failed, cost ${CurrentTime().minus(startTime).millTime()}", e)
            throw e
        }
    }

    suspend fun getSegInfo(bookId: String, chapterUid: Int, chapterSyncKey: Long, version: Int): ChapterSeqInfoData =
        getResult(TAG, "getSegInfo", bookId, chapterUid, chapterSyncKey, version) {
            val resp = TTSRemoteService.getSegInfo(bookId, chapterUid, chapterSyncKey, version)
            logger.debug(TAG, "getSegInfo: $bookId-$chapterUid ${resp.chapterSyncKey} ${resp.data.size}")
            // offset is captured by the lazy sequence below. Each element's start is the sum of
            // the earlier lengths, e.g. lengths 3, 5, 2 give starts 0, 3, 8.
            var offset = 0
            // Because offset is never reset, this sequence gives correct starts only on its first
            // full iteration.
            val offsetList = resp.data.asSequence().map { segInfo ->
                val start = offset
                offset += segInfo.length
                start
            }
            if (resp.segVer != 1) {
                resp.data.asSequence().zip(offsetList)
            }
            // Pairs each segment with its start, expands it through SegInfoSequenceBuilder into
            // zero or more entries, and flattens them in segment order.
            val seqInfoList = resp.data.asSequence().zip(offsetList) { segInfo, start ->
                SegInfoSequenceBuilder(bookId, chapterUid)(segInfo, start)
            }.flatten().toList()
            ChapterSeqInfoData(resp.chapterSyncKey, seqInfoList, resp.titleHash, resp.segVer)
        }

    suspend fun getTTSCredential(bookId: String, chapterUid: Int, model: String, hashes: List<String>): TTSRemoteCredential =
        getResult(TAG, "getTTSCredential", bookId, chapterUid, model, hashes.size) {
            TTSRemoteService.getCredential(GetTTSCredentialReq(bookId = bookId, chapterUid = chapterUid, model = model, objectNames = hashes))
        }

    private suspend fun innerLoadAudio(bookId: String, chapterUid: Int, voiceModel: String, style: Int, text: String, voiceFormat: String, needRetry: Boolean = true): Pair<ByteArray, TTSFormat> {
        // Any token failure, including one from the cache, is reported as TOKEN so callers can
        // tell the stages apart.
        val token = runCatching {
            getToken()
        }.getOrElse {
            throw TTSLoadException(TTSLoadFailedType.TOKEN, it)
        }
        // Transport or parse failures of the audio request are AETTS_FAILED; a reply with a
        // nonzero ret is AETTS_WRONG instead.
        val resp = runCatching {
            TTSRemoteService.loadAudio(
                TTSAudioReq(
                    bookId,
                    chapterUid,
                    voiceModel,
                    style,
                    text,
                    token,
                    coroutineContext.vid,
                    appVersion,
                    1,
                    fromFormat(voiceFormat).v,
                )
            )
        }.getOrElse {
            throw TTSLoadException(TTSLoadFailedType.AETTS_FAILED, it)
        }
        val format = fromFormat(resp.format)
        logger.debug(TAG, "loadAudio: audio resp: ${resp.baseResponse} ${resp.url} ${resp.data?.length} $format")
        if (resp.baseResponse.ret != 0) {
            // -13: drop the cached token and retry once
            if (resp.baseResponse.ret == -13 && needRetry) {
                // Asks the token cache to clean with a six-minute value, so the recursive call's
                // getToken can fetch a new token.
                syncTokenTaskCache.cleanIfNotActiveAndOvertime(TimeUnit.MINUTES.toMillis(6))
                // Passing false caps the retry at one, so a second -13 throws AETTS_WRONG.
                return innerLoadAudio(bookId, chapterUid, voiceModel, style, text, voiceFormat, false)
            }
            throw TTSLoadException(TTSLoadFailedType.AETTS_WRONG, null, "${resp.baseResponse}")
        }

        val realUrl = resp.url
        // Without a URL the audio must come inline as base64; if data is null or does not decode,
        // it throws AETTS_WRONG.
        if (realUrl.isNullOrEmpty()) {
            resp.data?.decodeBase64()?.let {
                return it to format
            }
            throw TTSLoadException(TTSLoadFailedType.AETTS_WRONG, null, "no data and url")
        }
        // The download is retried once right away, without the 10 ms delay used in
        // loadAudioFromNewServer.
        val data = kotlin.runCatching {
            DownloadService.downloadAsBytes(realUrl)
        }.getOrElse {
            logger.warn("Basic", "retry: failed in time 0", it)
            kotlin.runCatching {
                DownloadService.downloadAsBytes(realUrl)
            }.getOrElse {
                throw TTSLoadException(TTSLoadFailedType.URL, it, realUrl)
            }
        }
        logger.debug(TAG, "loadAudio: download size: ${data.size}")
        return data to format
    }

    /**
     * Unknown or empty strings map to MP3; for example "wav" gives FORMAT_MP3.
     */
    fun fromFormat(format: String): TTSFormat {
        return when (format) {
            "mp3" -> TTSFormat.FORMAT_MP3
            "ogg" -> TTSFormat.FORMAT_OGG
            "opus" -> TTSFormat.FORMAT_OPUS
            else -> TTSFormat.FORMAT_MP3
        }
    }

    /**
     * Each code marks the stage that failed: token, audio request, bad reply, or download.
     */
    enum class TTSLoadFailedType(val code: Int) {
        TOKEN(2000), AETTS_FAILED(2001), AETTS_WRONG(2002), URL(2003)
    }

    /**
     * The message defaults to the cause's message, or to an empty string when there is no cause;
     * every instance carries DataSourceException code 20000.
     */
    class TTSLoadException(
        val type: TTSLoadFailedType,
        cause: Throwable?,
        message: String = cause?.message ?: ""
    ) : DataSourceException(20000, message, cause)

    /**
     * v is the number placed in TTSAudioReq, and fromFormat maps the response's format string back
     * to a constant.
     */
    enum class TTSFormat(val v: Int) {
        FORMAT_MP3(0), FORMAT_OGG(1), FORMAT_OPUS(2)
    }
}
