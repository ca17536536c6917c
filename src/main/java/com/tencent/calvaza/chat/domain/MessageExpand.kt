/*
 * Builds a book-list chat message from a BookInventory, copying its id and name and previewing at
 * most the first three books.
 */
package com.tencent.calvaza.chat.domain

import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.BookInventoryMessage
import com.tencent.calvaza.model.customize.BookMessage
import com.tencent.calvaza.serviceholder.ServiceHolder

fun BookInventoryMessage(bookInventory: BookInventory) =
        BookInventoryMessage().apply {
            // take(3) caps both covers and books; a null books list leaves both of them null.
            val booksTake = bookInventory.books?.take(3)
            listId = bookInventory.booklistId
            name = bookInventory.name
            des = ServiceHolder.userHelper.getUserNameShowForShare(bookInventory.author!!) + "的书单"
            covers = booksTake?.map { it.getCover() }
            books = booksTake?.map {
                BookMessage.create(it.bookId, it.title, it.cover, it.author, it.format, it.bookStatus, it.type, it.payType)
            }
        }
