/*
 * Font entry whose zip and .otf names differ; displaySize is a fixed label, not measured from the
 * file or the archive.
 */
package com.tencent.calvaza.reader.font

import java.io.File

object SourceHanSansRegular : Font() {
    override fun displaySize(): String {
        return "7.2M"
    }

    override fun url(): String {
        return "https://fonts.example/calvaza/cover/font/source_han_sans_regular.zip"
    }

    override fun getFile(): File {
        return File(FontTypeManager.getInstance().fontsPath + File.separator + "source_han_sans_cn_regular.otf")
    }
}
