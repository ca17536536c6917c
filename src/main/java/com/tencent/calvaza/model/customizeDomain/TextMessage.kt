/*
 * Plain-text chat message of type 1: message() copies text into a new MessageContent, and books
 * passed to addBook are ignored.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

class TextMessage(var text: String?) : WRChatMessage {
    override fun type(): Int {
        return 1
    }

    override fun messageDesc(): String {
        // SQL expression that reads the text field out of the JSON content column.
        return "json_extract(content, '$.text')"
    }

    override fun message(): MessageContent {
        val messageContext = MessageContent()
        messageContext.text = this.text
        return messageContext
    }

    override fun addBook(book: Book) {}
}
