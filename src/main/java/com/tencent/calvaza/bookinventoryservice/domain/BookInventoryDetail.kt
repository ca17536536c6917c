/*
 * Holds one inventory's full detail: its content (null until set) and lists of comments, hot
 * comments and users who liked, collected or shared it, all starting empty.
 */
package com.tencent.calvaza.bookinventoryservice.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.User

class BookInventoryDetail {
    var booklist: BookInventoryContent? = null
    var likes: List<User> = ArrayList()
    var comments: List<BookInventoryComment> = ArrayList()
    var hotComments: List<BookInventoryComment> = ArrayList()
    var collect: List<User> = ArrayList()
    var share: List<User> = ArrayList()
}
