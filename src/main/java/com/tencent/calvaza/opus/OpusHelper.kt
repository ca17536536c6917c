/*
 * Kotlin wrapper over native Opus decoding. The companion loads the easyopus library when the
 * class first initializes. The public overloads pass each OpusConstants value's v field to the
 * private native decoderInit and decode. The convert overloads turn PCM short arrays into byte
 * arrays and back.
 */
package com.tencent.calvaza.opus

import com.tencent.calvaza.easylog.ELog

class OpusHelper {
    private external fun decoderInit(sampleRate: Int, channels: Int): Int

    private external fun decode(opus: ByteArray, frameSize: Int, decodeFec: Int): ByteArray?

    private external fun decode(opus: ShortArray, frameSize: Int, decodeFec: Int): ShortArray?

    external fun decoderRelease()

    external fun convert(pcm: ShortArray): ByteArray?

    external fun convert(pcm: ByteArray): ShortArray?

    fun decode(bytes: ByteArray, frameSize: OpusConstants.FrameSize, decodeFec: Int = 0): ByteArray? = decode(bytes, frameSize.v, decodeFec)

    /**
     * decodeFec defaults to 0, and the native result may be null.
     */
    fun decode(shorts: ShortArray, frameSize: OpusConstants.FrameSize, decodeFec: Int = 0): ShortArray? = decode(shorts, frameSize.v, decodeFec)

    fun decoderInit(sampleRate: OpusConstants.SampleRate, channels: OpusConstants.Channels): Int = decoderInit(sampleRate.v, channels.v)

    companion object {
        val TAG = "OpusHelper"
        init {
            // A load failure thrown as an Exception is logged at level 6 and not rethrown, so
            // class initialization still completes.
            try {
                System.loadLibrary("easyopus")
            } catch (e: Exception) {
                // 6 is the error log level
                ELog.log(6, TAG, "load opus lib fail", e)
            }
        }
    }
}
