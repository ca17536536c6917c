/*
 * Wraps another BookExtra-to-String function and hands each call to it unchanged, passing a null
 * extra straight through.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.domain.BookExtra

import rx.functions.Func1

class BookExtraTransform(private val transform: Func1<BookExtra?, String?>) : Func1<BookExtra?, String?> {
    override fun call(bookExtra: BookExtra?) = transform.call(bookExtra)
}
