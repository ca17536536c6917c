/*
 * On any error, shows the fragment's retry view wired to a listener that renders again.
 */
package com.tencent.calvaza.gift.fragment

internal class RenderErrorHandler(val fragment: BookBuyGiftFragment) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        fragment.showRetryView(RetryClickListener(this))
    }
}
