/*
 * BookInventoryMessage is a chat message of type 9 that carries a book list. message() wraps the
 * whole object into MessageContent as bookInventoryMessage.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

class BookInventoryMessage : WRChatMessage {
    var listId: String? = null
    var name: String? = null
    var covers: List<String>? = null
    var books: List<BookMessage>? = null
    var des: String? = null
    override fun addBook(book: Book) {
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            bookInventoryMessage = this@BookInventoryMessage
        }
    }

    override fun messageDesc(): String {
        // Returns an SQL expression rather than display text: printf with json_extract builds the
        // preview from the booklist name stored in the message content JSON.
        return "printf('[书单] %s', json_extract(content, '\$.booklist.name'))"
    }

    override fun type(): Int {
        return 9
    }
}
