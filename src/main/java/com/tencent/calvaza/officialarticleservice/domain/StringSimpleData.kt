/*
 * Carries a title, review id and sync key for the todayNew entry.
 */
package com.tencent.calvaza.officialarticleservice.domain

class StringSimpleData {
    var reviewId: String? = null
    var synckey = 0L
    var title = ""
}
