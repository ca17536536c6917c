/*
 * Remove button handler, the counterpart of the add handler. It decrements the book count and
 * refreshes the count, the balance and the buy-or-deposit button.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

internal class RemoveBookClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The count never drops below 1 here; at 1 a tap does nothing.
        if (fragment.bookCount > 1) {
            fragment.bookCount = fragment.bookCount - 1
            fragment.setGiftCount(fragment.bookCount)
            fragment.refreshBalanceView(fragment.balance)
            // Reaching 1 disables and hides the remove button. The add handler shows it again once
            // the count goes above 1.
            if (fragment.bookCount == 1) {
                fragment.removeBtn?.setEnabled(false)
                fragment.removeBtn?.setVisibility(View.GONE)
            } else {
                fragment.removeBtn?.setVisibility(View.VISIBLE)
            }
            fragment.toggleBuyOrDepositButton()
        }
    }
}
