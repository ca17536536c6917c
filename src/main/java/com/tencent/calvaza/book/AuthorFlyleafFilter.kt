/*
 * Passes only books whose author word image is neither null nor empty.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Book

import rx.functions.Func1

internal object AuthorFlyleafFilter : Func1<Book, Boolean> {
    override fun call(book: Book): Boolean {
        return !book.authorWordImage.isNullOrEmpty()
    }
}
