/*
 * Groups three notification entries from the notifications response; any may be null.
 */
package com.tencent.calvaza.officialarticleservice.domain

class MpArticleData {
    var todayNew: StringSimpleData? = null
    var floating: IntSimpleData? = null
    var favourite: IntSimpleData? = null
}
