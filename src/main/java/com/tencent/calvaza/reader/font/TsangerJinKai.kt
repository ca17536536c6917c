/*
 * Font entry whose archive and .ttf share one base name; its size label is plain text, here given
 * with two decimal places.
 */
package com.tencent.calvaza.reader.font

import java.io.File

object TsangerJinKai : Font() {
    override fun displaySize(): String {
        return "4.11M"
    }

    override fun url(): String {
        return "https://fonts.example/calvaza/cover/font/CEJK03-W04.zip"
    }

    override fun getFile(): File {
        return File(FontTypeManager.getInstance().fontsPath + File.separator + "CEJK03-W04.ttf")
    }
}
