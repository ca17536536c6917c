/*
 * Runs PCM byte chunks through a native loudness normalizer, created from the channel count and
 * sample rate, and writes the result back into the caller's array in place. Each chunk is copied
 * into a reused direct ByteBuffer, added to the native state, then read back as normalized output.
 * The setters send target values to the same native handle. Any nonzero native code goes to the
 * optional errorPrinter and makes the call return false. close destroys the native handle.
 */
package com.tencent.calvaza.ds.tts

import android.os.SystemClock
import java.io.Closeable
import java.nio.ByteBuffer

/**
 * @param channels 声道数
 */
class LoudnormState(
    channels: Int,
    sampleRate: Int,
    private val errorPrinter: ((msg:String, code: Int) -> Unit)? = null
) : Closeable {

    companion object{
        private const val TAG = "LoudnormState"
    }

    /**
     * Opaque native handle from nativeInit; every native call takes it, and close passes it to
     * nativeDestroy.
     */
    private val handle: Long
    /**
     * Direct buffer cached across adjust calls while its capacity is large enough; it is dropped
     * after a final chunk.
     */
    private var lastBuffer: ByteBuffer? = null

    init {
        // The library must be loaded before nativeInit runs, or the external call fails to link.
        System.loadLibrary("calvaza-tts")
        handle = nativeInit(channels, sampleRate)
    }

    /**
     * @param byteArray 待处理字节数组
     * @param isFinal the last chunk of a stream: the reused direct buffer is released afterwards
     */
    fun adjust(byteArray: ByteArray, length: Int = byteArray.size, debug: Boolean = false, isFinal: Boolean = false): Boolean {
        SystemClock.elapsedRealtime()
        if(byteArray.size == 0) return false
        if(length<1) return false

        // Clamps to the real array size, e.g. a 4096-byte array with length 8192 gives len 4096.
        val len = Math.min(byteArray.size, length)

        // 复用容量足够的直接缓冲区，否则重新分配
        val buffer = lastBuffer?.let {
            // A cached 4096-byte buffer is reused for len 2048; len 8192 allocates a new buffer
            // and replaces the cache.
            if(it.capacity() >= len){
                // clear resets the position to 0, so put writes from the start.
                it.clear()
                it
            }else{
                null
            }
        }?:run {
            ByteBuffer.allocateDirect(len).also { lastBuffer = it }
        }
        // put leaves the position at len; the native calls get the length explicitly.
        buffer.put(byteArray, 0, len)

        val addDataCode = nativeAddData(handle, buffer, len)
        // On failure the method returns before reading back, so byteArray keeps its original
        // bytes.
        if(addDataCode != 0){
            errorPrinter?.invoke("adjust: add", addDataCode)
            return false
        }

        // The normalized output is written into the same buffer that held the input.
        val code = nativeGetNormalized(handle, buffer, len)
        if(code != 0){
            errorPrinter?.invoke("adjust: get", code)
            return false
        }

        // Rewinds past the put, so get reads from the first byte.
        buffer.position(0)

        buffer.get(byteArray, 0, len)
        // Drops the cached buffer, so the next stream allocates a new one.
        if (isFinal) lastBuffer = null
        return true
    }

    private external fun nativeInit(channels: Int, sampleRate: Int): Long
    private external fun nativeGetNormalized(handle: Long, data:ByteBuffer, length: Int): Int
    private external fun nativeAddData(handle: Long, data:ByteBuffer, length: Int):Int
    private external fun nativeDestroy(handle: Long)
    private external fun nativeSetTargetI(handle: Long, value: Double): Int
    private external fun nativeSetTargetLra(handle: Long, value: Double): Int
    private external fun nativeSetTargetTp(handle: Long, value: Double): Int
    private external fun nativeSetDualMono(handle: Long, value: Int): Int
    private external fun nativeSetIgnoreCrop(handle: Long, value: Int): Int

    override fun close() {
        nativeDestroy(handle)
    }

    fun setTargetI(value: Double): Boolean{
        val code = nativeSetTargetI(handle, value)
        if(code!=0) errorPrinter?.invoke("setTargetI: $value", code)
        return code == 0
    }

    fun setTargetLra(value: Double): Boolean{
        val code = nativeSetTargetLra(handle, value)
        if(code!=0) errorPrinter?.invoke("setTargetLra: $value", code)
        return code == 0
    }

    fun setTargetTp(value: Double): Boolean{
        val code = nativeSetTargetTp(handle, value)
        if(code!=0) errorPrinter?.invoke("setTargetTp: $value", code)
        return code == 0
    }

    fun setDurMono(value: Int): Boolean{
        val code = nativeSetDualMono(handle, value)
        if(code!=0) errorPrinter?.invoke("setDurMono: $value", code)
        return code == 0
    }

    fun setIgnoreCrop(value: Int): Boolean{
        val code = nativeSetIgnoreCrop(handle, value)
        if(code!=0) errorPrinter?.invoke("setIgnoreCrop: $value", code)
        return code == 0
    }
}
