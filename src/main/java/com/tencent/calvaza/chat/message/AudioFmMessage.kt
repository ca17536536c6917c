/*
 * Passes every field unchanged to its parent and supplies its own type code and a description
 * built in SQL.
 */
package com.tencent.calvaza.chat.message

class AudioFmMessage(localId: String?, remoteId: String?, fromUserId: String?, toUserId: String?, content: String?, createTime: String?, extra: String?, status: String?) : CommonContentMessage(localId, remoteId, fromUserId, toUserId, content, createTime, extra, status) {
    override fun messageDesc(): String {
        // Returns SQL text rather than a finished string, so it only works inside a query over a
        // JSON content column.
        return "printf('[电台] %s', json_extract(content, '\$.commonContent.r_title'))"
    }

    override fun type(): Int {
        return 18
    }
}
