/*
 * Represents a chat message that shares a book. It extends Book, so it carries the book's fields
 * directly. create is the factory fastjson uses when reading JSON, and it builds instances through
 * JavaBeanProxy. message() stores a freshly created copy under MessageContent.book, not this
 * object.
 */
package com.tencent.calvaza.chat.message

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

import moai.proxy.JavaBeanProxy

open class BookMessage : Book, WRChatMessage {
    constructor()

    /**
     * Only the same eight fields that create takes are copied, and the other Book fields keep
     * their defaults.
     */
    constructor(book: Book) {
        bookId = book.bookId
        title = book.title
        cover = book.cover
        author = book.author
        format = book.format
        bookStatus = book.bookStatus
        type = book.type
        payType = book.payType
    }

    companion object {

        @JSONCreator
        fun create(
                @JSONField(name = "bookId") bookId: String?,
                @JSONField(name = "title") title: String?,
                @JSONField(name = "cover") cover: String?,
                @JSONField(name = "author") author: String?,
                @JSONField(name = "format") format: String?,
                @JSONField(name = "bookStatus") bookStatus: Int,
                @JSONField(name = "type") type: Int,
                @JSONField(name = "payType") payType: Int
        ): BookMessage {
            // The instance comes from JavaBeanProxy.create rather than a constructor, and the
            // eight properties are then set on it.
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

    override fun message(): MessageContent = MessageContent().apply {
        // Because a new instance is stored, later changes to this message do not alter content
        // that was already built, unlike ArticleMessage.
        book = BookMessage.create(
                bookId,
                title,
                cover,
                author,
                format,
                bookStatus,
                type,
                payType)
    }

    /**
     * This message is itself the book, so there is nothing to attach.
     */
    override fun addBook(book: Book) {
    }

    override fun type(): Int = 4

    override fun messageDesc(): String {
        // The summary is the book title from $.book.title, placed inside title marks.
        return "printf('[书籍]《%s》', json_extract(content, '$.book.title'))"
    }
}
