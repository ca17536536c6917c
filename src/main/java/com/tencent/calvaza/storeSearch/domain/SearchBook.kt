package com.tencent.calvaza.storeSearch.domain

/**
 * A SuggestBook that also carries chapterInfo, which may be null.
 */
class SearchBook : SuggestBook() {
    var chapterInfo: String? = null
}
