/*
 * A text-only chat message. message() wraps the text in a MessageContent, and messageDesc returns
 * the SQL expression that reads that text from the JSON content column.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

class SystemMessage(var text: String?) : WRChatMessage {
    override fun type(): Int = 2

    override fun message(): MessageContent {
        return MessageContent().apply {
            text = this@SystemMessage.text
        }
    }

    override fun messageDesc(): String {
        return "json_extract(content, '$.text')"
    }

    override fun addBook(book: Book) {

    }
}
