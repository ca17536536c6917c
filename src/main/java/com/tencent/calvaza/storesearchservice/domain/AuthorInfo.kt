/*
 * Holds an author's name and ids; userInfo starts at -1.
 */
package com.tencent.calvaza.storesearchservice.domain

class AuthorInfo {
    var name: String? = null
    var authorId: String? = null
    var fromBookId: String? = null
    var userInfo = -1
}
