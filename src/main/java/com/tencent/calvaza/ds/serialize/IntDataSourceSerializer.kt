/*
 * Encodes an Int as four bytes, least significant first, and reports 4 bytes consumed.
 */
package com.tencent.calvaza.ds.serialize

object IntDataSourceSerializer: DataSourceSerializer<Int> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Int {
        ret?.set(0, 4)
        // Each byte is masked with 0xff before shifting so that sign extension doesn't spill into
        // higher bits; 0x01020304 is stored as 04 03 02 01.
        return (bytes[offset].toInt().and(0xff)) or
        (bytes[offset + 1].toInt().and(0xff) shl 8) or
        (bytes[offset + 2].toInt().and(0xff) shl 16) or
        (bytes[offset + 3].toInt().and(0xff) shl 24)
    }
    override fun toBytes(value: Int): ByteArray {
        return byteArrayOf(
            value.and(0xff).toByte(),
            value.shr(8).and(0xff).toByte(),
            value.shr(16).and(0xff).toByte(),
            value.shr(24).and(0xff).toByte()
        )
    }
}
