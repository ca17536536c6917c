/*
 * Represents an article card message. addBook adds a book's cover and title to the card. message()
 * wraps this same object as the cardContent of a new MessageContent, so later edits to it show
 * through in that content.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

class ArticleMessage : WRChatMessage {
    var title: String? = null
    var desc: String? = null
    var reviewId: String? = null
    var content: String? = null
    var imgUrl: String? = null
    var extendTitle: String? = null

    constructor()

    constructor(title: String, desc: String, reviewId: String, content: String) {
        this.title = title
        this.desc = desc
        this.reviewId = reviewId
        this.content = content
    }


    override fun message(): MessageContent = MessageContent().apply { cardContent = this@ArticleMessage }

    override fun addBook(book: Book) {
        // This overwrites any imgUrl that was set before.
        this.imgUrl = book.cover
        this.extendTitle = book.title
    }

    override fun messageDesc(): String {
        // This is an SQLite expression that pulls the card title out of the stored JSON content
        // column.
        return "printf('[文章] %s', json_extract(content, '$.cardContent.title'))"
    }

    override fun type(): Int = 12
}
