package com.tencent.calvaza.book.detail.fragment

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

/**
 * On click, reports the reading-today event, then opens reading-today for the owner's mBook as it
 * is at click time.
 */
internal class ReadingTodayClickAction(private val outer: MBookDetailCallback) : () -> Unit {

    override fun invoke() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.BOOKDETAIL_CLICK_READING_TODAY)
        this.outer.owner.gotoReadingToday(this.outer.owner.mBook)
    }
}
