/*
 * Decodes doubles into Long by truncation and writes the Long back as an integer, not as a double.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DoubleToLongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("calvaza.rn.Long", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Long {
        // Truncates toward zero; NaN gives 0, out-of-range values saturate, and integers above
        // 2^53 have already lost precision as doubles.
        return decoder.decodeDouble().toLong()
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }
}
