/*
 * Builds a book list chat message of type 9. message places the object in bookInventoryMessage,
 * and addBook ignores its book. messageDesc reads booklist.name from the stored content JSON.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

class BookInventoryMessage : WRChatMessage {

    var listId: String? = null
    var name: String? = null
    var des: String? = null
    var books: List<BookMessage>? = null
    var covers: List<String>? = null

    override fun type(): Int {
        return 9
    }

    override fun addBook(book: Book) {

    }

    override fun message(): MessageContent {
        val content = MessageContent()
        content.bookInventoryMessage = this
        return content
    }

    override fun messageDesc(): String {
        return "printf('[书单] %s', json_extract(content, '$.booklist.name'))"
    }

}
