/*
 * Search results stored under the finish-reading-page list id rather than the store search one.
 */
package com.tencent.calvaza.storesearchservice.model

import com.tencent.calvaza.storesearchservice.domain.SearchFrom

class SimilarSearchBookList : SearchBookList() {
    override val listBookInfoId: Int
        get() = getListBookInfoId(SearchFrom.SEARCH_FROM_FINISH_READING_PAGE)
}
