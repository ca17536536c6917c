/*
 * Generic chat message whose fields hold a scheme, user, resource and related-book details.
 * message() puts the object itself into MessageContent.commonContent rather than a copy, so later
 * edits to its fields show in that content. addBook fills the b_ fields from a Book, and type()
 * returns 0.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

open class CommonContentMessage(): WRChatMessage {

    var scheme: String? = null
    var u_vid: String? = null
    var u_name: String? = null
    var c_name: String? = null
    var r_id: String? = null
    var r_audioId: String? = null
    var r_title: String? = null
    var r_audioInterval: String? = null

    // 关联的书
    var b_id: String? = null
    var b_name: String? = null
    var b_author: String? = null
    var b_cover: String? = null


    override fun addBook(book: Book) {
        this.b_author = book.author
        this.b_cover = book.cover
        this.b_id = book.bookId
        this.b_name = book.title
    }

    override fun message(): MessageContent {
        val content = MessageContent()
        content.commonContent = this
        return content
    }

    constructor(scheme: String?, u_name: String?, u_vid: String?, c_name: String?,
                r_id: String?, r_audioId: String?, r_title: String?,
                r_audioInterval: String?) : this() {
        this.scheme = scheme
        this.u_name = u_name
        this.u_vid = u_vid
        this.c_name = c_name
        this.r_id = r_id
        this.r_audioId = r_audioId
        this.r_title = r_title
        this.r_audioInterval = r_audioInterval
    }

    override fun type(): Int {
        return 0
    }

    override fun messageDesc(): String {
        // Returns an empty string rather than an SQL expression like the other message types, so
        // this type supplies no description expression.
        return ""
    }
}
