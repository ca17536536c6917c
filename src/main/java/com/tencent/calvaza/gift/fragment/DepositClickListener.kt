/*
 * Deposit button handler that records the Recharge_Give_Book_Click prepay event, then starts the
 * fragment's deposit flow.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View
import com.tencent.calvaza.util.log.osslog.OsslogCollect

internal class DepositClickListener(private val fragment: BookBuyGiftFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logPrepay("Recharge_Give_Book_Click")
        fragment.deposit()
    }
}
