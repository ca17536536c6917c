/*
 * Logs an H5 card event with sequence, type, action and item id set through setters and appended
 * after the base output, and the log id defaults to 80000891 but can be passed in.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

class OSSLOG_H5Card(log_id: Int = 80000891) : OssBaseItem(log_id) {
    private var m_Seq: String = ""
    private var m_Type: String = ""
    private var m_Action: String = ""
    private var m_ItemId: String = ""
    /**
     * Fields never set append as empty strings, so the four comma-separated slots always appear.
     */
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",").append(m_Seq)
                .append(",").append(m_Type).append(",")
                .append(m_Action).append(",")
                .append(m_ItemId)
    }

    fun setAction(action: String) {
        m_Action = action
    }

    fun setItemId(itemId: String) {
        m_ItemId = itemId
    }

    fun setSeq(m_Seq: String) {
        this.m_Seq = m_Seq
    }

    fun setType(type: String) {
        m_Type = type
    }
}
