/*
 * Bundles a book with its optional extra and reading-related data so one object can be posted.
 */
package com.tencent.calvaza.bookDetail.model

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.readingstatservice.model.BookRelated

class BookDetail(
    val book: Book,
    val bookExtra: BookExtra?,
    val bookRelated: BookRelated?,
)
