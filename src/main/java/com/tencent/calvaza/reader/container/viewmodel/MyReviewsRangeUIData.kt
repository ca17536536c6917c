/*
 * Range UI data between startPos and endPos that also carries the reviews in prefixMyReview.
 */
package com.tencent.calvaza.reader.container.viewmodel

import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.extra.RangeUIData

class MyReviewsRangeUIData(startPos: Int, endPos: Int, val prefixMyReview: List<Review>) : RangeUIData(startPos, endPos)
