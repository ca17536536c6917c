/*
 * Turns a success flag into a BookExtra: true reads it again from the database, false reuses the
 * fragment's cached mBookExtra.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.model.domain.BookExtra

import rx.functions.Func1

@Suppress("PrivatePropertyName")
class BestMarkExtraMapper(private val fragment: BookDetailLightReadFragment) : Func1<Boolean, BookExtra> {
    override fun call(success: Boolean): BookExtra {
        return if (success) fragment.getBookExtraFromDB() else fragment.mBookExtra
    }
}
