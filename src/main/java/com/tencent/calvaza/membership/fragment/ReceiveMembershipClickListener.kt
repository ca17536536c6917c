/*
 * Click handler for the receive-membership entry: it logs its click event before calling the
 * fragment's gotoReceiveMembership.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class ReceiveMembershipClickListener(
        private val fragment: MemberCardFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Get_Clk)
        fragment.gotoReceiveMembership()
    }
}
