/*
 * Callback that receives the id and an integer type of a clicked book.
 */
package com.tencent.calvaza.ui.booklist

interface ListBookOnClickListener {
    fun onBookClick(bookId: String, type: Int)
}
