/*
 * Stores an Int as one unsigned byte: toBytes keeps only the low 8 bits, so 300 becomes 44, and
 * fromBytes returns 0..255.
 */
package com.tencent.calvaza.ds.serialize

/**
 * 无符号Byte类型
 */
object ByteAsUIntDataSourceSerializer : DataSourceSerializer<Int> {
    const val MIN_VALUE = 0
    const val MAX_VALUE = (1 shl 8) - 1

    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Int {
        ret?.set(0, 1)
        return bytes[offset].toInt().and(0xFF)
    }

    override fun toBytes(value: Int):ByteArray {
        return byteArrayOf(value.and(0xFF).toByte())
    }
}
