/*
 * Log record of type 3 named "viewBookDetails", carrying a non-null book ID and source.
 */
package com.tencent.calvaza.app

import com.tencent.calvaza.appservice.domain.CGILogItem

class ViewBookDetailsItem(bookId: String, from: String) : CGILogItem(3, "viewBookDetails") {
    class Message(val bookId: String, val from: String)
    val msg: Message = Message(bookId, from)
}
