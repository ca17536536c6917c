/*
 * Zips the directory of the database that getLevelDb finds in the caller's coroutine context to
 * outputPath.
 */
package com.tencent.calvaza.ds.utils

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.io.zip
import java.io.IOException
import kotlin.coroutines.coroutineContext

@Throws(IOException::class)
suspend fun zipLevelDbFiles(outputPath: String) {
    getLevelDb(coroutineContext).let {
        zip(it.directory, outputPath)
    }
}
