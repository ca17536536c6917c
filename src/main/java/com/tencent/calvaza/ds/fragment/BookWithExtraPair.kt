/*
 * Bundles a book with its nullable extra into the pair type applyBook takes.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra

internal fun combineBookWithExtra(book: Book, extra: BookExtra?): Pair<Book, BookExtra?> = book to extra
