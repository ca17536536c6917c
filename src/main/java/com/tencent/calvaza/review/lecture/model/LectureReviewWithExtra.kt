/*
 * Review-with-extra variant that adds a flag for lecture information.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * 讲座书评的一些转化信息
 */
class LectureReviewWithExtra : ReviewWithExtra() {
    var isLectureExist = false    // 是否有讲座信息
}
