package com.tencent.calvaza.nativec

/**
 * The server's switches for turning character pictures in books (formulas, rare characters) into
 * text-like images, parsed by fastjson from WRNativeModule.bitmapFeature(). A missing or unreadable
 * feature string gives this default: every switch off.
 */
class ReaderCharPicFeature {
    /** Formula pictures may be transformed. */
    var enableFormula: Boolean = false

    /** Rare-character pictures may be transformed. */
    var enableRareChar: Boolean = false

    /** Character pictures on a transparent background are recognised and converted. */
    var enableTransparentBgChar: Boolean = false

    /** Character pictures on a white background are recognised and converted. */
    var enableWhiteBgChar: Boolean = false
}
