/*
 * Re-enables the fragment's buy-and-send button when the purchase detail dialog it is attached to
 * is dismissed.
 */
package com.tencent.calvaza.gift.fragment

import android.content.DialogInterface

internal class BuyDismissListener(private val clickListener: BuyGiftClickListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        val button = clickListener.fragment.buyAndSendButton
        button?.isEnabled = true
    }
}
