/*
 * File and stream helpers: recursive delete now or at exit, buffered file reading, one stream over
 * several files, and a close that logs failures instead of throwing.
 */
package com.tencent.calvaza.ds.utils

import com.tencent.calvaza.ds.io.safeDel
import com.tencent.calvaza.ds.io.safeDelOnExit
import com.tencent.calvaza.ds.logger
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

private const val TAG = "IOUtils"

/**
 * Children are deleted first so each directory is empty before its own delete; only the top-level
 * result is returned, and a missing file counts as success.
 */
fun File.deleteAnyway(): Boolean {
    if (!exists()) {
        return true
    }
    if (isDirectory) {
        listFiles()?.asSequence()?.filterNotNull()?.forEach {
            it.deleteAnyway()
        }
    }
    return safeDel()
}

/**
 * Children are registered before the directory itself; nothing is removed until the process exits.
 */
fun File.deleteOnExitAnyway() {
    if (!exists()) {
        return
    }
    if (isDirectory) {
        listFiles()?.asSequence()?.filterNotNull()?.forEach {
            it.deleteOnExitAnyway()
        }
    }
    safeDelOnExit()
}

val String.fileInput: InputStream
    get() {
        return FileInputStream(File(this)).let { if (it is BufferedInputStream) it else BufferedInputStream(it, DEFAULT_BUFFER_SIZE) }
    }

val List<File>.multiFileInput: InputStream
    get() {
        // The list must be non-empty, since reduce has no seed; lengths are read once here and cut
        // to Int.
        val totalSize = asSequence().map { it.length() }.reduce { acc, l -> acc + l }.toInt()
        return MultiInputStream(this, totalSize) { file ->
            FileInputStream(file).let { if (it is BufferedInputStream) it else BufferedInputStream(it, DEFAULT_BUFFER_SIZE) }
        }
    }

val List<String>.multiPathInput: InputStream
    get() {
        val totalSize = asSequence().map { File(it).length() }.reduce { acc, l -> acc + l }.toInt()
        return MultiInputStream(this, totalSize) { path ->
            path.fileInput
        }
    }

fun Closeable.safeClose() {
    try {
        close()
    } catch (e: Throwable) {
        logger.warn(TAG, "safeClose: failed", e)
    }
}
