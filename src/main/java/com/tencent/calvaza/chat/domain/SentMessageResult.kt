/*
 * Holds a sent chat message and any auto-reply; both nullable.
 */
package com.tencent.calvaza.chat.domain

import com.tencent.calvaza.model.domain.ChatMessage

class SentMessageResult {
    var data: ChatMessage? = null
    var reply: AutoReply? = null
}
