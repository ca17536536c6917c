/*
 * Factory that builds a new MemberShipPresenter bound to the given fragment on every invocation.
 */
package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.pay.fragment.MemberShipPresenter

internal class MemberShipPresenterFactory(private val fragment: BookDetailLightReadFragment): () -> MemberShipPresenter {
    override fun invoke(): MemberShipPresenter {
        return MemberShipPresenter(fragment)
    }
}
