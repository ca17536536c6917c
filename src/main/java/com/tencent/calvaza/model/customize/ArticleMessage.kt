/*
 * Defines a chat message that carries an article card, and message() wraps this object as the card
 * content.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

class ArticleMessage : WRChatMessage {
    var extendTitle: String? = null
    var title: String? = null
    var desc: String? = null
    var imgUrl: String? = null
    var reviewId: String? = null
    var content: String? = null

    constructor()

    constructor(title: String, desc: String, reviewId: String, content: String) {
        this.title = title
        this.desc = desc
        this.reviewId = reviewId
        this.content = content
    }

    override fun messageDesc(): String {
        // Returns SQL text rather than a label; SQLite evaluates it, pulling cardContent.title out
        // of the stored content JSON to build the preview.
        return "printf('[文章] %s', json_extract(content, '$.cardContent.title'))"
    }

    override fun type(): Int {
        return 12
    }

    /**
     * Fills only the image and extendTitle from the book, leaving the article's own title
     * unchanged.
     */
    override fun addBook(book: Book) {
        imgUrl = book.cover
        extendTitle = book.title
    }

    override fun message(): MessageContent {
        return MessageContent().also { it.cardContent = this }
    }
}
