/*
 * Asks MemberShipPresenter whether a book has a member card discount and returns the result.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.pay.fragment.MemberShipPresenter

object BookMemberDiscountCheck : (Book) -> Boolean {
    override fun invoke(book: Book): Boolean = MemberShipPresenter.isBookHasMemberCardDiscount(book)
}
