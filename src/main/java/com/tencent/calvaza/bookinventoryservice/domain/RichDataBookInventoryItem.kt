/*
 * Single-inventory response: the detail, a sync key and an e-ink title.
 */
package com.tencent.calvaza.bookinventoryservice.domain

class RichDataBookInventoryItem {
    var booklist: BookInventoryDetail? = null
    var synckey: Long = 0
    var einkTitle: String = ""
}
