/*
 * Stores each emitted gift id on the fragment, overwriting any earlier value.
 */
package com.tencent.calvaza.gift.fragment

import rx.functions.Action1

class SetGiftIdAction(private val fragment: BookBuyGiftFragment) : Action1<String> {
    override fun call(giftId: String) {
        fragment.mGiftId = giftId
    }
}
