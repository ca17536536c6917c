/*
 * Mutable record of one regex match in MpHelper.getContent, with both offsets starting at
 * NO_POSITION.
 */
package com.tencent.calvaza.lecture.adapter

class TagInfo {
    var sPos = MpHelper.NO_POSITION
    var ePos = MpHelper.NO_POSITION
    var s = ""
    var sTag = ""
    var isSingleTag = false

    override fun toString(): String {
        return "sPos: $sPos, ePos: $ePos, s: $s, sTag: $sTag, isSingleTag: $isSingleTag"
    }
}
