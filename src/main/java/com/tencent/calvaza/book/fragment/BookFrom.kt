/*
 * Plain five-value enum; ordinals follow declaration order, so Default is 0.
 */
package com.tencent.calvaza.book.fragment

enum class BookFrom {
    Default,
    AuthorReviewScheme,
    BookDetail,
    Shelf,
    BookStore
}
