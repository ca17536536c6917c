/*
 * Packs between one and eight booleans into one byte, storing element i in bit i counted from the
 * least significant bit.
 */
package com.tencent.calvaza.ds.serialize

import com.tencent.calvaza.ds.error.DataSourceException

/**
 * 单个字节
 * 最多表示8个布尔值
 */
class MultiBooleanDataSourceSerializer(private val count: Int): DataSourceSerializer<BooleanArray> {
    init {
        // Counts outside 1..8 fail at construction, because one byte holds only eight bits.
        if (count<1 || count > 8) {
            throw DataSourceException(10002, "wrong count $count")
        }
    }
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): BooleanArray {
        ret?.set(0, 1)
        val b = bytes[offset].toInt()
        val booleanArray = BooleanArray(count)
        var bitIndex = 1
        for(i in 0 until count) {
            booleanArray[i] = b and bitIndex != 0
            bitIndex = bitIndex shl 1
        }
        return booleanArray
    }

    override fun toBytes(value: BooleanArray): ByteArray {
        var b = 0
        var bitIndex = 1
        for(i in 0 until count) {
            // Missing entries in a shorter array encode as false, and entries beyond count are
            // ignored; [true, false, true] gives 0b101 = 5.
            if (value.size > i && value[i]) {
                b = b or bitIndex
            }
            bitIndex = bitIndex shl 1
        }
        return byteArrayOf(b.toByte())
    }
}
