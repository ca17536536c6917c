/*
 * Holds a lecture's descriptive data: the owning user, price, pay type and counters. covertFrom
 * can take values over from another instance.
 */
package com.tencent.calvaza.model.customize

import com.tencent.calvaza.model.domain.User

class LectureInfo {
    var user: User? = null
    var title: String? = null
    var reviewId: String? = null
    var payType: Int = 0
    var price: Int = 0
    var listening: Int = 0
    var soldout: Int = 0
    var lectureCount: String? = null
    var lectureType = 0
    var reason: String? = null
    var lectureIntroduction: String? = null

    /**
     * Assigns field by field, so user is shared by reference with the source rather than copied.
     * The Int fields are copied by value.
     */
    fun covertFrom(lectureInfo: LectureInfo) {
        user = lectureInfo.user
        title = lectureInfo.title
        reviewId = lectureInfo.reviewId
        payType = lectureInfo.payType
        price = lectureInfo.price
        listening = lectureInfo.listening
        soldout = lectureInfo.soldout
        lectureType = lectureInfo.lectureType
        reason = lectureInfo.reason
        lectureCount = lectureInfo.lectureCount
        lectureCount = lectureInfo.lectureCount
    }
}
