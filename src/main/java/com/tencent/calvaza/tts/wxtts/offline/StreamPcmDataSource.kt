/*
 * Supplies the PCM bytes of one utterance to the player. prepare() asks the synthesizer to render
 * the text, and its finish callback stores the whole result in dataArray at once. read() copies
 * from dataArray at pointer, waiting until enough bytes exist, generation has ended or the source
 * is closed. State shared between the callbacks and the reader is guarded by lock.
 */
package com.tencent.calvaza.tts.wxtts.offline

import android.os.SystemClock
import android.util.Log
import com.tencent.calvaza.audio.player.exo.upstream.DataSource
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.util.WRLog

class StreamPcmDataSource(private val constructorData: StreamConstructorData) : DataSource {
    /**
     * Read position into dataArray; read() advances it, and close() and seekTo() set it back to 0.
     */
    private var pointer = 0L

    var isGenerating = false
        private set

    var isGenerateFinish = false
        private set

    private var dataArray = ByteArray(0)

    private val lock: Any = Any()

    /**
     * Counts every 10 ms wait across all reads and is never reset here, so the wait report below
     * fires only once, when the count reaches exactly 10.
     */
    var sleepCount = 0

    private var isClosed = false

    override fun bytesOffset(): Long = pointer

    override fun close() {
        pointer = 0L
        synchronized(lock) {
            dataArray = ByteArray(0)
            isGenerateFinish = false
            isGenerating = false
            isClosed = true
        }
    }

    override fun description(): String = constructorData.utteranceId

    val id: String get() = constructorData.utteranceId

    val index: Int get() = constructorData.index

    override fun getLength(): Long = synchronized(this) { dataArray.size.toLong() }

    override fun isDataBuffered(position: Long): Boolean = true

    override fun open(): Boolean = false

    override fun prepare() {
        if (isGenerating || isGenerateFinish) return
        synchronized(lock) {
            // Checked again inside the lock so that two concurrent callers start the synthesizer
            // only once.
            if (isGenerating || isGenerateFinish) return
            isGenerating = true
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "prepare:" + constructorData.utteranceId
            )

            constructorData.synthesizer.start(constructorData.text, { data, voice ->
                synchronized(lock) {
                    val startGenerateTime = SystemClock.elapsedRealtime()
                    dataArray = data
                    val generateCost = getCost(startGenerateTime)
                    WRLog.tts(
                        Log.DEBUG,
                        TAG,
                        "onFinish:" + constructorData.utteranceId +
                                ", len=" + data.size +
                                ", " + TTSAudioLoader.isOpenNorm() + " cost=" + generateCost
                    )

                    isGenerateFinish = true
                    isGenerating = false
                }
                // The owner's callback runs after the lock is released, so other threads reading
                // this source are not kept waiting by it.
                constructorData.onFinish()
            }, {
                // On error dataArray keeps its old contents, which start empty, so read() sees 0
                // bytes and returns -1 instead of waiting forever.
                synchronized(lock) {
                    isGenerateFinish = true
                    isGenerating = false
                }
                WRLog.tts(
                    Log.DEBUG,
                    TAG,
                    "onError:" + constructorData.utteranceId
                )
                constructorData.onFail()
            })
        }
    }

    override fun read(buffer: ByteArray?, offset: Int, readLength: Int): Int {
        var isGenerateFinishNow = false
        var isClosedNow = false
        var available = -1

        // The first pass skips the sleep because available starts at -1. Example: with readLength
        // 4096, 1808 bytes left and generation unfinished, the loop keeps waiting. Once generation
        // finishes, read copies 1808 bytes and pointer reaches the end, so the next read returns
        // -1.
        do {
            if (available >= 0) {
                sleepCount++
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                if (sleepCount == 10) {
                    KVLog.TTS.WC_TTS_OFFLINE_WAIT.report(freq = 100)
                }
            }
            synchronized(lock) {
                isGenerateFinishNow = isGenerateFinish
                isClosedNow = isClosed
                available = (dataArray.size - pointer.toInt()).coerceAtLeast(0)
            }
        } while (!isGenerateFinishNow && available < readLength && !isClosedNow)

        if (available <= 0 || buffer == null || isClosedNow) return -1
        val trueLength = readLength.coerceAtMost(available)
        synchronized(lock) {
            System.arraycopy(dataArray, pointer.toInt(), buffer, offset, trueLength)
        }
        pointer += trueLength
        return trueLength
    }

    /**
     * Replaces the owner's callbacks with no-ops, so a synthesis that is still running no longer
     * notifies the owner when it ends.
     */
    fun reset() {
        constructorData.onFinish = {}
        constructorData.onFail = {}
    }

    override fun seekTo(position: Long) {
        pointer = 0
    }

    override fun toString(): String {
        return "Stream(utteranceId=${constructorData.utteranceId}, isGenerateFinish=$isGenerateFinish, isGenerating=$isGenerating)"
    }

    companion object {
        private const val TAG = "StreamPcmDataSource"
    }

    class StreamConstructorData(
        val synthesizer: StreamSynthesizer,
        val text: String,
        val utteranceId: String,
        val index: Int,
        var onFinish: () -> Unit,
        var onFail: () -> Unit
    )
}
