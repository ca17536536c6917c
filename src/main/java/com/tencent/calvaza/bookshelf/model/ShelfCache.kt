/*
 * Keeps in-memory maps from id to ShelfItem and from id to Book, filled while cursor rows are
 * read. Later reads of the same ids reuse those objects, and updateHook passes changed ids to the
 * matching map.
 */
package com.tencent.calvaza.bookshelf.model

import android.database.Cursor
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import d.c.b.b.c_2
import d.c.b.b.d_2

object ShelfCache {
    val shelfCache: c_2<Int, ShelfItem> = d_2.g().a()
    val shelfBookCache: c_2<Int, Book> = d_2.g().a()

    private fun getCacheShelfItem(id: Int): ShelfItem? {
        return shelfCache.c(id)
    }

    /**
     * The returned Book is always a new object, filled from the cached Book when there is one and
     * from the cursor otherwise. The ShelfItem, by contrast, is the cached instance itself when
     * present. Both are then stored under their own ids.
     */
    fun getBookAndShelfItem(cursor: Cursor, cursorShelfItemIdFieldIndex: Int, cursorBookIdFieldIndex: Int): Pair<Book, ShelfItem> {
        val book = Book()
        var shelfItem: ShelfItem? = getCacheShelfItem(cursor.getInt(cursorShelfItemIdFieldIndex))
        if (shelfItem == null) {
            shelfItem = ShelfItem()
            shelfItem.convertFrom(cursor)
        }

        val cachedBook = shelfBookCache.c(cursor.getInt(cursorBookIdFieldIndex))
        if (cachedBook != null) {
            book.cloneFrom(cachedBook)
        } else {
            book.convertFrom(cursor)
        }
        putShelfItem(shelfItem, book)
        return Pair(book, shelfItem)
    }

    private fun putShelfItem(shelfItem: ShelfItem, book: Book) {
        shelfCache.put(shelfItem.id, shelfItem)
        shelfBookCache.put(book.id, book)
    }

    /**
     * Only the "ShelfItem" and "Book" table names reach a map. Any other name does nothing.
     */
    fun updateHook(tableName: String, id: Int) {
        when (tableName) {
            "ShelfItem" -> shelfCache.b(id)
            "Book" -> shelfBookCache.b(id)
        }
    }
}
