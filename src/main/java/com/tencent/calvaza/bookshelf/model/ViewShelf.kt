/*
 * Describes a shelf as an indexed book list whose defaults report zero items, return null lookups
 * and ignore assignments.
 */
package com.tencent.calvaza.bookshelf.model

interface ViewShelf {
    val count: Int
        get() = 0

    fun getItemId(position: Int): Long = 0L

    var userVid: String?
        get() = null
        set(value) {}

    var bookList: List<ShelfBook>
        get() = ArrayList()
        set(bookList) {}

    fun searched(): Boolean = false

    fun getItem(position: Int): ShelfBook? = null
}
