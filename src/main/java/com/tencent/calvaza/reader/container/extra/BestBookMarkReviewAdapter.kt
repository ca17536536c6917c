/*
 * Presents a RangedBestMarkContent as a Review with a fixed reviewId and content of totalCount
 * plus ";", so 12 becomes "12;".
 */
package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.model.domain.Review

class BestBookMarkReviewAdapter(val bestMarkContent: RangedBestMarkContent):Review(){
    init {
        reviewId = "BestMarkAdapter"
        content = bestMarkContent.totalCount.toString() + ";"
    }
}
