/*
 * A type-2 chat message that carries only text: message() wraps it in a MessageContent, addBook
 * ignores books, and messageDesc returns an SQL json_extract expression that reads text from
 * content.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

class SystemMessage(var text: String?) : WRChatMessage {
    override fun message(): MessageContent {
        return MessageContent().apply {
            text = this@SystemMessage.text
        }
    }

    override fun addBook(book: Book) {

    }

    override fun type(): Int {
        return 2
    }

    override fun messageDesc(): String {
        return "json_extract(content, '\$.text')"
    }
}
