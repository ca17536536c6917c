/*
 * Chat message contract: type code, MessageContent, description string and a hook for adding
 * books.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.Book

interface WRChatMessage {

    fun type(): Int

    fun message(): MessageContent

    fun addBook(book: Book)

    fun messageDesc(): String

}
