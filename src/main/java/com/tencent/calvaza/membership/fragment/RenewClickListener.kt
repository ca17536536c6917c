/*
 * Click handler for the renew entry: it logs the renew-click event and expands the buy options
 * view, the same view the buy button opens.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class RenewClickListener(
        private val fragment: MemberCardFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Rnw_Clk)
        fragment.expandBuyOptionsView()
    }
}
