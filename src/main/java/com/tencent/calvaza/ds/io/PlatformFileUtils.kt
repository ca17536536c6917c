/*
 * Turns strings into FilePath objects by parsing them with Android Uri.parse.
 */
package com.tencent.calvaza.ds.io

import android.net.Uri

object PlatformFileUtils {
    fun isFileExits(path: FilePath): Boolean {
        return true //todo
    }

    fun decodePathFromString(pathInString: String): FilePath {
        val uri = Uri.parse(pathInString)
        return FilePath(uri)
    }

}
