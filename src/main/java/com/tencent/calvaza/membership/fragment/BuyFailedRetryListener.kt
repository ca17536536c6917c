/*
 * Retry action for the buy-failed dialog. It builds a new order from the fragment's last
 * memberCardOrder and starts the purchase again.
 */
package com.tencent.calvaza.membership.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.pay.order.MemberCardOrder

internal class BuyFailedRetryListener(
        private val fragment: MemberCardFragment
) : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog?, index: Int) {
        fragment.memberCardOrder?.let {
            fragment.buyMemberShipCard(MemberCardOrder.create(it))
        }
        // The dialog closes even when there was no previous order to retry.
        dialog?.dismiss()
    }
}
