/*
 * Factory that builds a new MemberShipCouponSharePresenter bound to the given fragment each time
 * it is invoked.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.membership.fragment.MemberShipCouponSharePresenter

internal class MemberShipCouponSharePresenterFactory(private val fragment: BookDetailLightReadFragment): () -> MemberShipCouponSharePresenter {
    override fun invoke(): MemberShipCouponSharePresenter = MemberShipCouponSharePresenter(fragment)
}
