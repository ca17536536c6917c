/*
 * Holds a discovered book list's books, author, name and id, all nullable.
 */
package com.tencent.calvaza.model.domain

class DiscoverBookInventory {
    var books: List<Book>? = null
    var author: User? = null
    var name: String? = null
    var booklistId: String? = null
}
