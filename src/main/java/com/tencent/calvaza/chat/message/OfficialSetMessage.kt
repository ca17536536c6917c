/*
 * Models a book-like set shared as a chat message, with type code 21. The Book constructor copies
 * seven fields and may replace the author with a fixed label. message() packs those fields into a
 * proxy through create, which fastjson also uses to deserialize. The summary prints book.author
 * and book.title from the content JSON, so the chosen author label becomes the visible prefix.
 */
package com.tencent.calvaza.chat.message

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customizeDomain.BookMessage
import com.tencent.calvaza.model.customizeDomain.MessageContent
import com.tencent.calvaza.model.domain.Book
import moai.proxy.JavaBeanProxy

open class OfficialSetMessage : BookMessage {

    constructor(): super()

    /**
     * Type 4 and type 3 each map to their own fixed label, and any other type keeps book.author.
     * For example, a type-3 book shows the second label whatever its real author is.
     */
    private fun getOfficialSetAuthor(book: Book): String{

        var author = ""

        if (book.type == 4) {
            author = "企鹅号"
        } else if(book.type == 3) {
            author = "公众号"
        } else {
            author = book.author
        }

        return author
    }

    constructor(book: Book): this() {
        this.bookId = book.bookId
        this.title = book.title
        this.cover = book.cover
        this.author = getOfficialSetAuthor(book)
        this.format = book.format
        this.bookStatus = book.bookStatus
        // payType is not copied here and is not passed to create, so this class never sets it on
        // either object.
        this.type = book.type
    }

    override fun addBook(book: Book) {

    }

    override fun messageDesc(): String{
         // Reads the same author value that message() stores under book, so a label chosen by
         // getOfficialSetAuthor appears in the brackets.
         return "printf('[%s]《%s》', json_extract(content, '$.book.author'), json_extract(content, '$.book.title'))"
    }

    override fun type(): Int {
        return 21
    }

    override fun message(): MessageContent {
        val messageContent = MessageContent()
        messageContent.book = create(bookId, title, cover, author, format, bookStatus, type)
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
                   @JSONField(name = "type") type: Int): OfficialSetMessage{
            val book = JavaBeanProxy.create(OfficialSetMessage::class.java)
            book.bookId = bookId
            book.title = title
            book.cover = cover
            book.author = author
            book.format = format
            book.bookStatus = bookStatus
            book.type = type
            return book
        }
    }

}
