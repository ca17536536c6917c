/*
 * Ignores the new price value and re-renders the fragment with argument 0.
 */
package com.tencent.calvaza.gift.fragment

class PriceChangeHandler(private val fragment: BookBuyGiftFragment) : (Float) -> Unit {
    override fun invoke(value: Float) {
        fragment.render(0)
    }
}
