/*
 * Builds a CGILogItem named mpExposure whose msg field wraps the nullable reviewId and from
 * values.
 */
package com.tencent.calvaza

import com.tencent.calvaza.appservice.domain.CGILogItem

/**
 * 曝光数据上报 : mpExposure
 */
class MpExposureItem(
        reviewId: String?,
        from: String?
): CGILogItem(6, "mpExposure") {
    val msg = Message(reviewId, from)

    class Message(val reviewId: String?, val from: String?)
}
