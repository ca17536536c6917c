/*
 * Defines a box whose width is paired with an int index, with two byte forms. Serializer writes
 * the general box bytes followed by a full int index. WithIntSameIndexSerializer writes only an
 * index width and takes the box index from that width's index. isSupportSameIndexSerializer tells
 * whether the compact form would give back an equal box.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.IntDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

// 虽然命名没有 Setter 或是 Size 结尾，但是属于 DataSourceTypesetBox
class DataSourceTypesetIndexBox(width: DataSourceTypesetSize, val index: Int): DataSourceTypesetBox(width) {
    /**
     * Two boxes are equal only when both are index boxes, the superclass equality holds and the
     * indices match. hashCode mixes in the index the same way.
     */
    override fun equals(other: Any?): Boolean = when {
            other === this -> true
            other !is DataSourceTypesetIndexBox -> false
            !super.equals(other) -> false
            else -> index == other.index
        }

    override fun hashCode(): Int = super.hashCode() * 31 + index

    override fun toString(): String = "DataSourceTypesetIndexBox(index=$index, width=$width)"

    object Serializer: DataSourceSerializer<DataSourceTypesetIndexBox> {
        override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetIndexBox {
            val retSize = IntArray(1)
            val size = DataSourceTypesetSizeSerializer.fromBytes(bytes, offset, retSize)
            val next = offset + retSize[0]
            val index = IntDataSourceSerializer.fromBytes(bytes, next, retSize)
            // The consumed length covers both the size bytes and the int index.
            ret?.also { it[0] = next + retSize[0] - offset }
            return DataSourceTypesetIndexBox(size, index)
        }

        override fun toBytes(value: DataSourceTypesetIndexBox): ByteArray {
            return integrateBytes(
                DataSourceTypesetBox.Serializer.toBytes(value),
                IntDataSourceSerializer.toBytes(value.index)
            )
        }
    }

    class WithIntSameIndexSerializer(intSerializer: DataSourceSerializer<Int>):
        DataSourceSerializer<DataSourceTypesetIndexBox> {

        private val inner = DataSourceTypesetIndexSize.WithIntSerializer(intSerializer)
        /**
         * The box index is copied from the width's index, so a box whose index differed from its
         * width's index would not read back equal.
         */
        override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): DataSourceTypesetIndexBox =
            inner.fromBytes(bytes, offset, ret).let { DataSourceTypesetIndexBox(it, it.index) }

        /**
         * Only DataSourceTypesetIndexSize widths can be written in this form; any other width
         * throws 10008.
         */
        override fun toBytes(value: DataSourceTypesetIndexBox): ByteArray = value.width.run {
            if (this is DataSourceTypesetIndexSize) {
                inner.toBytes(this)
            }else{
                throw DataSourceException(10008, "not support for this width $this")
            }
        }
    }

    companion object {
        /**
         * True only when the width is an index size carrying the same index as the box, the one
         * case the compact form reproduces exactly.
         */
        fun isSupportSameIndexSerializer(value: DataSourceTypesetIndexBox) = value.width.run {
            this is DataSourceTypesetIndexSize && this.index == value.index
        }
    }
}
