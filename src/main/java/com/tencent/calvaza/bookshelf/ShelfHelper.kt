/*
 * Converts and splits shelf data by shelf type. Published books from a profile become ShelfBook
 * objects, and lists of ShelfBook or ShelfItem are reduced to the book ids of a given type. The
 * functions keep no state between calls, return empty lists for null input and build new lists
 * without changing the list they are given.
 */
package com.tencent.calvaza.bookshelf

import android.util.Pair
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog

object ShelfHelper {
    private var TAG = "ShelfHelper"

    /**
     * Clones each published book into a fresh ShelfBook and keeps the input order; a null or empty
     * input yields an empty list.
     */
    fun convertProfilePublishToShelfBooks(userVid: String, shelfBooks: List<ProfilePublishBook>?): List<ShelfBook> {
        val shelfBooks1 = java.util.ArrayList<ShelfBook>()
        if (shelfBooks != null && shelfBooks.size > 0) {
            for (shelfBook in shelfBooks) {
                val shelfBookItem = ShelfBook()
                shelfBookItem.cloneFrom(shelfBook.book)
                // When userVid is not the logged-in user, the cloned secret flag is forced to
                // false; the owner's own books keep whatever cloneFrom copied.
                if (!UserHelper.isLoginUser(userVid)) {
                    //取消强制暴露
                    shelfBookItem.secret = false
                }
                // Only type 1 maps to shelfType 1; any other type, for example 2, becomes 0.
                if (shelfBook.type == 1) {
                    shelfBookItem.shelfType = 1
                } else {
                    shelfBookItem.shelfType = 0
                }
                shelfBooks1.add(shelfBookItem)
            }
        }
        return shelfBooks1;
    }

    /**
     * Keeps the ids of books whose shelfType equals the argument, in input order and with any
     * duplicates.
     */
    fun getSpecTypeShelfBookIds(shelfBooks: List<ShelfBook>?, shelfType: Int): List<String> {
        val list1 = java.util.ArrayList<String>()
        var shelfBook: ShelfBook
        var bookId: String

        if (shelfBooks == null) {
            return list1
        }

        var iterator = shelfBooks!!.iterator()
        while (iterator.hasNext()) {
            shelfBook = iterator.next()
            if (shelfBook.shelfType == shelfType) {
                bookId = shelfBook.bookId
                list1.add(bookId)
            }
        }
        return list1
    }

    /**
     * Applies the same filter to ShelfItem, comparing item.type and reading the id from the nested
     * book.
     */
    fun getSpecTypeShelfItemBookIds(shelfItems: List<ShelfItem>?, shelfType: Int): List<String> {
        val list = ArrayList<String>()
        var shelfItem: ShelfItem
        var bookId: String

        if (shelfItems == null) {
            return list
        }

        var iterator = shelfItems!!.iterator()
        while (iterator.hasNext()) {
            shelfItem = iterator.next()
            if (shelfItem.type == shelfType) {
                bookId = shelfItem.book.bookId
                list.add(bookId)
            }
        }
        return list
    }

    /**
     * 拆解书架列表。
     * 第一项：shelfType 为 0 的书籍 id
     * 第二项：shelfType 为 1 的书籍 id
     */
    fun unPackShelfList(shelfBooks: List<ShelfBook>?): Pair<List<String>, List<String>> {
        val list1 = ArrayList<String>()
        val list2 = ArrayList<String>()
        var shelfBook: ShelfBook
        var bookId: String

        // Null or empty input returns a pair of two new empty lists.
        if (shelfBooks == null || shelfBooks.size == 0) {
            return Pair(list1, list2)
        }

        var iterator = shelfBooks!!.iterator()
        while (iterator.hasNext()) {
            shelfBook = iterator.next()
            // A single pass splits the ids: types [0, 1, 0, 2] for books a, b, c, d give first [a,
            // c] and second [b], while d is only logged.
            if (shelfBook.shelfType == 0) {
                bookId = shelfBook.bookId
                list1.add(bookId)
            } else if (shelfBook.shelfType == 1) {
                bookId = shelfBook.bookId
                list2.add(bookId)
            } else {
                WRLog.log(6, TAG, "error shelf book type" + shelfBook.shelfType + shelfBook.bookId)
            }
        }
        return Pair(list1, list2)
    }
}
