/*
 * Feeds offline-synthesized PCM to the player through one StreamPcmDataSource per utterance, kept
 * in a map keyed by utterance id, with one current source that reads, seeks and length delegate
 * to. beforeStart makes a bag current and preloads it; preload creates or reuses a source and
 * calls streamPrepare, which starts generating on at most one source at a time. Each source's
 * finish or fail callback clears isGenerating and calls streamPrepare again, so generation chains
 * through pending sources. When none are pending, prepareNextBag preloads the next bag not yet in
 * the map, up to 4 queue positions ahead. The map and current source are guarded by lock.
 */
package com.tencent.calvaza.tts.wxtts.offline

import com.tencent.calvaza.audio.player.exo.upstream.SampleRateDataSource
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.getFallbackModel
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.tts.model.OrderedBag
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.getQueueIndex
import com.tencent.calvaza.tts.wxtts.online.PreloadOnlineDataSource
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class PreloadStreamDataSource : SampleRateDataSource {
    /**
     * Entries are added by preload and removed by close, dropPreload and reset.
     */
    private val orderedSources = hashMapOf<String, StreamPcmDataSource>()
    private val lock = Object()
    /**
     * Single-flight flag for generation: streamPrepare sets it with compareAndSet, and the finish
     * and fail callbacks clear it.
     */
    internal val isGenerating = AtomicBoolean(false)

    @Volatile
    private var currentSource: StreamPcmDataSource? = null

    @Volatile
    private var currentVoice: TTSVoice? = null

    @Volatile
    private var currentLoader: TTSAudioLoader? = null

    @Volatile
    private var currentBag: TTSBag? = null

    var onError: (() -> Unit)? = null

    /**
     * Returns false without doing anything; sources are created through beforeStart and preload
     * instead.
     */
    override fun open(): Boolean {
        return false
    }

    /**
     * Only the current source is closed and dropped from the map, so a later preload of the same
     * id builds a fresh source; the other preloaded sources stay.
     */
    override fun close() {
        synchronized(lock) {
            currentSource?.let {
                it.close()
                orderedSources.remove(it.id)
                currentSource = null
            }
        }
    }

    @Volatile
    private var currentStreamSynthesizer: StreamSynthesizer

    /**
     * Blocks the constructing thread until the resource directory is resolved; if it is null, the
     * shared synthesizer is used without init.
     */
    init {
        val resDir = runBlocking {
            TTSOfflineResourceLoader.curWxTTSSourceType.getResDir()
        }
        resDir?.let {
            wxStreamSynthesizer.init(it.absolutePath)
        }
        currentStreamSynthesizer = wxStreamSynthesizer
    }

    /**
     * With no current source, these delegations answer length 0, read -1, offset 0, and seekTo
     * does nothing.
     */
    override fun getLength(): Long {
        return currentSource?.getLength() ?: 0
    }

    override fun read(buffer: ByteArray?, offset: Int, readLength: Int): Int {
        return currentSource?.read(buffer, offset, readLength) ?: -1
    }

    override fun bytesOffset(): Long {
        return currentSource?.bytesOffset() ?: 0
    }

    override fun seekTo(position: Long) {
        currentSource?.seekTo(position)
    }

    override fun prepare() {

    }

    /**
     * Always reports data as buffered, whatever the position.
     */
    override fun isDataBuffered(position: Long): Boolean {
        return true
    }

    /**
     * The rate comes from the synthesizer, not from the current source.
     */
    override fun getCurSampleRate(): Int {
        return currentStreamSynthesizer.sampleRate
    }

    override fun description(): String {
        return "PreloadStreamDataSource${currentSource?.description()}"
    }

    /**
     * Only ordered bags can look ahead; the lookup runs on the io dispatcher.
     */
    private fun prepareNextBag() {
        val anchorBag = currentBag as? OrderedBag ?: return
        dataSourceScope.launch(dispatcher.io) {
            val loader = PreloadOnlineDataSource.getLoader(
                currentLoader,
                anchorBag.key,
                TTSBookBag.isOnline(anchorBag)
            )

            if (loader == null) {
                WRLog.tts(3, TAG, "prepareNextBag: get no loader ${anchorBag.utteranceId}")
                return@launch
            }

            // skip bags that are already preloaded, up to 4 ahead of the current one
            var nextBag: OrderedBag? = anchorBag
            do {
                // Example: anchor at queue index 10, bags 11 and 12 already in the map, 13 not, so
                // 13 is preloaded; the walk also stops if the loader runs out or close or reset
                // clears the current source.
                nextBag = loader.nextBag(nextBag!!) ?: return@launch
                if (currentSource == null) {
                    return@launch
                }

                // A difference above 4 stops the walk, so preloading reaches at most the four bags
                // after the anchor.
                if (nextBag.queueIndex - anchorBag.queueIndex > 4) {
                    // enough preloaded
                    return@launch
                }
            } while (synchronized(lock) { orderedSources.contains(nextBag!!.utteranceId) })

            WRLog.tts(3, TAG, "prepareNextBag: enqueue ${nextBag!!.queueIndex} ${currentSource?.index}")
            preload(nextBag)
        }
    }

    internal fun streamPrepare() {
        // If a generation is already running, its finish or fail callback will call this again.
        if (!isGenerating.compareAndSet(false, true)) {
            return
        }
        // The current source is checked first, then the map in HashMap order, not queue order.
        val first = synchronized(lock) {
            sequenceOf(
                sequenceOf(currentSource),
                orderedSources.values.asSequence()
            ).flatten().filterNotNull()
                .firstOrNull { source -> !source.isGenerating && !source.isGenerateFinish }
        }

        WRLog.tts(3, TAG, "streamPrepare: start ${first?.id}")
        // Nothing left to generate, so release the flag and extend the preload window.
        if (first == null) {
            isGenerating.set(false)
            prepareNextBag()
            return
        }
        // The flag stays set until this source's onFinish or onFail runs.
        first.prepare()
    }

    fun beforeStart(bag: TTSBag) {
        WRLog.tts(4, TAG, "beforeStart: ${getQueueIndex(bag)} ${bag.utteranceId}")
        synchronized(lock) {
            currentStreamSynthesizer.prepare()
            currentSource = preload(bag)
            currentBag = bag
        }
    }

    fun checkPreload(utteranceId: String): Boolean {
        return synchronized(lock) { orderedSources.contains(utteranceId) }
    }

    fun dropPreload(utteranceId: String) {
        // The entry is removed under the lock, but reset runs outside it.
        synchronized(lock) { orderedSources.remove(utteranceId) }?.reset()
    }

    fun preload(bag: TTSBag): StreamPcmDataSource {
        val utteranceId = bag.utteranceId
        val text = bag.text
        WRLog.tts(3, TAG, "preload: $utteranceId ${getQueueIndex(bag)}")
        val source = synchronized(lock) {
            // A repeated preload of the same id returns the existing source and keeps its original
            // callbacks; the index falls back from queue index to the number parsed from the id,
            // then Int.MAX_VALUE.
            orderedSources.getOrPut(utteranceId) {
                StreamPcmDataSource(
                    StreamPcmDataSource.StreamConstructorData(
                        synthesizer = currentStreamSynthesizer,
                        text = text,
                        utteranceId = utteranceId,
                        index = getQueueIndex(bag) ?: TTSBookBag.getIndex(
                            utteranceId
                        )?.toIntOrNull()
                        ?: Int.MAX_VALUE,
                        onFinish = {
                            WRLog.tts(
                                3,
                                TAG,
                                "preload: finish $utteranceId ${getQueueIndex(bag)}"
                            )
                            isGenerating.set(false)
                            streamPrepare()
                        },
                        onFail = {
                            isGenerating.set(false)
                            streamPrepare()
                            onError?.invoke()
                        }
                    )
                )
            }
        }

        // Runs even when the source already existed; it returns at once if a generation is in
        // flight.
        streamPrepare()
        return source
    }

    override fun toString(): String {
        return "PreloadStreamDataSource(" +
                "currentSource=$currentSource," +
                ")"
    }

    /**
     * The flag is cleared first, then the current source is closed, every preloaded source is
     * reset, and the synthesizer is reset.
     */
    fun reset() {
        isGenerating.set(false)
        synchronized(lock) {
            currentSource?.close()
            currentSource = null
            orderedSources.forEach {
                it.value.reset()
            }
            orderedSources.clear()
            currentStreamSynthesizer.reset()
        }
    }

    fun setVoice(ttsVoice: TTSVoice) {
        synchronized(lock) {
            currentVoice = ttsVoice
            // A fallback model found in the map uses its mapped name, or a default by gender when
            // the mapped value is null; otherwise a fixed table picks the name.
            val source = if (TTSOfflineResourceLoader.curWxTTSSourceTypeMap.containsKey(ttsVoice.getFallbackModel())) {
                TTSOfflineResourceLoader.curWxTTSSourceTypeMap[ttsVoice.getFallbackModel()]
                    ?: if (ttsVoice.male) "talkmale" else "fn"
            } else {
                when (ttsVoice.getFallbackModel()) {
                    "female3" -> "F191"
                    "talkmale", "pdb", "male3", "newsman" -> "lsl"
                    else -> if (ttsVoice.male) "lsl" else "F191"
                }
            }
            WRLog.tts(
                4, TAG, "setVoice ${ttsVoice.getFallbackModel()}(male=${ttsVoice.male}) -> $source"
            )
            // The voice is set on the shared synthesizer whichever one is current.
            wxStreamSynthesizer.setVoiceName(source, true)

            // Identity check: any other synthesizer is reset and replaced by the shared one.
            if (currentStreamSynthesizer !== wxStreamSynthesizer) {
                currentStreamSynthesizer.reset()
                currentStreamSynthesizer = wxStreamSynthesizer
            }
        }
    }

    companion object {
        private const val TAG = "PreloadStreamDataSource"
        /**
         * Held in the companion, so every instance shares this synthesizer.
         */
        private val wxStreamSynthesizer = WxStreamSynthesizer()
    }
}
