/*
 * Link-card chat message, type code 7, whose message() stores the object itself as the link field,
 * so its properties form the link JSON that messageDesc queries by $.link.title.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

open class LinkMessage : WRChatMessage {
    override fun type(): Int {
        return 7
    }

    var title: String? = null
    var abst: String? = null
    var scheme: String? = null
    var logkey: String = ""
    var cover: String? = null
    var extendTitle: String? = null
    var subTitle: String? = null
    var key: String? = null

    constructor(title: String?, abst: String?, scheme: String?, key:String?) {
        this.title = title
        this.abst = abst
        this.scheme = scheme
        this.key = key
    }

    /**
     * Leaves every field null except logkey, which starts empty.
     */
    public constructor()

    /**
     * Records the book title as extendTitle; the other fields are left as they were.
     */
    override fun addBook(book: Book) {
        this.extendTitle = book.title
    }

    override fun messageDesc(): String {
        return "json_extract(content, '$.link.title')";
    }

    override fun message(): MessageContent {
        return MessageContent().apply {
            link = this@LinkMessage
        }
    }
}
