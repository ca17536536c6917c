/*
 * Defines a common-content message with fixed type code 17, whose summary is an SQLite printf
 * expression that adds a label to commonContent.r_title from the content JSON.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customizeDomain.CommonContentMessage

class AudioLectureMessage(localId: String?, remoteId: String?, senderVid: String?, chatId: String?, content: String?, createTime: String?, extra: String?) : CommonContentMessage(localId, remoteId, senderVid, null, chatId, content, createTime, extra) {

    override fun type(): Int{
        return 17
    }

    override fun messageDesc(): String {
        return "printf('[讲书] %s', json_extract(content, '$.commonContent.r_title'))"
    }
}
