/*
 * Callback for a book click, giving the book id and its list position.
 */
package com.tencent.calvaza.ui

interface ListBookOnClickListener {

    fun onBookClick(bookId: String, position: Int)
}
