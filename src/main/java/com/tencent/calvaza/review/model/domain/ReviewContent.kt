/*
 * Review subclass adding three nullable extras, typed RefMpInfo, SenseExtra and RnInfo, which stay
 * null until a caller sets them.
 */
package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.RnInfo

open class ReviewContent: Review() {
    var refMpInfo: RefMpInfo? = null
    var magazine: SenseExtra? = null
    var rnInfo: RnInfo? = null
}
