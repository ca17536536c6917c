/*
 * Orders shelf entries for display. Higher isTop comes first, then newer readUpdateTime, with a
 * null time treated as the epoch so it sorts last. Any remaining tie is broken by ascending bookId
 * for a stable order.
 */
package com.tencent.calvaza.shelfservice.model

import java.util.Comparator
import java.util.Date

class ShelfBookIsTopAndReadUpdateTimeComparator : Comparator<ShelfBook> {
    override fun compare(book1: ShelfBook, book2: ShelfBook): Int {
        // When both entries are ArchiveBooks, the one with archiveId 0 always goes ahead of any
        // archived group before pin or time are compared.
        if (book1 is ArchiveBooks && book2 is ArchiveBooks) {
            if (book1.archiveId == 0 && book2.archiveId != 0) {
                return -1
            }
            if (book2.archiveId == 0 && book1.archiveId != 0) {
                return 1
            }
        }
        val isTopA = book1.isTop
        val isTopB = book2.isTop
        val readUpdateTimeA: Date = book1.readUpdateTime ?: Date(0L)
        val readUpdateTimeB: Date = book2.readUpdateTime ?: Date(0L)
        if (isTopA > isTopB) {
            return -1
        }
        if (isTopA < isTopB) {
            return 1
        }
        if (readUpdateTimeA.compareTo(readUpdateTimeB) < 0) {
            return 1
        }
        if (readUpdateTimeA.compareTo(readUpdateTimeB) > 0) {
            return -1
        }
        return book1.bookId.compareTo(book2.bookId)
    }
}
