/*
 * Turns text into 16-bit PCM bytes with the native offline synthesizer, applies loudness
 * normalization and returns the result through callbacks. Every native synthesis call runs on one
 * single-thread dispatcher, so requests and voice, speed and volume changes are handled one at a
 * time in submission order. reset() records a timestamp, and any request whose start time is not
 * later than it is skipped, or ends with onError if it is already running. Output is built as
 * fixed-size byte chunks, then joined into one array for the loudness state that matches the
 * current voice gender.
 */
package com.tencent.calvaza.tts.wxtts.offline

import android.os.SystemClock
import android.util.Log
import com.qq.wx.offlinevoice.synthesizer.SynthesizerNative
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.tts.LoudnormState
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.ds.utils.getCost
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.LogRejectedExecutionHandler
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moai.concurrent.MThreadFactory
import java.io.ByteArrayOutputStream
import java.nio.ShortBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class WxStreamSynthesizer : StreamSynthesizer {
    companion object {
        private const val TAG = "WxStreamSynthesizer"

        /**
         * Single-thread executor with a queue of 16 that serializes all synthesizer work;
         * submissions beyond that go to LogRejectedExecutionHandler.
         */
        private val ttsDispatcher = ThreadPoolExecutor(
            1,
            1,
            30,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(16),
            MThreadFactory(TAG, 10),
            LogRejectedExecutionHandler(TAG),
        ).asCoroutineDispatcher()

        /**
         * Single-thread executor with an unbounded queue; setVoiceName switches curIsMale and
         * drops the loudness state on it.
         */
        private val normDispatcher = ThreadPoolExecutor(
            1,
            1,
            30,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            MThreadFactory(TAG, 10),
            LogRejectedExecutionHandler(TAG),
        ).asCoroutineDispatcher()
    }

    override val sampleRate = 16000
    /**
     * Capacity of the native output buffer in shorts: 64000, which is four seconds of samples at
     * 16000 per second.
     */
    private val maxWavLength = sampleRate * 4
    /**
     * Size of each byte chunk: 64000 bytes, or 32000 16-bit samples, so one full native buffer
     * fills two chunks.
     */
    private val maxNormSize = sampleRate * 4
    private val mIsInit = AtomicBoolean(false)

    /**
     * Created on first use by getLoadNormState, and closed and cleared when the voice gender
     * changes.
     */
    internal var curLoudNormState: LoudnormState? = null

    /**
     * Cancellation watermark: requests started at or before this time are dropped.
     */
    @Volatile
    private var reInitTime = 0L

    @Volatile
    private var curVoiceName: String = ""
    internal var curIsMale = true
    private var curSpeed = 1f
    private var curVolume = 1f

    override val isInit: Boolean
        get() = mIsInit.get()

    override fun prepare() {
        // Sets the volume to 2 through the same queued path as setVolume.
        setVolume(2F)
    }

    /**
     * Only the first call after construction or destroy initializes the native engine; later calls
     * just return true.
     */
    fun init(resPath: String): Boolean {
        if (mIsInit.compareAndSet(false, true)) {
            WRLog.tts(Log.INFO, TAG, "init with resPath:$resPath")
            SynthesizerNative.init(resPath.toByteArray())
        }
        return true
    }

    fun destroy() {
        if (mIsInit.compareAndSet(true, false)) {
            SynthesizerNative.destroy()
        }
    }

    override fun reset() {
        // Cancels every pending or running request, because all of them captured a start time no
        // later than now.
        reInitTime = SystemClock.elapsedRealtime()
    }

    fun setVoiceName(name: String, isMale: Boolean): Boolean {
        if (curVoiceName == name) {
            return false
        }
        dataSourceScope.launch(ttsDispatcher) {
            // Checked again here because earlier queued tasks may have changed the voice or the
            // init state after the caller's check.
            if (mIsInit.get() && curVoiceName != name) {
                WRLog.tts(Log.INFO, TAG, "setVoiceName $name")
                SynthesizerNative.setVoiceName(name)
                curVoiceName = name
                // When only the voice name changes and the gender stays the same, the existing
                // loudness state is kept.
                withContext(normDispatcher) {
                    if (curIsMale != isMale) {
                        curIsMale = isMale
                        curLoudNormState?.close()
                        curLoudNormState = null
                    }
                }
            }
        }
        return true
    }

    fun setSpeed(level: Float) {
        // Compared against the cached value on the synthesis thread, so repeated values never
        // reach the native engine; the initial cache of 1 means setting 1 first is a no-op.
        dataSourceScope.launch(ttsDispatcher) {
            if (curSpeed != level) {
                WRLog.tts(Log.INFO, TAG, "setSpeed $level")
                SynthesizerNative.setSpeed(level)
                curSpeed = level
            }
        }
    }

    fun setVolume(level: Float) {
        dataSourceScope.launch(ttsDispatcher) {
            if (curVolume != level) {
                WRLog.tts(Log.INFO, TAG, "setVolume $level")
                SynthesizerNative.setVolume(level)
                curVolume = level
            }
        }
    }

    private class GenerateArgs(
        val text: String,
        val time: Long,
        val onFinish: (ByteArray, voiceName: String) -> Unit,
        val onError: (() -> Unit)? = null,
    )

    override fun start(
        text: String,
        onFinish: (ByteArray, voiceName: String) -> Unit,
        onError: (() -> Unit)?,
    ) {
        /**
         * Taken on the caller's thread before queuing, so a reset() that runs while this task
         * waits still cancels it.
         */
        val startTime = SystemClock.elapsedRealtime()
        dataSourceScope.launch(ttsDispatcher) {
            if (mIsInit.get()) {
                val curTime = startTime
                // When the engine is not initialized or a reset came at or after startTime, the
                // request is dropped and neither callback is called.
                if (reInitTime < curTime) {
                    val args = GenerateArgs(text, curTime, onFinish, onError)
                    offlineGenerateData(args)
                }
            }
        }
    }

    private fun getLoadNormState(): LoudnormState? {
        // Built lazily for the current gender; if this returns null, normalization is skipped at
        // the adjust call.
        return curLoudNormState ?: TTSAudioLoader.createLoudNormState(1, sampleRate, curIsMale).also {
            curLoudNormState = it
        }
    }

    private suspend fun offlineGenerateData(args: GenerateArgs) {
        val start = SystemClock.elapsedRealtime()
        try {
            // The native engine is reset even though no text has been prepared, so it starts clean
            // for the next request.
            if (reInitTime > args.time) {
                SynthesizerNative.reset()
                WRLog.tts(Log.DEBUG, TAG, "offlineGenerateData: reInit 1, time:${getCost(start)}")
                args.onError?.invoke()
                return
            }
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "offlineGenerateData: begin ${args.text.length} ${
                    TTSAudioLoadService.getBriefForLog(args.text)
                }"
            )
            SynthesizerNative.prepareUTF8(args.text.toByteArray())
            val valueInfo = IntArray(1)
            val synthesizeStart = SystemClock.elapsedRealtime()
            var ret = -1
            var totalSize = 0
            val dataBuffer = ShortBuffer.allocate(maxWavLength)
            val dataList = mutableListOf<Pair<ByteArray, Int>>()
            var tapePartData = ByteArray(maxNormSize)
            var tapeSize = 0
            // Each pass checks for cancellation, then asks the engine for up to maxWavLength
            // samples; valueInfo[0] receives how many were written.
            do {
                if (reInitTime > args.time) {
                    SynthesizerNative.reset()
                    WRLog.tts(Log.DEBUG, TAG, "offlineGenerateData: reInit 2, time:${getCost(synthesizeStart)}")
                    args.onError?.invoke()
                    return
                }
                ret = SynthesizerNative.synthesize(
                    dataBuffer.array(),
                    maxWavLength,
                    valueInfo,
                    1,
                )
                // A result of -1 marks failure and ends the loop; a positive result means more
                // audio follows.
                if (ret != -1) {
                    val length = valueInfo[0]
                    if (length > 0) {
                        var shortCursor = 0
                        val wavData = dataBuffer.array()
                        // Copies samples into chunks until this batch is used up. For example,
                        // 40000 samples with an empty chunk first fill 64000 bytes (32000
                        // samples), which closes that chunk, and the remaining 8000 samples start
                        // a new chunk at 16000 bytes; totalSize grows by 80000.
                        do {
                            val retPair =
                                wavData.fillBytes(tapePartData, shortCursor, length, tapeSize)
                            shortCursor = retPair.first
                            totalSize += retPair.second - tapeSize
                            if (retPair.second >= tapePartData.size) {
                                dataList.add(tapePartData to tapePartData.size)
                                tapePartData = ByteArray(maxNormSize)
                                tapeSize = 0
                            } else {
                                tapeSize = retPair.second
                            }
                        } while (shortCursor < length)
                    }
                }
            } while (ret > 0)
            // Keeps the partly filled last chunk, but only its used length.
            if (tapeSize > 0) {
                dataList.add(tapePartData to tapeSize)
            }
            // Runs on both success and failure, before the result is checked.
            SynthesizerNative.reset()
            if (ret == -1) {
                WRLog.tts(
                    Log.WARN,
                    TAG,
                    "offlineGenerateData: synthesize failed, ret:$ret, cost:${getCost(start)}"
                )
                args.onError?.invoke()
                return
            }
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "offlineGenerateData: synthesize end, offlineVoiceList:${dataList.size}, totalSize:${totalSize} cost=${getCost(synthesizeStart)}"
            )
            val normStart = SystemClock.elapsedRealtime()
            // Joins the chunks in order; totalSize equals the sum of the chunk lengths because
            // both count the same written bytes.
            val offlineBytes = ByteArray(totalSize)
            var size = 0
            dataList.forEach {
                System.arraycopy(it.first, 0, offlineBytes, size, it.second)
                size += it.second
            }
            val loadNormState = getLoadNormState()
            // adjust is given the whole utterance at once with isFinal set; offlineBytes, as it
            // stands afterwards, is what gets delivered.
            val normRet = loadNormState?.adjust(offlineBytes, isFinal = true)
            val costNorm = getCost(normStart)
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "offlineGenerateData: adjust end, norm ret:$normRet, ${totalSize} cost=$costNorm"
            )
            KVLog.TTS.TTS_Synthesize_Time_MS.report(count = 100)
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "offlineGenerateData: after synthesize, ret:$ret, data len:$totalSize, cost:${
                    getCost(start)
                }"
            )
            val outputStream = ByteArrayOutputStream(totalSize)
            outputStream.write(offlineBytes, 0, totalSize)
            WRLog.tts(
                Log.DEBUG,
                TAG,
                "offlineGenerateData: after norm, ret:$ret, data len:$totalSize, cost:${
                    getCost(start)
                }"
            )
            // A reset during synthesis or normalization turns a finished result into onError; the
            // current voice name is passed with the audio.
            if (reInitTime < args.time) {
                args.onFinish(outputStream.toByteArray(), curVoiceName)
            } else {
                WRLog.tts(Log.DEBUG, TAG, "offlineGenerateData: before play reInit")
                args.onError?.invoke()
            }
        } catch (e: Throwable) {
            WRLog.tts(Log.ERROR, TAG, "offlineGenerateData: WX TTS offline generate failed", e)
            args.onError?.invoke()
        }
    }

    // Writes the shorts as little-endian byte pairs; returns the next short and byte positions.
    private fun ShortArray.fillBytes(
        byteArray: ByteArray,
        srcOffset: Int,
        srcLength: Int,
        destOffset: Int
    ): Pair<Int, Int> {
        // Requires at least one sample left and space left in the destination; the caller keeps
        // both true by looping only while shortCursor < length and by replacing full chunks.
        if (srcOffset >= srcLength || destOffset >= byteArray.size) {
            throw ArrayIndexOutOfBoundsException("$srcOffset/$srcLength, $destOffset/${byteArray.size} out of bound")
        }
        var left = srcOffset
        var cursor = destOffset
        // Writes two bytes per pass after checking only the first, so the destination size must be
        // even, as maxNormSize is.
        while (left < srcLength && cursor < byteArray.size) {
            val value = this[left++]
            byteArray[cursor++] = (value.toInt() and 0xFF).toByte()
            byteArray[cursor++] = (value.toInt() ushr 8 and 0xFF).toByte()
        }
        return Pair(left, cursor)
    }

}
