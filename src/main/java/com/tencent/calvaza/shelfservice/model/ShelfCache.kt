/*
 * Keeps process-wide Guava caches of ShelfItem and Book objects keyed by id. They have no size or
 * time limit. They are filled while reading joined cursor rows and emptied per id by updateHook
 * when a row of the matching table changes.
 */
package com.tencent.calvaza.shelfservice.model

import android.database.Cursor
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem

object ShelfCache {
    val shelfCache: Cache<Int, ShelfItem> = CacheBuilder
            .newBuilder()
            .build<Int, ShelfItem>()
    val shelfBookCache: Cache<Int, Book> = CacheBuilder
            .newBuilder()
            .build<Int, Book>()

    /**
     * ShelfCheck uses this as the shelf size limit. It is a var, so the limit can be changed at
     * runtime.
     */
    var SHELF_MAX_BOOK_COUNT = 500

    private fun getCacheShelfItem(id: Int): ShelfItem? {
        return shelfCache.getIfPresent(id)
    }

    private fun putShelfItem(shelfItem: ShelfItem, book: Book) {
        shelfCache.put(shelfItem.id, shelfItem)
        shelfBookCache.put(book.id, book)
    }

    /**
     * The ShelfItem comes from the cache, or is parsed from the row on a miss. The returned Book
     * is always a fresh instance, copied from the cached book when present, then stored back in
     * place of it.
     */
    fun getBookAndShelfItem(c: Cursor, shelfIdColumnIndex: Int, bookIdColumnIndex: Int): Pair<Book, ShelfItem> {
        val book = Book()
        val shelfItem = getCacheShelfItem(c.getInt(shelfIdColumnIndex)) ?:
                ShelfItem().apply { convertFrom(c) }
        val bookId = c.getInt(bookIdColumnIndex)
        shelfBookCache.getIfPresent(bookId)?.apply {
            book.cloneFrom(this)
        } ?: book.convertFrom(c)
        putShelfItem(shelfItem, book)
        return Pair(book, shelfItem)
    }

    /**
     * Table names other than "ShelfItem" and "Book" leave both caches untouched.
     */
    fun updateHook(tableName: String, id: Int) {
        if ("ShelfItem" == tableName) {
            shelfCache.invalidate(id)
        } else if ("Book" == tableName) {
            shelfBookCache.invalidate(id)
        }
    }
}
