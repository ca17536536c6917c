/*
 * Defines a break-point node carrying a penalty, a flag and a width, plus its binary form. The
 * encoding is a three-flag header, then the penalty as an int, then the width only when it is
 * neither the zero size nor the em-dash size; those two widths are named by the header alone and
 * rebuilt on reading. Equality and hashing cover width, p and f.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.IntDataSourceSerializer
import com.tencent.calvaza.ds.serialize.MultiBooleanDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

/**
 * A penalty marks a possible line break.
 * Int.MIN_VALUE forces a line break at that point, Int.MAX_VALUE forbids one.
 */
class DataSourceTypesetPenalty(
    override val width: DataSourceTypesetSize,
    // 断行罚分
    val p: Int,
    // 是否为 flagged 断点
    val f: Boolean,
) : DataSourceTypesetNode {
    companion object Serializer : DataSourceSerializer<DataSourceTypesetPenalty> {
        /**
         * Three flags: index 0 holds f, index 1 marks a zero width, index 2 marks an em-dash
         * width.
         */
        private val inner = MultiBooleanDataSourceSerializer(3)

        override fun fromBytes(
            bytes: ByteArray,
            offset: Int,
            ret: IntArray?,
        ): DataSourceTypesetPenalty {
            var cursor = 0
            // One scratch array is reused; each read overwrites slot 0 with that read's length
            // before it is added to cursor.
            val cache = IntArray(1) { 0 }

            val flags = inner.fromBytes(bytes, offset, cache)
            cursor += cache[0]

            val penalty = IntDataSourceSerializer.fromBytes(bytes, offset + cursor, cache)
            cursor += cache[0]
            // With flag 1 or 2 set, no width bytes follow, so decoding stops after the int.
            // Example: BREAK_LINE_PENALTY encodes as flags [true, true, false] plus the int
            // MIN_VALUE.
            if (flags[1]) {
                ret?.let { it[0] = cursor }
                return DataSourceTypesetPenalty(
                    width = DataSourceTypesetZeroSize,
                    p = penalty,
                    f = flags[0],
                )
            }
            if (flags[2]) {
                ret?.let { it[0] = cursor }
                return DataSourceTypesetPenalty(
                    width = DataSourceTypesetEmDashSize,
                    p = penalty,
                    f = flags[0],
                )
            }

            val size = DataSourceTypesetSizeSerializer.fromBytes(bytes, offset + cursor, cache)
            cursor += cache[0]

            ret?.let { it[0] = cursor }
            return DataSourceTypesetPenalty(
                width = size,
                p = penalty,
                f = flags[0],
            )
        }

        override fun toBytes(value: DataSourceTypesetPenalty): ByteArray {
            // Widths are matched with ==, so any width equal to either shared value is written by
            // flag alone.
            val flags = booleanArrayOf(
                value.f,
                value.width == DataSourceTypesetZeroSize,
                value.width == DataSourceTypesetEmDashSize
            )
            if (flags[1] || flags[2]) {
                return integrateBytes(
                    inner.toBytes(flags),
                    IntDataSourceSerializer.toBytes(value.p),
                )
            }
            return integrateBytes(
                inner.toBytes(flags),
                IntDataSourceSerializer.toBytes(value.p),
                DataSourceTypesetSizeSerializer.toBytes(value.width),
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataSourceTypesetPenalty) return false

        if (width != other.width) return false
        if (p != other.p) return false
        if (f != other.f) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        // The penalty is mixed in as the raw int, with 31 as the combining multiplier.
        result = 31 * result + p
        result = 31 * result + f.hashCode()
        return result
    }

    override fun toString(): String {
        return "DataSourceTypesetPenalty(width=$width, p=$p, f=$f)"
    }
}
