/*
 * Describes an item to add by type, bookId, description and lecturerVid; a type of 1 marks a
 * lecture.
 */
package com.tencent.calvaza.model.customize

class InventoryAddItem : Cloneable{
    var type: Int = 0
    var bookId: String = ""
    var description: String = ""
    var lecturerVid: Int = 0


    /**
     * Builds a fresh instance field by field instead of calling Object.clone. All four fields are
     * Ints or Strings, so the copy shares nothing mutable.
     */
    public override fun clone(): InventoryAddItem {
        val inventoryAddItem = InventoryAddItem()
        inventoryAddItem.bookId = bookId
        inventoryAddItem.type = type
        inventoryAddItem.lecturerVid = lecturerVid
        inventoryAddItem.description = description
        return inventoryAddItem
    }

    fun isLecture(): Boolean {
        return type == 1
    }
}
