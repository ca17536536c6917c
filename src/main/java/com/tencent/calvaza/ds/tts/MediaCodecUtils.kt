/*
 * Inline helpers for decoding audio held in memory. executeMedia opens an extractor over a byte
 * array, runs the block on it, and releases the extractor even if the block throws.
 * chooseFirstAudioTrackAndCodec is meant to run inside that block. It selects the first track
 * whose MIME type starts with "audio/", starts a decoder for that track, and stops and releases
 * the decoder after its block.
 */
package com.tencent.calvaza.ds.tts

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat

inline fun <T> ByteArray.executeMedia(block: MediaExtractor.() -> T):T{
    val extractor = MediaExtractor()
    try {
        extractor.setDataSource(ByteArrayMediaDataSource(this))
        return block.invoke(extractor)
    }finally {
        extractor.release()
    }
}

inline fun <T>MediaExtractor.chooseFirstAudioTrackAndCodec(
    block: (MediaCodec, MediaFormat)->T
): T? {
    // 索引音轨和对应的解码器
    val firstOrNull = (0 until trackCount)
        .asSequence()
        .map {
            val format = getTrackFormat(it)
            // Tracks with no MIME string are skipped.
            format.getString(MediaFormat.KEY_MIME)?.let { mime -> Triple(format, mime, it) }
        }
        .filterNotNull()
        .firstOrNull { it.second.startsWith("audio/") }

    // 音轨与解码器获取失败时退出
    (firstOrNull ?: return null).let {
        val (format, mime, trackIndex) = it
        // 选中该音轨
        selectTrack(trackIndex)
        val codec = MediaCodec
            .createDecoderByType(mime)
        try {
            // No surface, no crypto and flags 0 configure the codec as a plain decoder.
            codec.configure(
                format,
                null, null, 0
            )
            codec.start()
            return block(codec, format)
        }finally {
            codec.stop()
            codec.release()
        }
    }
}
