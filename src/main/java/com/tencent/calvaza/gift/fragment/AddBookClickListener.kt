/*
 * Handles the add button on the gift purchase screen. It increments the fragment's book count,
 * then refreshes the count label, the balance view, the remove button and the buy-or-deposit
 * button.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

internal class AddBookClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.bookCount = fragment.bookCount + 1
        fragment.setGiftCount(fragment.bookCount)
        fragment.refreshBalanceView(fragment.balance)
        // Always true after an increment from 1 or more, so the remove button is shown again. The
        // count has no upper bound here.
        if (fragment.bookCount > 1) {
            fragment.removeBtn?.isEnabled = true
            fragment.removeBtn?.visibility = View.VISIBLE
        } else {
            fragment.removeBtn?.visibility = View.GONE
        }
        fragment.toggleBuyOrDepositButton()
    }
}
