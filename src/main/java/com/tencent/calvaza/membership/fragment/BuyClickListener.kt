/*
 * Click handler that logs the buy-click event and then expands the fragment's buy options view.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BuyClickListener(
        private val fragment: MemberCardFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Buy_Clk)
        fragment.expandBuyOptionsView()
    }
}
