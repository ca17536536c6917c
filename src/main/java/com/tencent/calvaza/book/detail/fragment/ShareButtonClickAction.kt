package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * On click, reports the share event, then delegates to the owner's onShareClick.
 */
internal class ShareButtonClickAction(private val outer: MBookDetailCallback) : () -> Unit {

    override fun invoke() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_Share)
        this.outer.owner.onShareClick()
    }
}
