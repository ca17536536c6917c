package com.tencent.calvaza.ds.utils

import android.os.SystemClock
import com.tencent.calvaza.ds.logger
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Milliseconds since [start], a SystemClock.elapsedRealtime() value.
 */
fun getCost(start: Long): Long = SystemClock.elapsedRealtime() - start

/**
 * Milliseconds since [start]; 0 when there is no start time.
 */
fun getCostInMill(start: CurrentTime?): Long = start?.costInMill ?: 0L

/**
 * Whole seconds of a millisecond value (truncated).
 */
fun getMillAsSec(mill: Long): Long = mill / 1000L

/**
 * The arrays joined end to end into one.
 */
fun integrateBytes(vararg parts: ByteArray): ByteArray {
    var size = 0
    for (part in parts) size += part.size
    val result = ByteArray(size)
    var offset = 0
    for (part in parts) {
        System.arraycopy(part, 0, result, offset, part.size)
        offset += part.size
    }
    return result
}

/**
 * The files at [paths] read one after another as one stream.
 */
fun getMultiPathInput(paths: List<String>): InputStream {
    val total = paths.sumOf { File(it).length() }
    return MultiInputStream(paths, if (total <= Int.MAX_VALUE) total.toInt() else null) { FileInputStream(it) }
}

private val CATCH_ALL_ERROR_HANDLER = CoroutineExceptionHandler { context, throwable ->
    logger.warn("DataSource", "uncaught in $context", throwable)
}

/**
 * A handler that logs any failure of a task that nobody awaits, so that it cannot crash the
 * process.
 */
fun getCatchAllErrorHandle(): CoroutineExceptionHandler = CATCH_ALL_ERROR_HANDLER
