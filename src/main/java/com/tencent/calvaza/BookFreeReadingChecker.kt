/*
 * Answers whether a book can be read free under membership rules, passing the nullable book and
 * its extra straight to MemberShipPresenter, so null handling is decided there.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import kotlin.jvm.functions.Function2

object BookFreeReadingChecker : Function2<Book?, BookExtra?, Boolean> {
    override fun invoke(book: Book?, extra: BookExtra?): Boolean {
        return MemberShipPresenter.canBookFreeReading(book, extra)
    }
}
