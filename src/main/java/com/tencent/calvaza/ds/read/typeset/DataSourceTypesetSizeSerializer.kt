/*
 * Encodes a size as one tag byte naming its variant, followed by serialized bytes for the valid,
 * char and index variants. fromBytes reads the tag at offset, returns a singleton or hands the
 * rest to the matching nested serializer, and reports the total length consumed through ret.
 * toBytes uses the same tag numbers, so the two mappings must be changed together.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

object DataSourceTypesetSizeSerializer : DataSourceSerializer<DataSourceTypesetSize> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetSize {
        var readCount = 0
        // length consumed by the nested size serializer
        val readLength = IntArray(1)
        // Reading the tag moves readCount to 1, so nested serializers start just past it.
        val result = bytes[offset + readCount++].let {
            when (it.toInt()) {
                0 -> { DataSourceTypesetValidSize.fromBytes(bytes, offset + readCount, readLength) }
                1 -> { DataSourceTypesetZeroSize }
                2 -> { DataSourceTypesetPositiveInfinitySize }
                3 -> { DataSourceTypesetNegativeInfinitySize }
                4 -> { DataSourceTypesetCharSize.fromBytes(bytes, offset + readCount, readLength) }
                5 -> { DataSourceTypesetLineFillSize }
                6 -> { DataSourceTypesetIndexSize.serializer.fromBytes(bytes, offset + readCount, readLength) as DataSourceTypesetSize }
                else -> throw DataSourceException(10008, "not support this size for ${it.toInt()}")
            }
        }
        if (ret != null) {
            // For a zero size readLength stays 0 and ret[0] is 1; for a valid size it is 1 plus
            // the float serializer's reported count.
            ret[0] = readCount + readLength[0]
        }
        return result
    }

    override fun toBytes(value: DataSourceTypesetSize): ByteArray {
        val (typeByte, valueBytes) = when(value) {
            is DataSourceTypesetValidSize -> 0 to DataSourceTypesetValidSize.toBytes(value)
            is DataSourceTypesetZeroSize -> 1 to null
            is DataSourceTypesetPositiveInfinitySize -> 2 to null
            is DataSourceTypesetNegativeInfinitySize -> 3 to null
            is DataSourceTypesetCharSize -> 4 to DataSourceTypesetCharSize.toBytes(value)
            is DataSourceTypesetLineFillSize -> 5 to null
            is DataSourceTypesetIndexSize -> {
                @Suppress("UNCHECKED_CAST")
                6 to (DataSourceTypesetIndexSize.serializer as DataSourceSerializer<DataSourceTypesetIndexSize>).toBytes(value)
            }
        }
        val keyBytes = ByteArray(1) {
            typeByte.toByte()
        }
        // Singleton variants encode to the tag byte alone; the others join tag and payload, which
        // fromBytes expects in that order.
        return valueBytes?.let { integrateBytes(keyBytes, it) } ?: keyBytes
    }
}
