/*
 * Pairs a review id with its URL; both may be null.
 */
package com.tencent.calvaza.mplistservice.domain

class MpUrl {

    var reviewId: String? = null

    var url: String? = null
}
