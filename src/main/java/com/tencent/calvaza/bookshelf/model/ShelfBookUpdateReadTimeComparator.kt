/*
 * Orders shelf books by readUpdateTime, most recent first. A missing time counts as 0, so
 * never-read books sort last.
 */
package com.tencent.calvaza.bookshelf.model

import java.util.Comparator

class ShelfBookUpdateReadTimeComparator : Comparator<ShelfBook> {

    override fun compare(book1: ShelfBook, book2: ShelfBook): Int {
        val readUpdateTime1: Long = book1.readUpdateTime?.time ?: 0L
        val readUpdateTime2: Long = book2.readUpdateTime?.time ?: 0L
        // Returns are reversed compared with ascending order to put newer times first.
        if (readUpdateTime1 < readUpdateTime2) {
            return 1
        } else if (readUpdateTime1 > readUpdateTime2) {
            return -1
        }
        return 0
    }

}
