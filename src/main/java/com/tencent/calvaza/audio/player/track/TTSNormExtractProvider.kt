/*
 * Reads the whole PCM stream of an inner ExtractProvider into memory once and then serves it from
 * that copy. The first readPCMData call prepares the inner provider if needed, reads it to its
 * end, passes the bytes to the optional interceptor and keeps them. From then on, reads, offset
 * and seekTo all share one byte position into that array.
 */
package com.tencent.calvaza.audio.player.track

import android.os.SystemClock

import com.tencent.calvaza.audio.AudioUtils
import com.tencent.calvaza.audio.player.AudioInfo
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.getCost

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.math.max
import kotlin.math.min

class TTSNormExtractProvider constructor(
    private val innerProvider: ExtractProvider,
    private val interceptor: DataPrepareInterceptor? = null,
) : AudioProvider() {

    /**
     * Receives the full decoded buffer with its sample rate and channel count. The Boolean result
     * is only logged; the buffer is stored and played whatever is returned.
     */
    fun interface DataPrepareInterceptor {
        fun intercept(
            data: ByteArray,
            sampleRate: Int,
            channelCnt: Int,
        ): Boolean
    }

    companion object {
        private const val TAG = "TTSNormExtractProvider"
    }

    private var data: ByteArray? = null
    private var position = 0
    private var isClosed: Boolean = false

    private var isPrepared: Boolean = false
    /**
     * These defaults stay in use unless doPrepare finds a non-null audio format on the inner
     * provider.
     */
    private var sampleRate = 16000
    private var channelCnt = 1

    @Throws(IOException::class)
    private fun prepareData(): ByteArray {
        data?.let {
            return it
        }
        if (!isPrepared) {
            doPrepare()
        }

        val start = SystemClock.elapsedRealtime()
        ByteArrayOutputStream(8196).use { output ->
            val buffer = ByteArray(8196)
            while (true) {
                val read = innerProvider.readPCMData(buffer, buffer.size)
                // A negative count ends the drain. A zero count writes nothing and the loop reads
                // again.
                if (read < 0) {
                    break
                }
                if (read != 0) {
                    output.write(buffer, 0, read)
                }
            }
            val data = output.toByteArray()
            logger.debug(TAG, "prepareData: decode over ${data.size} cost=${start.getCost()}")
            val intercept = interceptor?.intercept(data, sampleRate, channelCnt) ?: false
            logger.debug(TAG, "prepareData: intercept over ${data.size} re=$intercept cost=${start.getCost()}")
            this.data = data
            return data
        }
    }

    @Throws(IOException::class)
    override fun close() {
        innerProvider.close()
        data = null
        // Once this is set, readPCMData returns -1 before touching the buffer, so reading never
        // prepares a closed provider again.
        isClosed = true
    }

    override fun doPrepare(): AudioInfo {
        val info = innerProvider.doPrepare()
        isPrepared = true
        innerProvider.audioFormat?.also {
            this.sampleRate = it.sampleRate
            this.channelCnt = it.channelCount
        }
        return info
    }

    override fun offset(): Long {
        if (!isPrepared) {
            doPrepare()
        }
        val duration = AudioUtils.fileLenToDuration(position.toLong(), sampleRate, false, 16)
        logger.debug(TAG, "offset: $position $duration")
        return duration
    }

    @Throws(IOException::class)
    override fun readPCMData(buffer: ByteArray?, desireSize: Int): Int {
        if (isClosed) return -1
        if (buffer == null) return 0
        val data = prepareData()
        // Example: with 10000 bytes held, position 8000 and desireSize 4096, cnt is 2000 and
        // position becomes 10000, so the next call returns -1.
        if (position >= data.size) {
            return -1
        }
        val cnt = min(desireSize, data.size - position)
        System.arraycopy(data, position, buffer, 0, cnt)
        position += cnt
        return cnt
    }

    override fun seekTo(offset: Long): Boolean {
        if (!isPrepared) {
            doPrepare()
        }
        // align the seek time down to a 20 ms step
        val offsetBytes = (offset / 20 * 20)
        // A negative offset is clamped to byte 0. A position past the buffer's end is kept as is
        // and makes the next read return -1.
        position = max(0, AudioUtils.durationToFileLen(offsetBytes, sampleRate, false, 16).toInt())
        return true
    }

    override fun isDataBuffered(presentTime: Long): Boolean {
        return true
    }

    override fun offsetPercent(): Float {
        return 0f
    }
}
