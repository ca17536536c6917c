/*
 * Packs two values 0..15 into one byte, with the first in the high nibble, so (3, 10) becomes
 * 0x3A; out-of-range values are cut to their low four bits.
 */
package com.tencent.calvaza.ds.serialize

object ByteAsTwoUIntDataSourceSerializer: DataSourceSerializer<Pair<Int, Int>> {
    const val MIN_VALUE = 0
    const val MAX_VALUE = (1 shl 4) - 1

    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Pair<Int, Int> {
        ret?.set(0, 1)
        return bytes[offset].toInt().let { Pair(it shr 4 and 0x0f, it and 0x0f) }
    }

    override fun toBytes(value: Pair<Int, Int>): ByteArray {
        val (nibble1, nibble2) = value
        return byteArrayOf(((nibble1 and 0x0f) shl 4 or (nibble2 and 0x0f)).toByte())
    }
}
