/*
 * Holds a directory path string and creates, deletes or checks the directory through java.io.File
 * on each call.
 */
package com.tencent.calvaza.ds.io

import com.tencent.calvaza.ds.utils.deleteAnyway
import java.io.File

class DirPath(val path: String) {

    constructor(dir: File) : this(dir.absolutePath)

    /**
     * Resolves name under parent and stores the absolute form.
     */
    constructor(parent: DirPath, name: String) : this(File(parent.path, name))

    val absolutePath: String = path

    fun create(): Boolean {
        val file = File(path)
        return if (file.exists()) {
            true
        } else {
            // mkdirs also creates any missing parent directories and returns false if creation
            // fails.
            file.mkdirs()
        }
    }

    fun delete(): Boolean {
        return File(path).deleteAnyway()
    }

    fun exits(): Boolean {
        return File(path).exists()
    }
}
