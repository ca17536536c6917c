/*
 * A review list that carries its book, attached before the list is saved.
 */
package com.tencent.calvaza.bookreviewlistservice.model

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.review.model.ReviewList

open class BookReviewList : ReviewList() {
    var book: Book? = null
}
