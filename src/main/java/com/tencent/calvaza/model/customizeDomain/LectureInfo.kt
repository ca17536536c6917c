/*
 * Data holder describing a lecture: its id, presenting user, title, price, pay type, status codes,
 * reason and text fields. covertFrom copies values over from another instance.
 */
package com.tencent.calvaza.model.customizeDomain

import com.tencent.calvaza.model.domain.User

/**
 * 讲评信息
 */
class LectureInfo {
    /**
     * 讲评的ID
     */
    var reviewId: String? = null

    /**
     * 讲评的主播用户信息
     */
    var user: User? = null

    /**
     * 讲评的标题
     */
    var title: String? = null

    /**
     * 讲评的价格
     */
    var price: Int = 0

    /**
     * 讲评的支付类型
     */
    var payType: Int = 0

    /**
     * 是否在微信公众号听课节点，0代表不在，1在
     */
    var listening: Int = 0

    /**
     * VIP讲评类型，0为讲评未上线或者不在试听节点，1为试听节点的免费/非VIP讲评，2为试听节点的VIP讲评
     */
    var lectureType: Int = 0

    /**
     * 原因，表明为什么该讲评不允许听课
     */
    var reason: String? = null

    /**
     * 根听书信息中实际显示的讲次（除去试听说明）
     */
    var lectureCount: String? = null

    /**
     * 讲评的介绍（次序内容）
     */
    var lectureIntroduction: String? = null

    /**
     * 是否已架，0代表没有，1代表有
     */
    var soldout = 0

    /**
     * Assigns fields one by one from the source, overwriting them even when the source holds null.
     * user ends up as the same User object shared by both instances, not a copy.
     */
    fun covertFrom(lectureInfo: LectureInfo){
        this.user = lectureInfo.user
        this.title = lectureInfo.title
        this.reviewId = lectureInfo.reviewId
        this.payType = lectureInfo.payType
        this.price = lectureInfo.price
        this.listening = lectureInfo.listening
        this.soldout = lectureInfo.soldout
        this.lectureType = lectureInfo.lectureType
        this.reason = lectureInfo.reason
        this.lectureCount = lectureInfo.lectureCount
        this.lectureCount = lectureInfo.lectureCount
    }
}
