/*
 * Describes a book tag with its text, a type code and a no-click flag.
 */
package com.tencent.calvaza.book.model

class BookTag {
    var tag: String = ""
    var noClick: Int = 0
    var type: Int = 0

    val clickable: Boolean
        get() {
            // Only a noClick of exactly 0 makes the tag clickable.
            return this.noClick == 0
        }

    companion object {
        const val TAG_TYPE_DEFAULT: Int = 0
        const val TAG_TYPE_SIMILARITY: Int = 1
        const val TAG_RANK_LIST: Int = 10000
    }
}
