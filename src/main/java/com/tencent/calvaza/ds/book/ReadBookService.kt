package com.tencent.calvaza.ds.book

import com.tencent.calvaza.bookservice.model.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storage.BookType

/**
 * A null book, or any format that is neither EPUB nor JSON, falls back to TXT.
 */
fun typeOf(book: Book?): BookType{
    if (book == null){
        return BookType.TXT
    }
    val format = book.format
    return if (BookHelper.isEPUB(format)){
        BookType.EPUB
    }
    else if (BookHelper.isJSON(format)){
        BookType.JSON
    }
    else {
        BookType.TXT
    }
}
