/*
 * Decodes an in-memory audio buffer into raw PCM bytes plus its format. It pulls chunks of up to
 * 8196 bytes from an extractor into a growing stream and checks coroutine cancellation before
 * prepare, after prepare and after each chunk.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.audio.player.exo.Format
import com.tencent.calvaza.audio.player.exo.upstream.MemoryDataSource
import com.tencent.calvaza.audio.player.track.ExtractProvider
import com.tencent.calvaza.ds.coroutines.checkActive

import java.io.ByteArrayOutputStream

import kotlin.math.max

internal suspend fun decodeAudio(byteArray: ByteArray): Pair<Format, ByteArray> {
  // The initial capacity is twice the input size, with a floor of 8196. For example, a 10000-byte
  // input starts at 20000, and the stream still grows if the PCM output is larger.
  val outputStream = ByteArrayOutputStream(max(8196, byteArray.size.times(2)))
  val buffer: ByteArray = ByteArray(8196)
  // 逐块读取 PCM 数据，每块之间检查协程是否仍处于活跃状态
  val audioFormat = ExtractProvider(MemoryDataSource(byteArray, 0, true)).use {
    checkActive()
    it.prepare()
    checkActive()
    while (true) {
      val size: Int = it.readPCMData(buffer, buffer.size)
      // A negative size ends the loop. A zero-length read writes nothing but keeps looping.
      if (size < 0) break
      if (size > 0) outputStream.write(buffer, 0, size)
      checkActive()
    }
    // The format is read after all PCM is consumed and inside use, while the extractor is still
    // open.
    it.audioFormat
  }
  return audioFormat to outputStream.toByteArray()
}
