/*
 * Author search entry with description, author details, total count and book list.
 */
package com.tencent.calvaza.storesearchservice.domain

class AuthorV3Info {
    var hints: String? = null
    var reason: String? = null
    var desc: String? = null
    var userInfo: AuthorInfo? = null
    var totalCount: Int? = null
    var books: List<SearchBookInfo>? = null
}
