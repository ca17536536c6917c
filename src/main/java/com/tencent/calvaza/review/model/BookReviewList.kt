/*
 * Review list that also carries the book its reviews belong to.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.model.domain.Book

/**
 * 这个类的都可以用来处理一般的书评内容。
 */
open class BookReviewList : ReviewList() {
    var book: Book? = null
}
