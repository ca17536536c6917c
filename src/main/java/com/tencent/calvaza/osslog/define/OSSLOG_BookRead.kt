package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * Osslog record of a reading event (the source the reader was opened from, the book id, the action). After the base fields it writes source, action, data id, each with its
 * commas turned to underscores so the column count stays fixed; empty strings by default.
 */
class OSSLOG_BookRead : OssBaseItem(OSSLOGID) {
    var source: String = ""
    var data_id: String = ""
    var action: String = ""

    override fun append(sb: StringBuilder): StringBuilder {
        val builder = super.append(sb)
        builder.append(",").append(formatStr(source ?: ""))
                .append(",").append(formatStr(action ?: ""))
                .append(",").append(formatStr(data_id ?: ""))
        return builder
    }

    companion object {
        // The project holds no number for this log: a free one in the app's 80000xxx range.
        private const val OSSLOGID = 80002004
    }
}
