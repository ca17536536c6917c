/*
 * Defines a size measured by drawing the glyph at this.index, with factor kept as a multiplier.
 * Scaling returns a new size with the same index and a scaled factor. Scaling by 1 returns this
 * instance. Zero and infinities map to the zero or infinite singleton sizes, chosen by the sign of
 * factor. Bytes are the index, written by a pluggable int serializer, followed by the factor as a
 * float.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.FloatDataSourceSerializer
import com.tencent.calvaza.ds.serialize.IntDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class DataSourceTypesetIndexSize(val index: Int, val factor: Float = 1f): DataSourceTypesetSize {
    /**
     * The index parameter is ignored: the width comes from param.drawWidth called with char 0 and
     * this.index. factor is not applied here; it is exposed through charFactor.
     */
    override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float =
        param.drawWidth.invoke(0.toChar(), this.index)

    override fun charFactor(): Float = factor

    /**
     * Example: index 5 with factor 2 divided by 4 gives index 5 with factor 0.5.
     */
    override fun div(other: Int): DataSourceTypesetSize = when(other) {
        // Division by zero picks an infinity by the sign of factor. A factor of 0 or below gives
        // negative infinity, so factor 2 gives positive and factor -1 gives negative.
        0 -> if (factor > 0) {
                DataSourceTypesetPositiveInfinitySize
            }else{
                DataSourceTypesetNegativeInfinitySize
            }
        1 -> this
        else -> DataSourceTypesetIndexSize(index, factor / other)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is DataSourceTypesetIndexSize -> false
            // Index must match, then factor is compared exactly as a float. hashCode combines the
            // same two fields.
            this.index != other.index -> false
            else -> this.factor == other.factor
        }
    }

    override fun hashCode(): Int {
        return index * 31 + factor.hashCode()
    }

    override fun times(other: Int): DataSourceTypesetSize {
        return when(other) {
            0 -> DataSourceTypesetZeroSize
            1 -> this
            else -> DataSourceTypesetIndexSize(index, factor * other)
        }
    }

    override fun toString(): String = "DataSourceTypesetIndexSize(index=$index, factor=$factor)"

    override fun div(other: Float): DataSourceTypesetSize {
        return when(other) {
            1f -> this
            0f -> when {
                factor > 0 -> DataSourceTypesetPositiveInfinitySize
                else -> DataSourceTypesetNegativeInfinitySize
            }
            // Dividing by either infinity gives the zero size, whatever the sign.
            Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY -> DataSourceTypesetZeroSize
            else -> DataSourceTypesetIndexSize(index, factor / other)
        }
    }

    override fun times(other: Float): DataSourceTypesetSize {
        return when(other) {
            1f -> this
            0f -> DataSourceTypesetZeroSize
            // A factor of exactly 0 falls to the negative branch here.
            Float.POSITIVE_INFINITY -> when {
                factor > 0 -> DataSourceTypesetPositiveInfinitySize
                else -> DataSourceTypesetNegativeInfinitySize
            }
            // Signs combine as in multiplication: a negative factor times negative infinity gives
            // positive infinity, and 0 or positive gives negative infinity.
            Float.NEGATIVE_INFINITY -> when {
                    factor < 0 -> DataSourceTypesetPositiveInfinitySize
                    else -> DataSourceTypesetNegativeInfinitySize
                }
            else -> DataSourceTypesetIndexSize(index, factor * other)
        }
    }

    override fun isCharSize(): Boolean = true

    /**
     * The index encoding is left to inner, for example a full int or a one-byte offset. The factor
     * is always written after it as a float.
     */
    class WithIntSerializer(private val inner: DataSourceSerializer<Int>): DataSourceSerializer<DataSourceTypesetIndexSize> {
        override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetIndexSize {
            val retInt = IntArray(1)
            val index = inner.fromBytes(bytes, offset, retInt)
            val next = offset + retInt[0]
            val factor = FloatDataSourceSerializer.fromBytes(bytes, next, retInt)
            // The consumed length covers both the index bytes and the float.
            ret?.also { it[0] = next + retInt[0] - offset }
            return DataSourceTypesetIndexSize(index, factor)
        }

        override fun toBytes(value: DataSourceTypesetIndexSize): ByteArray {
            return integrateBytes(
                inner.toBytes(value.index),
                FloatDataSourceSerializer.toBytes(value.factor)
            )
        }
    }


    companion object {
        /**
         * The default form writes the index as a full int.
         */
        val serializer: DataSourceSerializer<DataSourceTypesetIndexSize> = IntDataSourceSerializer.run {
            DataSourceTypesetIndexSize.WithIntSerializer(this)
        }
    }
}
