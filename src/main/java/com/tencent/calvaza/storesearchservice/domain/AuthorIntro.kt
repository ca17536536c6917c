/*
 * Holds a link, author name and author text, all defaulting to empty.
 */
package com.tencent.calvaza.storesearchservice.domain

class AuthorIntro {
    var link: String = ""
    var author: String = ""
    var authorinfo: String = ""
}
