/*
 * Holds a cover string and a schema string, and treats two instances as equal only when both
 * strings match.
 */
package com.tencent.calvaza.kvDomain.customize

class ScreenADInfo {
    var cover: String = ""
    var schema: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This needs an exact class match, so an instance of a subclass never equals a
        // ScreenADInfo.
        if (other?.javaClass != ScreenADInfo::class.java) return false
        other as ScreenADInfo
        if (this.cover != other.cover) return false
        if (this.schema != other.schema) return false
        return true
    }
}
