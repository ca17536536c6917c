/*
 * Link-card chat message with a title, abstract, cover, scheme and key. message() places the
 * object itself in MessageContent.link, and type() returns 7.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

open class LinkMessage(): WRChatMessage {

    var title: String? = null
    var abst: String? = null
    // 扩展字段，现在用于放书名
    var extendTitle: String? = null
    var cover: String? = null
    var scheme: String? = null
    var key: String? = null
    // logkey for subscriber
    var logkey: String = ""
    // sub title for diff with title (bigger)
    var subTitle: String? = null

    override fun addBook(book: Book) {
        // Only the book title is kept, in extendTitle; the other book fields are dropped.
        this.extendTitle = book.title
    }

    override fun message(): MessageContent {
        val content = MessageContent()
        content.link = this
        return content
    }

    constructor(title: String?, abst: String?, scheme: String?, key: String?) : this() {
        this.title = title
        this.abst = abst
        this.scheme = scheme
        this.key = key
    }
    override fun type(): Int {
        return 7
    }

    override fun messageDesc(): String {
        // This expression reads from the stored JSON content and yields the raw link title with no
        // tag, unlike the book and image messages.
        return "json_extract(content, '\$.link.title')"
    }
}
