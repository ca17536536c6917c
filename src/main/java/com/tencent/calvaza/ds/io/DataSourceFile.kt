package com.tencent.calvaza.ds.io

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

/**
 * 用于封装文件相关操作，建议上层缓存
 *
 * 通过将文件访问的 IO 操作封装，实现概念和能力上的类似 Kotlin MPP 上的 expect class。
 * DataSourceFile 提供类似同名 actual class 的功能，使得各平台，不同代码的所有符合接口的类都可以统一使用，
 * 由各平台的 actual class 进行对应平台的下层依赖
 */
class DataSourceFile(val path: String) {
    private val file = File(path)

    /**
     * The name is joined to the directory with the platform separator.
     */
    constructor(dir: DirPath, name: String) : this(dir.absolutePath + File.separator + name)

    fun exists(): Boolean = file.exists()

    fun delete(): Boolean = file.delete()

    /**
     * File.length gives 0 for a missing file.
     */
    fun size(): Long = file.length()

    /**
     * Reads the whole file through an 8192-byte buffer to compute the fingerprint.
     */
    fun fingerPrint(): FileFingerPrint {
        val file = FileInputStream(file)
        // 这里只是加了一下 BufferedInputStream
        val bufferedFile = if (file is BufferedInputStream) file else BufferedInputStream(file, 8192)
        return bufferedFile.calFingerPrintNotSuspend()
    }

    override fun toString(): String {
        return "DataSourceFile(path='$path')"
    }
}
