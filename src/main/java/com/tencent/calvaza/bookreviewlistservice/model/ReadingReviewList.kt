/*
 * A review list whose only customization is supplying review-list attribute 1.
 */
package com.tencent.calvaza.bookreviewlistservice.model

/**
 * 正在读的人
 */
class ReadingReviewList : BookReviewList() {
    override fun getReviewListAttr(): Int {
        return 1
    }
}
