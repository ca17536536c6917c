/*
 * Helpers that hash a stream, copy a stream into a file, open a content Uri, and delete or measure
 * files. Hashing reads the stream in chunks of DEFAULT_BUFFER_SIZE until read returns -1, passes
 * each chunk to a digester, then asks it for the result. The suspend versions call checkActive
 * around each read; digestNotSuspend runs the same loop without it. The hashing and copying
 * functions close the given stream, so it cannot be reused.
 */
package com.tencent.calvaza.ds.io

import android.content.ContentResolver
import android.net.Uri
import com.tencent.calvaza.ds.coroutines.checkActive
import com.tencent.calvaza.ds.logger
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

private const val TAG = "FileEx"

fun Md5InputSteamDigester(): MessageDigestInputSteamDigester {
    return MessageDigestInputSteamDigester("MD5")
}

fun Sha1InputSteamDigester(): MessageDigestInputSteamDigester {
    return MessageDigestInputSteamDigester("SHA-1")
}

suspend fun InputStream.calFingerPrint(): FileFingerPrint {
    return digest(FingerPrintInputSteamDigester())
}

fun InputStream.calFingerPrintNotSuspend(): FileFingerPrint {
    return digestNotSuspend(FingerPrintInputSteamDigester())
}

suspend fun File.calMd5(): String {
    return inputStream().calMd5()
}

suspend fun File.calSha1(): String {
    return inputStream().calSha1()
}

suspend fun InputStream.calMd5(): String {
    return digest(Md5InputSteamDigester())
}

suspend fun InputStream.calSha1(): String {
    return digest(Sha1InputSteamDigester())
}

/**
 * The digester gets only the first bytesRead bytes of the shared buffer, and a read of zero bytes
 * just loops again. use closes the stream whether the loop finishes or throws.
 */
suspend fun <T: Any> InputStream.digest(digester: InputSteamDigester<T>): T {
    return use {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        checkActive()
        var bytesRead = read(buffer)
        while (bytesRead >= 0) {
            digester.update(buffer, bytesRead)
            checkActive()
            bytesRead = read(buffer)
        }
        digester.output()
    }
}

fun <T: Any> InputStream.digestNotSuspend(digester: InputSteamDigester<T>): T {
    return use {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytesRead = read(buffer)
        while (bytesRead >= 0) {
            digester.update(buffer, bytesRead)
            bytesRead = read(buffer)
        }
        digester.output()
    }
}

suspend fun Uri.input(resolver: ContentResolver): InputStream {
    checkActive()
    // openInputStream can return null, which is turned into FileNotFoundException so callers
    // always get a stream.
    return resolver.openInputStream(this) ?: throw FileNotFoundException("failed to open input stream $this")
}

suspend fun InputStream.into(file: File) {
    use { inputStream ->
        checkActive()
        try {
            // Opening the file this way overwrites any content the file already had.
            file.outputStream().buffered().use { outputStream ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                checkActive()
                var bytesRead = inputStream.read(buffer)
                while (bytesRead >= 0) {
                    checkActive()
                    outputStream.write(buffer, 0, bytesRead)
                    checkActive()
                    bytesRead = inputStream.read(buffer)
                }
                checkActive()
                outputStream.flush()
            }
        } catch (th: Throwable) {
            // remove the partially written file
            file.safeDel()
            // The original error is rethrown only after the partly written file has been deleted.
            throw th
        }
    }
}

/**
 * Returns false both when delete reports failure and when it throws; only a throw is logged.
 */
fun File.safeDel(): Boolean {
    return kotlin.runCatching { delete() }.onFailure {
        logger.info(TAG, "safeDel: failed", it)
    }.getOrDefault(false)
}

fun File.safeDelOnExit() {
    try {
        this.deleteOnExit()
    } catch (e: Exception) {
        logger.info(TAG, "safeDelOnExit: failed", e)
    }
}

/**
 * Sums file lengths recursively, so a 10-byte file plus a subdirectory holding 5 bytes gives 15.
 * Missing paths, and directories whose listFiles returns null, count as 0.
 */
fun File.totalSize(): Long {
    return if (exists()) {
        if (isDirectory) {
            listFiles()?.asSequence()?.filterNotNull()?.sumOf { it.totalSize() } ?: 0L
        } else {
            length()
        }
    } else {
        0
    }
}
