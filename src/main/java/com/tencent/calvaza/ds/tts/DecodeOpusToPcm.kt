/*
 * Decodes an Opus buffer to PCM with a fresh decoder on each call. It returns null if decoder
 * setup or decoding throws any Exception.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.opus.OpusConstants
import com.tencent.calvaza.opus.OpusHelper

internal fun decodeOpusToPcm(
  sampleRate: OpusConstants.SampleRate,
  channels: OpusConstants.Channels,
  byteArray: ByteArray,
): ByteArray? {
  return try {
    val codec = OpusHelper().also {
      it.decoderInit(sampleRate, channels)
    }
    // The frame size is sampleRate.v * 2 / channels.v / 100 in integer math. For example, v 16000
    // with 1 channel gives 320.
    codec.decode(byteArray, OpusConstants.FrameSize.fromValue(sampleRate.v * 2 / channels.v / 100))
  } catch (e: Exception) {
    null
  }
}
