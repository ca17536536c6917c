/*
 * Contract for chat messages: numeric type, SQL summary expression over content, book attachment
 * and MessageContent serialization.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.chat.domain.MessageContent
import com.tencent.calvaza.model.domain.Book

interface WRChatMessage {
    fun messageDesc(): String
    fun type(): Int
    fun addBook(book: Book)
    fun message(): MessageContent
}
