/*
 * Keeps a thread-safe queue of TTSBag items whose head is the bag being spoken, and tells a
 * TTSBagCallback when to start, stop or preload. setSpeakingBags fills the queue and records the
 * first bag's book id. nextBag then removes the head, starts the new head and preloads the bags
 * after it. Preload windows come from the loader's configured seconds, which are turned into a
 * text budget at the book's TTS speed and handed lazily to the callback one bag at a time.
 */
package com.tencent.calvaza.tts.bagmaker

import android.util.Log
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.TTSLoader
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.timeToWorld
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 管理待播放的 [TTSBag] 队列，并负责预加载
 *
 * @property mSpeakingBags 待播放的 [TTSBag] 列表
 * @property callback 发出事件的回调接口
 */
open class TTSBagMaker {
    interface TTSBagCallback {
        fun preload(bag: TTSBag)
        fun start(bag: TTSBag)
        fun stop()
        fun checkNext()
        fun generateBagEnd()
        fun speak(type: TTSAlertVoiceLoader.AlertType)
    }

    /**
     * Forwards each preload to the proxy with its list type and true. A null proxy makes preload
     * do nothing, and the other callbacks are left to subclasses.
     */
    abstract class AbstractProxyTTSBagCallback(
            private val proxy: TTSInterface?,
            private val mpListType: MpListType?
    ) : TTSBagCallback {
        final override fun preload(bag: TTSBag) {
            proxy?.preload(bag, mpListType, true)
        }
    }

    /**
     * The head of the queue is the current bag, and currentBag only peeks at it.
     */
    val mSpeakingBags = ConcurrentLinkedQueue<TTSBag>()
    var callback: TTSBagCallback? = null

    /** 最近一次设置的首个 [TTSBag] 所属书籍 id */
    @Volatile
    var lastBookId: String? = null
    /**
     * 当前的 [TTSBag] 对象
     *
     * @return TTSBag
     */
    open val currentBag: TTSBag?
        get() = mSpeakingBags.peek()

    /** 切换播放的时候调用 */
    open fun nextBag() {
        // The finished head is removed first so that the next peek returns the bag to play.
        currentBag?.also {
            mSpeakingBags.remove(it)
        }

        // An empty queue after the removal means playback has run out, so stop is sent instead of
        // start.
        if (mSpeakingBags.isNotEmpty()) {
            currentBag?.also {
                callback?.start(it)

                preloadNextText()
            }
        } else {
            callback?.stop()
        }
    }

    /** 预加载初始的内容 */
    fun preloadInitText() {
        // If the queue is empty or the bag has no book id, lastBookId is used for the speed
        // lookup.
        val bookId = mSpeakingBags.firstOrNull()?.let { TTSBookBag.getBookId(it) }
        callback?.let {
            val iterator = takeInitPreload(mSpeakingBags, bookId ?: lastBookId)
            it.preload(iterator)
        }
    }

    /** 预加载当前之后的内容 */
    fun preloadNextText() {
        // Skips the work, including the blocking speed lookup, when the next-preload window is set
        // below one second.
        if (TTSLoader.currentTTSLoader().ttsPreloadSecond() < 1) return

        val bookId = mSpeakingBags.firstOrNull()?.let { TTSBookBag.getBookId(it) }
        callback?.also { callback ->
            val iterator = takeNextPreload(mSpeakingBags, bookId ?: lastBookId)
            callback.preload(iterator)
        }
    }

    /** 重置所有的数据 */
    open fun resetData() {
        WRLog.tts(Log.INFO, TAG, "resetData: ${currentBag}")
        mSpeakingBags.clear()
    }

    /**
     * 需要重新尝试播放时调用
     *
     * @param bag [TTSBag]
     */
    fun retryBag(bag: TTSBag) {
        callback?.start(bag)
    }

    /**
     * 设置当前的数据，并通知 [TTSBagCallback.generateBagEnd]
     *
     * @param bags [TTSBag]
     */
    fun setSpeakingBags(bags: List<TTSBag>) {
        WRLog.tts(Log.INFO, TAG, "setSpeakingBags: ${bags.size}")

        // clear then addAll replaces the whole queue. generateBagEnd fires before lastBookId is
        // updated, so it still sees the previous book id.
        mSpeakingBags.clear()
        mSpeakingBags.addAll(bags)
        callback?.generateBagEnd()

        lastBookId = bags.firstOrNull()?.let { TTSBookBag.getBookId(it) }
    }

    companion object {
        private const val TAG = "TTSBagMaker"

        private fun <T : TTSBag> takeInitPreload(bags: Iterable<T>, bookId: String?): Sequence<T> {
            val dur = TTSLoader.currentTTSLoader().ttsInitPreloadSecond()
            // A window under one second turns off the initial preload.
            if (dur < 1) return emptySequence()

            // 读取该书的 TTS 语速
            val speed = TTSService.blockingGetTTSSpeed(bookId, null).first
            val length = dur.times(1000).timeToWorld(speed, false)

            WRLog.tts(Log.DEBUG, TAG, "takeInitPreload: dur=$dur, speed=$speed, len=$length")

            // With minSize 1, the current head is always preloaded, even when the text budget is
            // below one.
            return bags.asSequence().takeUntilSize(length, 1)
        }

        private fun <T : TTSBag> takeNextPreload(bags: Iterable<T>, bookId: String?): Sequence<T> {
            val dur = TTSLoader.currentTTSLoader().ttsPreloadSecond()
            if (dur < 1) return emptySequence()

            val speed = TTSService.blockingGetTTSSpeed(bookId, null).first
            val length = dur.times(1000).timeToWorld(speed, false)

            WRLog.tts(Log.DEBUG, TAG, "takeNextPreload: dur=$dur, speed=$speed, len=$length")

            // drop(1) skips the head, which is already playing, so only upcoming bags are
            // preloaded.
            return bags.asSequence().drop(1).takeUntilSize(length)
        }

        // 先无条件取 minSize 个，之后按文本长度累计，直到累计长度达到 length
        private fun <T : TTSBag> Sequence<T>.takeUntilSize(length: Int, minSize: Int = 0): Sequence<T> {
            // Example with length 10 and texts of lengths 4, 4, 4 and 4: size goes 10→6→2→-2, so
            // three bags are taken and the fourth is refused. The bag that crosses the budget is
            // still included.
            var count = minSize
            var size = length
            return takeWhile {
                when {
                    count > 0 -> count--
                    size < 1 -> return@takeWhile false
                    else -> size -= it.text.length
                }
                true
            }
        }

        /**
         * Inside this extension, preload(it) resolves to the member preload(TTSBag), so each bag
         * is handed over as the lazy sequence is consumed.
         */
        fun TTSBagCallback.preload(bags: Sequence<TTSBag>) {
            var count = 0
            bags.forEach {
                preload(it)
                count++
            }

            WRLog.tts(Log.DEBUG, TAG, "preload: cnt=$count")
        }
    }
}
