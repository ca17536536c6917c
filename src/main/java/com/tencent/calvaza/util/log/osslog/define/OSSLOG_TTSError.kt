/*
 * Log item with ID 80000276 that extends the base item's text with TTS error fields.
 */
package com.tencent.calvaza.util.log.osslog.define

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem

class OSSLOG_TTSError : OssBaseItem(OSSLOGID) {
    var code: Int = 0
    var content: String = "-1"
    var bookId: String = "-1"
    var chapterUid: Int = 0
    var voice: Int = 0

    /**
     * Appends code, content, bookId, chapterUid and voice, each after a comma; with only code = 3
     * set, the suffix is ",3,-1,-1,0,0".
     */
    override fun append(sb: StringBuilder): StringBuilder {
        val sb = super.append(sb)
        sb.append(",")
                .append(code)
                .append(",")
                .append(content)
                .append(",")
                .append(bookId)
                .append(",")
                .append(chapterUid)
                .append(",")
                .append(voice)
        return sb
    }

    companion object {
        private var OSSLOGID = 80000276
    }

}
