/*
 * Extends SuggestBook with optional chapter text shown for search results.
 */
package com.tencent.calvaza.storeSearch.domain

import com.tencent.calvaza.model.customize.SuggestBook

class SearchBook : SuggestBook() {
    var chapterInfo: String? = null
}
