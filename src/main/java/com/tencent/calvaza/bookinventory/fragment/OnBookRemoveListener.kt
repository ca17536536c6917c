package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.model.domain.Book

/**
 * Told when a book has been taken out of the inventory shown, so the screen can drop it from its
 * copy and render again.
 */
interface OnBookRemoveListener {
    fun onRemove(book: Book)
}
