/*
 * Flags that a crash happened by the presence of the crash.record file in the cache directory.
 * recordCrashHappen creates the file, isHappenCrash tests for it, and clearCrashInfo deletes it.
 * The flag persists on disk between calls until it is cleared.
 */
package com.tencent.calvaza.crashreport

import com.tencent.calvaza.modulecontext.ModuleContext
import java.io.File
import moai.io.Files

object CrashRecord {

    private val CRASH_FILE = "crash.record"

    fun clearCrashInfo() {
        val path = ModuleContext.app.context.cacheDir.absolutePath + File.separator + CRASH_FILE
        Files.deleteQuietly(File(path))
    }

    fun isHappenCrash(): Boolean {
        val path = ModuleContext.app.context.cacheDir.absolutePath + File.separator + CRASH_FILE
        // An exception while checking is reported as no crash.
        return try {
            val file = File(path)
            file.exists()
        } catch (e: Exception) {
            false
        }
    }

    fun recordCrashHappen() {
        val path = ModuleContext.app.context.cacheDir.absolutePath + File.separator + CRASH_FILE
        try {
            val file = File(path)
            // An existing file is left as is, so recording twice is the same as recording once.
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (ignore: Exception) {
        }
    }
}
