/*
 * Nullable freight figures; toString reports only isFreeLimit.
 */
package com.tencent.calvaza.book.domain.paperBook

class FreightInfo {
    var freight: Int? = null
    var threshold: Int? = null
    var isFreeLimit: Int? = null

    override fun toString() = "isFreeLimit:" + isFreeLimit
}
