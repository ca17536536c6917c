/*
 * BookMessage is a Book that doubles as a chat message of type 4. The copy constructor takes only
 * the eight fields a message carries. message() rebuilds a separate instance through create, which
 * is also the fastjson creator, so message content holds only those fields. create builds the
 * instance through JavaBeanProxy instead of calling a constructor.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.domain.Book
import moai.proxy.JavaBeanProxy

open class BookMessage : Book, WRChatMessage {
    constructor() : super()

    constructor(book: Book) : this() {
        bookId = book.bookId
        title = book.title
        cover = book.cover
        author = book.author
        format = book.format
        bookStatus = book.bookStatus
        type = book.type
        payType = book.payType
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            // The content gets a new BookMessage with only the eight message fields, not this
            // object with any other Book state it may hold.
            book = create(bookId, title, cover, author, format, bookStatus, type, payType)
        }
    }

    override fun messageDesc(): String {
        // Returns an SQL preview expression that reads the book title from the message content
        // JSON.
        return "printf('[书籍]《%s》', json_extract(content, '$.book.title'))"
    }

    override fun addBook(book: Book) {
    }

    override fun type(): Int {
        return 4
    }

    companion object {
        /**
         * fastjson calls this factory when deserializing, mapping each named JSON key to the
         * matching parameter.
         */
        @JSONCreator
        fun create(@JSONField(name = "bookId") bookId: String?,
                   @JSONField(name = "title") title: String?,
                   @JSONField(name = "cover") cover: String?,
                   @JSONField(name = "author") author: String?,
                   @JSONField(name = "format") format: String?,
                   @JSONField(name = "bookStatus") bookStatus: Int,
                   @JSONField(name = "type") type: Int,
                   @JSONField(name = "payType") payType: Int): BookMessage {
            return JavaBeanProxy.create(BookMessage::class.java).let {
                it.bookId = bookId
                it.title = title
                it.cover = cover
                it.author = author
                it.format = format
                it.bookStatus = bookStatus
                it.type = type
                it.payType = payType
                it
            }
        }
    }

}
