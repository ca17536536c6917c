/*
 * Extends Review with optional RefMpInfo and SenseExtra fields, both null until assigned.
 */
package com.tencent.calvaza.kvDomain.customize

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.Review

open class ReviewContent : Review() {
    var refMpInfo : RefMpInfo? = null
    var magazine : SenseExtra? = null
}
