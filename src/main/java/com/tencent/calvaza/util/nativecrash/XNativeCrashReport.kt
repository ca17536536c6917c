/*
 * Keeps native crash logs in an XCrash folder under the app's files directory. install passes that
 * folder path to a builder obtained from k and hands the result, with the context, to k.a, while
 * the two readers list the folder or pick its most recently modified file. All three methods build
 * the same path, so changing logDirName moves both writing and reading.
 */
package com.tencent.calvaza.util.nativecrash

import android.content.Context
import java.io.File
import xcrash.k

class XNativeCrashReport {

    companion object {
        const val TAG = "XNativeCrashReport"
        const val logDirName = "XCrash"

        /**
         * Returns null when the folder is missing or cannot be listed, as File.listFiles does.
         */
        fun getAllXCrashLogs(context: Context): Array<File>? {
            return File("${context.filesDir.absolutePath}${File.separator}$logDirName").listFiles()
        }

        fun getNewestCrashLog(context: Context): File? {
            val directory = File("${context.filesDir.absolutePath}${File.separator}$logDirName")
            var newestCrashLog: File? = null
            if (directory.exists()) {
                // Starting at 0 picks a file only if its timestamp is above 0, and the strict
                // comparison keeps the first listed file on a tie.
                var latestTime: Long = 0
                val fs: Array<File>? = directory.listFiles()
                fs?.forEach { file ->
                    if (file.lastModified() > latestTime) {
                        latestTime = file.lastModified()
                        newestCrashLog = file
                    }
                }
            }
            return newestCrashLog
        }

        fun install(context: Context) {
            k.a().apply {
                a(2)
                a("${context.filesDir.absolutePath}${File.separator}$logDirName")
                b()
                a()
            }.apply {
                k.a(context, this)
            }
        }
    }
}
