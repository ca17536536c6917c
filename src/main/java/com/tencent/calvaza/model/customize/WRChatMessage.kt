/*
 * Contract for a chat message that can carry books and describe itself.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.Book

interface WRChatMessage {

    fun addBook(book: Book)

    fun message(): MessageContent

    fun type(): Int

    fun messageDesc(): String
}
