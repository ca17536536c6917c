/*
 * Writes a list of typeset nodes as an int count, then a boolean flag, then each node, and reads
 * that same layout back. When the flag is true, nodes go through
 * WithIntDataSourceTypesetNodeSerializer with a one-byte offset index serializer. Its base is
 * moved to the index of each DataSourceTypesetIndexBox as the list is walked, so reader and writer
 * must visit the nodes in the same order to keep the base in step. If the offset form throws a
 * DataSourceException while writing, the whole list is written again with the plain
 * dataSourceTypesetNodeSerializer and the flag set to false.
 */
package com.tencent.calvaza.ds.read.typeset

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.serialize.ByteAsUIntDataSourceSerializer
import com.tencent.calvaza.ds.serialize.DataSourceSerializer
import com.tencent.calvaza.ds.serialize.IntDataSourceSerializer
import com.tencent.calvaza.ds.serialize.SingleBooleanDataSourceSerializer
import com.tencent.calvaza.ds.utils.integrateBytes

class DataSourceTypesetIndexAsOffsetNodeListSerializer(
        private val cacheFactor: Float
): DataSourceSerializer<List<DataSourceTypesetNode>> {

    /**
     * Stores an int as one unsigned byte holding its distance from start, and start is a var so
     * the caller can shift the base between nodes. For example, with start 100 the value 130
     * writes 30, while 99 or 356 throws 10002.
     */
    private class OffsetByteAsIntDataSourceSerializer(var start: Int): DataSourceSerializer<Int> {
        override fun toBytes(value: Int): ByteArray = (value - start).let {
            if (it in 0.toUByte().toInt()..255) {
                ByteAsUIntDataSourceSerializer.toBytes(it)
            }else{
                throw DataSourceException(10002, "out of range $value/$start")
            }
        }
        /**
         * Adds start back to the stored byte, so the reader must have set start to the same base
         * the writer used at this point in the list.
         */
        override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Int = start + ByteAsUIntDataSourceSerializer.fromBytes(bytes, offset, ret)
    }

    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): List<DataSourceTypesetNode> {
        val retInt = IntArray(1)
        // A count of zero means no flag byte follows, matching toBytes, which returns only the
        // header for an empty list.
        val count = IntDataSourceSerializer.fromBytes(bytes, offset, retInt)
        var next = offset + retInt[0]
        if (count == 0) {
            ret?.also { it[0] = next - offset }
            return emptyList()
        }
        // The flag picks which node serializer wrote the list: true means the offset form and
        // false means the plain form.
        val isFollowIndexSerializer = SingleBooleanDataSourceSerializer.fromBytes(bytes, next, retInt)
        next += retInt[0]
        val result = ArrayList<DataSourceTypesetNode>(count)
        if (isFollowIndexSerializer) {
            // The base starts at 0, the same value toBytes starts with.
            val indexSerializer = OffsetByteAsIntDataSourceSerializer(0)
            val nodeSerializer = WithIntDataSourceTypesetNodeSerializer(indexSerializer, cacheFactor)
            for (i in 0 until count) {
                val node = nodeSerializer.fromBytes(bytes, next, retInt)
                // The base is moved only after this node is decoded, mirroring toBytes, which
                // updates it after encoding the same node.
                if (node is DataSourceTypesetIndexBox) {
                    indexSerializer.start = node.index
                }
                result.add(node)
                next += retInt[0]
            }
        }else{
            for (i in 0 until count) {
                result.add(dataSourceTypesetNodeSerializer.fromBytes(bytes, next, retInt))
                next += retInt[0]
            }
        }
        // Reports the total bytes consumed: count, flag and every node.
        ret?.also { it[0] = next - offset }
        return result
    }

    override fun toBytes(value: List<DataSourceTypesetNode>): ByteArray {
        val count = value.size
        val header = IntDataSourceSerializer.toBytes(count)
        if (count == 0) {
            return header
        }
        val indexSerializer = OffsetByteAsIntDataSourceSerializer(0)
        val nodeSerializer = WithIntDataSourceTypesetNodeSerializer(indexSerializer, cacheFactor)
        // Array fills its slots in index order, so the base updates follow list order. Any
        // DataSourceException aborts the whole array, and the catch rebuilds every part.
        val parts = try {
            Array(2 + value.size) {
                when(it) {
                    0 -> header
                    1 -> SingleBooleanDataSourceSerializer.toBytes(true)
                    else -> {
                        val node = value[it - 2]
                        nodeSerializer.toBytes(node).also {
                            if(node is DataSourceTypesetIndexBox) {
                                indexSerializer.start = node.index
                            }
                        }
                    }
                }
            }
        } catch (e: DataSourceException) {
            // the offset form failed, fall back to the plain node serializer
            Array(2 + value.size) {
                when(it) {
                    0 -> header
                    1 -> SingleBooleanDataSourceSerializer.toBytes(false)
                    else -> dataSourceTypesetNodeSerializer.toBytes(value[it - 2])
                }
            }
        }
        return integrateBytes(*parts)
    }
}
