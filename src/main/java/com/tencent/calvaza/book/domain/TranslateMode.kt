/*
 * Enumerates five translation display modes and groups them by kind (foreign or Chinese script)
 * and by show or hide. Helpers parse a mode from its constant name and map a script mode back to
 * its cht2s status string.
 */
package com.tencent.calvaza.book.domain

enum class TranslateMode {
    FOREIGN_SHOW_TRANSLATE,
    FOREIGN_HIDE_TRANSLATE,
    TRADITION_SHOW_TRANSLATE,
    TRADITION_HIDE_TRANSLATE,
    NONE_TRANSLATE;

    val isForeignTranslate
        get() = this == FOREIGN_SHOW_TRANSLATE || this == FOREIGN_HIDE_TRANSLATE

    val isTraditionTranslate
        get() = this == TRADITION_SHOW_TRANSLATE || this == TRADITION_HIDE_TRANSLATE

    val isHideTranslate
        get() = this == FOREIGN_HIDE_TRANSLATE || this == TRADITION_HIDE_TRANSLATE

    val isShowTranslate
        get() = this == FOREIGN_SHOW_TRANSLATE || this == TRADITION_SHOW_TRANSLATE

    /**
     * True only for NONE_TRANSLATE and FOREIGN_SHOW_TRANSLATE.
     */
    val isNotNeedFilterContent
        get() = this == NONE_TRANSLATE || this == FOREIGN_SHOW_TRANSLATE
}

fun String.toTranslateMode(): TranslateMode {
    // valueOf throws IllegalArgumentException for any string that is not an exact constant name.
    return TranslateMode.valueOf(this)
}

fun TranslateMode.cht2sMode(): String {
    // Mirrors the strings TranslateHelper reads: TRADITION_SHOW gives "simplified", TRADITION_HIDE
    // gives "traditional", and non-script modes give an empty string.
    return if (!isTraditionTranslate) {
        ""
    } else if (this ==
        TranslateMode.TRADITION_SHOW_TRANSLATE
    ) {
        "simplified"
    } else {
        "traditional"
    }
}
