/*
 * Tracks how long each TTS bag plays and whether it was voiced online or offline, then batches
 * those records for reporting. onStart and onStartWithError open a record per bag, and starting
 * the next bag or a Stop closes the previous record and pushes it with its measured duration onto
 * a channel. A single coroutine on the main dispatcher drains that channel into an in-memory list,
 * which is merged with compress and cleared once the collected duration passes 30 s or the player
 * has stopped. Timing comes from setPlayState: Playing stamps a start time, and Idle, Paused or
 * Stop fold the elapsed span into the running totals.
 */
package com.tencent.calvaza.ds.tts

import android.os.SystemClock
import com.alibaba.fastjson.JSONException
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.network.ParseStateNetworkChangedWatcher
import com.tencent.calvaza.ds.remote.NetworkState
import com.tencent.calvaza.ds.utils.compress
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.util.DevRuntimeException
import java.io.IOException
import java.net.ConnectException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import moai.core.utilities.appstate.AppStatuses
import retrofit2.HttpException

object TTSPlayStatusReporter {
    private val TAG = TTSPlayStatusReporter::class.java.simpleName
    /**
     * Threshold in milliseconds (30000); a batch is flushed only when the summed durations exceed
     * it.
     */
    private val MIN_REPORT_DURATION = TimeUnit.SECONDS.toMillis(30)
    /**
     * Reset value for playingDuration, swapped in each time a record is closed.
     */
    private val DEF_PLAY_DURATION = 0L to 0L

    /**
     * The record for the bag now playing; getAndSet hands back the one it replaces so each record
     * is reported exactly once.
     */
    private val playingReport = AtomicReference<PlayingBagRecord?>(null)
    /**
     * Capacity 30; when full, send suspends only the launched coroutine, not the caller of onStart
     * or setPlayState.
     */
    private val reportChannel = Channel<Pair<PlayingBagRecord, Long>>(30)
    /**
     * Only touched by executeReport and compressReportsAndSend, which run solely inside the
     * channel-draining coroutine, so no locking is used.
     */
    private val reports = ArrayList<Pair<PlayingBagRecord, Long>>()
    private val watcher = ParseStateNetworkChangedWatcher()

    /**
     * SystemClock.elapsedRealtime() when playback last started or resumed; 0 means not playing.
     */
    private val playingStartTime = AtomicLong(0)

    /** front - proxy duration, rear - offline duration */
    private val playingDuration = AtomicReference<Pair<Long, Long>>(DEF_PLAY_DURATION)

    /**
     * Written by setPlayState and read later in executeReport on the main dispatcher, so a Stop
     * set before a queued report is processed flushes the whole batch.
     */
    @Volatile
    private var curState: AudioPlayState = AudioPlayState.Idle
    init {
        // Consumes reports one at a time in send order for the lifetime of the object.
        dataSourceScope.launch(Dispatchers.Main) {
            for (b in reportChannel) {
                executeReport(b)
            }
        }
    }

    fun onStart(bag : TTSBag, offlineCause: OfflineCause, voice: TTSVoice, msg : String? = null) {
        TTSAudioLoadService.ttsLogger.info(TAG, "onStart: ${bag.utteranceId} $offlineCause, $msg")
        // Binds the watcher before the record is built so the networkState captured below is
        // current.
        watcher.bind()

        // Opening a new record closes the previous one; the foreground flag is sampled now, at bag
        // start.
        recordPlayDuration(PlayingBagRecord(bag, offlineCause, msg, watcher.networkState, voice.model,
            !AppStatuses.isAppOnBackGround()))
    }

    private fun recordPlayDuration(next: PlayingBagRecord?) {
        // Nothing is reported when no record was open, such as the first bag after a Stop.
        playingReport.getAndSet(next)?.let { replaced ->
            refreshPlayingDuration(false)

            val duration = playingDuration.getAndSet(DEF_PLAY_DURATION)
            // Online records take the accumulated first value, offline ones the most recent
            // segment. Example: Playing at 1000, Paused at 3000 gives (2000, 2000); resumed at
            // 4000 and next bag at 6000 gives (4000, 2000), so an online bag reports 4000 and an
            // offline one 2000.
            val offlineDuration = if (replaced.isOffline) duration.second else duration.first
            dataSourceScope.launch {
                reportChannel.send(replaced to offlineDuration)
            }
        }
    }

    private fun refreshPlayingDuration(stop : Boolean) {
        val elapsedRealtime = SystemClock.elapsedRealtime()

        // Compare-and-set loop: if another thread changes the start time between get and set, it
        // retries with the fresh value.
        while (true) {
            val startTime = playingStartTime.get()

            if (startTime == 0L) break // not playing

            // With stop the timer is cleared to 0; otherwise a new segment begins at the same
            // instant so no time is counted twice.
            if (playingStartTime.compareAndSet(startTime, if (stop) 0 else elapsedRealtime)) {
                val duration = elapsedRealtime - startTime
                // First accumulates every segment since the last reset; second is replaced by this
                // segment alone.
                val updated = playingDuration.updateAndGet { (proxy, _) ->
                    proxy + duration to duration
                }
                TTSAudioLoadService.ttsLogger.debug(TAG, "refreshPlayingDuration: $stop $startTime ${updated.first} - ${updated.second}")
                break
            }
        }
    }

    private fun executeReport(b: Pair<PlayingBagRecord, Long>) {
        val lastRecord = reports.lastOrNull()

        // True only when a previous entry exists and has the same offline status as this one.
        val preEqualI = lastRecord != null
                && lastRecord.first.isOffline == b.first.isOffline

        // The first offline record after an online one, or in an empty batch, is kept with
        // duration 0 and skips the flush check.
        if (preEqualI.not() && b.first.isOffline) {
            TTSAudioLoadService.ttsLogger.info(TAG, "executeReport: offline status changed")
            reports += b.first to 0L
            return
        }

        reports += b
        // Total of all batched durations, e.g. three online bags of 12000 ms give 36000, above the
        // 30000 threshold, so the batch is flushed.
        val td = reports.sumOf { it.second }

        TTSAudioLoadService.ttsLogger.info(TAG, "executeReport: reports size collect " +
                "s=${reports.size} td=$td d=${b.second} ${b.first.bag.utteranceId}")

        when {
            curState == AudioPlayState.Stop -> {
                TTSAudioLoadService.ttsLogger.info(TAG, "executeReport: player stop, send all reports")
                compressReportsAndSend()
            }
            td > MIN_REPORT_DURATION -> {
                compressReportsAndSend()
            }
        }
    }

    private fun compressReportsAndSend() {
        TTSAudioLoadService.ttsLogger.info(
            TAG, "compressReportsAndSend: "
                    + "${reports.size} $curState")

        // Neighbouring reports are folded pairwise; the merge lambda returns a combined report or
        // null.
        reports.asSequence()
            .map {
                PlayingBagReport(it.first, it.second)
            }
            .compress { front, next ->
                when {
                    // Reports with different causes are not combined unless the later one is
                    // NOT_PRELOAD.
                    front.offlineCause != next.offlineCause
                            && next.offlineCause != OfflineCause.NOT_PRELOAD -> null
                    // Online front: counts and durations are summed, and book, chapter and model
                    // survive only when both sides agree, else they become empty strings;
                    // foreground is true if either side was.
                    front.isOffline.not() ->
                        PlayingBagReport(
                            false,
                            front.offlineCause,
                            front.textCount + next.textCount,
                            front.bagCount + next.bagCount,
                            front.ssmlCount + next.ssmlCount,
                            front.playingDuration + next.playingDuration,
                            front.networkState,
                            if (front.bookId == next.bookId) front.bookId else "",
                            if (front.chapterUid == next.chapterUid) front.chapterUid else "",
                            front.style,
                            if (front.modelName == next.modelName) front.modelName else "",
                            front.msg,
                            isForeground = front.isForeground or next.isForeground
                        )
                    // Offline front: combined only when book, chapter, style and model all match;
                    // foreground is true only if both sides were.
                    front.bookId == next.bookId
                            && front.chapterUid == next.chapterUid
                            && front.style == next.style
                            && front.modelName == next.modelName ->
                        PlayingBagReport(
                            true,
                            front.offlineCause,
                            front.textCount + next.textCount,
                            front.bagCount + next.bagCount,
                            front.ssmlCount + next.ssmlCount,
                            front.playingDuration + next.playingDuration,
                            front.networkState,
                            front.bookId,
                            front.chapterUid,
                            front.style,
                            front.modelName,
                            front.msg,
                            isForeground = front.isForeground and next.isForeground
                        )
                    else -> null
                }
            }.forEach {
                TTSAudioLoadService.ttsLogger.debug(
                    TAG, "compressReportsAndSend: send " +
                        "$it")
                dataSourceScope.launch(dispatcher.io) {
                }
            }

        // Cleared after sending so the next batch starts empty and the offline-status check in
        // executeReport starts fresh.
        reports.clear()
    }

    /**
     * Translates a load failure into an OfflineCause plus a message and opens the record through
     * onStart.
     */
    fun onStartWithError(bag: TTSBag, voice: TTSVoice, error: Throwable?) {
        TTSAudioLoadService.ttsLogger.warn(TAG, "onStartWithError: ${bag.utteranceId}", error)
        // Order matters: the socket, host and connection exceptions are IOException subclasses and
        // must be matched before the IOException branch.
        val cause = when (error) {
            null -> OfflineCause.UNKNOWN to "null error"
            is TTSService.TTSLoadException -> {
                when (error.type) {
                    TTSService.TTSLoadFailedType.TOKEN -> OfflineCause.REQUEST_TOKEN_FAILED
                    TTSService.TTSLoadFailedType.AETTS_FAILED -> OfflineCause.REQUEST_AETTS_FAILED
                    TTSService.TTSLoadFailedType.AETTS_WRONG -> OfflineCause.RESP_AETTS_WRONG
                    TTSService.TTSLoadFailedType.URL -> OfflineCause.REQUEST_URL_FAILED
                } to (error.message ?: "")
            }
            is TTSPreloadException -> {
                (error.case ?: OfflineCause.REQUEST_FAILED) to "ret: ${error.ret}"
            }
            is DevRuntimeException -> {
                    OfflineCause.READ_RESP_BODY_FAILED to (error.message ?: "")
            }
            is SocketTimeoutException -> {
                OfflineCause.SOCKET_TIMEOUT to (error.message ?: "")
            }
            is UnknownHostException, is UnknownServiceException -> {
                OfflineCause.UNKNOWN_HOST to (error.message ?: "")
            }
            is ConnectException, is PortUnreachableException -> {
                OfflineCause.CONNECTION_FAILED to (error.message ?: "")
            }
            is IOException -> {
                OfflineCause.IO_FAILED to "${error::class.qualifiedName}: ${error.message}"
            }
            is HttpException -> {
                OfflineCause.HTTP_ERROR to "${error.errorCode}: ${error.message()}"
            }
            is JSONException -> {
                OfflineCause.JSON_DATA_ERROR to (error.message ?: "")
            }
            is TimeoutCancellationException -> {
                OfflineCause.REQUEST_TIMEOUT to (error.message ?: "")
            }
            else -> {
                OfflineCause.UNKNOWN to "${error::class.qualifiedName}: ${error.message}"
            }
        }
        onStart(bag, cause.first, voice, cause.second)
    }

    /**
     * Drives the playback timer; states outside the four handled ones only update curState.
     */
    fun setPlayState(state: AudioPlayState) {
        TTSAudioLoadService.ttsLogger.info(TAG, "setPlayState: $state")
        curState = state
        when (state) {
            AudioPlayState.Idle, AudioPlayState.Paused -> {
                refreshPlayingDuration(true)
            }
            AudioPlayState.Stop -> {
                refreshPlayingDuration(true)
                // Stop also closes the open record, so the last bag is reported without a
                // following onStart.
                recordPlayDuration(null)
            }
            AudioPlayState.Playing -> {
                // Only sets the start time when not already playing, so repeated Playing events do
                // not drop elapsed time.
                playingStartTime.compareAndSet(0, SystemClock.elapsedRealtime())
            }
            else -> {}
        }
    }


    /**
     * One reportable entry; several of these may be merged into one by compressReportsAndSend.
     */
    internal data class PlayingBagReport(
        val isOffline: Boolean,
        val offlineCause: OfflineCause,
        val textCount: Int,
        val bagCount: Int,
        val ssmlCount: Int,
        /** offline play duration 或 online play duration */
        val playingDuration: Long,
        val networkState: NetworkState,
        val bookId: String,
        val chapterUid: String,
        val style: Int,
        val modelName: String,
        val msg: String?,
        val isForeground: Boolean
    ) {
        /**
         * Builds a single-bag report: bagCount is 1, textCount is the text length, ssmlCount sums
         * word lengths over ssmlRanges, and a missing book or chapter id becomes an empty string.
         */
        constructor(record: PlayingBagRecord, duration: Long) : this(
            record.isOffline,
            record.offlineCause,
            record.bag.text.length,
            1,
            record.bag.ssmlRanges.sumOf { it.word.length },
            duration,
            record.networkState,
            TTSBookBag.getBookId(record.bag) ?: "",
            TTSBookBag.getChapterUid(record.bag) ?: "",
            record.bag.type,
            record.modelName,
            record.msg,
            record.isForeground
        )
    }

    /**
     * Holds what onStart captured for one bag until its duration is known.
     */
    internal class PlayingBagRecord(
        val bag: TTSBag,
        val offlineCause: OfflineCause,
        val msg: String? = null,
        val networkState: NetworkState,
        val modelName: String,
        val isForeground: Boolean,
    ) {
        /**
         * Every cause other than ONLINE counts as offline, including NOT_PRELOAD and all failure
         * causes.
         */
        val isOffline: Boolean
            get() {
                return offlineCause != OfflineCause.ONLINE
            }
    }

    /**
     * Carries an optional cause and a ret code; onStartWithError reads both.
     */
    class TTSPreloadException(
        val case: OfflineCause?, val ret: Int
    ) : RuntimeException()

    /**
     * Each cause carries an integer code: ONLINE is 0, the specific causes run from 1001 to 1016,
     * and UNKNOWN is 1999.
     */
    enum class OfflineCause(val code: Int) {
        /**
         * 未播放到提前加载的内容
         */
        ONLINE(0),
        /**
         * 没有提前加载
         */
        NOT_PRELOAD(1001),
        /**
         * 这本书没有开启TTS
         */
        BOOK_TTS_NOT_OPEN(1002),
        /**
         * 自定义TTS内容
         */
        CUSTOM_CONTENT(1003),
        /**
         * 提前加载请求失败：网络问题、access-token过期等
         */
        REQUEST_FAILED(1004),
        /**
         * 请求结果读取失败：网络问题
         */
        READ_RESP_BODY_FAILED(1005),
        /**
         * 请求结果读取失败：网络问题、宿主问题等
         */
        IO_FAILED(1006),
        /**
         * 网络问题：socket超时
         */
        SOCKET_TIMEOUT(1007),
        /**
         * 网络问题：域名解析失败
         */
        UNKNOWN_HOST(1008),
        /**
         * 网络问题：无法创建链接
         */
        CONNECTION_FAILED(1009),
        /**
         * 请求失败，状态码非200
         */
        HTTP_ERROR(1010),
        /**
         * 接口返回数据异常
         */
        JSON_DATA_ERROR(1011),

        REQUEST_TIMEOUT(1012),
        REQUEST_TOKEN_FAILED(1013),
        REQUEST_AETTS_FAILED(1014),
        RESP_AETTS_WRONG(1015),
        REQUEST_URL_FAILED(1016),
        /**
         * 未知问题无法分类
         */
        UNKNOWN(1999)
    }
}
