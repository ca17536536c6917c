/*
 * Parses a chapter uid string to Int; non-numeric input throws NumberFormatException.
 */
package com.tencent.calvaza.book

import d.c.b.a.h

private val ChapterUidParser = h<String,Int> {
    it.toInt()
}
