package com.tencent.calvaza.ds.io

import android.net.Uri

/**
 * Android side of the expect object; path strings are parsed as Uri.
 */
actual object PlatformFileUtils {
    actual fun isFileExits(path: FilePath): Boolean {
        return true //todo
    }

    actual fun decodePathFromString(pathInString: String): FilePath {
        val uri = Uri.parse(pathInString)
        return FilePath(uri)
    }

}
