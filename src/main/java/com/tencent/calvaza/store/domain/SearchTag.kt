package com.tencent.calvaza.store.domain

/**
 * Holds one tag with its scheme string.
 */
class SearchTag {
    var isRemarkable: Boolean = false
    var scheme: String = ""
    var tag: String = ""
}
