/*
 * Enumerates two reading modes, each returning its lowercase keyword from value().
 */
package com.tencent.calvaza.reader.parser.css

enum class Mode(val value: String) : CSSConst {
    NORMAL("normal"),
    STORY("story");

    override fun value(): String {
        return value
    }
}
