/*
 * Sorts shelf books so that the most recently read come first.
 */
package com.tencent.calvaza.shelfservice.model

import java.util.Comparator

/**
 * 书架图书按照最近阅读排序
 */
class ShelfBookUpdateReadTimeComparator : Comparator<ShelfBook> {
    override fun compare(book1: ShelfBook, book2: ShelfBook): Int {
        // A missing read time counts as 0, so such books sort last.
        val time1 = book1.readUpdateTime?.time ?: 0
        val time2 = book2.readUpdateTime?.time ?: 0

        if (time1 < time2) return 1
        return if (time1 > time2) -1 else 0
    }
}
