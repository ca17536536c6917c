/*
 * Extensions for scoped use of a DataSourceFileHandle and for reading or writing a whole array.
 */
package com.tencent.calvaza.ds.io

import com.tencent.calvaza.ds.logger

inline fun <R> DataSourceFileHandle.use(block: (DataSourceFileHandle) -> R): R {
    try {
        return block(this)
    } finally {
        // A failure while closing is only logged, so it never replaces the block's result or
        // exception.
        try {
            close()
        } catch (e: Throwable) {
            logger.warn("DataSourceFileHandleEx", "use: occur an error during closing", e)
        }
    }
}

fun DataSourceFileHandle.read(buffer: ByteArray): Int = read(buffer, 0, buffer.size)
fun DataSourceFileHandle.write(data: ByteArray): Unit = write(data, 0, data.size)
