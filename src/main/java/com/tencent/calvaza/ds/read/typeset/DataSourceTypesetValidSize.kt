/*
 * Holds a fixed width that calcWidth returns whatever its arguments. Scaling builds new instances
 * and collapses to the zero-size singleton when the factor is zero. The companion serializer
 * writes only the width through the float serializer, and tag 0 in the size serializer delegates
 * to it.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.FloatDataSourceSerializer

class DataSourceTypesetValidSize(
    val width: Float
): DataSourceTypesetSize {
    override fun calcWidth(param: DataSourceTypesetSizeParam, index: Int): Float {
        return this.width
    }

    override fun isCharSize(): Boolean = false

    /**
     * A fixed width is not a char size, so callers must check isCharSize first; this always
     * throws.
     */
    override fun charFactor(): Float {
        throw DataSourceException(10008, "DataSourceTypesetValidSize has no factor")
    }

    /**
     * For example, width 12 times 3 gives a new size of width 36, while times 0 gives the zero
     * singleton.
     */
    override fun times(other: Int): DataSourceTypesetSize {
        return if (other == 0) {
            DataSourceTypesetZeroSize
        } else {
            DataSourceTypesetValidSize(this.width * other)
        }
    }

    override fun times(other: Float): DataSourceTypesetSize {
        return if (other == 0F) {
            DataSourceTypesetZeroSize
        } else {
            DataSourceTypesetValidSize(this.width * other)
        }
    }

    override fun div(other: Int): DataSourceTypesetSize {
        return DataSourceTypesetValidSize(this.width / other)
    }

    override fun div(other: Float): DataSourceTypesetSize {
        return DataSourceTypesetValidSize(this.width / other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || DataSourceTypesetValidSize::class != other::class) return false
        other as DataSourceTypesetValidSize
        // two NaN widths are treated as equal
        return this.width == other.width || (this.width.isNaN() && other.width.isNaN())
    }

    /**
     * Float.hashCode maps every NaN to one value, so NaN widths that compare equal also hash
     * equal.
     */
    override fun hashCode(): Int {
        return width.hashCode()
    }

    override fun toString(): String {
        return "DataSourceTypesetValidSize(width=$width)"
    }

    companion object Serializer: DataSourceSerializer<DataSourceTypesetValidSize> {
        /**
         * ret is passed through unchanged, so the reported length is the float serializer's own.
         */
        override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetValidSize {
            val width = FloatDataSourceSerializer.fromBytes(bytes, offset, ret)
            return DataSourceTypesetValidSize(width)
        }

        override fun toBytes(value: DataSourceTypesetValidSize): ByteArray {
            return FloatDataSourceSerializer.toBytes(value.width)
        }
    }
}
