/*
 * Turns a book into a chat message. BookMessage extends Book and implements WRChatMessage, so the
 * secondary constructor copies eight fields from an existing Book, and message() puts a rebuilt
 * copy under MessageContent.book. The companion create is marked @JSONCreator, so fastjson builds
 * instances through it when parsing, and it goes through JavaBeanProxy.create rather than the
 * constructor. messageDesc() returns an SQL expression, not display text.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import moai.proxy.JavaBeanProxy

open class BookMessage(): Book(), WRChatMessage {
    /**
     * Left empty: the book data already lives in the inherited fields, so attaching a book never
     * changes this message.
     */
    override fun addBook(book: Book) {

    }

    constructor(book: Book) : this() {
        this.bookId = book.bookId
        this.title = book.title
        this.cover = book.cover
        this.author = book.author
        this.format = book.format
        this.bookStatus = book.bookStatus
        this.type = book.type
        this.payType = book.payType
    }

    override fun message(): MessageContent {
        val result = MessageContent()
        result.book = create(bookId, title, cover, author, format, bookStatus, type, payType)
        return result
    }

    override fun type(): Int {
        return 4
    }

    override fun messageDesc(): String {
        // In Kotlin source \$ escapes the dollar sign, so SQLite receives the path $.book.title.
        return "printf('[书籍]《%s》', json_extract(content, '\$.book.title'))"
    }

    companion object {
        @JSONCreator
        fun create(@JSONField(name = "bookId") bookId: String?,
                   @JSONField(name = "title") title: String?,
                   @JSONField(name = "cover") cover: String?,
                   @JSONField(name = "author") author: String?,
                   @JSONField(name = "format") format: String?,
                   @JSONField(name = "bookStatus") bookStatus: Int,
                   @JSONField(name = "type") type: Int,
                   @JSONField(name = "payType") payType: Int): BookMessage {
            val bookMessage = JavaBeanProxy.create(BookMessage::class.java)
            bookMessage.bookId = bookId
            bookMessage.title = title
            bookMessage.cover = cover
            bookMessage.author = author
            bookMessage.format = format
            bookMessage.bookStatus = bookStatus
            bookMessage.type = type
            bookMessage.payType = payType
            return bookMessage
        }
    }
}
