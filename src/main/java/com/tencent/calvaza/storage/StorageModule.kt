/*
 * Holds a replaceable font-version lookup that returns 0 until init supplies one.
 */
package com.tencent.calvaza.storage

object StorageModule {

    internal var getFontVersion: (fontName: String) -> Int = { 0 }

    fun init(getFontVersion: (fontName: String) -> Int) {
        this.getFontVersion = getFontVersion
    }

}
