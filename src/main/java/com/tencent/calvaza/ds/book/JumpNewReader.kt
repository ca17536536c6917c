/*
 * Removes the book's readers of the other type, then starts the reader activity for this book.
 */
package com.tencent.calvaza.ds.book

import android.content.Context
import com.tencent.calvaza.ReaderFragmentActivity

suspend fun jumpNewReader(
    bookId: String,
    otherType: BookOtherType,
    context: Context,
    forceToEpub: Boolean
) {
    // Done before startActivity, so old readers are gone before the new one opens.
    ReadBookService.popOldTypeReaders(bookId, otherType)
    val intent =
        ReaderFragmentActivity.createIntentForPdf(context, bookId, forceToEpub)
    context.startActivity(intent)
}
