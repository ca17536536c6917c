/*
 * Maps a possibly null book id string to the Int that Book.generateId returns.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book

import d.c.b.a.h

internal object BookIdGenerator : h<String?, Int> {

    override fun apply(bookId: String?): Int {
        return Book.generateId(bookId)
    }

}
