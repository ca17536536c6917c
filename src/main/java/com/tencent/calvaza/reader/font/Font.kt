/*
 * Base for downloadable fonts: each gives a size label, an archive address and a local file, and
 * exists() checks that file on disk.
 */
package com.tencent.calvaza.reader.font

import java.io.File

abstract class Font {
    abstract fun displaySize(): String

    abstract fun url(): String

    abstract fun getFile(): File

    fun exists(): Boolean {
        return getFile().exists()
    }
    
    open fun localAssetsExists(): Boolean {
        return false
    }
}
