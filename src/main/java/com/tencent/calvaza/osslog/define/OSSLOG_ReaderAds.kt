/*
 * Writes a reader-ad log record. After the inherited part from super.append come AdKey, action,
 * Timing, RelevantItemType, RelevantItemId, ActionSubType and seq, comma-separated. action
 * defaults to "amsClick" and seq defaults to "0", so those columns are never empty unless a caller
 * sets them so.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * 阅读器广告日志
 * action 默认 amsClick
 * seq 默认 0
 */
class OSSLOG_ReaderAds : OssBaseItem(OSSLOGID) {
    var AdKey: String = ""
    var Timing: Int = 0
    var RelevantItemType: Int = 0
    var RelevantItemId: String = ""
    var ActionSubType: String = ""
    var action: String = "amsClick"
    var seq: String = "0"

    /**
     * action is written second, right after AdKey, rather than in declaration order; this chain
     * alone decides the column layout.
     */
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb)
                .append(",")
                .append(AdKey)
                .append(",")
                .append(action)
                .append(",")
                .append(Timing)
                .append(",")
                .append(RelevantItemType)
                .append(",")
                .append(RelevantItemId)
                .append(",")
                .append(ActionSubType)
                .append(",")
                .append(seq)
    }

    companion object {
        private const val OSSLOGID = 80000964
    }
}
