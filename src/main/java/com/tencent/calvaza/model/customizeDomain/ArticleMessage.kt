/*
 * Builds an article card chat message of type 12. addBook takes the image and extra title from a
 * book, and message wraps this object as cardContent. messageDesc yields an SQL expression that
 * reads cardContent.title back out of a stored content column.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

class ArticleMessage : WRChatMessage {
    var desc: String? = null
    var extendTitle: String? = null
    var imgUrl: String? = null
    var title: String? = null

    constructor() {}

    var reviewId: String? = null

    var content: String? = null

    constructor(title: String, desc: String, reviewId: String, content: String) {
        this.title = title
        this.desc = desc
        this.reviewId = reviewId
        this.content = content
    }

    override fun addBook(book: Book) {
        imgUrl = book.cover
        extendTitle = book.title
    }

    override fun type(): Int {
        return 12
    }

    override fun message(): MessageContent {
        val content = MessageContent()
        content.cardContent = this
        return content
    }

    override fun messageDesc(): String {
        // The JSON path must match the cardContent field that message fills, or the summary finds
        // no title.
        return "printf('[文章] %s', json_extract(content, '$.cardContent.title'))"
    }
}
