/*
 * Click handler for the can-get buy entry: it logs its own click event, then expands the same buy
 * options view as the plain buy button.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class CanGetBuyClickListener(
        private val fragment: MemberCardFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_CanGet_Buy_Clk)
        fragment.expandBuyOptionsView()
    }
}
