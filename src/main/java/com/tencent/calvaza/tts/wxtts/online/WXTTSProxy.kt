/*
 * Routes each sentence of speech either to an online WXTTSPlayer or to a delegate TTSInterface.
 * The delegate is used whenever online playback isn't allowed or fails. Callback, voice, volume
 * and logger are forwarded to both sides so either one can report events. start picks the side per
 * sentence, and delegateOn records which side is active so that pause, resume and stopForChange
 * reach the right player. firstStart is cleared after a start and set again by stop, stopForChange
 * and release, which lets the first sentence after a stop go online without a preload.
 */
package com.tencent.calvaza.tts.wxtts.online

import android.os.Handler
import android.os.Looper

import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSPlayStatusReporter
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.tts.Logger
import com.tencent.calvaza.tts.TTSCallBack
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.wxtts.TTSGain
import com.tencent.calvaza.tts.wxtts.WXTTSSpeedComponent
import com.tencent.calvaza.tts.wxtts.offline.WXTTSOfflineProxy

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Owns a single online player for the proxy's lifetime; sc supplies the speed each time that
 * player is configured for preload or start.
 */
class WXTTSProxy(
    private val delegateTTS: TTSInterface,
    private val sc: WXTTSSpeedComponent,
) : TTSInterface {

    companion object {
        private const val TAG = "WXTTSProxy"
    }

    /**
     * Process-wide state shared by every proxy instance. It remembers the last book and mode so
     * that a mode switch within one book is reported. Example: book "a" recorded ONLINE, then
     * OFFLINE for "a", reports online_to_offline. A different book only overwrites the state. The
     * initial playStatus of -1 means the first sentence never reports.
     */
    object PlayStatus {
        const val ONLINE_STATUS = 0
        const val OFFLINE_STATUS = 1
        var bookId = ""
        var playStatus = -1

        fun playSentence(bookId: String, status: Int) {
            if (this.bookId == bookId) {
                if (playStatus == ONLINE_STATUS && status == OFFLINE_STATUS) {
                    KVLog.TTS.online_to_offline.report()
                } else if (playStatus == OFFLINE_STATUS && status == ONLINE_STATUS) {
                    KVLog.TTS.offline_to_online.report()
                }
            }
            this.bookId = bookId
            this.playStatus = status
        }
    }

    private var logger: Logger? = null
    private val mPlayer = WXTTSPlayer()
    /**
     * True while the delegate is the active player. Each fallback path sets it; online start, stop
     * and release clear it.
     */
    private val delegateOn = AtomicBoolean()
    /**
     * Read and written from start, stop, stopForChange and player callbacks, so writes must be
     * visible across threads.
     */
    @Volatile
    private var firstStart: Boolean = true
        set(value) {
            // Logs the new value with the top two stack frames so that the caller that changed it
            // can be traced.
            logger?.log(TAG, "firstStart: $value ${Throwable().stackTrace.asSequence().take(2).joinToString()}")
            field = value
        }

    /**
     * Main-thread handler used to post onStop callbacks with a 10 ms delay.
     */
    private val handler = Handler(Looper.getMainLooper())

    override var callBack: TTSCallBack? = null
        set(value) {
            field = value
            mPlayer.callBack = value
            delegateTTS.callBack = value
        }
    /**
     * Uses the online player's progress. When that is zero or below, it takes the offline proxy's
     * progress if the delegate is a WXTTSOfflineProxy; otherwise it keeps the online value.
     */
    override val playPercent: Float
        get() {
            var percent = mPlayer.playPercent
            if (percent <= 0) {
                percent = (delegateTTS as? WXTTSOfflineProxy)?.playPercent ?: percent
            }
            return percent
        }
    override var ttsVoice = TTSUserWithExtra.useVoice()
        set(value) {
            field = value
            delegateTTS.ttsVoice = value
        }
    /**
     * Volume lives only in the delegate. The online player gets it scaled to 0..1 when configured,
     * e.g. 80 becomes 0.8.
     */
    override var volume: Int
        get() = delegateTTS.volume
        set(value) {
            delegateTTS.volume = value
        }

    /**
     * Re-arms firstStart so that the next start may go online even without a preload.
     */
    private fun stopAndResetAllPlayers(startImmediately: Boolean) {
        logger?.log(TAG, "stopAndResetAllPlayers: $startImmediately")
        mPlayer.resetAndClearAll(startImmediately)
        firstStart = true
    }

    override fun checkPreload(utteranceId: String): Boolean {
        return mPlayer.checkPreload(utteranceId, ttsVoice.model)
    }

    override fun init() {
        delegateTTS.init()
    }

    /**
     * The online player is always paused; the delegate is paused only while it is active.
     */
    override fun pause() {
        logger?.log(TAG, "pause $mPlayer")
        mPlayer.pause()
        if (delegateOn.get()) delegateTTS.pause()
    }

    override fun preload(
        bag: TTSBag,
        mpListType: MpListType?,
        playAfterPreLoad: Boolean
    ) {
        val bookId = bag.key.bookId
        val ps = mPlayer.preloadStatus(bag.utteranceId, ttsVoice.model)
        logger?.log(TAG, "preload call, ${bag.utteranceId} preloadStatus:$ps")
        val text = bag.text
        // Skips blank text and any sentence whose online preload already holds a data source.
        if (text.isNotBlank() && ps?.dataSource == null) {
            val networkOn = NetworkUtil.isNetworkConnected()
            val book = WRKotlinService.of(BookService::class.java).getBook(bookId)
            val wxtts = book?.wxtts
            val isMpBook = BookHelper.isMPArticleBook(book)
            // Online preload needs network, a book with wxtts or an MP article book, and no
            // preload status at all. A status that exists without a data source goes to the
            // delegate branch instead of requesting online again.
            if (networkOn && (wxtts == true || isMpBook) && ps == null) {
                // Speed, volume and gain are set before preloading so the preloaded audio matches
                // playback settings.
                mPlayer.speed = sc.getSpeedAsCommon(TTSBookBag.getBookId(bag), mpListType)
                mPlayer.setVolume(volume.toFloat() / 100)
                mPlayer.setGainStorage(TTSGain)
                logger?.log(TAG, "preload call, ${bag.utteranceId}")
                // The failure lambda falls back to a delegate preload, but only when the
                // delegate's checkPreload returns true.
                mPlayer.preload(bag, ttsVoice, null) {
                    logger?.log(TAG, "preload failed, ${bag.utteranceId}")
                    if (delegateTTS.checkPreload(bag.utteranceId)) {
                        logger?.log(TAG, "preload offline 1, ${bag.utteranceId}")
                        delegateTTS.preload(bag, mpListType, false)
                    }
                }
            } else {
                if (delegateTTS.checkPreload(bag.utteranceId)) {
                    logger?.log(
                        TAG,
                        "preload offline 2, ${bag.utteranceId}, $networkOn $wxtts $isMpBook $ps"
                    )
                    delegateTTS.preload(bag, mpListType, false)
                }
            }
        }
    }

    override fun release() {
        stopAndResetAllPlayers(false)
        delegateTTS.release()
        delegateOn.set(false)
    }

    override fun resume() {
        logger?.log(TAG, "resume $mPlayer")
        mPlayer.resume()
        if (delegateOn.get()) delegateTTS.resume()
    }

    override fun setLogger(logger: Logger) {
        this.logger = logger
        delegateTTS.setLogger(logger)
    }

    override fun start(
        bag: TTSBag,
        mpListType: MpListType?,
        from: String,
        voice: TTSVoice?,
        onPrepared: (() -> Unit)?
    ) {
        TTSAudioLoadService.ttsLogger
            .debug(TAG, "start: ${bag.utteranceId} from=$from $onPrepared")
        // A missing book id becomes ""; "CUSTOM_ID" skips the book lookup, so book is null and
        // translateMode comes from a null book.
        val bookId = TTSBookBag.getBookId(bag) ?: ""
        val curVoice = voice ?: this.ttsVoice

        // Checked against the model of the voice argument when given, else the proxy's voice.
        val preloaded = mPlayer.checkPreload(bag.utteranceId, curVoice.model)

        val book = if (bookId == "CUSTOM_ID") null else
            WRKotlinService.of(BookService::class.java).getBook(bookId)
        val translateMode = TranslateHelper.showingTranslateMode(book)

        // Custom content and books that allow online TTS go through here; everything else falls back to the delegate.
        if (bookId == "CUSTOM_ID" || (bag.text.isNotBlank() && (preloaded || firstStart || translateMode != TranslateMode.NONE_TRANSLATE)) && (book?.wxtts == true || BookHelper.isMPArticleBook(book))) {
            // Captures the flag before it is cleared, so mPlayer.start still learns whether this
            // is the first sentence.
            val autoFirstStart = firstStart
            firstStart = false
            // If either the utterance id or the book id is "CUSTOM_ID", playback goes to the
            // delegate with cause CUSTOM_CONTENT.
            if (bag.utteranceId != "CUSTOM_ID" && bookId != "CUSTOM_ID") {
                // Keeps status Playing after each sentence except the last one of a book bag, so
                // stopForChange still sees online playback between sentences. Completion is
                // reported only while the delegate is inactive. It drops the delegate's preload of
                // this sentence, sends onStop, logs the online use and records ONLINE in
                // PlayStatus.
                mPlayer.onCompletion = { play ->

                    val isLast =
                        (bag as? TTSBookBag)?.isLast

                    if (bag !is TTSBookBag || !bag.isLast) {
                        mPlayer.status = WXTTSPlayer.Status.Playing
                    }
                    logger?.log(
                        TAG,
                        "OnCompletion ${bag.utteranceId} ${isLast}, ${play}, delegateOn:${delegateOn.get()}",
                    )
                    if (!delegateOn.get()) {
                        (delegateTTS as? WXTTSOfflineProxy)?.dropPreload(bag.utteranceId)
                        callBack?.onStop(bag.utteranceId)
                        KVLog.TTS.WC_TTS_Online_Invoke.report()
                        PlayStatus.playSentence(bookId, PlayStatus.ONLINE_STATUS)
                    }
                }
                mPlayer.speed = sc.getSpeedAsCommon(bookId, mpListType)
                mPlayer.setVolume(this.volume.toFloat() / 100)
                mPlayer.setGainStorage(TTSGain)
                logger?.log(TAG, "start ${bag.utteranceId}")
                // Cleared before starting so this sentence's completion callback reports onStop.
                delegateOn.set(false)
                TTSPlayStatusReporter.onStart(
                    bag,
                    TTSPlayStatusReporter.OfflineCause.ONLINE,
                    curVoice
                )
                mPlayer.start(
                    bag,
                    curVoice,
                    {
                        onPrepared?.invoke()
                    },
                    { e ->
                        TTSAudioLoadService.ttsLogger.warn(
                            TAG,
                            "start: failed offline play 3, ${bag.utteranceId}",
                            e
                        )
                        KVLog.TTS.WC_TTS_ONLINE_WAIT.report()
                        // On online failure the same sentence is replayed by the delegate with the
                        // caller's original voice argument, which may be null, and the same
                        // onPrepared.
                        delegateOn.set(true)
                        TTSPlayStatusReporter.onStartWithError(
                            bag,
                            curVoice,
                            e
                        )
                        delegateTTS.start(
                            bag,
                            mpListType,
                            "WXTTSProxy start load failed",
                            voice,
                            onPrepared
                        )
                    },
                    autoFirstStart
                )
            } else {
                TTSPlayStatusReporter.onStart(
                    bag,
                    TTSPlayStatusReporter.OfflineCause.CUSTOM_CONTENT,
                    curVoice,
                    "${bag.utteranceId}-${curVoice.model}"
                )
                delegateTTS.start(
                    bag,
                    mpListType,
                    "WXTTSProxy, start CUSTOM_ID",
                    voice,
                    onPrepared
                )
                // Set after delegate.start so pause and resume target the delegate from now on.
                delegateOn.set(true)
                logger?.log(TAG, "offline play 2, utteranceId:${bag.utteranceId}")
            }
        } else {
            logger?.log(
                TAG,
                "offline play 1:utteranceId:${bag.utteranceId}, from:$from, $preloaded-$firstStart-${translateMode.name}, ${book?.wxtts}-${
                    BookHelper.isMPArticleBook(
                        book
                    )
                }",
            )
            if (bag.text.isNotBlank()) {
                // If the sentence was neither preloaded nor the first start, the cause is the
                // stored preload error when one exists, else NOT_PRELOAD. Otherwise the cause is
                // BOOK_TTS_NOT_OPEN with the book's wxtts value as detail.
                if (!preloaded && !firstStart) {
                    val preloadError = mPlayer.preloadError(bag.utteranceId, curVoice.model)
                    if (preloadError != null) {
                        TTSPlayStatusReporter.onStartWithError(bag, curVoice, preloadError)
                    } else {
                        TTSPlayStatusReporter.onStart(
                            bag,
                            TTSPlayStatusReporter.OfflineCause.NOT_PRELOAD,
                            curVoice,
                            "${bag.utteranceId}-${curVoice.model}"
                        )
                    }
                } else {
                    TTSPlayStatusReporter.onStart(
                        bag,
                        TTSPlayStatusReporter.OfflineCause.BOOK_TTS_NOT_OPEN,
                        curVoice,
                        WRKotlinService.of(BookService::class.java).getBook(bookId)?.wxtts?.toString()
                    )
                }
            }
            // Drops any online preload of this sentence, because the delegate will play it.
            mPlayer.dropPreload(bag.utteranceId)
            delegateOn.set(true)
            delegateTTS.start(bag, mpListType, "WXTTSProxy start call offline", voice, onPrepared)
            firstStart = false
        }
    }

    /**
     * Resets the online player and re-arms firstStart, then stops the delegate and marks it
     * inactive.
     */
    override fun stop(startImmediately: Boolean) {
        stopAndResetAllPlayers(startImmediately)
        delegateTTS.stop(startImmediately)
        delegateOn.set(false)
    }

    override fun stopForChange(
        onStop: (() -> Unit)?,
    ) {
        logger?.log(
            TAG,
            "stopForChange: state=${mPlayer.status}, ${delegateOn.get()}, ${onStop != null}"
        )
        // Three cases. Online playing with the delegate inactive: the online reset's completion
        // posts onStop after 10 ms, and the delegate is stopped too. Delegate active: the online
        // side is reset and the delegate owns onStop. Nothing playing: reset and post onStop
        // directly.
        if (mPlayer.status == WXTTSPlayer.Status.Playing || delegateOn.get()) {
            if (!delegateOn.get()) {
                mPlayer.resetAndClearAll(true) { play ->
                    logger?.log(TAG, "stopForChange OnCompletion $play")
                    onStop?.let {
                        handler.postDelayed({ it() }, 10)
                    }
                }
                delegateTTS.stop(true)
            } else {
                mPlayer.resetAndClearAll(true)
                delegateTTS.stopForChange(onStop)
            }
        } else {
            mPlayer.resetAndClearAll(true)
            logger?.log(TAG, "stopForChange")
            onStop?.let {
                handler.postDelayed({ it() }, 10)
            }
        }
        // Re-armed in every case so the next start after a change may go online without a preload.
        firstStart = true
    }
}
