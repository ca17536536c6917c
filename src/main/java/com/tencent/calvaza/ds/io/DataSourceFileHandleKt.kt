/*
 * Creates a file of the given length and returns a writable handle opened in synchronous "rwd"
 * mode.
 */
@file:JvmName("DataSourceFileHandleKt")

package com.tencent.calvaza.ds.io

import com.tencent.calvaza.ds.error.DataSourceException
import java.io.File
import java.io.RandomAccessFile

fun createFileAndGetHandle(path: String, length: Long): DataSourceFileHandle {
    if (length < 1) {
        throw DataSourceException(10002, "wrong length $length to create file")
    }
    // createNewFile returns false without error when the file already exists, so an existing file
    // is reused and resized by setLength.
    val file = File(path).apply { createNewFile() }
    val randomAccessFile = RandomAccessFile(file, "rwd")
    try {
        randomAccessFile.setLength(length)
        return DataSourceFileHandle(randomAccessFile, true)
    } catch (e: Throwable) {
        // 仅在失败时关闭，成功时由返回的 handle 负责关闭
        randomAccessFile.close()
        throw e
    }
}
