/*
 * Font entry for an .otf file; getFile rebuilds the path from FontTypeManager's fontsPath on every
 * call, so it follows any change to that directory.
 */
package com.tencent.calvaza.reader.font

import java.io.File

object SiYuanSongTiMedium : Font() {
    override fun displaySize(): String {
        return "9.2M"
    }

    override fun url(): String {
        return "https://fonts.example/calvaza/cover/font/SourceHanSerifCN-Medium.otf.zip"
    }

    override fun getFile(): File {
        return File(FontTypeManager.getInstance().fontsPath + File.separator + "SourceHanSerifCN-Medium.otf")
    }
}
