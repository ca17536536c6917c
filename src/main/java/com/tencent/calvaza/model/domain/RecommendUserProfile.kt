package com.tencent.calvaza.model.domain

/**
 * A user recommended to follow, as the friend recommendation list shows them: who (userVid), their
 * gender and place, how long they read (totalReadingTime, seconds), how many books they finished
 * and reviews they wrote, their signature, and why they are recommended.
 */
class RecommendUserProfile {
    var userVid: String? = null
    var gender: Int = 0
    var location: String? = null
    var signature: String? = null
    var totalReadingTime: Long = 0
    var finishedBookCount: Int = 0
    var reviewCount: Int = 0
    var recommendReason: RecommendReason? = null
}
