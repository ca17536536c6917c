/*
 * Represents a book list message built from a BookInventory. It keeps the list id and name, a
 * description built from the author's share name, and the covers and book summaries of the first
 * three books. message() places it under the booklist key of MessageContent.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.user.UserHelper

class BookInventoryMessage : WRChatMessage {
    var listId: String? = null
    var name: String? = null
    var des: String? = null
    var covers: List<String?>? = null
    var books: List<BookMessage>? = null

    constructor()

    constructor(bookInventory: BookInventory) {
        val books = bookInventory.books
        this.listId = bookInventory.booklistId
        this.name = bookInventory.name
        // author must be non-null, because !! throws NullPointerException otherwise.
        this.des = UserHelper.getUserNameShowForShare(bookInventory.author!!) + "的书单"
        // 只截取 3 个
        this.covers = books?.take(3)?.map { it.cover } ?: emptyList()
        this.books = books?.take(3)?.map {
            BookMessage.create(it.bookId, it.title, it.cover, it.author, it.format, it.bookStatus, it.type, it.payType)
        } ?: emptyList()
    }

    override fun message(): MessageContent = MessageContent().apply { bookInventoryMessage = this@BookInventoryMessage }

    /**
     * A book list already carries its own books, so attaching a single one is ignored.
     */
    override fun addBook(book: Book) {
    }

    override fun messageDesc(): String {
        return "printf('[书单] %s', json_extract(content, '$.booklist.name'))"
    }

    override fun type(): Int = 9
}
