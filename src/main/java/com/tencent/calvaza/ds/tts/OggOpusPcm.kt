package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.opus.OpusConstants
import com.tencent.calvaza.opus.OpusHelper
import java.io.ByteArrayOutputStream

/**
 * Decodes an Ogg stream of Opus packets into 16-bit PCM at [sampleRate]/[channels].
 *
 * Each Ogg page ("OggS", 27-byte header, segment table, body) is split into packets by its lacing
 * values (a 255 lacing value continues the packet into the next segment, also across pages). The
 * first two packets, OpusHead and OpusTags, carry no audio and are skipped; every other packet is
 * decoded by OpusHelper. Returns null when the data holds no Ogg page or no packet decodes.
 */
internal fun parseFromOgg2pcmDataV2(
    sampleRate: OpusConstants.SampleRate,
    channels: OpusConstants.Channels,
    data: ByteArray
): ByteArray? {
    val helper = OpusHelper()
    if (helper.decoderInit(sampleRate, channels) != 0) {
        return null
    }
    // 120 ms, the longest Opus packet, as samples per channel.
    val maxFrame = OpusConstants.FrameSize.fromValue(sampleRate.v * 120 / 1000)
    val out = ByteArrayOutputStream()
    val packet = ByteArrayOutputStream()
    var packetIndex = 0
    var decoded = 0
    try {
        var pos = 0
        while (pos + 27 <= data.size) {
            if (data[pos] != 'O'.code.toByte() || data[pos + 1] != 'g'.code.toByte()
                || data[pos + 2] != 'g'.code.toByte() || data[pos + 3] != 'S'.code.toByte()) {
                break
            }
            val segments = data[pos + 26].toInt() and 0xFF
            val tableStart = pos + 27
            var bodyPos = tableStart + segments
            if (bodyPos > data.size) {
                break
            }
            for (i in 0 until segments) {
                val lacing = data[tableStart + i].toInt() and 0xFF
                if (bodyPos + lacing > data.size) {
                    return if (decoded > 0) out.toByteArray() else null
                }
                packet.write(data, bodyPos, lacing)
                bodyPos += lacing
                if (lacing < 255) {
                    // packet complete
                    if (packetIndex >= 2 && packet.size() > 0) {
                        helper.decode(packet.toByteArray(), maxFrame)?.let {
                            out.write(it)
                            decoded++
                        }
                    }
                    packetIndex++
                    packet.reset()
                }
            }
            pos = bodyPos
        }
    } finally {
        helper.decoderRelease()
    }
    return if (decoded > 0) out.toByteArray() else null
}
