/*
 * Log item made from a book id, market type and source, which are kept in a nested Message; the
 * superclass receives 3 and "StoreItem".
 */
package com.tencent.calvaza.store.service

import com.tencent.calvaza.appservice.domain.CGILogItem

class StoreItem(bookId: String?,
                marketType: Int,
                from: String?)
    : CGILogItem(3, "StoreItem"){
    val msg = Message(bookId, marketType, from)

    class Message(val bookId: String?,
                  val marketType: Int,
                  val from: String?
    )
}
