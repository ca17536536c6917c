/*
 * Holds one search entry's kind, text and sub-kind, with constants for hint and keyword kinds.
 */
package com.tencent.calvaza.model.domain

class StoreSearchData {
    var type: Int = 0
    var text: String = ""
    var subType: Int = 0

    companion object{
        @JvmField
        val TYPE_HINT = 0
        @JvmField
        var TYPE_KEYWORD = 1
    }
}
