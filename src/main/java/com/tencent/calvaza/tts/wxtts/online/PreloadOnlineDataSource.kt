/*
 * Preloads TTS audio for ordered bags in parallel, keeps each result per utterance and voice, and
 * serves the selected one to the player as a readable data source. preload registers a PreloadData
 * holding a lazy IO job that picks or reuses a loader and loads the audio into a MemoryDataSource.
 * A second coroutine awaits that job and stores the result under the shared lock. beforeStart
 * marks one entry as current and sets isStartFlow, which releases waitingForSource; read,
 * getLength and getCurSampleRate block on the current job until its data arrives. reset stamps
 * lastResetTime so that later completions of earlier preloads are discarded.
 */
package com.tencent.calvaza.tts.wxtts.online

import android.os.SystemClock
import android.util.Log
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.audio.player.exo.upstream.MemoryDataSource
import com.tencent.calvaza.audio.player.exo.upstream.SampleRateDataSource
import com.tencent.calvaza.audio.player.exo.upstream.WaitingDataSource
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.getDataSourceScope
import com.tencent.calvaza.ds.getDispatcher
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.tts.BookTTSAudioKey
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.tts.model.OrderedBag
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.getQueueIndex
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 在线流式并行加载，最大限度往前加载
 */
class PreloadOnlineDataSource: WaitingDataSource, SampleRateDataSource{
    /**
     * Reused by getLoader across preloads while its key and online flag match and it is not
     * released; it is written from IO coroutines.
     */
    @Volatile
    private var currentLoader: TTSAudioLoader? = null

    /**
     * Maps utteranceId, then voice name, to PreloadData; it is a plain HashMap, so every access in
     * this class goes through lock.
     */
    internal val orderedSourcesMap = HashMap<String, HashMap<String /*voice name*/, PreloadData>>(512)

    private val lock = Object()

    /**
     * Names the utterance and voice being played; data can be swapped when preload runs again for
     * the same pair, so readers wait on the newest job.
     */
    internal class CurrentState(
            val utteranceId: String,
            val voiceName: String,
            data: PreloadData
    ){
        @Volatile
        var data: PreloadData = data

        override fun toString(): String {
            return "CurrentState(utteranceId='$utteranceId', voiceName='$voiceName', data=$data)"
        }
    }

    /**
     * Null means nothing is selected, so read returns -1 and getLength returns 0.
     */
    @Volatile
    internal var currentState: CurrentState? = null
    /**
     * Reset generation stamp: preload captures it, and its completion is dropped if the value has
     * changed since.
     */
    @Volatile
    internal var lastResetTime = 0L

    /**
     * Keys are utteranceId followed by voice name, for example "u1" and "voiceA" give "u1voiceA";
     * entries are written on load failure and on reset, and expire one second after writing.
     */
    internal val closedList = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .build<String, Boolean>()

    /**
     * Stays null until the completion coroutine in preload assigns the loaded source.
     */
    private val currentSource: MemoryDataSource?
        get() = currentState?.data?.dataSource

    /**
     * Swallows exceptions from onError, so the loading job still finishes normally with null.
     */
    private fun onPreloadFailed(bag: TTSBag, voiceName: String, e: Throwable, onError: ((Throwable) -> Unit)?){
        WRLog.tts(Log.WARN, TAG, "onPreloadFailed utteranceId:${bag.utteranceId} ${voiceName} ${e.javaClass.name}", e)
        try {
            onError?.invoke(e)
        } catch (e: Throwable){
            WRLog.tts(Log.WARN, TAG, "onPreloadFailed utteranceId:${bag.utteranceId} ${voiceName} onError invoke failed", e)
        }
    }

    /**
     * Returns the existing entry when one is registered for this utterance and voice, calling
     * onPrepared at once even if that job is still running; a bag that is not an OrderedBag gets
     * error 10002 and null.
     */
    fun preload(bag: TTSBag, ttsVoice: TTSVoice, onPrepared: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null, firstBag: Boolean): PreloadData?{
        WRLog.tts(Log.INFO, TAG, "preload utteranceId:${bag.utteranceId} v=${ttsVoice.model}-${ttsVoice.dataSource} l=${bag.text.length} i=${bag.getQueueIndex()}")
        if (bag !is OrderedBag) {
            onError?.invoke(DataSourceException(10002, "can only load ordered bag"))
            return null
        }
        val preloadData = getPreloadData(bag.utteranceId, ttsVoice.model)
        if (preloadData != null){
            onPrepared?.invoke()
            WRLog.tts(Log.DEBUG, TAG, "preload repeatedly:${bag.utteranceId}")
            return preloadData
        }
        val preloadTime: Long
        val data: PreloadData
        // Capturing the reset stamp, creating the job and registering it all happen under lock, so
        // a reset cannot fall between them.
        synchronized(lock){
            preloadTime = lastResetTime
            // LAZY means the job starts only when first awaited, by the completion coroutine below
            // or by waitingForCurrentDataReady.
            val job = getDataSourceScope().async (getDispatcher().io, CoroutineStart.LAZY) {
                val loader = getLoader(currentLoader, bag.key, TTSBookBag.isOnline(bag))
                if (loader == null){
                    WRLog.tts(Log.WARN, TAG, "preload get loader failed utteranceId:${bag.utteranceId} ${ttsVoice.model}")
                    onError?.invoke(DataSourceException(10007, "get loader failed"))
                    return@async null
                }
                currentLoader = loader

                try {
                    val audio = loader.preload(bag, ttsVoice)
                    MemoryDataSource(audio.bytes, audio.sampleRate, audio.isMale)
                } catch (e: CancellationException){   //有异常只需要直接重新加载一次即可
                    WRLog.tts(Log.WARN, TAG, "preload failed utteranceId:${bag.utteranceId} ${ttsVoice.model} canceled, just retry", e)
                    try {
                        withContext(getLoginStatusScope().coroutineContext){
                            val audio = loader.loadAndNormalizeAudioData(ttsVoice, bag.queueIndex)
                            MemoryDataSource(audio.bytes, audio.sampleRate, audio.isMale)
                        }
                    } catch (e: Throwable) {
                        onPreloadFailed(bag, ttsVoice.model, e, onError)
                        null
                    }
                } catch (e: Throwable){
                    onPreloadFailed(bag, ttsVoice.model, e, onError)
                    null
                }
            }
            // Registered before loading finishes, with dataSource still null, so duplicate
            // preloads and readers find it.
            data = PreloadData(bag.utteranceId, ttsVoice.model, job)
            putPreloadData(data)

            // If this pair is the current one, point it at the new data so reads wait on this job.
            currentState?.let {
                if (it.utteranceId == data.utteranceId && it.voiceName == data.voiceName) {
                    it.data = data
                }
            }
        }

        // Awaiting here starts the lazy job and publishes its result.
        getDataSourceScope().launch (getDispatcher().io) {
            val cost = SystemClock.elapsedRealtime()
            val result = data.job.await()
            WRLog.tts(Log.DEBUG, TAG, "preload: over ${bag.utteranceId}-${ttsVoice.model}, cost=${SystemClock.elapsedRealtime() - cost}")
            synchronized(lock) {
                // Example: a preload started with stamp 100, then reset set it to 250; the result
                // is neither stored nor announced through onPrepared.
                if (lastResetTime != preloadTime) {
                    WRLog.tts(Log.INFO, TAG, "preload: already reset, just ignored ${bag.utteranceId}-${ttsVoice.model}")
                    return@launch
                }
                if (result != null) {
                    data.dataSource = result
                } else {
                    // Removing a failed entry makes checkPreload false and lets a later preload
                    // start a fresh load.
                    closedList.put(bag.utteranceId + ttsVoice.model, true)
                    orderedSourcesMap[bag.utteranceId]?.remove(ttsVoice.model) //load failed
                }
            }
            // onPrepared runs outside the lock, and an exception from it is only logged.
            if (result != null) {
                try {
                    onPrepared?.invoke()
                } catch (e: Throwable) {
                    WRLog.tts(Log.WARN, TAG, "preload failed utteranceId:${bag.utteranceId} ${ttsVoice.model} onPrepared invoke failed", e)
                }
            }
        }
        return data
    }

    /**
     * Replaces any earlier entry for the same voice; callers hold lock.
     */
    private fun putPreloadData(data: PreloadData) {
        orderedSourcesMap.getOrPut(data.utteranceId) { HashMap(8) }[data.voiceName] = data
    }

    /**
     * Returns the loaded source or blocks the calling thread in runBlocking until the current job
     * ends; this does not assign dataSource, and failure or no current state gives null.
     */
    private fun waitingForCurrentDataReady(): MemoryDataSource? {
        val cur = currentState ?: return null
        return cur.data.dataSource ?: runBlocking(Dispatchers.Unconfined) {
            val start = SystemClock.elapsedRealtime()
            try {
                val source = cur.data.job.await()
                WRLog.tts(Log.DEBUG, TAG, "waitingForCurrentDataReady: cost=${start.getCost()} ${source != null} cur=${currentState}")
                source
            } catch (e: Throwable) {
                WRLog.tts(Log.WARN, TAG, "waitingForCurrentDataReady: cost=${start.getCost()} failed cur=${currentState}", e)
                null
            }
        }
    }

    /**
     * preload takes the same lock again, which synchronized allows on one thread; if it returns
     * null the current state is left unchanged.
     */
    fun beforeStart(bag: TTSBag, ttsVoice: TTSVoice, onPrepared: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null, firstBag: Boolean = false){
        WRLog.tts(Log.INFO, TAG, "beforeStart: ${bag.utteranceId}-${ttsVoice.model}-${bag.getQueueIndex()}")
        synchronized(lock) {
            preload(bag, ttsVoice, onPrepared, onError, firstBag)?.let {
                currentState = CurrentState(bag.utteranceId, ttsVoice.model, it)
                isStartFlow.value = true
            }
        }
    }

    /**
     * getCompletionExceptionOrNull throws while the job is unfinished, which is turned into null
     * here.
     */
    fun preloadError(utteranceId: String, voiceName: String): Throwable? {
        return getPreloadData(utteranceId, voiceName)?.run { try { job.getCompletionExceptionOrNull() } catch (e: Throwable){ null } }
    }

    /**
     * Removes every voice for the utterance but leaves currentState and running jobs untouched.
     */
    fun dropPreload(utteranceId: String){
        WRLog.tts(Log.INFO, TAG, "dropPreload: cur=${currentState}")
        synchronized(lock) {
            orderedSourcesMap.remove(utteranceId)
        }
    }

    fun getPreloadData(utteranceId: String, voiceName: String): PreloadData? {
        return synchronized(lock) {
            orderedSourcesMap[utteranceId]?.get(voiceName)
        }
    }

    /**
     * True while the audio is loaded or its job is running.
     */
    fun checkPreload(utteranceId: String, voiceName: String): Boolean {
        return getPreloadData(utteranceId, voiceName)?.run {
            dataSource != null || job.isActive
        } ?: false
    }

    /**
     * Can block until the current load finishes.
     */
    override fun getCurSampleRate(): Int? {
        WRLog.tts(Log.INFO, TAG, "getCurSampleRate: cur=${currentSource}")
        return (currentSource ?: waitingForCurrentDataReady())?.sampleRate
    }

    /**
     * Reports 0 until the current source is loaded.
     */
    override fun bytesOffset(): Long = currentSource?.bytesOffset() ?: 0

    /**
     * Removing the current entry means a later preload of this pair loads again instead of reusing
     * the closed source.
     */
    override fun close() {
        WRLog.tts(Log.INFO, TAG, "close: cur=${currentState}")
        synchronized(lock){
            currentState?.apply {
                orderedSourcesMap[utteranceId]?.remove(voiceName)
                data.dataSource?.close()
            }
            currentState = null
        }
    }

    override fun description(): String {
        return "$TAG,$currentState,${currentSource?.description()}"
    }

    /**
     * Blocks until the current load ends; lastLength only limits logging to changes.
     */
    override fun getLength(): Long {
        val size = (waitingForCurrentDataReady())?.length ?: 0L
        if (size != lastLength){
            lastLength = size
            WRLog.tts(Log.DEBUG, TAG, "getLength changed $size")
        }
        return size
    }

    /**
     * The whole utterance sits in memory once loaded, so position is not checked.
     */
    override fun isDataBuffered(position: Long): Boolean {
        WRLog.tts(Log.DEBUG, TAG, "isDataBuffered cur=$currentState $position")
        return currentSource != null
    }

    /**
     * Returns true while the current source is absent and false once it is loaded.
     */
    override fun open(): Boolean {
        WRLog.tts(Log.DEBUG, TAG, "open cur=$currentState")
        return currentSource == null
    }

    override fun prepare() {
        WRLog.tts(Log.DEBUG, TAG, "prepare: cur=${currentState}")
        waitingForCurrentDataReady()
    }

    /**
     * Gives -1 when nothing is selected or the load failed.
     */
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int  = (currentSource ?: waitingForCurrentDataReady())?.read(buffer, offset, readLength) ?: -1

    /**
     * Clearing isStartFlow makes waitingForSource suspend again, and the new stamp makes pending
     * completions be ignored.
     */
    fun reset() {
        WRLog.tts(Log.INFO, TAG, "reset: cur=${currentState}")
        synchronized(lock){
            lastResetTime = SystemClock.elapsedRealtime()
            isStartFlow.value = false
            currentState?.let {
                closedList.put(it.utteranceId + it.voiceName, true)
                it.data.dataSource?.close()  //reset时立刻关闭,预加载的任务让它自生自灭
            }
            currentState = null
            orderedSourcesMap.clear()
        }
    }

    /**
     * Does nothing before the current source is loaded.
     */
    override fun seekTo(position: Long) {
        WRLog.tts(Log.DEBUG, TAG, "seekTo cur=$currentState $position")
        currentSource?.seekTo(position)
    }

    override fun toString(): String {
        return "PreloadOnlineDataSource(currentState=$currentState"
    }

    /**
     * Starts at -1 so the first getLength call always logs.
     */
    @Volatile
    private var lastLength = -1L

    /**
     * dataSource is filled from job only by the completion coroutine in preload, and only if no
     * reset came in between.
     */
    class PreloadData(val utteranceId: String,
                      val voiceName: String,
                      val job: Deferred<MemoryDataSource?>) {
        private val preloadTime = SystemClock.elapsedRealtime()

        @Volatile
        var dataSource: MemoryDataSource? = null

        override fun toString(): String {
            return "PreloadData(utteranceId='$utteranceId', voiceName='$voiceName', preloadTime=$preloadTime, dataSource=$dataSource)"
        }


    }
    /**
     * Set to true by beforeStart and to false by reset.
     */
    private val isStartFlow = MutableStateFlow(false)
    /**
     * The collector runs as a child of job and cancels it once the flow is true, which ends join;
     * if the flow is already true this returns almost at once.
     */
    override suspend fun waitingForSource() {
        val job = Job()
        getDataSourceScope().launch (Dispatchers.Unconfined + job){  //查看最新状态即可
            isStartFlow.collectLatest { if (it) job.cancel() }
        }
        job.join()
    }

    companion object {
        private val TAG = "PreloadOnlineDataSource"

        /**
         * Reuses currentLoader only if key and online flag match and it is not released; otherwise
         * an Mp key loads through loadMpAsync whatever the online flag, a book key goes to
         * loadOnlineAsync or loadOffline, and any other key gives null.
         */
        suspend fun getLoader(currentLoader: TTSAudioLoader?, key: TTSAudioKey, isOnline: Boolean): TTSAudioLoader?{
            return if (currentLoader != null && currentLoader.key == key && currentLoader.isOnline == isOnline && ! currentLoader.isRelease){
                currentLoader
            } else {
                when {
                    key is MpTTSAudioKey -> TTSAudioLoadService.loadMpAsync(key.bookId, key.reviewId).await()
                    isOnline && key is BookTTSAudioKey -> {TTSAudioLoadService.loadOnlineAsync(key.bookId, key.chapterUid).await()}
                    ! isOnline && key is BookTTSAudioKey -> TTSAudioLoadService.loadOffline(key.bookId, key.chapterUid)
                    else -> null
                }
            }
        }
    }
}
