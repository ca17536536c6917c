/*
 * Byte codec contract; the implementations shown store the number of bytes consumed in ret[0].
 */
package com.tencent.calvaza.ds.serialize

interface DataSourceSerializer<E> {
    fun fromBytes(bytes: ByteArray, offset: Int = 0, ret: IntArray? = null): E

    fun toBytes(value: E): ByteArray
}
