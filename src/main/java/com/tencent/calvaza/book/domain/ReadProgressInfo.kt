/*
 * Read progress with total reading time and a last-read date on top of BookProgressInfo.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.kvDomain.customize.BookProgressInfo

import java.util.Date

class ReadProgressInfo : BookProgressInfo() {
    var totalReadingTime: Long = 0
    var readUpdateTime: Date? = null

    override fun toString(): String {
        // A null readUpdateTime prints as -1; bookVersion and updateTime are left out.
        return "ReadProgressInfo(readUpdateTime=${readUpdateTime?.time ?: -1}, " +
                "chapterUid=$chapterUid, " +
                "chapterOffset=$chapterOffset, " +
                "appId=$appId, " +
                "summary=$summary, " +
                "totalReadingTime=$totalReadingTime)"
    }

}
