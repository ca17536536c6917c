/*
 * Models a book shared as a chat message, with type code 20. The Book constructor copies the
 * book's fields into this message. message() then packs those fields into a fresh proxy through
 * create, which fastjson also calls when it deserializes. The summary is an SQLite expression that
 * reads book.title from the stored content JSON.
 */
package com.tencent.calvaza.chat.message

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customizeDomain.BookMessage
import com.tencent.calvaza.model.customizeDomain.MessageContent
import com.tencent.calvaza.model.domain.Book
import moai.proxy.JavaBeanProxy

open class LectureBookMessage : BookMessage {

    constructor(): super()

    /**
     * Copies the eight fields that create takes. The type field here is the book's own type, not
     * the message code that type() returns.
     */
    constructor(book: Book): this() {
        this.bookId = book.bookId
        this.title = book.title
        this.cover = book.cover
        this.author = book.author
        this.format = book.format
        this.bookStatus = book.bookStatus
        this.type = book.type
        this.payType = book.payType
    }

    override fun addBook(book: Book) {

    }

    override fun messageDesc(): String{
         return "printf('[讲书]《%s》', json_extract(content, '$.book.title'))"
    }

    override fun type(): Int {
        return 20
    }

    override fun message(): MessageContent {
        val messageContent = MessageContent()
        // Puts a new proxy instance into the content rather than this object, so the content
        // carries only the eight listed fields.
        messageContent.book = create(bookId,title, cover, author, format, bookStatus, type, payType)
        return messageContent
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
                   @JSONField(name = "payType") payType: Int): LectureBookMessage{
            val book = JavaBeanProxy.create(LectureBookMessage::class.java)
            book.bookId = bookId
            book.title = title
            book.cover = cover
            book.author = author
            book.format = format
            book.bookStatus = bookStatus
            book.type = type
            book.payType = payType
            return book
        }
    }

}
