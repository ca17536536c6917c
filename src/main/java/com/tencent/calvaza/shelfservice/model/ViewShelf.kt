/*
 * Gives every shelf-view member a harmless default, so implementers override only what they use.
 */
package com.tencent.calvaza.shelfservice.model

interface ViewShelf {
    val count: Int get() = 0

    /**
     * Each read returns a new empty list, and assignments are discarded unless overridden.
     */
    var bookList: List<ShelfBook>
        get() = ArrayList()
        set(value) {

        }

    var userVid: String?
        get() = null
        set(value) {

        }

    fun getItem(position: Int): ShelfBook? = null

    fun getItemId(position: Int) = 0L

    fun searched() = false
}
