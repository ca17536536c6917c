/*
 * A read result counts as successful only when succ is exactly 1.
 */
package com.tencent.calvaza.officialarticle.model

class ReadOfficialArticleResult {
    var succ: Int = 0
    var reviewId: String? = null

    fun isSuccess(): Boolean {
        return this.succ == 1
    }
}
