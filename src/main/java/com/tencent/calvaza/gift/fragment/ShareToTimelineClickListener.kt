/*
 * Timeline share button that logs the click, reports each gift kind the fragment can send, then
 * sends to the timeline.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View
import com.tencent.calvaza.gift.model.ShareTo
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ShareToTimelineClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        OsslogCollect.logClickStream("10004")
        // Checks are independent, so a single click can produce zero to three reports.
        if(fragment.canSendWinWinGift()) {
            OsslogCollect.logReport(OsslogDefine.WinWinGift.SHARE_TO_TIMELINE)
        }
        if(fragment.canSendFreeGift()) {
            OsslogCollect.logReport(OsslogDefine.FreeGift.SHARE_TO_TIMELINE)
        }
        if(fragment.canSendBuyWinGift()) {
            OsslogCollect.logReport(OsslogDefine.BuyWin.BUY_WIN_PAGE_CLICK_FRIENDS)
        }
        // Reporting happens before sendClick, so the reports are logged even if sending later
        // fails.
        fragment.sendClick(ShareTo.TIMELINE)
    }
}
