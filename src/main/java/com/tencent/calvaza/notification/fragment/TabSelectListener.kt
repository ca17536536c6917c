/*
 * Records which of the two tabs have been selected at least once and reports a chat-session-list
 * entry event.
 */
package com.tencent.calvaza.notification.fragment

import com.qmuiteam.qmui.widget.QMUITabSegment
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class TabSelectListener(val fragment: NotificationFragment): QMUITabSegment.c_2 {
    override fun onTabSelected(index: Int) {
        // The check runs before the flags below change, so it reports on each selection until tab
        // 1 has been active once, including that first selection of tab 1.
        if (fragment.mDefaultTab == NotificationFragment.TAB_NOTIFICATION && !fragment.mTabActived[1]) {
            OsslogCollect.logReport(OsslogDefine.Chat.Chat_Enter_Session_List)
        }
        // The OR keeps a flag true once it is set, so selecting 1 and then 0 leaves both flags
        // true.
        fragment.mTabActived[0] = fragment.mTabActived[0] or (index == 0)
        fragment.mTabActived[1] = fragment.mTabActived[1] or (index == 1)
    }

    override fun onTabUnselected(index: Int) {
    }

    override fun onTabReselected(index: Int) {
    }

    override fun onDoubleTap(index: Int) {

    }
}
