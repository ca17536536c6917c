/*
 * Asks MemberShipPresenter whether a book can be read for free and returns its answer.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.MemberShipPresenter

object BookFreeReadingCheck : (Book) -> Boolean {
    override fun invoke(book: Book): Boolean = MemberShipPresenter.canBookFreeReading(book)
}
