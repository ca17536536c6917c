/*
 * Stores a BookExtra on the fragment, replacing null with a new BookExtra whose bookId is an empty
 * string.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.BookExtra

@Suppress("PrivatePropertyName")
class SetBestMarkExtraAction(private val fragment: BookDetailLightReadFragment) : (BookExtra?) -> Unit {
    override operator fun invoke(bookExtra: BookExtra?) {
        fragment.mBookExtra = if (bookExtra == null) BookExtra().apply { bookId = "" } else bookExtra
    }
}
