/*
 * Stores a Boolean as the byte 1 or 0; decoding reads only the lowest bit, so 2 reads as false.
 */
package com.tencent.calvaza.ds.serialize

object SingleBooleanDataSourceSerializer : DataSourceSerializer<Boolean> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Boolean {
        ret?.set(0,1)
        return bytes[offset].toInt().and(1) != 0
    }

    override fun toBytes(value: Boolean): ByteArray {
        return byteArrayOf((if(value) 1 else 0).toByte())
    }
}
