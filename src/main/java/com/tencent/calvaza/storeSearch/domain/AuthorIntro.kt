/*
 * Plain holder for an author's name, introduction text and link.
 */
package com.tencent.calvaza.storeSearch.domain

class AuthorIntro {
    var author: String = ""
    var authorinfo: String = ""
    var link: String = ""
}
