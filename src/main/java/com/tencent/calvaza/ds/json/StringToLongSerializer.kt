package com.tencent.calvaza.ds.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A Long carried as a JSON string (e.g. "1234567890123" for ids too long for a JS number): decoded
 * with toLong, so a string that is not a whole number fails; written back as a string.
 */
object StringToLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("calvaza.rn.StringLong", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Long {
        return decoder.decodeString().trim().toLong()
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeString(value.toString())
    }
}
