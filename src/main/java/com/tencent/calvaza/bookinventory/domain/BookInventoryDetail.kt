/*
 * Groups an inventory's content with the users and comments around it. The list fields start
 * empty, not null, so they can be iterated without checks; only booklist may be null.
 */
package com.tencent.calvaza.bookinventory.domain

import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.BookInventoryContent
import com.tencent.calvaza.model.domain.User

//书单信息，总聚合节点
class BookInventoryDetail {
    var booklist: BookInventoryContent? = null

    // 收藏的人
    var likes: List<User> = mutableListOf()

    // 最新的评论
    var comments: List<BookInventoryComment> = mutableListOf()
    // 推荐评论
    var hotComments: List<BookInventoryComment> = mutableListOf()

    // 收藏了这本书单的人也收藏了
    var collect: List<User> = mutableListOf()
    // 分享了这本书单的人也分享了
    var share: List<User> = mutableListOf()
}
