/*
 * Supplies one downloadable font's size label, archive address and expected .ttf location inside
 * the shared fonts directory, which Font.exists() checks.
 */
package com.tencent.calvaza.reader.font

import java.io.File

object CangErYunHei : Font() {
    override fun displaySize(): String {
        return "1.1M"
    }

    override fun url(): String {
        return "https://fonts.example/calvaza/cover/font/TsangerYunHei-W04.zip"
    }

    override fun getFile(): File {
        return File(FontTypeManager.getInstance().fontsPath + File.separator + "TsangerYunHei-W04.ttf")
    }
}
