/*
 * The response type for the detail-info request; reviewData starts non-null as a new ReviewData.
 */
package com.tencent.calvaza.bookdetailservice.domain

import com.tencent.calvaza.kvDomain.customize.ReviewData

class BookDetailInfo {
    var reviewData: ReviewData = ReviewData()
}
