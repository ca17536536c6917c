/*
 * Delegates to MemberShipPresenter.canBookFreeReading, passing the nullable book and extra through
 * so that it handles any null.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pay.fragment.MemberShipPresenter

internal fun initCanBookFreeReading(book: Book?, extra: BookExtra?): Boolean {
    return MemberShipPresenter.canBookFreeReading(book, extra)
}
