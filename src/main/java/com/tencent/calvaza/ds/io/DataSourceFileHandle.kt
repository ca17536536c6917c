/*
 * Wraps a RandomAccessFile with bounds-checked read and write; both start at the current file
 * position, so callers seek first, and the owner must close the handle.
 */
package com.tencent.calvaza.ds.io

import com.tencent.calvaza.ds.error.DataSourceException
import java.io.RandomAccessFile

/**
 * 提供基础的文件操作能力，同时掌握创建方式，不提供创建能力
 */
class DataSourceFileHandle(private val file: RandomAccessFile, val writable: Boolean) {
    /**
     * Writable handles open in "rw" mode, or in "rwd" mode when syncMode is set, so each content
     * write reaches the device synchronously; other handles open read-only in "r" mode.
     */
    constructor(path: String, writable: Boolean, syncMode: Boolean)
            : this(if (writable) RandomAccessFile(path, if (syncMode) "rwd" else "rw") else RandomAccessFile(path, "r"), writable)

    fun close() {
        file.close()
    }

    fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        // Zero-length requests are rejected as well, so an empty buffer throws code 10002.
        if (offset < 0 || length < 1 || offset + length > buffer.size) {
            throw DataSourceException(10002, "wrong offset $offset or length $length for data with size ${buffer.size}")
        }
        // Returns the number of bytes read, which can be fewer than length, or -1 at end of file.
        return file.read(buffer, offset, length)
    }

    fun read(buffer: DataSourceMutableData): Int {
        return read(buffer.bytes, 0, buffer.size)
    }

    fun seek(offset: Long) {
        file.seek(offset)
    }

    fun write(data: ByteArray, offset: Int, length: Int) {
        if (offset < 0 || length < 1 || offset + length > data.size) {
            throw DataSourceException(10002, "wrong offset $offset or length $length for data with size ${data.size}")
        }
        file.write(data, offset, length)
    }

    fun write(data: DataSourceData) {
        write(data.bytes, 0, data.size)
    }
}
