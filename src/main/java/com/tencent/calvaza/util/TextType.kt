/*
 * Two-value marker enum: NUMBER or NONE.
 */
package com.tencent.calvaza.util

enum class TextType {
    NUMBER, NONE
}
