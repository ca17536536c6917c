/*
 * Click handler for the manage entry: it logs the manage-click event and then calls the fragment's
 * manageAutoSeries.
 */
package com.tencent.calvaza.membership.fragment

import android.view.View

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class ManageClickListener(
        private val fragment: MemberCardFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Manage_Clk)
        fragment.manageAutoSeries()
    }
}
