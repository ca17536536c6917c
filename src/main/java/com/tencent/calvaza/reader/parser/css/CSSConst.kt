/*
 * Declares a contract for constants that expose their CSS keyword through value().
 */
package com.tencent.calvaza.reader.parser.css

interface CSSConst {
    fun value(): String
}
