/*
 * Mutable holder for one suggestion record, where every text field starts null and the integer
 * codes and category flag start at zero or false.
 */
package com.tencent.calvaza.storesearchservice.domain

class ServerSuggest {
    var word: String? = null
    var bookId: String? = null
    var author: String? = null
    var name: String? = null
    var vdesc: String? = null
    var showTitle: String? = null
    var avatar: String? = null
    var searchType: Int = 0
    var suggestVid: String? = null
    var type: Int = 0
    var categoryId: String? = null
    var isSubCategory: Boolean = false
}
