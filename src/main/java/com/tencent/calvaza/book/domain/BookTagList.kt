/*
 * Wraps a mutable tag list that starts empty.
 */
package com.tencent.calvaza.book.domain

class BookTagList {
    var tags: MutableList<BookTag> = ArrayList()
}
