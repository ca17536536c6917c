/*
 * Entry holding a book id, type, lecturer id and description; isLecture is true only when type
 * equals 1.
 */
package com.tencent.calvaza.model.customizeDomain

class InventoryAddItem : Cloneable {
    val isLecture: Boolean get() = type == 1
    var bookId: String = ""
    var type: Int = 0

    // 如果type为1则表示讲评ID和讲评者的UID
    var lecturerVid: Int = 0
    var description: String = ""

    /**
     * Copies the four fields into a new instance instead of calling super.clone().
     */
    public override fun clone(): InventoryAddItem {
        val bookItem = InventoryAddItem()
        bookItem.bookId = bookId
        bookItem.type = type
        bookItem.lecturerVid = lecturerVid
        bookItem.description = description
        return bookItem
    }
}
