/*
 * Adds in-place mutation to DataSourceData over a fixed-size array that is never resized.
 */
package com.tencent.calvaza.ds.io

import kotlin.math.min

class DataSourceMutableData(bytes: ByteArray) : DataSourceData(bytes) {
    constructor(size: Int) : this(ByteArray(size))

    fun clear() {
        bytes.fill(0)
    }

    fun setBytes(bytes: ByteArray) {
        if (bytes.isEmpty()) {
            return
        }
        // Copies only the overlapping prefix, so a 4-byte source copied into 8 bytes leaves bytes
        // 4 to 7 unchanged.
        for (index in 0 until min(this.bytes.size, bytes.size)) {
            this.bytes[index] = bytes[index]
        }
    }
}
