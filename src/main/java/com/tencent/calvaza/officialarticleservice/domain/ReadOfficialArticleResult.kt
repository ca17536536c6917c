/*
 * Collect-call response, which counts as successful only when succ equals 1.
 */
package com.tencent.calvaza.officialarticleservice.domain

class ReadOfficialArticleResult {
    var succ: Int = 0
    var reviewId: String? = null
    val isSuccess: Boolean
        get() = this.succ == 1
}
