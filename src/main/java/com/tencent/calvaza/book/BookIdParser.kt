/*
 * Parses the book id as a decimal Int; a null or non-numeric id throws NumberFormatException.
 */
package com.tencent.calvaza.book

import d.c.b.a.h

internal object BookIdParser : h<String?, Int> {

    override fun apply(bookId: String?): Int {
        return Integer.parseInt(bookId)
    }

}
