/*
 * Gives article review lists the fixed list attribute 65536.
 */
package com.tencent.calvaza.articleservice.model

import com.tencent.calvaza.review.model.ReviewList

open class ArticleReviewList : ReviewList() {
    override fun getReviewListAttr(): Int {
        return 65536
    }
}
