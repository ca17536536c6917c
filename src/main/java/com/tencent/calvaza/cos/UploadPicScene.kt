/*
 * Names the scene a picture upload comes from, each with a string value.
 */
package com.tencent.calvaza.cos

enum class UploadPicScene(val value: String) {
    Null(""),
    Scanner("scanner");

    fun isScanner(): Boolean = this == Scanner
}
