/*
 * Keeps crash logs in an XCrash folder under the app's internal files directory. install points
 * XCrash at that folder and caps how many native and Java logs it keeps. The two readers build the
 * same path to find those logs, so logs appear only after install has run and a crash has
 * occurred.
 */
package com.tencent.calvaza.crashreport

import android.content.Context

import java.io.File

import xcrash.XCrash

class XNativeCrashReport {
    companion object {
        const val logDirName = "XCrash"
        const val TAG = "XNativeCrashReport"

        fun getNewestCrashLog(context: Context): File? {
            // The path is built the same way in install, so the readers and the writer stay on one
            // folder.
            val logDir = File(context.filesDir.absolutePath + File.separator + logDirName)
            if (!logDir.exists()) {
                return null
            }

            // Starting at 0 means a file whose lastModified reads 0 is never picked; on equal
            // times the first listed file wins.
            var latestModified = 0L
            var newestCrashLog: File? = null
            // listFiles gives null if the path is not a readable directory, so the result stays
            // null.
            logDir.listFiles()?.let {
                for (file in it) {
                    if (file.lastModified() > latestModified) {
                        latestModified = file.lastModified()
                        newestCrashLog = file
                    }
                }
            }
            return newestCrashLog
        }

        fun getAllXCrashLogs(context: Context): Array<File>? {
            val logDir = File(context.filesDir.absolutePath + File.separator + logDirName)
            // Returns null when the folder is missing and lists every file in it, not only crash
            // logs.
            return logDir.listFiles()
        }

        fun install(context: Context) {
            val params = XCrash.InitParameters()
            // Keeps at most three native and three Java crash logs.
            params.setNativeLogCountMax(3)
            params.setJavaLogCountMax(3)
            params.setLogDir(context.filesDir.absolutePath + File.separator + logDirName)
            XCrash.init(context, params)
        }
    }
}
