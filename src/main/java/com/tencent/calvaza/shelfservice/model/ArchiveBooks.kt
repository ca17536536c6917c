/*
 * Groups shelf books into one archive that is itself a ShelfBook, so an archive can sit in another
 * list beside plain books. Its list is the only state: idx, readUpdateTime and isUpdate are
 * derived from it and ignore assignment.
 */
package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.Date

class ArchiveBooks(archiveId: Int): ShelfBook() {

    override var archiveId: Int = archiveId
    var archiveName: String = ""
    var list: MutableList<ShelfBook> = mutableListOf()

    init {
        // bookId carries the archive id as text; HomeShelf finds the main shelf archive by bookId
        // "0".
        bookId = archiveId.toString()
    }
    fun add(book: ShelfBook) {
        list.add(book)
    }

    fun add(books: List<ShelfBook>) {
        list.addAll(books)
    }

    val count: Int
        get() = list.size

    override var idx: Long
        get() {
            return if (list.isEmpty()) 0L else list[0].idx
        }
        set(value) {
        }

    fun getItem(index: Int): ShelfBook {
        return list[index]
    }

    fun setItem(index: Int, shelfBook: ShelfBook) {
        list[index] = shelfBook
    }

    @JvmName("getListView")
    fun getList(): List<ShelfBook> {
        return list
    }

    /**
     * JvmName avoids clashing with the list property's accessors; null installs a fresh empty
     * list, else the caller's list object itself is kept.
     */
    @JvmName("setListOrEmpty")
    fun setList(list: MutableList<ShelfBook>?) {
        if (list == null) {
            this.list = mutableListOf()
        } else {
            this.list = list
        }
    }

    /**
     * If the first book has isTop 1, takes the later of its time and that of the first book with
     * isTop 0, or that book's time if either is null: 10:00 and 9:00 give 10:00.
     */
    override var readUpdateTime: Date?
        get() {
            if (list[0].isTop == 1) {
                var result = list[0].readUpdateTime
                for (shelfBook in list) {
                    if (shelfBook.isTop != 0) continue
                    val time = shelfBook.readUpdateTime
                    result = if (result != null && time != null && result > time) result else time
                    break
                }
                return result
            }
            return list[0].readUpdateTime
        }
        set(value) {
        }

    fun isEmpty(): Boolean {
        return list.isEmpty()
    }

    /**
     * Null falls back to ShelfBook's natural order, reversed; list is replaced by a new list, not
     * sorted in place.
     */
    fun sortBooks(sortComparator: Comparator<ShelfBook>?) {
        if (sortComparator != null) {
            list = list.sortedWith(sortComparator).toMutableList()
        } else {
            list = list.sortedDescending().toMutableList()
        }
    }

    override var isUpdate: Boolean
        get() {
            return if (list.isNotEmpty()) {
                list.any { isShelfBookUpdated(it) }
            } else false
        }
        set(z) {
        }

    fun updateShelfOffline() {
        for (book in list) {
            if (book.shelfType == 0) {
                book.offlineBook = ServiceHolder.offlineDownload.getOfflineBook(book.bookId)
            }
        }
    }

    /**
     * Also needs the same name and size, and each same-index pair to match by item and by content.
     */
    override fun isSameContent(other: ShelfBook): Boolean {
        var result = super.isSameContent(other)
        result = result && other is ArchiveBooks && other.archiveName == archiveName && other.list.size == list.size
        if (result) {
            for (i in (other as ArchiveBooks).list.withIndex()) {
                result = this.list[i.index].isSameItem(i.value) && this.list[i.index].isSameContent(i.value)
                if (!result) break
            }
        }
        return result
    }

    /**
     * The clone gets a new list of per-book cloneForDiff copies.
     */
    override fun cloneForDiff(): ArchiveBooks {
        val shelfArchiveBooks: ArchiveBooks = clone() as ArchiveBooks
        shelfArchiveBooks.list = shelfArchiveBooks.list.map {
            it.cloneForDiff()
        }.toMutableList()
        return shelfArchiveBooks
    }

    companion object {
        const val UNARCHIVE_ID = 0

        const val DEFAULT_SHELF_ARCHIVE_ID = 0

        const val DEFAULT_ARCHIVE_ID = 1
    }

}
