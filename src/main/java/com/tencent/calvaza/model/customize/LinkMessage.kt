/*
 * Represents a link message with title, abstract, cover, scheme and key. message() embeds the
 * object itself as the content's link, and type() tags it with code 7.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

open class LinkMessage : WRChatMessage {
    var abst: String? = null
    var cover: String? = null
    var extendTitle: String? = null
    var subTitle: String? = null
    var logkey: String = ""
    var title: String? = null
    var scheme: String? = null
    var key: String? = null

    constructor() : super()

    /**
     * Maps the review arguments onto generic fields: reviewContent becomes abst and reviewId
     * becomes key.
     */
    constructor(title: String?, reviewContent: String?, scheme: String?, reviewId: String?) : this() {
        this.title = title
        this.abst = reviewContent
        this.scheme = scheme
        this.key = reviewId
    }

    override fun message(): MessageContent {
        var content = MessageContent()
        content.link = this
        return content
    }

    override fun type(): Int {
        return 7
    }

    override fun messageDesc(): String {
        // Returns an SQLite JSON expression, not display text. It reads title from the link object
        // inside a content column, the same link slot that message() fills.
        return "json_extract(content, '$.link.title')"
    }

    override fun addBook(book: Book) {
        // Keeps only the book title, in extendTitle.
        extendTitle = book.title
    }
}
