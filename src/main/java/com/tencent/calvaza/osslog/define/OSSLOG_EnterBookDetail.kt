/*
 * Logs entering or leaving a book detail page with a session id, using the same layout as
 * OSSLOG_BookReading under a different id.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_EnterBookDetail : OssBaseItem(OSSLOGID) {
    enum class Action {
        EXIT, ENTER
    }

    var bookId: String = ""
    /**
     * The -1 default is written as-is when never set.
     */
    var action: Long = -1
    var sessionId: Long = 0

    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",").append(bookId)
                .append(",").append(action).append(",")
                .append(sessionId)
    }

    companion object {
        val OSSLOGID = 80000944
    }
}
