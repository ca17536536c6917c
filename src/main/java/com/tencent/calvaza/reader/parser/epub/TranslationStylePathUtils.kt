/*
 * Resolves the path of the wrtranslation.css stylesheet when a parsed path points to a missing
 * file. fixPathIfNeed first climbs toward a directory named "0" and searches it recursively.
 * Failing that, it falls back to a copy extracted from the app assets into the app's css data
 * directory, and finally to the parsed path unchanged.
 */
package com.tencent.calvaza.reader.parser.epub

import android.app.Application
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.io.FileOutputStream
import java.util.Deque
import kotlin.jvm.JvmStatic

object TranslationStylePathUtils {
    private const val TAG = "TranslationStylePath"
    private val cssDir: String = ModuleContext.app.applicationDataDir + File.separator + "css" + File.separator
    private const val CSS_FILE_NAME = "wrtranslation.css"

    @JvmStatic
    fun printPaths(deque: Deque<String>) {
        deque.joinToString()
    }

    private fun findTranslateStyleFile(file: File): File? {
        // Depth-first search that returns the first file named CSS_FILE_NAME; the order from
        // listFiles decides which match wins when several exist, and null listings are skipped.
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                if (it != null) {
                    val f = findTranslateStyleFile(it)
                    if (f != null) {
                        return f
                    }
                }
            }

            return null
        } else {
            return if (file.name == CSS_FILE_NAME) {
                file
            } else {
                null
            }
        }
    }

    private fun getBackupTranslateStyleFilePath(): String? {
        // Copies the bundled asset into cssDir only when the file is absent and returns its path;
        // on any copy failure it logs and returns null, so callers fall through to their next
        // choice.
        File(cssDir, CSS_FILE_NAME).also { file ->
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                WRLog.log(3, TAG, "getBackupTranslateStyleFilePath: not exits, try copy")
                val context: Application = WRApplicationContext.sharedContext()
                try {
                    context.assets.open("theme/wrtranslation.css").use { inputStream ->
                        FileOutputStream(File(file.path)).use { outputStream ->
                            inputStream.buffered().copyTo(outputStream, 8196)
                        }
                    }
                } catch (throwable: Throwable) {
                    WRLog.log(5, TAG, "getBackupTranslateStyleFilePath: copy failed", throwable)
                    return null
                }
            }
            return file.path
        }
    }

    fun fixPathIfNeed(origin: String, parsed: String): String {
        // Only origins ending in /wrtranslation.css are repaired; every other path, and any parsed
        // path that already exists, is returned as is.
        if (!origin.endsWith("/${CSS_FILE_NAME}")) {
            return parsed
        }
        val parsedFile = File(parsed)
        if (parsedFile.exists()) {
            return parsed
        } else {
            WRLog.log(5, TAG, "fixPathIfNeed: no file at $parsed try to find")
            // Look up to five parent levels for a directory named "0"; null if none is found.
            var parentFile: File? = parsedFile
            var depth = 5
            while (true) {
                // Example: for a/0/b/c/x.css the loop checks c, then b, then 0, and stops there;
                // once five parents are checked without a match, parentFile becomes null.
                parentFile = if (depth > 0) parentFile?.parentFile else null
                if (parentFile == null || parentFile.name == "0") {
                    break
                }
                depth--
            }
            if (parentFile == null) {
                WRLog.log(5, TAG, "fixPathIfNeed: find root dir failed $parsed")
                return getBackupTranslateStyleFilePath() ?: parsed
            } else {
                val file = findTranslateStyleFile(parentFile)
                WRLog.log(3, TAG, "fixPathIfNeed: find in root file ${file?.absolutePath} ${parentFile.absolutePath}")
                return file?.absolutePath ?: getBackupTranslateStyleFilePath() ?: parsed
            }
        }
    }
}
