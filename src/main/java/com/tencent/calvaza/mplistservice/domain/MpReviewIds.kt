/*
 * Holds the review-id lookup response as a nullable list of id and URL pairs.
 */
package com.tencent.calvaza.mplistservice.domain

class MpReviewIds {

    var reviewIds: List<MpUrl>? = null
}
