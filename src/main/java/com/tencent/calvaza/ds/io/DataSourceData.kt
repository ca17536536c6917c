/*
 * Wraps a byte array with value semantics, so equality and hashing compare contents rather than
 * identity.
 */
package com.tencent.calvaza.ds.io

import com.soywiz.krypto.encoding.base64

/**
 * 不可变数据
 */
open class DataSourceData(val bytes: ByteArray) {
    val size: Int = bytes.size

    fun base64(): String = bytes.base64

    fun copyTo(dest: DataSourceMutableData) {
        // Copies into the start of dest and throws if dest is shorter than this data.
        bytes.copyInto(dest.bytes)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the classes must match exactly, a DataSourceMutableData never equals a
        // DataSourceData with the same bytes.
        if (javaClass != other?.javaClass) return false

        other as DataSourceData

        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }

}
