/*
 * Log item with ID 80000706 that extends the base item's text with TTS invocation fields.
 */
package com.tencent.calvaza.util.log.osslog.define

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem

class OSSLOG_TTSInvoke : OssBaseItem(OSSLOGID) {
    var bookId: String = "-1"
    var chapterUid: Int = 0
    var voice: Int = 0
    var count: Int = 0

    /**
     * Writes voice first, then bookId, chapterUid and count, which is not declaration order; the
     * defaults give ",0,-1,0,0".
     */
    override fun append(sb: StringBuilder): StringBuilder {
        val sb = super.append(sb)
        sb.append(",")
                .append(voice)
                .append(",")
                .append(bookId)
                .append(",")
                .append(chapterUid)
                .append(",")
                .append(count)
        return sb
    }

    companion object {
        private var OSSLOGID = 80000706
    }
}
