/*
 * Mutable holder for one listening comment: review and comment ids, creation time, title and text.
 */
package com.tencent.calvaza.readingstatservice.domain

import java.util.Date

class ListenCommentItem {
    var reviewId: String = ""
    var commentId: String = ""
    var createTime: Date? = null
    var title: String = ""
    var content: String = ""
}
