/*
 * Stores a Char as its code in the four-byte little-endian form of IntDataSourceSerializer, which
 * also sets ret to 4.
 */
package com.tencent.calvaza.ds.serialize

object CharDataSourceSerializer: DataSourceSerializer<Char> {
    override fun fromBytes(bytes: ByteArray, offset: Int, ret: IntArray?): Char {
        val charCode = IntDataSourceSerializer.fromBytes(bytes, offset, ret)
        // Rejects decoded codes outside 0..65535, the range a Char can hold.
        if (charCode < 0 || charCode > Character.MAX_VALUE.code) {
            throw IllegalArgumentException("Invalid Char code: $charCode")
        }
        return charCode.toChar()
    }

    override fun toBytes(value: Char): ByteArray {
        return IntDataSourceSerializer.toBytes(value.code)
    }
}
