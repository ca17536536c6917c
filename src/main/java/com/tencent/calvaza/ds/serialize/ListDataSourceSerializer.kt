/*
 * Serializes a list as an Int element count followed by each element, encoded back to back by the
 * given serializer. Decoding steps forward by the byte count the element serializer writes into
 * its ret array, so that serializer must report its size.
 */
package com.tencent.calvaza.ds.serialize

import com.tencent.calvaza.ds.utils.integrateBytes

/**
 * 数据源数组类型
 * 集合中的每个元素将由serializer序列化到字节
 *
 * 序列化后的字节存储格式：
 *  ________________________
 * | N bytes (primary data) |  <-- primary data size
 *  ------------------------
 *
 * primary data
 * serialize(size) + data1 + data2 + ... + dataN
 */
class ListDataSourceSerializer<E>(private val serializer: DataSourceSerializer<E>) : DataSourceSerializer<List<E>> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): List<E> {
        // Read primary data size first
        val toRet = IntArray(1)
        val size = IntDataSourceSerializer.fromBytes(bytes, offset, toRet)
        var currentOffset = offset + toRet[0]
        val res = ArrayList<E>(size)
        for (i in 0 until size) {
            // toRet is reused, and each element call overwrites toRet[0] with that element's
            // length.
            val element = serializer.fromBytes(bytes, currentOffset, toRet)
            res.add(element)
            currentOffset += toRet[0]
        }
        // Reports the total bytes read, for example 4 plus 3 for three one-byte elements, so an
        // enclosing list can advance past this one.
        ret?.set(0, currentOffset - offset)
        return res
    }

    override fun toBytes(value: List<E>): ByteArray {
        val size = value.size
        val sizeBytes = IntDataSourceSerializer.toBytes(size)
        val primaryBytes = Array<ByteArray>(size+1) {
            if (it == 0) sizeBytes else serializer.toBytes(value[it-1])
        }

        return integrateBytes(*primaryBytes)
    }
}
