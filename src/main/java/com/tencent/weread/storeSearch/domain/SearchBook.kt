package com.tencent.weread.storeSearch.domain

import com.tencent.weread.model.customize.SuggestBook

/**
 * A SuggestBook that also carries chapterInfo, which may be null.
 */
class SearchBook : SuggestBook() {
    var chapterInfo: String? = null
}
