/*
 * Decodes numbers that arrive as doubles into Int by truncation, and encodes the Int back
 * unchanged as an integer.
 */
package com.tencent.calvaza.ds.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * 反序列化时将 double 格式的数值转换为 Int。
 */
object DoubleToIntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("calvaza.rn.Int", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Int {
        // toInt drops the fraction toward zero and saturates: 2.9 gives 2, -2.9 gives -2, NaN
        // gives 0 and 1e10 gives Int.MAX_VALUE.
        return decoder.decodeDouble().toInt()
    }

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }
}
