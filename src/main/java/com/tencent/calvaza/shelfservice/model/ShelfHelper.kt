/*
 * Converts profile-published books into shelf books and pulls book ids out of shelf lists by shelf
 * type, where 0 and 1 are the only types the code assigns or splits on. Every function builds a
 * new mutable list and returns it empty on null input, so callers never get null back.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log
import android.util.Pair
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

object ShelfHelper {
    private val TAG: String = "ShelfHelper"

    /**
     * Each converted book gets shelfType 1 only when the published type is 1; any other type,
     * including unexpected values, becomes 0.
     */
    fun convertProfilePublishToShelfBooks(userVid: String, profileBooks: List<ProfilePublishBook>?): List<ShelfBook> {
        val result = mutableListOf<ShelfBook>()
        if (profileBooks != null && profileBooks.isNotEmpty()) {
            for (profilePublishBook in profileBooks) {
                val shelfBook = ShelfBook()
                shelfBook.cloneFrom(profilePublishBook.book)
                // When userVid is not the logged-in user, secret is forced to false; for the
                // logged-in user, the value copied by cloneFrom is kept.
                if (!ServiceHolder.userHelper.isLoginUser(userVid)) {
                    shelfBook.secret = false
                }
                if (profilePublishBook.type == 1) {
                    shelfBook.shelfType = 1
                } else {
                    shelfBook.shelfType = 0
                }
                result.add(shelfBook)
            }
        }
        return result
    }

    fun getSpecTypeShelfBookIds(shelfBooks: List<ShelfBook>?, type: Int): List<String> {
        val specTypeBookIds = mutableListOf<String>()
        if (shelfBooks == null) {
            return specTypeBookIds
        }
        for (shelfBook in shelfBooks) {
            if (shelfBook.shelfType == type) {
                specTypeBookIds.add(shelfBook.bookId)
            }
        }
        return specTypeBookIds
    }

    fun getSpecTypeShelfItemBookIds(shelfItems: List<ShelfItem>?, type: Int): List<String> {
        val specTypeBookIds = mutableListOf<String>()
        if (shelfItems == null) {
            return specTypeBookIds
        }
        for (shelfItem in shelfItems) {
            // The item's type is converted to Int before it is compared with the requested type.
            if (shelfItem.type.toInt() == type) {
                specTypeBookIds.add(shelfItem.book.bookId)
            }
        }
        return specTypeBookIds
    }

    /**
     * Returns type-0 ids as first and type-1 ids as second; books of any other type are logged and
     * dropped. Example: types [0, 1, 2] give ([id0], [id1]), and id2 is only logged.
     */
    fun unPackShelfList(shelfBooks: List<ShelfBook>?): Pair<List<String>, List<String>> {
        val bookList = mutableListOf<String>()
        val noteList = mutableListOf<String>()
        if (shelfBooks == null || shelfBooks.isEmpty()) {
            return Pair(bookList, noteList)
        }
        for (book in shelfBooks) {
            if (book.shelfType == 0) {
                bookList.add(book.bookId)
            } else if (book.shelfType == 1) {
                noteList.add(book.bookId)
            } else {
                WRLog.log(Log.ERROR, TAG, "error shelf book type" + book.shelfType + book.bookId)
            }
        }
        return Pair(bookList, noteList)
    }
}
