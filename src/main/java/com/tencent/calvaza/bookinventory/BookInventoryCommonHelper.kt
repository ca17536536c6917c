package com.tencent.calvaza.bookinventory

import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.InventoryAddItem
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.toastutil.Toasts

object BookInventoryCommonHelper {
    private const val TAG = "BookInventoryCommonHelper"
    /**
     * Plain book entries (type 0) match only store info with no lecture data.
     */
    private fun readInfoMatch(addItem: InventoryAddItem, bookInfo: StoreBookInfo): Boolean {
        return bookInfo.lectureInfo == null && addItem.type == 0
    }

    /**
     * Lecture entries (type 1) match only when the lecturer vid, as a string, equals the lecture
     * user's vid.
     */
    private fun lectureInfoMatch(addItem: InventoryAddItem, bookInfo: StoreBookInfo): Boolean {
        return addItem.lecturerVid.toString() == bookInfo.lectureInfo?.user?.userVid && addItem.type == 1
    }

    /**
     * False for a null inventory or book list, a null or empty bookId, or an empty list.
     */
    fun isBookInventoryContainBook(bookInventory: BookInventory?, bookId: String?): Boolean {
        val books = bookInventory?.books
        if (books != null && !bookId.isNullOrEmpty() && books.isNotEmpty()) {
            if (books.any { it.bookId == bookId }) {
                return true
            }
        }
        return false
    }

    /**
     * Book ids must be equal first; the entry type then decides which store info matches.
     */
    fun match(item: InventoryAddItem, storeBookInfo: StoreBookInfo): Boolean {
        if (item.bookId != storeBookInfo.bookInfo.bookId) return false
        return readInfoMatch(item, storeBookInfo) || lectureInfoMatch(item, storeBookInfo)
    }

    fun match(item: InventoryAddItem, book: Book): Boolean {
        return item.bookId == book.bookId
    }

    /**
     * Shows the limit toast and returns true once count reaches max, so callers stop adding.
     */
    fun showMaxCountToast(count: Int, max: Int): Boolean {
        if (count >= max) {
            Toasts.s("书籍数量已达上限，添加失败")
            return true
        }

        return false
    }
}
