/*
 * A plain text chat message. message() puts the text into a MessageContent, and messageDesc
 * returns a json_extract expression that pulls that text out of the stored content column.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

class TextMessage(var text: String?) : WRChatMessage {
    override fun type(): Int = 1

    override fun message(): MessageContent {
        return MessageContent().apply {
            text = this@TextMessage.text
        }
    }

    override fun messageDesc(): String {
        return "json_extract(content, '$.text')"
    }

    override fun addBook(book: Book) {

    }
}
