/*
 * Another downloadable font entry whose archive name and .ttf file name differ, so the file name
 * here is the one Font.exists() looks for.
 */
package com.tencent.calvaza.reader.font

import java.io.File

object FangZhengYouSong : Font() {
    override fun displaySize(): String {
        return "1.8M"
    }

    override fun url(): String {
        return "https://fonts.example/calvaza/cover/font/fang_zheng_you_song.zip"
    }

    override fun getFile(): File {
        return File(FontTypeManager.getInstance().fontsPath + File.separator + "FZYouSJJW_509R_1.ttf")
    }
}
