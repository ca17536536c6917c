/*
 * ReviewItem subclass adding user lists, audio columns, HTML content, a book review count and a
 * synckey, which start as null or zero.
 */
package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.User

class RichDataReviewItem : ReviewItem() {

    var atUsers: List<User>? = null

    var refUsers: List<User>? = null

    var columns: List<AudioColumn>? = null


    var htmlContent: String? = null

    var bookReviewCount: Int = 0

    var synckey: Long = 0
}
