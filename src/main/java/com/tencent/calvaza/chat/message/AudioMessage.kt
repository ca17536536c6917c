/*
 * Defines a common-content message with fixed type code 16, whose summary is an SQLite printf
 * expression that fills its template with commonContent.u_name and b_name from the content JSON.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customizeDomain.CommonContentMessage

class AudioMessage(localId: String?, remoteId: String?, senderVid: String?, chatId: String?, content: String?, createTime: String?, extra: String?) : CommonContentMessage(localId, remoteId, senderVid, null, chatId, content, createTime, extra) {

    override fun type(): Int{
        return 16
    }

    override fun messageDesc(): String {
        return "printf('[想法] %s朗读了《%s》的书摘', json_extract(content, '$.commonContent.u_name'), json_extract(content, '$.commonContent.b_name'))"
    }
}
