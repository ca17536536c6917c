/*
 * Loads the text-to-speech paragraphs of one article. loadTtsContent returns stored texts that are
 * under 30 minutes old; otherwise getRemoteContent fetches the article info and HTML.
 * waitingForWebLoad, loadWithRetry and loadOnce then drive a web view container that runs a script
 * once the page finishes loading. The script's JSON array goes to parseTtsTexts, which adds a
 * title entry, can merge digits-only paragraphs, sorts by index and saves the list in the
 * background. A failed load falls back to stale stored texts or rethrows.
 */
package com.tencent.calvaza.ds.tts

import android.os.SystemClock
import android.text.TextUtils

import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.downloadClient
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpInfo
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.MpTTSText
import com.tencent.calvaza.ds.mp.MpTtsTexts
import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.ds.utils.catchAllErrorHandle
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.feature.FeatureMergeMpNumberTTS
import com.tencent.calvaza.module.webContent.MpContentRequest
import com.tencent.calvaza.util.DateUtil

import io.ktor.client.call.body
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpHeaders

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.decodeFromJsonElement

import moai.feature.Features

/**
 * Each instance loads content for one key; the task cache in the companion is shared by every
 * instance.
 */
class MpContentLoader(val key:MpTTSAudioKey) {

    companion object {
        private const val TAG = "MpContentLoader"

        /**
         * Keyed by the audio key; loadTtsContent runs every remote load through this cache in
         * loginStatusScope.
         */
        private val LOAD_CONTENT_TASK_CACHE = ReusedTaskCache<MpTTSAudioKey, List<MpTTSText>>("loadMpContentTaskCache", 0L)

        @JvmStatic
        fun parseTtsTexts(reviewId:String, json: String, mpInfo: MpInfo): List<MpTTSText> {
            val textArray = KotlinxSerializer.defaultJson.decodeFromString<JsonArray>(json)
            val texts = ArrayList<MpTTSText>(textArray.size + 1)
            // 强制第一个是标题
            val title = "${mpInfo.title} ${mpInfo.mpName} 发表于 ${DateUtil.getFormat_yyyyMd(Date(mpInfo.time * 1000))}"
            // This feature flag decides whether a digits-only paragraph is joined to the paragraph
            // after it.
            val mergeNumberTTS = Features.get<Boolean>(FeatureMergeMpNumberTTS::class.java)

            // The title uses index -1 and startPos 0, so it sorts ahead of paragraphs with
            // non-negative indexes. mpInfo.time is multiplied by 1000, so it is read as seconds.
            texts.add(MpTTSText(title, -1, 0))
            var i = 0
            // The do-while reads element 0 before it checks the array size.
            do {
                val item = KotlinxSerializer.defaultJson.decodeFromJsonElement<MpTTSText>(textArray[i])
                if(mergeNumberTTS && TextUtils.isDigitsOnly(item.text)) {
                    // 纯数字与下一段合并，并跳过下一段
                    val nextIndex = i + 1
                    val nextElement = textArray.getOrNull(nextIndex)
                    val next = nextElement?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<MpTTSText?>(it) }
                    if(next != null) {
                        // For example, "1" followed by "Intro" becomes "1Intro", keeping the index
                        // and startPos of "1". Setting i to nextIndex, plus the i++ below, skips
                        // the element that was merged in.
                        texts.add(MpTTSText(item.text + next.text, item.index, item.startPos + title.length))
                        i = nextIndex
                    } else {
                        // A digits-only last element has nothing to join, so it is kept alone.
                        texts.add(MpTTSText(item.text, item.index, item.startPos + title.length))
                    }
                } else {
                    // Positions are offset by the title's length, so startPos 5 with a
                    // 20-character title becomes 25.
                    texts.add(MpTTSText(item.text, item.index, item.startPos + title.length))
                }
                i++
            } while (i < textArray.size)
            // index 可能不是按序
            if(texts.size > 1) {
                // sortBy is stable, so paragraphs with equal indexes keep their parse order.
                texts.sortBy { it.index }
            }
            // The save runs in loginStatusScope and is not awaited, so the list is returned before
            // it is stored.
            loginStatusScope.launch(dispatcher.io) {
                MpService.saveMpTexts(reviewId, mpInfo, texts)
            }
            return texts
        }
    }

    /**
     * Set only after a remote load and web extraction succeed.
     */
    @Volatile
    private var hasLoad: Boolean = false

    /**
     * Bundles the page URL, the HTML or paid content, the paid flag, the fee and the article info
     * used later for the title.
     */
    internal class RemoteMpContent constructor(val url: String, val content: String, val isPaid: Boolean, val fee:Int, val mpInfo: MpInfo)
    private suspend fun getRemoteContent(): RemoteMpContent {
        val mpInfo = MpService.getMpInfo(key.reviewId)
        logger.debug(TAG, "loadContent: get mp info $mpInfo")
        /**
         * Without a document URL there is nothing to download or load, so this fails early.
         */
        if (mpInfo.docUrl.isBlank()) {
            throw DataSourceException(10007, "blank mp doc url")
        }
        val url = mpInfo.docUrl
        var fee = 0
        /**
         * When payType is 2, paid info is requested first. Non-empty paid content is returned
         * directly with isPaid true. Otherwise only the fee is kept, and the page is still
         * downloaded.
         */
        if(mpInfo.payType == 2) {
            // 尝试拿文章内容
            val mpInfoVo = MpService.getMpPaidInfo(url)
            if(mpInfoVo.isPaid && mpInfoVo.content.length > 0) {
                return RemoteMpContent(url, mpInfoVo.content, true, mpInfoVo.fee, mpInfo)
            } else {
                fee = mpInfoVo.fee
            }
        }
        val statement = downloadClient.prepareGet(url)
        val response = statement.execute()

        logger.debug(TAG, "getRemoteContent: last modified ${response.headers[HttpHeaders.LastModified]}")
        /**
         * The response body is read as a String, the HTML that loadTtsContent modifies.
         */
        return RemoteMpContent(url, response.body(), false, fee, mpInfo)
    }

    /**
     * Runs on the main dispatcher because it drives a web view container. A new container is
     * created for each call and recycled after loadWithRetry returns.
     */
    private suspend fun <T> waitingForWebLoad(url: String, content: String, script: String, block: (String) -> T) = withContext(dispatcher.main + catchAllErrorHandle) {

        val container = MpWebViewContainer("mpLoader")
        val r = loadWithRetry(container, key.reviewId, url, content, script, block)

        container.recycle()

        logger.debug(TAG, "waitingForWebLoad: recycle over $url")

        r
    }

    private suspend fun <T> CoroutineScope.loadWithRetry(
        container: MpWebViewContainer,
        reviewId: String,
        url: String,
        content: String,
        script: String,
        block: (String) -> T
    ): T {
        // The loop body runs once, so there are two attempts in total. The first failure is logged
        // and swallowed; the final call lets its error propagate. Both attempts share one
        // container, and each replaces onPageFinish.
        var i = 1
        while (i < 2) {
            try {
                return loadOnce(container, reviewId, url, content, script, block)
            } catch (e: Throwable) {
                logger.warn(TAG, "waitingForWebLoad: load failed ${i - 1} $url", e)
            }
            i++
        }
        return loadOnce(container, reviewId, url, content, script, block)
    }

    /**
     * Suspends until the script result is parsed, the 20-second timeout fires, or setup fails. The
     * isResumed flag lets only the first of these resume the continuation.
     */
    private suspend fun <T> CoroutineScope.loadOnce(
        container: MpWebViewContainer,
        reviewId: String,
        url: String,
        content: String,
        script: String,
        block: (String) -> T
    ): T = suspendCoroutine { continuation ->
        val isResumed = AtomicBoolean(false)

        // Created lazily and started only after loadMP, so the 20 seconds count from the load
        // request.
        val timeOutTask = dataSourceScope.launch(dispatcher.io, CoroutineStart.LAZY) {
            logger.debug(TAG, "waitingForWebLoad: timer start $url")
            delay(20000)
            logger.debug(TAG, "waitingForWebLoad: load overtime $url")
            if (isResumed.compareAndSet(false, true)) {
                continuation.resumeWithException(DataSourceException(10007, "over time"))
            }
        }
        var lastRunJsJob: Job? = null
        try {
            val startTimeClock = SystemClock.elapsedRealtime()
            container.onPageFinish = {
                try {
                    logger.debug(
                        TAG,
                        "waitingForWebLoad: onPageFinished ${getCost(startTimeClock)} $url"
                    )
                    container.runJs(script) {
                        // If the script callback fires again, any pending delivery is cancelled,
                        // so only the latest result is handed to block.
                        lastRunJsJob?.cancel()
                        lastRunJsJob = this@loadOnce.launch(dispatcher.io) {
                            // 结果为空时稍等再返回
                            val res = KotlinxSerializer.defaultJson.decodeFromString<JsonArray>(it)
                                .isEmpty()
                            // An empty array is still delivered, but only after 6 seconds. The
                            // timeout can still win if it fires during this wait.
                            if (res) {
                                delay(6000)
                            }
                            logger.debug(
                                TAG,
                                "waitingForWebLoad: onPageFinished js ret ${getCost(startTimeClock)} ${it.length} $url"
                            )
                            timeOutTask.cancel()
                            if (isResumed.compareAndSet(false, true)) {
                                // runCatching sends exceptions from block, such as JSON parse
                                // errors, to the caller as a failed resume.
                                continuation.resumeWith(runCatching {
                                    block(it)
                                })
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Catches errors thrown synchronously inside the page-finish handler, such as
                    // from runJs.
                    timeOutTask.cancel()
                    if (isResumed.compareAndSet(false, true)) {
                        continuation.resumeWithException(e)
                    }
                }
            }

            logger.debug(TAG, "waitingForWebLoad: start ${content.length} $url")
            container.loadMP(reviewId)

            timeOutTask.start() // 需要 cancel
        } catch (e: Throwable) {
            // Setup errors before or during loadMP cancel the timer so it cannot resume a second
            // time.
            timeOutTask.cancel()
            if (isResumed.compareAndSet(false, true)) {
                continuation.resumeWithException(e)
            }
        }
    }

    suspend fun loadTtsContent(): List<MpTTSText>? {
        // 缓存30分钟先返回，否则再重新拿
        val cache = MpService.getMpTexts(key.reviewId)
        val now = PlatformUtils.systemTimeInSecond()
        // The cache is fresh if it is under 1800 seconds old. For example, texts updated 1000
        // seconds ago are returned without any network or web view work.
        if (cache != null && now - cache.updateTime < 30 * 60) {
            logger.debug(TAG, "loadTtsContent: ${key.logStr()} load cache ${now - cache.updateTime}")
            return cache.texts
        }
        val start = SystemClock.elapsedRealtime()
        logger.debug(TAG, "loadContent: ${key.logStr()} start")
        // Runs getRemoteContent, HTML modification and web extraction as one task keyed by key.
        // The script call asks the page for its TTS text array.
        return LOAD_CONTENT_TASK_CACHE.execute(key, scope = loginStatusScope) {
            try {
                val remote = getRemoteContent()
                logger.debug(TAG, "loadContent: ${key.logStr()} res ${remote.content.length} ${remote.isPaid} ${getCost(start)}")
                val html = MpContentRequest.modifyMpContent(remote.content)
                val texts = waitingForWebLoad(remote.url, html, "getTTSText(0);") {
                    logger.debug(TAG, "loadContent: ${key.logStr()} get tts ret ${it.length} ${getCost(start)}")
                    parseTtsTexts(key.reviewId, it, remote.mpInfo)
                }
                hasLoad = true
                texts
            } catch (e:Throwable) {
                if((e as? DataSourceException)?.errorCode == 10029 && (e.cause as? DataSourceException)?.errorCode == -2533) {
                    // 无效书不支持生成听书
                    logger.warn(TAG, "loadContent: ${key.logStr()} failed, invalid book", e)
                    // This specific nested error pair yields a single placeholder entry instead of
                    // an exception.
                    SingleList.toSingleList(MpTTSText("此内容暂无法查看"))
                } else {
                    // Here cache can only be texts older than 30 minutes, since fresh ones
                    // returned earlier. Stale texts beat failing.
                    logger.warn(TAG, "loadContent: ${key.logStr()} failed, ${cache != null} ${getCost(start)}", e)
                    // 加载失败，有缓存就用缓存，否则算加载失败
                    cache?.texts ?: throw e
                }
            }
        }
    }
}
