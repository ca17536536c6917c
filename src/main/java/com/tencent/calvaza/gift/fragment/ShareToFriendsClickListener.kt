/*
 * Friends share button that logs the click, reports once per gift kind the fragment can send, then
 * starts sending to friends.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View
import com.tencent.calvaza.gift.model.ShareTo
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ShareToFriendsClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        OsslogCollect.logClickStream("10003")
        // The three checks are independent, so one click may report none, one, two or three
        // events.
        if(fragment.canSendWinWinGift()) {
            OsslogCollect.logReport(OsslogDefine.WinWinGift.SHARE_TO_FRIEND)
        }
        if(fragment.canSendFreeGift()) {
            OsslogCollect.logReport(OsslogDefine.FreeGift.SHARE_TO_FRIEND)
        }
        if(fragment.canSendBuyWinGift()) {
            OsslogCollect.logReport(OsslogDefine.BuyWin.BUY_WIN_PAGE_CLICK_FRIENDS)
        }
        fragment.sendClick(ShareTo.FRIENDS)
    }
}
