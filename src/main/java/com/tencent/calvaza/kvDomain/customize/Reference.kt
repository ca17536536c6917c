/*
 * Pairs a title and an optional book with the spans where they occur. toString prints a compact
 * form using only the book's id, or null when no book is set.
 */
package com.tencent.calvaza.kvDomain.customize

import com.tencent.calvaza.model.domain.Book

class Reference(var title: String = "") {
    var book: Book? = null
    val ranges: MutableList<Pos> = ArrayList()

    fun addPos(posInChar: Int, len: Int) {
        ranges.add(Pos(posInChar, len))
    }

    override fun toString(): String {
        return "{" +
                "t:" + title +
                ",b:" + book?.bookId +
                ",p:" + ranges +
                '}'
    }
}
