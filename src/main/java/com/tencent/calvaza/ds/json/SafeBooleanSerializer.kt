/*
 * Boolean serializer that reads any string leniently and writes an integer.
 */
package com.tencent.calvaza.ds.json

import com.tencent.calvaza.ds.utils.asInt
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SafeBooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("calvaza.Boolean", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): Boolean {
        // Text is read as a string, so "TRUE" or "false" match in any case. Other text is parsed
        // as a number: "0" gives false and "2.5" gives true. Non-numeric text such as "yes" parses
        // to null, which is not 0.0, so it gives true.
        val value = decoder.decodeString()
        return if (value.equals("true", ignoreCase = true)) {
            true
        } else if (value.equals("false", ignoreCase = true)) {
            false
        } else {
            value.toDoubleOrNull() != 0.0
        }
    }

    override fun serialize(encoder: Encoder, value: Boolean) {
        // Writes the Int that asInt returns instead of a JSON boolean.
        encoder.encodeInt(value.asInt())
    }
}
