/*
 * Opens the purchase history screen when its view is clicked, then reports the click to the
 * analytics log.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BuyHistoryClickListener(private val fragment: MemberCardFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.startFragment(MemberShipBuyHistoryFragment())
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Record_Clk)
    }
}
