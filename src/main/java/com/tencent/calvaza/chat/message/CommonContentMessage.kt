/*
 * Represents a generic content card message. Its b_ fields are filled from a book by addBook, and
 * its other fields come from the constructor. message() wraps this same object as commonContent.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

open class CommonContentMessage : WRChatMessage {
    var scheme: String? = null
    var u_name: String? = null
    var u_vid: String? = null
    var c_name: String? = null
    var r_id: String? = null
    var r_audioId: String? = null
    var r_title: String? = null
    var r_audioInterval: String? = null
    var b_cover: String? = null
    var b_id: String? = null
    var b_name: String? = null
    var b_author: String? = null

    constructor()

    /**
     * The b_ fields are not constructor parameters and are set only by addBook.
     */
    constructor(scheme: String?, u_name: String?, u_vid: String?, c_name: String?, r_id: String?, r_audioId: String?, r_title: String?, r_audioInterval: String?) {
        this.scheme = scheme
        this.u_name = u_name
        this.u_vid = u_vid
        this.c_name = c_name
        this.r_id = r_id
        this.r_audioId = r_audioId
        this.r_title = r_title
        this.r_audioInterval = r_audioInterval
    }

    override fun message(): MessageContent = MessageContent().apply {
        // The same instance is wrapped, so fields changed later, for example by addBook, still
        // appear in the content.
        commonContent = this@CommonContentMessage
    }

    override fun addBook(book: Book) {
        b_author = book.author
        b_cover = book.cover
        b_id = book.bookId
        b_name = book.title
    }

    override fun messageDesc(): String {
        // This returns an empty summary expression, unlike the other message kinds, which read
        // from the JSON content.
        return ""
    }

    override fun type(): Int = 0
}
