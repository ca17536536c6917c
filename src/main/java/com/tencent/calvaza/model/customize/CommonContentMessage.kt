/*
 * Carries a general content message as flat nullable strings grouped by prefix: scheme, c_name and
 * fields prefixed u_, r_ and b_. The constructor fills everything except the b_ group, which only
 * addBook fills from a Book. message() places the object itself into a MessageContent, and type()
 * tags it with code 0.
 */
package com.tencent.calvaza.model.customize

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

    var b_author: String? = null
    var b_cover: String? = null
    var b_id: String? = null
    var b_name: String? = null

    constructor() : super()

    /**
     * Chains to the no-arg constructor, so super() runs before any field is assigned; the b_
     * fields stay null until addBook is called.
     */
    constructor(
            scheme: String?,
            u_name: String?,
            u_vid: String?,
            c_name: String?,
            r_id: String?,
            r_audioId: String?,
            r_title: String?,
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


    override fun message(): MessageContent {
        var content = MessageContent()
        // The content keeps a reference to this object, not a copy, so later changes such as an
        // addBook call show through the returned content.
        content.commonContent = this
        return content
    }

    override fun type(): Int {
        return 0
    }

    override fun messageDesc(): String {
        return ""
    }

    /**
     * Maps Book fields onto the b_ fields: bookId goes to b_id and title goes to b_name. A second
     * call overwrites all four.
     */
    override fun addBook(book: Book) {
        b_author = book.author
        b_cover = book.cover
        b_id = book.bookId
        b_name = book.title
    }

}
