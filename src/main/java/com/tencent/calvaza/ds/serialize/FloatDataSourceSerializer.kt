/*
 * Stores a Float's raw IEEE 754 bits as a little-endian Int, so NaN payloads and negative zero
 * survive a round trip.
 */
package com.tencent.calvaza.ds.serialize

object FloatDataSourceSerializer : DataSourceSerializer<Float> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Float {
        return Float.fromBits(IntDataSourceSerializer.fromBytes(bytes, offset, ret))
    }

    override fun toBytes(value: Float): ByteArray {
        return IntDataSourceSerializer.toBytes(value.toRawBits())
    }
}
