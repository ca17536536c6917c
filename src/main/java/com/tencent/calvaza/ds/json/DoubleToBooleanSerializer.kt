/*
 * Reads a JSON number as a Boolean and writes a Boolean back through asInt, while declaring a
 * DOUBLE primitive descriptor.
 */
package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.utils.asInt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object DoubleToBooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("calvaza.rn.Boolean", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): Boolean {
        // Any non-zero reading is true: 1.0, -2.5 and NaN give true, while 0.0 and -0.0 give
        // false.
        return decoder.decodeDouble() != 0.0
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeInt(value.asInt())
    }
}
