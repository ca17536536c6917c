/*
 * Plain text chat message, type code 1, whose text goes into MessageContent.text and is summarized
 * by the SQL path $.text; attached books are ignored.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

class TextMessage(var text: String?) : WRChatMessage {
    override fun messageDesc(): String {
        return  "json_extract(content, '$.text')"
    }

    override fun type(): Int {
        return 1
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            text = this@TextMessage.text
        }
    }

    override fun addBook(book: Book) {
    }
}
