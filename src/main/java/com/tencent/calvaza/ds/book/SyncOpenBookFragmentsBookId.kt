/*
 * Function object mapping a book fragment to its bookId, for use wherever a (BookFragment) ->
 * String is expected.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.fragment.BookFragment

private object SyncOpenBookFragmentsBookId : (BookFragment) -> String {
    override fun invoke(value: BookFragment): String {
        return value.bookId
    }
}
